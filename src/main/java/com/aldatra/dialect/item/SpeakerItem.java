/*
 * Holds just a numeric id and a name for one speaker.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class SpeakerItem extends BaseItem {
	public int id;
	public String name;
}
