/*
 * One favourite entry; its nested ResItem resInfo supplies everything the list shows.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class FavouriteItem extends BaseItem {
	public int id;
	public int userId;
	public int resId;
	public String createTime;
	public ResItem resInfo;
}
