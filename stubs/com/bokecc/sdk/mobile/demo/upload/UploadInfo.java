// Stand-in for the video cloud SDK demo's upload entry (com.bokecc.sdk.mobile.demo.upload.UploadInfo):
// one video waiting in the upload list kept by DataSet.
package com.bokecc.sdk.mobile.demo.upload;

public class UploadInfo {
    public static final String STATE_WAIT = "等待上传";

    public String filePath;
    public String title;
    public long size;
    public String state = STATE_WAIT;
}
