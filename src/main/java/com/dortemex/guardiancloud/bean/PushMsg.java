/*
 * Carries one push message record. The cursor constructor copies every column of the current row
 * by name, while the no-argument constructor and the setters build a record field by field.
 */
package com.dortemex.guardiancloud.bean;

import android.database.Cursor;

//推送消息
public class PushMsg {
	/**
	 * Named status values -1, 0 and 1. The constructor reads status from the cursor as it is, with
	 * no check against these values.
	 */
	public static final int STATUS_HANDLE_CANCLE = -1;
	public static final int STATUS_UNHANDLE = 0;
	public static final int STATUS_HANDLE_DONE = 1;
	
	
	long id;
	int did; 
	int seqnum;
	int subcmd;
	
	int upCmd;
	int comeCmd;
	String upBody;
	String comeBody;
	
	String title;
	String body;
	long upTime;
	long comeTime;
	int status;
	String desc;

	/**
	 * Reads the row the cursor is positioned on, so the caller must move it to a row first. Each
	 * column is looked up by name with getColumnIndex, which returns -1 when the query lacks that
	 * column.
	 */
	public PushMsg(Cursor cursor) {
		this.id = cursor.getLong(cursor.getColumnIndex("_id"));
		this.did = cursor.getInt(cursor.getColumnIndex("did"));
		this.seqnum = cursor.getInt(cursor.getColumnIndex("seqnum"));
		this.subcmd = cursor.getInt(cursor.getColumnIndex("subcmd"));
		this.upCmd = cursor.getInt(cursor.getColumnIndex("upCmd"));
		this.comeCmd = cursor.getInt(cursor.getColumnIndex("comeCmd"));
		this.upBody = cursor.getString(cursor.getColumnIndex("upBody"));
		this.comeBody = cursor.getString(cursor.getColumnIndex("comeBody"));
		this.title = cursor.getString(cursor.getColumnIndex("title"));
		this.body= cursor.getString(cursor.getColumnIndex("body"));
		this.upTime = cursor.getLong(cursor.getColumnIndex("upTime"));
		this.comeTime = cursor.getLong(cursor.getColumnIndex("comeTime"));
		this.status = cursor.getInt(cursor.getColumnIndex("status"));
		// desc is filled from the column spelled "discrible".
		this.desc = cursor.getString(cursor.getColumnIndex("discrible"));
	}
	

	/**
	 * Leaves numeric fields at 0 and strings at null until the setters fill them.
	 */
	public PushMsg() {
		super();
	}


	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getDid() {
		return did;
	}
	public void setDid(int did) {
		this.did = did;
	}
	public int getSeqnum() {
		return seqnum;
	}
	public void setSeqnum(int seqnum) {
		this.seqnum = seqnum;
	}
	public int getSubcmd() {
		return subcmd;
	}
	public void setSubcmd(int subcmd) {
		this.subcmd = subcmd;
	}
	public int getUpCmd() {
		return upCmd;
	}
	public void setUpCmd(int upCmd) {
		this.upCmd = upCmd;
	}
	public int getComeCmd() {
		return comeCmd;
	}
	public void setComeCmd(int comeCmd) {
		this.comeCmd = comeCmd;
	}
	public String getUpBody() {
		return upBody;
	}
	public void setUpBody(String upBody) {
		this.upBody = upBody;
	}
	public String getComeBody() {
		return comeBody;
	}
	public void setComeBody(String comeBody) {
		this.comeBody = comeBody;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public long getUpTime() {
		return upTime;
	}
	public void setUpTime(long upTime) {
		this.upTime = upTime;
	}
	public long getComeTime() {
		return comeTime;
	}
	public void setComeTime(long comeTime) {
		this.comeTime = comeTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus (int status) {
		this.status = status;
	}


	public String getDesc() {
		return desc;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	
}
