/*
 * Holds one comment record; getAvatar always returns an empty string, whatever the fields hold.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class CommentItem extends BaseItem {
	public int id;
	public int resId;
	public int createUser;
	public String commentInfo;
	public int pId;
	public String createTime;
	public String userName;

	public String getAvatar() {
		return "";
	}
}
