package com.dortemex.guardiancloud.wallet;

public class PayAccount {

	public static final String TYPE_ALIPAY = "1";//'1' 为支付宝 '2'为微信
	public static final String TYPE_WXPAY = "2";
	
	public String pay_account;//支付宝账号/微信账号
	public String pay_account_fullname;//姓名
	public String pay_account_type;//'1' 为支付宝 '2'为微信
	public String pay_account_phone;//手机号
	public String remark;//备注
	public String status;
}
