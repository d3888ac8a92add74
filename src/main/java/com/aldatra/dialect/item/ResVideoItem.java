/*
 * Holds one video record; ResItem.isVideo tests for its presence and getVideoId returns its
 * videoId.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class ResVideoItem extends BaseItem {

	public int id;
	public String videoId;
	public String videoName;
	public String img;
	public int resId;
	public String description;
	public String playCode;
	public int videotime;

}
