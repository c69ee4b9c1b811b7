/*
 * Serializable holder for one goods item, with every field kept as a String, including prices and
 * the category id; TYPE_BASE and TYPE_DERIVE are string type codes declared alongside.
 */
package com.dortemex.guardiancloud.envoy;

import java.io.Serializable;

public class EvGoods implements Serializable {
    public static final String TYPE_BASE = "4";
    public static final String TYPE_DERIVE = "5";
    public String goods_company_per;
    public String goods_sn;
    public String goods_price;
    public String goods_pic;
    public String market_price;
    public String goods_desc;
    public String goods_name;
    public String goods_desc_type;
    public String cat_id;
    public String provider_name;
    public String provider_type;
    public String goods_company_n;
    public String goods_company;
}
