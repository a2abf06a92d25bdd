/*
 * Builds a NOTI, writes it out and parses it back, checking that a twelve-character DstAPPID
 * survives and that the same text with an eleven-character one is refused with status 406.
 */
package com.synolor.gegw.aoi.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.synolor.gegw.aoi.parser.HeaderParser;

import org.junit.Test;

import unnamed.AoiMessageException;

public class NotiPostBaseTest {

	@Test
	public void dstAppidMustBeTwelveCharactersOrTheMessageIsRefusedWith406() throws Exception {
		NOTI noti = new NOTI();
		noti.setMSEQ(7);
		noti.setDst(new ClientNumber(ClientNumberType.LID, "553044a9a0f333d32524f23c410b4673"));
		noti.setSrc(new ClientNumber(ClientNumberType.APPID, "300008000002"));
		noti.setDstAppid("300008000002");
		noti.setSrcSP("300008000002");
		String text = new String(noti.toBytes());

		assertEquals("300008000002", ((NOTI) HeaderParser.parseHeader(text)).getDstAppid());
		try {
			// Dropping one zero turns the twelve-character id into eleven characters while the
			// rest of the message stays the same.
			HeaderParser.parseHeader(text.replace("DstAPPID: 300008000002", "DstAPPID: 30000800002"));
			fail("an 11-character DstAPPID was accepted");
		} catch (AoiMessageException e) {
			assertEquals(StatusCode._406, e.getStatusCode());
		}
	}
}
