/*
 * Shows each bonded Bluetooth device as a two-line row of name and address, and when a row is
 * tapped, returns that device's address under EXTRA_ADDRESS with RESULT_OK and finishes. The rows
 * and mAddresses are filled in the same loop, so a list position indexes both.
 */
package com.zallalio.pocketscanner;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices. The one picked goes back to the caller as its address.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_ADDRESS = "address";

	/**
	 * Kept in the same order as the adapter's rows, so the clicked position picks the matching
	 * address without parsing the row text.
	 */
	private ArrayList<String> mAddresses = new ArrayList<String>();

	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.device );

		ArrayList<String> items = new ArrayList<String>();
		for( BluetoothDevice dev : BluetoothAdapter.getDefaultAdapter().getBondedDevices() ) {
			items.add( dev.getName() + "\n" + dev.getAddress() );
			mAddresses.add( dev.getAddress() );
		}

		ListView lvDevice = (ListView) findViewById( R.id.device_list );
		lvDevice.setAdapter( new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, items ) );
		lvDevice.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// Backing out without a tap leaves the default RESULT_CANCELED, which the caller
				// ignores.
				setResult( RESULT_OK, new Intent().putExtra( EXTRA_ADDRESS, mAddresses.get( position ) ) );
				finish();
			}
		});
	}
}
