/*
 * Checks that header parsing reads a REG response's status, reason, MSEQ, token list and
 * heartbeat, and that an unknown extra header doesn't stop it. It also checks that response lines
 * with no status, or with an unknown one, fail with status 401.
 */
package com.synolor.gegw.aoi.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.RSP;
import com.synolor.gegw.aoi.protocol.StatusCode;

import org.junit.Test;

import unnamed.AoiMessageException;

public class HeaderParserTest {

	@Test
	public void regRspWithExtraHeaders() throws Exception {
		RSP rsp = (RSP) HeaderParser.parseHeader(("REGRSP AOP/1.0 200 OK\r\n" + "MSEQ: 0000001A\r\n"
				+ "TOKEN: (108100000001,AB12);(108100000002,CD34)\r\n" + "HB: 300\r\n" + "X-Extra: kept aside\r\n\r\n")
				.getBytes());

		assertEquals(AoiMethod.REG, rsp.getFromMethod());
		assertEquals(StatusCode._200, rsp.getStatusCode());
		assertEquals("OK", rsp.getReason());
		// MSEQ is given as eight hex digits, so 0000001A reads as 26.
		assertEquals(0x1A, rsp.getMSEQ());
		assertEquals("(108100000001,AB12);(108100000002,CD34)", rsp.getToken());
		assertEquals(300, rsp.getHb());
	}

	@Test
	public void aGatewayResponseLineWithoutAKnownStatusIsA401() throws Exception {
		// One line carries no status at all; the other carries a code that isn't a known status.
		for (String line : new String[] { "IRSP AOP/1.0", "PRSP AOP/1.0 298 Odd" }) {
			try {
				HeaderParser.parseHeader(line + "\r\nMSEQ: 00000001\r\n\r\n");
				fail(line);
			} catch (AoiMessageException e) {
				assertEquals(StatusCode._401, e.getStatusCode());
			}
		}
	}
}
