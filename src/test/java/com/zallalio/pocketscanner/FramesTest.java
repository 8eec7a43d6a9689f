/*
 * Plain JUnit checks of mb300's frame test and of TagData's header decoding. A frame is whole only
 * when its last byte is the XOR of all bytes before it: 0x02 ^ 0x1B ^ 0x3F ^ 0x03 = 0x25. A frame
 * one byte short fails too.
 */
package com.zallalio.pocketscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The frame and record rules that the main screen's reply handling rests on. */
public class FramesTest {

	@Test
	public void replyIsCompleteOnlyWithItsChecksum() {
		byte[] reply = { 0x02, 0x1B, 0x3F, 0x03, 0x25 };
		assertTrue( new mb300( reply, 5 ).isDataFormat() );
		reply[4] = 0x24;
		assertFalse( new mb300( reply, 5 ).isDataFormat() );
		assertFalse( new mb300( reply, 4 ).isDataFormat() );
	}

	@Test
	public void zeroCodeIdBytesBecomeSpaces() {
		// Sequence 41 shows as "000042". The length field at bytes 11 and 12 is 2, which cuts
		// "789" to "78".
		byte[] header = { 0, 0, 0, 41, 0, 26, 12, 16, 9, 30, 5, 0, 2, 'E', 0, 0 };
		TagData tag = new TagData( header );
		assertEquals( "E  ", tag.mCodeId );
		assertEquals( "000042", tag.mSNo );
		assertEquals( "2026-12-16_09:30:05", tag.mDateTime );
		tag.setBarCode( new byte[] { '7', '8', '9' } );
		assertEquals( "78", tag.mBarCode );
	}
}
