/*
 * Holds one city entry; ProvinceItem lists these in its Citys field.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class CityItem extends BaseItem {


	public int Id;
	public String Name;
	public int Province_id;

}
