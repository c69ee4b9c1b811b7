/*
 * The logged-in account's own profile (cmd 63 reply, cmd 64 request), kept in the app's preferences.
 */
package com.dortemex.guardiancloud.model;

import com.dortemex.guardiancloud.Util;

/**
 * 账号信息
 */
public class AccountInfo {
	private String username;
	private String type;
	private String name;
	private int sex;
	private String head;
	private String idnumber;
	private String fullname;
	private String birthdate;

	public AccountInfo() {
	}

	public AccountInfo(String username, String type) {
		this.username = username;
		this.type = type;
		name = Util.getPrefKeyValue("ACCOUNT_NAME", null);
		sex = Util.getPrefKeyValue("ACCOUNT_SEX", 0);
		head = Util.getPrefKeyValue("ACCOUNT_HEAD", null);
		idnumber = Util.getPrefKeyValue("ACCOUNT_IDNUMBER", null);
		fullname = Util.getPrefKeyValue("ACCOUNT_REALNAME", null);
		birthdate = Util.getPrefKeyValue("ACCOUNT_BIRTHDATE", null);
	}

	public void saveAccountInfo() {
		Util.setPrefKeyValue("ACCOUNT_NAME", name);
		Util.setPrefKeyValue("ACCOUNT_SEX", sex);
		Util.setPrefKeyValue("ACCOUNT_HEAD", head);
		Util.setPrefKeyValue("ACCOUNT_IDNUMBER", idnumber);
		Util.setPrefKeyValue("ACCOUNT_REALNAME", fullname);
		Util.setPrefKeyValue("ACCOUNT_BIRTHDATE", birthdate);
	}

	/**
	 * The head URL from its last "/" on (the cached file's name under /Watch); null without a head.
	 */
	public String getAccountHeadName() {
		if (head == null || head.length() == 0) {
			return null;
		}
		return head.substring(head.lastIndexOf("/"));
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	@Override
	public String toString() {
		return "AccountInfo{username=" + username + ", type=" + type + ", name=" + name
				+ ", sex=" + sex + ", head=" + head + ", idnumber=" + idnumber
				+ ", fullname=" + fullname + ", birthdate=" + birthdate + "}";
	}
}
