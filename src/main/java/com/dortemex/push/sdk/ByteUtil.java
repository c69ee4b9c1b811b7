package com.dortemex.push.sdk;

/**
 * 字节数组工具: 拼接两个数组, 转成十六进制字符串 (推送报文的组包和日志用).
 */
public class ByteUtil {

	/** a 在前, b 在后, 拼成一个新数组 */
	public static byte[] addBytes(byte[] a, byte[] b) {
		byte[] bs = new byte[a.length + b.length];
		System.arraycopy(a, 0, bs, 0, a.length);
		System.arraycopy(b, 0, bs, a.length, b.length);
		return bs;
	}

	/** 每个字节两位小写十六进制; null 返回 null */
	public static String bytesToHexString(byte[] src) {
		if (src == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
