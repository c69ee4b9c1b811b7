// Stand-in for the Testin agent's CacheConfig: when the Lastsave file is sent and how often the cache is flushed.
package com.testin.agent.cache;

public class CacheConfig {

	/** Lastsave 达到此字节数就上传 */
	public static long maxFileSize = 100 * 1024;

	/** 定时 flush 间隔 (毫秒) */
	public static long flushInterval = 60 * 1000;
}
