/*
 * Holds one timed entry with its annotation list; getContent scans resAnno in order and returns
 * the first type-2 annotation's content, or an empty string when resAnno is null or holds none.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;

import java.util.List;

public class LrcItem extends BaseItem {
	public int id;
	public int resId;
	public int videoId;
	public long startTime;
	public int contributorCount;
	public int createUser;
	public String createTime;
	public List<AnnoItem> resAnno;

	public String getContent(ResItem item) {
		// 返回第一条口语内容标注 (type == 2)
		if(resAnno!=null){
			for (int i = 0; i < resAnno.size(); i++) {
				AnnoItem annoItem = resAnno.get(i);
				if(annoItem.type==2){
					return annoItem.content;
				}
			}
		}
		return "";
	}
}
