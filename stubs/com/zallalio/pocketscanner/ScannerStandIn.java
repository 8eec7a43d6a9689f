/*
 * Stand-in for the pocket barcode scanner, a device that is not rebuilt here; test code only.
 * It pairs itself with Robolectric's Bluetooth adapter, sits on the RFCOMM socket that the app
 * opens, checks each request frame's checksum itself and answers from its own state: the barcodes
 * it was given, stamped with its clock (which the date/time frame sets), their count and a version
 * text. serve() answers from the calling thread, each reply in one write. Keep the records within
 * BluetoothService's 512-byte chunk.
 */
package com.zallalio.pocketscanner;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class ScannerStandIn {

	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final String NAME = "Scanner stand-in";
	public static final String VERSION = "Stand-in 1.0";

	public final BluetoothSocket socket;
	/** Year from 2000, month, day, hour, minute, second. */
	public final byte[] clock = { 0, 1, 1, 0, 0, 0 };
	private final ByteArrayOutputStream records = new ByteArrayOutputStream();
	private int count = 0;

	public ScannerStandIn() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice( ADDRESS );
		shadowOf( device ).setName( NAME );
		shadowOf( adapter ).setBondedDevices( Collections.singleton( device ) );
		// Robolectric hands every caller the same socket, so this is the one the app connects.
		socket = device.createRfcommSocketToServiceRecord( UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB" ) );
	}

	/** Scans a barcode: a 16-byte header (sequence number, status, clock, length, code id), then its bytes. */
	public void scan( String codeId, byte[] barcode ) {
		ByteBuffer header = ByteBuffer.allocate( 16 );
		header.putInt( count++ ).put( (byte) 0 ).put( clock ).putShort( (short) barcode.length );
		header.put( Arrays.copyOf( codeId.getBytes( US_ASCII ), 3 ) );
		records.write( header.array(), 0, 16 );
		records.write( barcode, 0, barcode.length );
	}

	/** Answers each whole request that the app has written so far. */
	public void serve() throws IOException {
		InputStream in = shadowOf( socket ).getOutputStreamSink();
		byte[] got = new byte[in.available()];
		in.read( got );
		for( int at = 0; at + 5 <= got.length; ) {
			// Only the date/time request carries a payload: six bytes.
			int len = got[at + 2] == (byte) 0x83 ? 11 : 5;
			answer( Arrays.copyOfRange( got, at, at + len ) );
			at += len;
		}
	}

	private void answer( byte[] frame ) throws IOException {
		int last = frame.length - 1;
		if( frame[0] != 0x02 || frame[1] != 0x1B || frame[last - 1] != 0x03 || frame[last] != xor( frame, last ) )
			return;

		byte[] payload;
		switch( frame[2] ) {
			case (byte) 0x85: payload = VERSION.getBytes( US_ASCII ); break;
			case (byte) 0x81: payload = ByteBuffer.allocate( 4 ).putInt( count ).array(); break;
			case (byte) 0x3F: payload = records.toByteArray(); break;
			case (byte) 0x83:
				System.arraycopy( frame, 3, clock, 0, 6 );
				payload = new byte[0];
				break;
			default: return;
		}

		byte[] reply = new byte[payload.length + 5];
		reply[0] = 0x02;
		reply[1] = 0x1B;
		reply[2] = frame[2];
		System.arraycopy( payload, 0, reply, 3, payload.length );
		reply[reply.length - 2] = 0x03;
		reply[reply.length - 1] = xor( reply, reply.length - 1 );
		shadowOf( socket ).getInputStreamFeeder().write( reply );
		// Wakes the app's reader thread at once.
		shadowOf( socket ).getInputStreamFeeder().flush();
	}

	private static byte xor( byte[] bytes, int len ) {
		byte sum = 0;
		for( int ii = 0; ii < len; ii++ ) sum ^= bytes[ii];
		return sum;
	}
}
