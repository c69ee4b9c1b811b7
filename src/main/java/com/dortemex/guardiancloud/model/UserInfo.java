/*
 * One family member (app user) of a wearer, read from a row of the userinfo table.
 */
package com.dortemex.guardiancloud.model;

import android.database.Cursor;

import org.json.JSONObject;

public class UserInfo {
	private String useraccount;
	private int did;
	private int uid;
	private int type;
	private String name;
	private int sex;
	private String head;
	private String idnumber;
	private String fullname;
	private String desc;

	public UserInfo(Cursor c) {
		useraccount = c.getString(c.getColumnIndex("username"));
		did = c.getInt(c.getColumnIndex("did"));
		uid = c.getInt(c.getColumnIndex("uid"));
		type = c.getInt(c.getColumnIndex("type"));
		name = c.getString(c.getColumnIndex("name"));
		sex = c.getInt(c.getColumnIndex("sex"));
		head = c.getString(c.getColumnIndex("head"));
		idnumber = c.getString(c.getColumnIndex("idnumber"));
		fullname = c.getString(c.getColumnIndex("realname"));
		desc = c.getString(c.getColumnIndex("discrible"));
	}

	/** A member of watch did from an item of the cmd 203 member list. */
	public UserInfo(int did, JSONObject o) {
		this.did = did;
		useraccount = o.optString("useraccount");
		uid = o.optInt("uid");
		type = o.optInt("type");
		name = o.optString("name");
		fullname = o.optString("fullname");
		head = o.optString("head");
	}

	public String getUseraccount() {
		return useraccount;
	}

	public int getDid() {
		return did;
	}

	public int getUid() {
		return uid;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getSex() {
		return sex;
	}

	public String getHead() {
		return head;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public String getFullname() {
		return fullname;
	}

	public String getDesc() {
		return desc;
	}
}
