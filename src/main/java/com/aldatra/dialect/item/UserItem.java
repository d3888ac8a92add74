/*
 * Holds a user profile and formats it for display: avatar address, dialect type and a sex label.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;
import com.zalvotia.utils.StringUtil;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.conf.MyApplication;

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
        // icon is a path on the app's server, reached through the server address setting.
        return StringUtil.isEmpty(icon) ? "" : Net.getUrl(MyApplication.getInstance(), icon);
    }

    public String getDialectType() {
        return nationality;
    }

    /**
     * The comparisons are null-safe: 0 and 1 map to two fixed labels, anything else, null
     * included, to an empty string.
     */
    public String getSex() {
        return "0".equals(sex) ? "男" : "1".equals(sex) ? "女" : "";
    }
}
