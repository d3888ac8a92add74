/*
 * Holds one text annotation; LrcItem.getContent picks the first whose type is 2.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

public class AnnoItem extends BaseItem {

	public int id;
	public int lrcId;
	public String content;
	public int type;// 2: 口语内容
	public int status;
	public String createTime;

}
