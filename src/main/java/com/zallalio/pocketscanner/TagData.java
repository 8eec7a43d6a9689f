/*
 * Parses one received record header into display strings, and setBarCode then keeps the barcode
 * both as a string and as a byte copy.
 */
package com.zallalio.pocketscanner;

import java.nio.ByteBuffer;

public class TagData {

	public String mSNo;
	public String mCodeId;
	public String mBarCode;
	public byte[] mBarCodeByte;
	public byte mStatus;
	public int mLength;
	public String mDateTime;

	public TagData() {}
	
	/**
	 * Reads big-endian fields in this order, 16 bytes in all: a 4-byte number shown as six digits
	 * plus one (0 gives 000001), a status byte, six date-time bytes with 2000 added to the year, a
	 * 2-byte length and three code-id bytes.
	 */
	public TagData( byte[] recvData ) {
		ByteBuffer wrapper = ByteBuffer.wrap( recvData );
		
		mSNo = String.format( "%06d", wrapper.getInt() + 1 );
		mStatus = wrapper.get();
		mDateTime = String.format( "%d-%02d-%02d_%02d:%02d:%02d",
				wrapper.get() + 2000, wrapper.get(), wrapper.get(),
				wrapper.get(), wrapper.get(), wrapper.get() );
		mLength = wrapper.getShort();
		
		// Three-character code id; zero bytes become spaces
		StringBuilder strBuf = new StringBuilder(3);
		
		char ch = (char)wrapper.get();
		if ( ch != 0 ) strBuf.append( ch );
		else strBuf.append( ' ' );
		
		ch = (char)wrapper.get();
		if ( ch != 0 ) strBuf.append( ch );
		else strBuf.append( ' ' );
		
		ch = (char)wrapper.get();
		if ( ch != 0 ) strBuf.append( ch );
		else strBuf.append( ' ' );
		
		mCodeId = strBuf.toString();
	}
	
	void setBarCode( byte[] data ) {
		
		// Copies at most mLength bytes and never reads past the end of data, and a negative length
		// gives 0. Each byte maps to the char with the same value, so 0xE9 becomes é.
		int nLen = Math.max( 0, Math.min( mLength, data.length ) );
		
		char[] chars = new char[nLen];
		
		for ( int ii = 0 ; ii < nLen; ii++ ) chars[ii] = (char) ( data[ii] & 0xFF );
		
		mBarCode = new String( chars );

		mBarCodeByte = new byte[nLen];
		
		for ( int ii = 0 ; ii < nLen; ii++ ) mBarCodeByte[ii] = data[ii];
	}

}
