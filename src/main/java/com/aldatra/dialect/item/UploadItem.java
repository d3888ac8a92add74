/*
 * Stores one local upload as a row of an ORMLite table keyed by the generated _id. getState turns
 * the numeric state into a display label, while getFile and getFileByteSize read the file found at
 * filePath.
 */
package com.aldatra.dialect.item;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zalvotia.base.BaseItem;

import java.io.File;

// state   -1正上传中，0审核中，1审核成功
@DatabaseTable public class UploadItem extends BaseItem {

    public final static int STATE_UPLOADING = -1;
    public final static int STATE_CHECKING = 0;
    public final static int STATE_CHECK_SUCCESS = 1;

    public final static int TYPE_VIDEO = 0;
    public final static int TYPE_AUDIO = 1;

    @DatabaseField(generatedId = true) public int _id;
    @DatabaseField public String imagePath;
    @DatabaseField public String filePath;
    @DatabaseField public String userName;
    /**
     * Both columns default to 0, which means checking for state and video for type.
     */
    @DatabaseField(defaultValue = "0") public int state;
    @DatabaseField(defaultValue = "0") public int type;
    @DatabaseField public String title;
    @DatabaseField public String uploadId;
    @DatabaseField public int videoid;//新增的视频的id
    @DatabaseField public int resId;


    /**
     * A state outside the three constants keeps the fixed unknown label.
     */
    public String getState() {
        String str = "未知";
        switch (state) {
            case STATE_CHECK_SUCCESS:
                str = "审核通过";
                break;
            case STATE_CHECKING:
                str = "审核中";
                break;
            case STATE_UPLOADING:
                str = "上传中";
                break;
        }
        return str;
    }

    public File getFile() {
        return new File(filePath);
    }

    /**
     * File.length gives 0 for a missing file, so a deleted upload reads as size 0; filePath must
     * not be null, or getFile throws.
     */
    public long getFileByteSize() {
        return getFile().length();
    }

}
