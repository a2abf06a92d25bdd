/*
 * Round-trips three protocol messages through the encoding frame writer and back through the
 * decoding and byte parsers. REG, ACT and POST are each framed with the same key and id, written
 * back to back, and fed to the decoder in two arbitrary chunks. Every decoded frame is passed to
 * the message parser, which must return the messages in order with their fields intact and then
 * null.
 */
package com.synolor.gegw.aoi.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.synolor.gegw.aoi.protocol.ACT;
import com.synolor.gegw.aoi.protocol.ClientNumber;
import com.synolor.gegw.aoi.protocol.ClientNumberType;
import com.synolor.gegw.aoi.protocol.POST;
import com.synolor.gegw.aoi.protocol.REG;
import com.synolor.gegw.aoi.protocol.UserType;
import com.synolor.gegw.aoi.util.ByteUtil;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class CodingBufferedMessageParserTest {

	@Test
	public void framesReadBackByTheDecodingParser() throws Exception {
		byte[] key = ByteUtil.hexstrTobytes("0123456789ABCDEF");
		String lid = "0a1b2c3d4e5f";
		REG reg = new REG();
		reg.setID("LID=" + lid);
		reg.setMSEQ(0x1A);
		reg.setIMSI("IMSI=460001234567890");
		reg.setUserType(UserType.Mobile);
		reg.setACCEPTED("+108100000001");
		POST post = new POST();
		post.setDst(new ClientNumber(ClientNumberType.APPID, "108100000001"));
		post.setSrc(new ClientNumber(ClientNumberType.LID, lid));
		post.setDstAppid("108100000001");
		post.setMSEQ(3);
		post.setContent("secret body".getBytes());

		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		wire.write(CodingBufferedMessageParser.coding(reg.toBytes(), key, lid));
		wire.write(CodingBufferedMessageParser.coding(new ACT(2).toBytes(), key, lid));
		byte[] postFrame = CodingBufferedMessageParser.coding(post.toBytes(), key, lid);
		wire.write(postFrame);
		// The content must not appear as plain text in the encoded frame; ISO-8859-1 maps every
		// byte to one char, so the search sees the raw bytes.
		assertFalse(new String(postFrame, "ISO-8859-1").contains("secret body"));

		DecodingBufferedMessageParser decoder = new DecodingBufferedMessageParser();
		ByteBufferedMessageParser parser = new ByteBufferedMessageParser();
		byte[] bytes = wire.toByteArray();
		// the frames arrive split at an arbitrary point
		decoder.appendBytes(java.util.Arrays.copyOfRange(bytes, 0, 10));
		// The first ten bytes hold no complete frame, so the decoder returns null until the rest
		// arrives.
		assertNull(decoder.getMessage());
		decoder.appendBytes(java.util.Arrays.copyOfRange(bytes, 10, bytes.length));
		byte[] frame;
		// Each full frame is decoded with the key before its plain bytes go to the message parser;
		// the loop ends when the decoder has no complete frame left.
		while ((frame = decoder.getMessage()) != null) {
			parser.appendBytes(decoder.decoding(frame, key));
		}

		REG readReg = (REG) parser.getMessage();
		assertEquals("LID=" + lid, readReg.getID());
		assertEquals(0x1A, readReg.getMSEQ());
		assertEquals(UserType.Mobile, readReg.getUserType());
		assertEquals("460001234567890", readReg.getIMSI());
		assertEquals("+108100000001", readReg.getACCEPTED());
		assertEquals(2, ((ACT) parser.getMessage()).getMSEQ());
		POST readPost = (POST) parser.getMessage();
		assertEquals(3, readPost.getMSEQ());
		assertEquals("APPID=108100000001", readPost.getDst().toString());
		assertArrayEquals("secret body".getBytes(), readPost.getContent());
		assertNull(parser.getMessage());
	}
}
