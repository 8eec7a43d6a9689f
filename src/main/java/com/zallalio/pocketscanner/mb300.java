/*
 * Wraps one frame buffer. The size-only constructor fills in the fixed bytes so that a make method
 * can write its command from index 2 and then set the checksum. The copying constructor holds
 * received bytes for isDataFormat to check.
 */
package com.zallalio.pocketscanner;

import java.util.Calendar;

public class mb300 {

	private byte[] mBytes;
	private int mLength;

	mb300( byte[] data, int nLen ) {
		mLength = nLen;
		mBytes = new byte[mLength];
		System.arraycopy( data, 0, mBytes, 0, mLength );
	}

	// Frame: STX, ESC, command..., ETX, XOR checksum
	mb300( int nLen ) {
		// nLen must be at least 5 so the command byte at index 2 comes before ETX, and at least 11
		// for makeDateTime, which writes up to index 8.
		mLength = nLen;
		mBytes = new byte[mLength];

		mBytes[0] = 0x02;

		mBytes[1] = 0x1B;

		mBytes[mLength - 2] = 0x03;
		
		mBytes[mLength - 1] = 0;
	}

	public boolean isDataFormat() {
		boolean isOK = false;
		byte bCheckSum = 0;

		if ( 0x02 != mBytes[0] || 0x03 != mBytes[mLength - 2] )
			return isOK;
		
		for ( int ii = 0; ii < mLength - 1; ii++ ) {
			bCheckSum ^= mBytes[ii];
		}

		if ( mBytes[mLength - 1] == bCheckSum ) isOK = true;
		
		return isOK;
	}
	
	public void makeQueryNums() {
		mBytes[2] = (byte) 0x81;
		setCheckSum();
	}

	public void makeQueryData() {
		mBytes[2] = (byte) 0x3F;
		setCheckSum();
	}
	
	public void makeQueryVersion() {
		mBytes[2] = (byte) 0x85;
		setCheckSum();	
	}

	public void makeDateTime() {
		Calendar calendar = Calendar.getInstance();

		mBytes[2] = (byte) 0x83;
		mBytes[3] = (byte) (calendar.get(Calendar.YEAR) - 2000);
		mBytes[4] = (byte) (calendar.get(Calendar.MONTH) + 1);
		mBytes[5] = (byte) calendar.get(Calendar.DATE);
		mBytes[6] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		mBytes[7] = (byte) calendar.get(Calendar.MINUTE);
		mBytes[8] = (byte) calendar.get(Calendar.SECOND);

		setCheckSum();
	}	
	
	public byte[] getBuffer() {
		return mBytes;
	}
	
	/**
	 * XORs every byte except the last into the last byte, which the constructor set to zero. For a
	 * 5-byte 0x81 query the result is 02^1B^81^03 = 9B.
	 */
	public void setCheckSum() {		
		for ( int ii = 0; ii < mLength - 1; ii++ ) {
			mBytes[mLength - 1] ^= mBytes[ii];
		}
	}	
}
