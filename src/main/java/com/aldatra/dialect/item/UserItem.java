package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;
import com.zalvotia.utils.StringUtil;

public class UserItem extends BaseItem {

	public String name;
	public String username;
	public String age;
    public String password;
    public String address;
    public String icon;
    public String nationality;
    public String sex;

    public String getAvatar() {
        String iconS = "http://dialect.example/";
        // Drops the trailing slash of the base address before adding icon, so icon must begin with
        // its own slash.
        return StringUtil.isEmpty(icon) ? "" : "http://dialect.example/".substring(0, iconS.length() - 1)
            + icon;
    }

    public String getDialectType() {
        return nationality;
    }

    public String getSex() {
        // 0 maps to male, 1 to female, and anything else, null included, to an empty string.
        return "0".equals(sex) ? "男" : "1".equals(sex) ? "女" : "";
    }
}
