/*
 * Holds one audio file record; ResItem.getAudioPath turns its audioPath into a full address via
 * Net.getUrl.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class ResAudioItem extends BaseItem {

	public int id;
	public String audioName;
	public String audioPath;
	public int audioSize;
	public String audioSuffix;
	public String createTime;
	public int createUser;
	public int resId;

}
