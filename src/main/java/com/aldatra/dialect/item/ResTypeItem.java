/*
 * Holds a resource category; ResItem.getInfo shows resTypeName before the creator.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class ResTypeItem extends BaseItem {

	public int id;

	public String resTypeName;
	public int createUser;
	public String createTime;

}
