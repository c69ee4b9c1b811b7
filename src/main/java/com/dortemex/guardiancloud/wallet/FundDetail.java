/*
 * Holds one fund-change record: every field is a string except change_time, which is a long. The
 * TYPE_ constants name the change_type codes. These are 0 to 2 for recharge, cash withdrawal and
 * admin change, 11 to 14 and 19 for kinds of income, 21 and 31 for purchases, and 99 for other.
 */
package com.dortemex.guardiancloud.wallet;

/**
 * 资金明细
 */
public class FundDetail {
	public String log_id;
	public long change_time;
	public String user_money;
	public String frozen_money;
	public String status;
	public String rank_points;
	public String change_desc;
	public String pay_points;
	public String show_money;
	public String change_type;
	public String pic;
	public String is_pay;
	
	/** 充值 */
	public static final String TYPE_RECHARGE = "0";
	/** 提现 (现金) */
	public static final String TYPE_TO_CASH = "1";
	/** 管理员修改 */
	public static final String TYPE_ADMIN_MODIFY = "2";
	/** 购物  (电子商城) */
	public static final String TYPE_BUY_GOODS = "21";
	/**购买 服务 */
	public static final String TYPE_BUY_ENVOY = "31";
	
	
	/** 其它 */
	public static final String TYPE_OTHER = "99";
	/** 其它收入*/
	public static final String TYPE_OTHER_INCOME = "19";
	
	/** 基本收入 */
	public static final String TYPE_BASEIC_INCOME = "11";
	/** 激励收入 (活跃奖励) */
	public static final String TYPE_INCENTIVE_INCOME = "12";
	/** 衍生收入 (升级奖励) */
	public static final String TYPE_DERIVATIVE_INCOME = "13";
	/** 推荐收入 */
	public static final String TYPE_RECOMMENDED_INCOME = "14";
	
}
