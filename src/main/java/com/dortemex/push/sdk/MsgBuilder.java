/*
 * Frames a JSON string for sending: a six-byte header, made of a fixed marker byte, the value 1
 * and the payload's UTF-8 byte length as a big-endian int, followed by those payload bytes.
 */
package com.dortemex.push.sdk;

import java.io.UnsupportedEncodingException;

public class MsgBuilder {
	/** 消息头前缀 */
	public final static byte MSG_HEAD_FIXED = (byte)0x8D;

	public static byte[] buildMsg(byte msgType, String jsonStr) {
		byte[] msgHead = new byte[6];
		byte[] bs = null;
		msgHead[0] = MSG_HEAD_FIXED;
		msgHead[1] = 1;
		try{
			byte[] byteContent = jsonStr.getBytes("UTF-8");
			int msgLength = byteContent.length;
			// Most significant byte first; a 300-byte payload (0x12C) gives header bytes 0x00,
			// 0x00, 0x01, 0x2C.
			msgHead[2] = (byte) ((msgLength >> 24) & 0xFF);
			msgHead[3] = (byte) ((msgLength >> 16) & 0xFF);
			msgHead[4] = (byte) ((msgLength >> 8) & 0xFF);
			msgHead[5] = (byte) (msgLength & 0xFF);
			bs = ByteUtil.addBytes(msgHead, byteContent);
		}catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return bs;
	}
}
