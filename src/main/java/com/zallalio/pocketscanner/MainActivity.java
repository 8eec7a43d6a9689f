/*
 * Runs the scanner link. DeviceListActivity supplies an address, and BluetoothService connects to
 * it and posts its events to mHandler on the main thread. Message 1 sends a version query, message
 * 2 reports failure, and message 4 appends received bytes to mReply until mb300 accepts them as
 * one whole frame. onReply then acts on the frame's command byte. A count reply triggers a data
 * query, whose reply saveRecords writes to a text file on external storage and passes to the
 * destination chosen in SetsData. The button handlers send queries only while the service reports
 * a connection.
 */
package com.zallalio.pocketscanner;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The main screen. It talks to the scanner through BluetoothService and gathers the reply chunks
 * (message 4) until they form a whole frame, then acts on the frame's command byte.
 */
public class MainActivity extends Activity {

	/**
	 * Request codes that tell the two sub-screens' results apart in onActivityResult.
	 */
	private static final int REQUEST_DEVICE = 1;
	private static final int REQUEST_SETTING = 2;
	// Indexed like SettingActivity's ColSItems and RowSItems.
	private static final String[] COL_SEPARATORS = { "", "\t", " ", ",", ";" };
	private static final String[] ROW_SEPARATORS = { "", "\n", "\r", "\r\n" };

	private BluetoothService mService;
	private String mAddress;
	/**
	 * Accumulates reply bytes across message-4 calls, because one frame can arrive in several
	 * chunks. It is reset after each whole frame and on a failed link.
	 */
	private ByteArrayOutputStream mReply = new ByteArrayOutputStream();
	private TextView tvProduct;
	private TextView tvConnect;
	private TextView tvVersion;

	/**
	 * Bound to the main looper so that messages posted from the service's own thread run where the
	 * views may be changed.
	 */
	private Handler mHandler = new Handler( Looper.getMainLooper() ) {
		public void handleMessage( Message msg ) {
			switch( msg.what ) {
				case 1:
					tvConnect.setText( "Connected" );
					tvProduct.setText( BluetoothAdapter.getDefaultAdapter().getRemoteDevice( mAddress ).getName() );
					// A query with no payload is 5 bytes: STX, ESC, command, ETX and checksum.
					mb300 query = new mb300( 5 );
					query.makeQueryVersion();
					mService.write( query.getBuffer() );
					break;

				case 2:
					tvConnect.setText( "Connect failed" );
					// Drops any partial frame so that a later link does not start with leftover
					// bytes.
					mReply.reset();
					break;

				case 4:
					// arg1 is the number of valid bytes in msg.obj. For example, a 7-byte frame
					// split 3 + 4 is first held as 3 bytes, which is too short to test, and is
					// then accepted at 7 bytes once the checksum matches.
					mReply.write( (byte[]) msg.obj, 0, msg.arg1 );
					byte[] reply = mReply.toByteArray();
					// The shortest frame is STX, ESC, command, ETX and checksum.
					if( reply.length >= 5 && new mb300( reply, reply.length ).isDataFormat() ) {
						// The whole frame is already copied into reply, so the buffer can be
						// emptied before the command is handled.
						mReply.reset();
						onReply( reply );
					}
					break;
			}
		}
	};

	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );

		// Settings must be loaded before any handler reads the SetsData singleton.
		SetsData.getInstance().load( this );
		mService = new BluetoothService( mHandler );

		tvProduct = (TextView) findViewById( R.id.txt_product_1 );
		tvConnect = (TextView) findViewById( R.id.txt_connect_1 );
		tvVersion = (TextView) findViewById( R.id.txt_version_1 );
	}

	public void onConnect( View view ) {
		startActivityForResult( new Intent( this, DeviceListActivity.class ), REQUEST_DEVICE );
	}

	public void onSetting( View view ) {
		startActivityForResult( new Intent( this, SettingActivity.class ), REQUEST_SETTING );
	}

	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if( REQUEST_SETTING == requestCode ) {
			// Saved whenever the settings screen returns, whatever its result code.
			SetsData.getInstance().save( this );
		} else if( REQUEST_DEVICE == requestCode && RESULT_OK == resultCode ) {
			// The address is also kept for the device-name lookup when message 1 arrives.
			mAddress = data.getStringExtra( DeviceListActivity.EXTRA_ADDRESS );
			mService.connect( mAddress );
		}
	}

	public void onSynchronize( View view ) {
		if( isConnected() ) {
			// Asks only for the record count. The 0x81 reply in onReply sends the data query, so a
			// synchronize takes two round trips.
			mb300 query = new mb300( 5 );
			query.makeQueryNums();
			mService.write( query.getBuffer() );
		}
	}

	public void onDateTime( View view ) {
		if( isConnected() ) {
			// 11 bytes = the 5 frame bytes plus a 6-byte date/time payload.
			mb300 query = new mb300( 11 );
			query.makeDateTime();
			mService.write( query.getBuffer() );
		}
	}

	public void onSendMail( View view ) {
		Intent mail = new Intent( Intent.ACTION_SEND );
		mail.setType( "text/plain" );
		mail.putExtra( Intent.EXTRA_EMAIL, new String[] { SetsData.getInstance().mSyncEmail } );
		// The file is attached by path whether or not a synchronize has written it yet.
		mail.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( dataFile() ) );
		startActivity( Intent.createChooser( mail, "Send Mail" ) );
	}

	public void onExit( View view ) {
		mService.stop();
		finish();
	}

	private boolean isConnected() {
		if( !mService.isConnect() ) showMessage( "Scanner not connected" );
		return mService.isConnect();
	}

	private void showMessage( String text ) {
		Toast.makeText( this, text, Toast.LENGTH_SHORT ).show();
	}

	private File dataFile() {
		return new File( new File( Environment.getExternalStorageDirectory(), "MB Scanner" ), "MB_last_barcode_data.txt" );
	}

	// reply: STX, ESC, command, payload, ETX, checksum
	private void onReply( byte[] reply ) {
		// The reply echoes the request's command byte. Frames with any other command are ignored.
		switch( reply[2] ) {
			case (byte) 0x85:
				// The payload is the reply minus the 3 leading bytes and the trailing ETX and
				// checksum. For example, a 7-byte reply gives 2 characters starting at offset 3.
				tvVersion.setText( new String( reply, 3, reply.length - 5, StandardCharsets.US_ASCII ) );
				break;

			case (byte) 0x81:
				// The count is a 4-byte big-endian int, ByteBuffer's default order, at offsets 3
				// to 6. Zero means no data query is sent.
				if( 0 == ByteBuffer.wrap( reply, 3, 4 ).getInt() ) {
					showMessage( "No data" );
				} else {
					mb300 query = new mb300( 5 );
					query.makeQueryData();
					mService.write( query.getBuffer() );
				}
				break;

			case (byte) 0x3F:
				try {
					saveRecords( reply );
				} catch( IOException e ) {
					showMessage( "File not saved" );
				}
				break;

			case (byte) 0x83:
				showMessage( "Date and time set" );
				break;
		}
	}

	/**
	 * Writes a row per record: the columns the settings enable, then the barcode, joined by the
	 * column separator and ended by the row separator. Then hands the file to the destination.
	 */
	private void saveRecords( byte[] reply ) throws IOException {
		SetsData sets = SetsData.getInstance();
		// Both separator settings index the arrays above; for example, 3 gives "," and "\r\n".
		String colSeparator = COL_SEPARATORS[sets.mColSeparator];
		StringBuilder text = new StringBuilder();

		// Records lie between offset 3 and the trailing ETX and checksum. Each record is a 16-byte
		// header followed by its barcode bytes.
		for( int pos = 3; pos < reply.length - 2; ) {
			TagData tag = new TagData( Arrays.copyOfRange( reply, pos, pos + 16 ) );
			// Hands over every byte up to ETX. TagData keeps only as many as the header's length
			// field, so pos must advance by that count. For example, barcodes of 5 and 3 bytes
			// start at 3 and 24 and end at 43, which is length - 2.
			tag.setBarCode( Arrays.copyOfRange( reply, pos + 16, reply.length - 2 ) );
			pos += 16 + tag.mBarCodeByte.length;

			if( sets.mColTimestamp ) text.append( tag.mDateTime ).append( colSeparator );
			if( sets.mColBarCodeID ) text.append( tag.mCodeId ).append( colSeparator );
			if( sets.mColSerNumber ) text.append( tag.mSNo ).append( colSeparator );
			text.append( sets.mConvertUtf8 ? new String( tag.mBarCodeByte, StandardCharsets.UTF_8 ) : tag.mBarCode );
			// The row separator follows every row, including the last.
			text.append( ROW_SEPARATORS[sets.mRowSeparator] );
		}

		File file = dataFile();
		// Creates the "MB Scanner" folder on first use. The file itself is overwritten on each
		// synchronize.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream( file );
		// Unconverted barcodes keep their own bytes, which the brief view decodes by the codepage.
		out.write( text.toString().getBytes( sets.mConvertUtf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1 ) );
		out.close();

		// Any other destination value only writes the file.
		switch( sets.mDDestination ) {
			case 0:
				startActivity( new Intent( this, BriefViewActivity.class ) );
				break;
			case 1:
				showMessage( "File saved" );
				break;
			case 2:
				startActivity( new Intent( Intent.ACTION_VIEW ).setDataAndType( Uri.fromFile( file ), "text/html" ) );
				break;
		}
	}
}
