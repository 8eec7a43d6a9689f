package com.zallalio.pocketscanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Owns one RFCOMM link opened with the standard serial port profile UUID and reports progress to
 * the handler as message codes 1, 2 and 4.
 */
public class BluetoothService {

	private static final boolean D = true;
	private static final String TAG = "RFID";

	private final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private Handler mHandler;
	private ConnectThread mConnectThread;		
	private volatile int mState;

	public static final int STATE_NONE		= 0;
	public static final int STATE_CONNECTED	= 1;
	public static final int BUFFER_SIZE	= 512;
	public byte[] mData;
	public int mLength;

    public BluetoothService( Handler handler ) {
        mHandler = handler;
        mState = STATE_NONE;
        mData = new byte[BUFFER_SIZE];
        mLength = 0;
    }

	public void connect( String strBtAddr ) {
        
   	    BluetoothDevice dev = null;
   	    BluetoothSocket sock = null;
   	    InputStream isCon = null;
   	    OutputStream osCon = null;
   	    
    	try {
			dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( strBtAddr );
			sock = dev.createRfcommSocketToServiceRecord(SPP_UUID);
			// connect() blocks the calling thread until the link is up or fails. Any IOException
			// before this point sends code 2 and leaves the state at STATE_NONE.
			sock.connect();
			
			isCon = sock.getInputStream();
			osCon = sock.getOutputStream();

			// The reader thread starts only after both streams are obtained, so run() never sees a
			// null stream.
			mConnectThread = new ConnectThread( sock, isCon, osCon );
			mConnectThread.start();
			
			mState = STATE_CONNECTED;
			// 1: connected
    		mHandler.sendEmptyMessage( 1 );
    		
		} catch (IOException e) {
			if( sock != null ) {
				try {
					sock.close();
				} catch (IOException e2) {
				}
			}
			// 2: connection failed
			mHandler.sendEmptyMessage( 2 );
		}
    }
    
    public void stop() {
    	if( STATE_CONNECTED == mState ) {
    		if( mConnectThread != null ) {
	    		mState = STATE_NONE;
		    	
		    	// Closing the socket makes the blocking read in run() throw. cancel() returns the
		    	// thread itself so the interrupt can be chained.
		    	mConnectThread.cancel().interrupt();
		    	mConnectThread = null;	
    		}
    	}
    }

    public boolean isConnect() {
    	if( STATE_NONE != mState )
    		return true;
    	else
    		return false;
    }

    public void write( byte[] out ) {
    	// Only valid while connected. mConnectThread is null before a successful connect() and
    	// after stop().
    	mConnectThread.write( out );
    }

	private class ConnectThread extends Thread {

		private BluetoothSocket mSocket;
		private InputStream mIStream;
		private OutputStream mOStream;
		private byte[] mRecvBuf = new byte[BUFFER_SIZE];
		private int mRecvBytes = 0;
		
		public ConnectThread( BluetoothSocket sock, InputStream is, OutputStream os ) {
			mSocket = sock;
			mIStream = is;
			mOStream = os;
		}
		
		@Override
		public void run() {
         	while( true ) {			
    			try {
    				mRecvBytes = mIStream.read( mRecvBuf );
    			} catch (IOException e) {
    				// A failed read (the socket closed by stop() or the link dropped) ends the
    				// stream like -1 does.
    				mRecvBytes = -1;
    			}
    			
    			if( 0 < mRecvBytes ) {
    				// Each chunk of at most BUFFER_SIZE bytes gets its own copy, which travels with
    				// its message, so a later chunk can't overwrite it before the handler reads it.
    				mLength = mRecvBytes;
    				mData = Arrays.copyOf( mRecvBuf, mLength );
    				
    				// 4: data received
    				mHandler.obtainMessage( 4, mLength, 0, mData ).sendToTarget();
    			}	
    			else if( 0 > mRecvBytes ) {
    				// A link that drops while connected is reported as 2; after stop() it is not.
    				if( STATE_CONNECTED == mState && this == mConnectThread ) {
    					mState = STATE_NONE;
    					mHandler.sendEmptyMessage( 2 );
    				}
    				return;
    			}
    			
				yield();
    		}
        }
		
		public void write( byte[] buffer ) {
			try {
				mOStream.write(buffer);
			} catch (IOException e) {		
			}
		}
		
		public ConnectThread cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {				
			}
			
			return this;
		}
	}
}
