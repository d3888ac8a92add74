/*
 * Wraps one resource record with its nested type, audio, video, text and address parts, and
 * derives display values from them. Getters fall back to fixed labels when a part is missing,
 * build full addresses through Net.getUrl, and turn string flags into booleans.
 */
package com.aldatra.dialect.item;

import com.zalvotia.base.BaseItem;
import com.zalvotia.utils.StringUtil;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.conf.MyApplication;

public class ResItem extends BaseItem {

	public int id;
	public String resTitle;
	public int resTypeId;
	public int upNumber;
	public int restTypeId;
	public String resCoverImg;
	public String status;
	public String createUser;
	public String enableShow;
	public String thumbType;
	public String isFavourites;
	public String createTime;
	public ResTypeItem resType;
	public ResAudioItem resAudio;
	public ResVideoItem resVideo;
	public ResContentItem resContent;
	public ResAddressItem resAddress;

	public CharSequence getInfo() {
		return resType == null ? "未知方言 " + createUser : resType.resTypeName + " " + createUser;
	}

	/**
	 * createTime needs at least ten characters; a value shaped yyyy-MM-dd HH:mm:ss becomes its
	 * yyyy-MM-dd part.
	 */
	public CharSequence getCreateDate() {
		return StringUtil.isEmpty(createTime) ? "未知日期" : createTime.substring(0, 10);
	}

	public String getVideoId() {
		return resVideo == null ? "" : resVideo.videoId;
	}

	/**
	 * Adds the base address, Net.getUrl of an empty path, only before paths starting with
	 * \resfile\; null and all other values come back unchanged.
	 */
	public String getImage() {
		String basePath = Net.getUrl(MyApplication.getInstance(), "");
		String path = resCoverImg;

		if (path != null && path.startsWith("\\resfile\\")) {
			path = basePath+path;
		}
		return path;

	}


	/**
	 * The cut counts the two leading spaces: a 50-character text becomes the spaces, its first 38
	 * characters and then ...
	 */
	public String getDesc() {
		String desc = "  " + (resContent == null ? "暂无简介" : resContent.content);
		if (desc.length() > 40) {
			desc = desc.substring(0, 40) + "...";
		}
		return desc;
	}
	public String getDescAll() {
		return resContent == null ? "暂无简介" : resContent.content;
	}

	public boolean isVideo() {
		return resVideo != null;
	}

	/**
	 * resAudio must be set before calling this; otherwise it throws NullPointerException.
	 */
	public String getAudioPath() {

		return Net.getUrl(MyApplication.getInstance(), resAudio.audioPath);
	}

	public String getResCoverImg() {
		if (StringUtil.isEmpty(resCoverImg)) {
			return null;
		}

		// Values that already start with http are used as they are; all others get the server
		// address (the setting) in front.
		return resCoverImg.startsWith("http") ? resCoverImg : Net.getUrl(MyApplication.getInstance(), resCoverImg);
	}

	public boolean isPraise() {
		return StringUtil.isEmpty(thumbType) ? false : thumbType.equals("UP");
	}
	public boolean isFavourites() {
		// Any non-empty value except N counts as favourited, e.g. Y.
		return !StringUtil.isEmpty(isFavourites) && !isFavourites.equals("N");
	}
}
