/*
 * Holds a resource's text; ResItem.getDesc and getDescAll read it.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class ResContentItem extends BaseItem {
	public String content;
}
