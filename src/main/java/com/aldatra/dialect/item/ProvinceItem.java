/*
 * Holds a province with its cities as a list of CityItem.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

import java.util.List;

public class ProvinceItem extends BaseItem {

	public int Id;
	public String Name;
	public List<CityItem> Citys;
}
