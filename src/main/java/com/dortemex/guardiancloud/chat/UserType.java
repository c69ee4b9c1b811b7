package com.dortemex.guardiancloud.chat;

/**
 * 用户的分类
 */
public enum UserType {

	/**
	 * APP用户
	 */
	USER_TYPE_APP_USER,
	/**
	 * 宝宝
	 */
	USER_TYPE_BABY, 

}
