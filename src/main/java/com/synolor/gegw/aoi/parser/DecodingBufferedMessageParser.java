/*
 * Accumulates raw stream bytes, cuts complete binary frames off the front of the buffer, and
 * converts each frame into a message. appendBytes feeds the shared ByteCache. getMessage reads the
 * command-type byte at offset 3 and walks the frame's blocks (user, result, MSEQ, content) with
 * the isContains helpers; each helper returns the offset just past its block, or -1 while bytes
 * are still missing. decoding then takes one extracted frame. Frames with a content block become a
 * text header built with MessageHeaderWriter followed by the optionally DES-decrypted body; the
 * others become protocol objects serialized with toBytes. Call getMessage after each append until
 * it returns null.
 */
package com.synolor.gegw.aoi.parser;

import com.synolor.gegw.aoi.protocol.ACT;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.BYE;
import com.synolor.gegw.aoi.protocol.ClientNumber;
import com.synolor.gegw.aoi.protocol.ClientNumberType;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.RSP;
import com.synolor.gegw.aoi.protocol.StatusCode;

import unnamed.MessageHeaderWriter;
import unnamed.AoiException;
import unnamed.AoiStatusException;
import unnamed.InstanceHolder;
import unnamed.AoeUtil;

public class DecodingBufferedMessageParser {
	/**
	 * Block sizes in bytes. A 3-byte version and a 1-byte command type open every frame, so the
	 * type sits at offset 3. A user header is a type byte, a subtype byte and a 2-byte length.
	 * Result and content headers are one byte plus a 2-byte length. MSEQ is a type byte followed
	 * by a 4-byte serial.
	 */
	private static int versionLength = 3;
	private static int commandTypeLength = 1;
	private static int userHeadLength = 4;
	private static int resultHeadLength = 3;
	private static int mseqLength = 5;
	private static int contentHeadLength = 3;
	
	 /**
	  * Shared receive buffer that every extracted frame is cut from, always at its front; the
	  * bytes of a partial frame stay here until a later append completes it.
	  */
	 ByteCache cache = new ByteCache();
	 
	 
	 /**
	  * Masks the byte to an unsigned 0..255 value before shifting, so 0xFF shifted by 8 gives
	  * 65280 rather than a negative number; callers OR these pieces into big-endian lengths and
	  * serials.
	  */
	 private int intByte(byte d,int num){
		 return (d & 0xff) << num;
	 }
	 
	 public void appendBytes(byte[] b){
		 cache.append(b);
	 }
	 /**
	  * Returns the next complete frame, or null when the buffer holds too few bytes. Malformed
	  * headers throw instead, and since delete is never reached on those paths the buffer is left
	  * as it was.
	  */
	 public byte[] getMessage() throws AoiException{
			 byte[] message = null;
 			 int commandTypePosition = versionLength + commandTypeLength;
 			 // Fewer than 4 bytes means the command type is not known yet, so null is returned.
 			 if(cache.length() >= commandTypePosition){
 				 byte comandType = cache.byteAt(commandTypePosition - 1);
 				 // Type 1 is user block, MSEQ, content. Example: a user length of 5 ends the user
 				 // block at 8 + 5 = 13, MSEQ ends at 18, the content header at 21, and a content
 				 // length of 10 gives a 31-byte frame.
 				 if(comandType == 1 ){
 					 int mseqEnd = isContainsUser(commandTypePosition);
 					 if(mseqEnd != -1){
 						 int mseqPosition = isContainsMSEQ(mseqEnd);
 						 if(mseqPosition != -1){
 							 int contentPosition = isContainsContent(mseqPosition);
 							 if(contentPosition != -1){
 								 message =  cache.delete(0, contentPosition);
 							 }
 						 }
 					 }
 				 }else if(comandType == 2){
 					 int mseqEnd = isContainsResult(commandTypePosition);
 					 if(mseqEnd != -1){
 						 int mseqPosition = isContainsMSEQ(mseqEnd);
 						 if(mseqPosition != -1){
 							 int contentPosition = isContainsContent(mseqPosition);
 							 if(contentPosition != -1){
 								 message =  cache.delete(0, contentPosition);
 							 }
 						 }
 					 }
 				 }else if(comandType == 3 || comandType == 9){
 					int mseqPosition = isContainsMSEQ(commandTypePosition);
 					 if(mseqPosition != -1){
 						 message =  cache.delete(0, mseqPosition);
 					 }
 				 }else if(comandType == 4 || comandType == 6 || comandType == 8 || comandType == 10 || comandType == 12){
 					 int mseqEnd = isContainsResult(commandTypePosition);
 					 if(mseqEnd != -1){
 						 int mseqPosition = isContainsMSEQ(mseqEnd);
 						 if(mseqPosition != -1){
 							 message =  cache.delete(0, mseqPosition);
 						 }
 					 }
 				 }else if(comandType == 5 || comandType == 7 || comandType == 11  || comandType == 13){
 					int mseqPosition = isContainsMSEQ(commandTypePosition);
 					 if(mseqPosition != -1){
 						 int contentPosition = isContainsContent(mseqPosition);
 						 if(contentPosition != -1){
 							 message =  cache.delete(0, contentPosition);
 						 }
 					 }
 				 }else if(comandType == 14){
 					 int mseqEnd = isContainsResult(commandTypePosition);
 					 if(mseqEnd != -1){
 						 int mseqPosition = isContainsMSEQ(mseqEnd);
 						 if(mseqPosition != -1){
 							 message =  cache.delete(0, mseqPosition);
 						 }
 					 }
 				 }else if(comandType == 99 || comandType == 100){
 					 throw new AoiException("message is UNKNOWN");
 				 }else{
 					 throw new AoiStatusException(StatusCode._405);
 				 }
 			 }
			 return message;
	 }
	 /**
	  * Checks the user header at offsets 4 to 7 and returns the offset after the user payload, or
	  * -1 until all of it has arrived. The type byte must be 1 and the subtype 0 or 1 (405
	  * otherwise), and the length at most 100 (402 otherwise). These checks run as soon as the 4
	  * header bytes exist, before the payload arrives.
	  */
	 private int isContainsUser(int startPosition) throws AoiStatusException{
		 int endPosition = -1;
		 int userPosition = startPosition + userHeadLength;
		 if(cache.length() >= userPosition){
			 // userPosition - 4 is offset 4, the first byte of the user header.
			 byte userType =  cache.byteAt(userPosition - versionLength - commandTypeLength);
			 if(userType != 1){
				throw new AoiStatusException(StatusCode._405); 
			 }
			 byte userSubType =  cache.byteAt(userPosition - 3);
			 if(userSubType != 1 && userSubType != 0){
				throw new AoiStatusException(StatusCode._405); 
			 }
			 byte b1_byte = cache.byteAt(userPosition - 2);
    	     byte b2_byte = cache.byteAt(userPosition - 1);
			 int len = intByte(b1_byte,8) | intByte(b2_byte,0);
			 if(len < 0 || len > 100){
					throw new AoiStatusException(StatusCode._402); 
			 }
			 if(cache.length() >= userPosition + len){
				 endPosition = userPosition + len;
			 }
		 }
		 return endPosition;
	 }
	 /**
	  * Result header at offsets 4 to 6 with the length in its last two bytes; the first header
	  * byte is not checked and no size limit applies. Returns the offset after the result text or
	  * -1.
	  */
	 private int isContainsResult(int startPosition) {
		 int endPosition = -1;
		 int resultPosition = startPosition + resultHeadLength;
		 if(cache.length() >= resultPosition){
			 byte b1_byte = cache.byteAt(resultPosition - 2);
    	     byte b2_byte = cache.byteAt(resultPosition - 1);
			 int len =  intByte(b1_byte,8) | intByte(b2_byte,0);
			 if(cache.length() >= resultPosition + len ){
				 endPosition = resultPosition + len;
			 }
		 }
		 return endPosition;
	 }
	 /**
	  * Needs 5 bytes at startPosition, the first being 2 (405 otherwise); returns the offset after
	  * the 4-byte serial, or -1.
	  */
	 private int isContainsMSEQ(int startPosition) throws AoiStatusException{
		int endPosition = -1;
		 if(cache.length() >= startPosition + mseqLength){
			 byte type = cache.byteAt(startPosition);
			 if(type != 2){
				 throw new AoiStatusException(StatusCode._405); 
			 }
			 endPosition = startPosition + mseqLength;
		 }
		return endPosition;
	 }
	 /**
	  * Content header needs type byte 4 (405 otherwise) and a 2-byte length of at most 4096 (402
	  * otherwise); returns the offset after the body, or -1 while any of it is missing.
	  */
	 private int isContainsContent(int startPosition) throws AoiStatusException {
		 int endPosition = -1;
		 int contentPosition = startPosition + contentHeadLength;
		 if(cache.length() >= contentPosition){
			 byte type = cache.byteAt(contentPosition - 3);
			 if(type != 4){
				 throw new AoiStatusException(StatusCode._405); 
			 }
			 byte b1_byte = cache.byteAt(contentPosition - 2);
    	     byte b2_byte = cache.byteAt(contentPosition - 1);
			 int len = intByte(b1_byte,8) | intByte(b2_byte,0);
			 if(len < 0 || len > 4096){
					throw new AoiStatusException(StatusCode._402); 
			 }
			 if(cache.length() >= contentPosition + len ){
				 endPosition = contentPosition + len;
			 }
		 }
		 return endPosition;
	 }
	 /**
	  * The byte is sign-extended, so type values above 127 come back negative.
	  */
	 public int getType(byte[] message){
		 return message[3];
	 }
	
	 /**
	  * Recomputes where the MSEQ block ends from the frame layout and reads the 4 bytes before
	  * that end as a big-endian int. Command types outside the three groups give -1. Expects a
	  * whole frame as returned by getMessage.
	  */
	 private int getMessageSerial(byte[] message, int type) {
		    int mseqPosition = 0;
	        if (type == 1) {
	            int userLenPosition = versionLength + commandTypeLength + userHeadLength;
	            byte b1_byte = message[userLenPosition - 2];
	            byte b2_byte = message[userLenPosition- 1];
	            int userLen = intByte(b1_byte,8) | intByte(b2_byte,0);
	            // Example: a user length of 5 gives 8 + 5 + 5 = 18, so the serial is bytes 14 to
	            // 17.
	            mseqPosition = userLenPosition + userLen + mseqLength;
	        } else if (type == 3 || type == 5 || type == 7 || type == 9 || type == 11 || type == 13) {
	        	// These types start with MSEQ, so it ends at 4 + 5 = 9 and the serial is bytes 5
	        	// to 8.
	        	mseqPosition = versionLength + commandTypeLength + mseqLength;
	        } else if (type == 2 || type == 4 || type == 6 || type == 8 || type == 10 || type == 12 || type == 14) {
	        	int resulrLenPosition = versionLength + commandTypeLength + resultHeadLength;
	            byte b1_byte = message[resulrLenPosition - 2];
	            byte b2_byte = message[resulrLenPosition- 1];
	            int resultLen = intByte(b1_byte,8) | intByte(b2_byte,0);
	            mseqPosition = resulrLenPosition + resultLen + mseqLength;
	        }
	        if (mseqPosition != 0) {
	            byte b11_byte = message[mseqPosition - 4];
	            byte b12_byte = message[mseqPosition - 3];
	            byte b13_byte = message[mseqPosition - 2];
	            byte b14_byte = message[mseqPosition - 1];
	            int mseq_i1 = intByte(b11_byte, 24);
	            int mseq_i2 = intByte(b12_byte, 16);
	            int mseq_i3 = intByte(b13_byte, 8);
	            int mseq_i4 = intByte(b14_byte,0);
	            return mseq_i1 | mseq_i2 | mseq_i3 | mseq_i4;
	        }
	        return -1;
	 }
	    /**
	     * type is 1 must invoke
	     */
	 public String getLid(byte[] message, int type) {
		// Copies the user payload, which starts at offset 8, into a String with the platform
		// default charset.
		if (type == 1) {
			int result_i = versionLength + commandTypeLength + userHeadLength;
			byte b1_byte = message[result_i - 2];
			byte b2_byte = message[result_i - 1];
			int userLen = intByte(b1_byte, 8) | intByte(b2_byte, 0);
			byte[] bytes = new byte[userLen];
			for (int i = 0; i < userLen; i++) {
				bytes[i] = message[result_i + i];
			}
			return new String(bytes);
		} else {
			return null;
		}
	}

	/**
	 * type is 1 must invoke
	 */
	private byte getUserSubType(byte[] message) {
		// Offset 4 + 4 - 3 = 5, the subtype byte that isContainsUser limits to 0 or 1.
		int user_sub_type_j = versionLength + commandTypeLength + userHeadLength - 3;
		return message[user_sub_type_j];
	}
	 /**
	  * Reads the result text after the 3-byte result header and maps its first space-separated
	  * token to a StatusCode; for example, the text 200 OK gives fromValue(200). Odd types or an
	  * empty result return null, and a non-numeric first token makes Integer.parseInt throw
	  * NumberFormatException.
	  */
	 private StatusCode getResult(byte[] message,int type){
		 	int result_i = 0;
		 	int resultLen = 0;
	        if(type == 2 || type == 4 || type == 6 || type == 8 || type == 10 || type == 12 || type == 14){
	        	result_i = versionLength + commandTypeLength + resultHeadLength;
	            byte b1_byte = message[result_i - 2];
	            byte b2_byte = message[result_i - 1];
	            resultLen = intByte(b1_byte,8) | intByte(b2_byte,0);
	        }
	        if(resultLen != 0){
	        	byte[] result_b = new byte[resultLen];;
				for(int i = 0 ; i < resultLen ; i++){
					result_b[i] = message[result_i + i];
				}
				
				String result = new String(result_b);
				String[] result_s = result.split(" ");
				int code = Integer.parseInt(result_s[0]);
				return StatusCode.fromValue(code);
			}
	        return null;
			
	 }
	 
	 /**
	  * Returns a copy of the body, located by skipping the blocks that come before it for the
	  * given type; types with no branch, and a zero length, give an empty array.
	  */
	 public byte[] getContent(byte[] message, int type) {
		 int contents_j = 0;
		 int contentLen = 0;
	        if (type == 1) {//REG
	            int userLenPosition = versionLength + commandTypeLength + userHeadLength;
	            byte b1_byte = message[userLenPosition - 2];
	            byte b2_byte = message[userLenPosition- 1];
	            int userLen = intByte(b1_byte,8) | intByte(b2_byte,0);
	            // The body starts after the user header, user payload, MSEQ and content header;
	            // its 2-byte length is the two bytes just before that start.
	            int contentLenPosition = userLen + userLenPosition + mseqLength + contentHeadLength;
	            byte b3_byte = message[contentLenPosition - 2];
	            byte b4_byte = message[contentLenPosition - 1];
	            contentLen = intByte(b3_byte,8) | intByte(b4_byte,0);
	            contents_j = contentLenPosition;
	        }
	        // 登录接收 //心跳
	        else if (type == 2 || type == 6 || type == 8) {
	        	 int resultLenPosition = versionLength + commandTypeLength + resultHeadLength;
		            byte b1_byte = message[resultLenPosition - 2];
		            byte b2_byte = message[resultLenPosition - 1];
		            int resultLen = intByte(b1_byte,8) | intByte(b2_byte,0);
		            int contentLenPosition = resultLen + resultLenPosition + mseqLength + contentHeadLength;
		            byte num11_byte = message[contentLenPosition - 2];
		            byte num2_byte = message[contentLenPosition - 1];
		            contentLen = intByte(num11_byte, 8) | intByte(num2_byte, 0);
		            contents_j = contentLenPosition;
	        }
	        else if (type == 5 || type == 7 || type == 11 || type == 13) {
	        	  // MSEQ follows the type byte directly, so the body begins at 4 + 5 + 3 = 12.
	        	  int contentLengthPosition = versionLength + commandTypeLength + mseqLength + contentHeadLength;
		            byte num11_byte = message[contentLengthPosition - 2];
		            byte num2_byte = message[contentLengthPosition - 1];
		            contentLen = intByte(num11_byte, 8) | intByte(num2_byte, 0);
		            contents_j = contentLengthPosition;
	        }
	        byte[] contents;
	        if (contentLen > 0) {
	            contents = new byte[contentLen];
	            System.arraycopy(message, contents_j, contents, 0, contentLen);
	        } else {
	            contents = new byte[0];
	        }
	        return contents;
	    }
	 /**
	  * Turns one whole frame from getMessage into output bytes. The serial is read first, and -1
	  * is reported as status 401. desKey matters only for frames with content; null skips
	  * decryption.
	  */
	 public byte[] decoding(byte[] message,byte[] desKey) throws AoiStatusException{
		 int type = getType(message);
		 int serial = getMessageSerial(message, type);
		 if (serial == -1) {
	            throw new AoiStatusException(StatusCode._401);
	        }
		 byte[] after;
		 // These types are the ones carrying a content block in getMessage, so only they go
		 // through getContent and the text-header path.
		 if(type == 1 || type == 2 || type == 5 || type == 7 || type == 11 || type == 13){
			 byte[] body = getContent(message,type);
			 after = addHead2Content(message, body, desKey, type, serial);
		 }else{
			 IAoiMessage aoiMessage =  null;
			 if (type == 3) {//ACT
            	 aoiMessage = new ACT();
             } // 激活接收
             else if (type == 4) {//ACT
            	 aoiMessage = new RSP();
            	 ((RSP) aoiMessage).setFromMethod(AoiMethod.ACT);
            	 ((RSP) aoiMessage).setStatusCode(getResult(message,type));
             } // 订阅接收
             else if (type == 6) {//NOTI
            	 aoiMessage = new RSP();
            	 ((RSP) aoiMessage).setFromMethod(AoiMethod.NOTI);
            	 ((RSP) aoiMessage).setStatusCode(getResult(message,type));
             } //心跳接收
             else if (type == 8) {//POST
            	 aoiMessage = new RSP();
            	 ((RSP) aoiMessage).setFromMethod(AoiMethod.POST);
            	 ((RSP) aoiMessage).setStatusCode(getResult(message,type));
             } //退出登录
             else if (type == 9) {//BYE
            	 aoiMessage = new BYE();
             }
             // 退出接收
             else if (type == 10) {//BYE
            	 aoiMessage = new RSP();
                 ((RSP) aoiMessage).setFromMethod(AoiMethod.BYE);
                 ((RSP) aoiMessage).setStatusCode(getResult(message,type));
             } // 推送开关状态
             else if (type == 12) {
            	 aoiMessage = new RSP();
                 ((RSP) aoiMessage).setFromMethod(AoiMethod.PSTA);
                 ((RSP) aoiMessage).setStatusCode(getResult(message,type));
             } // 日志接收
             else if (type == 14) {
            	 aoiMessage = new RSP();
            	 ((RSP) aoiMessage).setFromMethod(AoiMethod.LOG);
            	 ((RSP) aoiMessage).setStatusCode(getResult(message,type));
             }
			 // The serial read from the frame is copied onto the object before it is serialized.
			 aoiMessage.setMSEQ(serial);
			 after = aoiMessage.toBytes();
		 }
		 return after;
	 }
	 /**
	  * Builds a text message: header lines chosen by type, an MSEQ header, then the body bytes
	  * appended as they are. An empty body is replaced by CRLF. A non-empty body is decrypted when
	  * a key is given, and any decryption error becomes status 195.
	  */
	 private byte[] addHead2Content(byte[] stopMess, byte[] contents, byte[] desKey, int type, int serial) throws AoiStatusException {
	        if (contents.length > 0) {
	            if (desKey != null) {
	                // 对内容进行解密
	                try {
	                    contents = AoeUtil.desDecrypt(contents, desKey);
	                    
	                    InstanceHolder.ensureInstance("DecryptBinaryToText: \n" + new String(contents));
	                } catch (Exception e) {
	                    throw new AoiStatusException(StatusCode._195);
	                }
	            }
	        } else {
	            contents = "\r\n".getBytes();
	        }
	        
	        // 将byte封装成报文
	        StringBuilder messageBuilder = new StringBuilder();
	        
	        // 登陆
	        if (type == 1) {
	        	MessageHeaderWriter.appendHeader(messageBuilder, AoiMethod.REG);
	        	byte sub_type = getUserSubType(stopMess);
	        	String lid = getLid(stopMess, type);
    			MessageHeaderWriter.appendHeader(messageBuilder, "ID", "LID=" + lid);
    			// TYPE is the inverse of the subtype byte: 0 gives TYPE=1 and 1 gives TYPE=0.
    			if(sub_type == 0){
    				MessageHeaderWriter.appendHeader(messageBuilder, "TYPE", "TYPE=1");
    			}else {
    				MessageHeaderWriter.appendHeader(messageBuilder, "TYPE", "TYPE=0");
    			}
        	} // 登陆接收
	        else if (type == 2) {
	        	MessageHeaderWriter.appendHeader(messageBuilder, AoiMethod.REG, getResult(stopMess, type));
	        } // 订阅请求
	        else if (type == 5) {
	        	MessageHeaderWriter.appendHeader(messageBuilder, AoiMethod.NOTI);
	            MessageHeaderWriter.appendHeader(messageBuilder, "TRANSMOD", "0");
	            // Counts only the body bytes after the first blank line in the decrypted contents;
	            // see getContentLength.
	            MessageHeaderWriter.appendHeader(messageBuilder, "Content-Length", getContentLength(contents));
	            MessageHeaderWriter.appendHeader(messageBuilder, "DST", new ClientNumber(ClientNumberType.LID, "defaultDst").toString());
	        } // 心跳请求
	        else if (type == 7) {
	        	MessageHeaderWriter.appendHeader(messageBuilder, AoiMethod.POST);
	        	MessageHeaderWriter.appendHeader(messageBuilder, "Content-Length", getContentLength(contents));
	        } // 推送开关状态
	        else if (type == 11) {
	        	MessageHeaderWriter.appendHeader(messageBuilder, AoiMethod.PSTA);
	        } // 日志
	        else if (type == 13) {
	        	MessageHeaderWriter.appendHeader(messageBuilder, AoiMethod.LOG);
	        } // 订阅接收
	        else if (type == 6) {
	        	MessageHeaderWriter.appendHeader(messageBuilder, AoiMethod.NOTI, getResult(stopMess, type));
	        } // 心跳接收
	        else if (type == 8) {
	        	MessageHeaderWriter.appendHeader(messageBuilder, AoiMethod.POST, getResult(stopMess, type));
	        }
	        
	        // The serial is written in hexadecimal padded to 8 characters; 26, for example,
	        // becomes 1a before padding.
	        String mseqHex = Integer.toHexString(serial);
	        mseqHex = MessageHeaderWriter.padLeft(mseqHex, 8);
	        MessageHeaderWriter.appendHeader(messageBuilder, "MSEQ", mseqHex);
	        // Header text is encoded with the platform default charset, and the result is those
	        // bytes followed directly by contents.
	        byte[] stopMess_buffer = messageBuilder.toString().getBytes();
	        byte[] desMess_buffer = new byte[stopMess_buffer.length + contents.length];
	        System.arraycopy(stopMess_buffer, 0, desMess_buffer, 0, stopMess_buffer.length);
	        System.arraycopy(contents, 0, desMess_buffer, stopMess_buffer.length, contents.length);
	        return desMess_buffer;
	    }
		/**
		 * Returns the number of bytes after the first LF LF or CR LF CR LF separator, or the full
		 * length when neither occurs. Example: the text A: 1 followed by CR LF CR LF and hello is
		 * 13 bytes; the match is at index 4, so the body starts at 8 and 5 is returned.
		 */
		public int getContentLength(byte[] content) {
			int contentPosition = 0;
			int length = content.length;
			for (int i = 0; i < length; i++) {
				if ((content[i]) == 10 && i + 1 <= length - 1 && content[i + 1] == 10) {
					contentPosition = i + 2;
					break;
				} else if (content[i] == 13 && i + 3 <= length - 1 && content[i + 1] == 10 && content[i + 2] == 13
						&& content[i + 3] == 10) {
					contentPosition = i + 4;
					break;
				}
			}
			return length - contentPosition;
		}
}
