/*
 * Holds a named place: address text plus latitude and longitude as doubles.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class ResAddressItem extends BaseItem {

	public int id;
	public String name;
	public double latitude;
	public String addr;
	public double longitude;
	public int createUser;

}
