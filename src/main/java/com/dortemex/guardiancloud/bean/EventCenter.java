/*
 * An event posted on the EventBus: msg names it ("netState" for connectivity) and code carries
 * its value (for "netState": 0 no network, 1 connected).
 */
package com.dortemex.guardiancloud.bean;

public class EventCenter {

	private int code;
	private String msg;

	public EventCenter(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "EventCenter{code=" + code + ", msg=" + msg + "}";
	}
}
