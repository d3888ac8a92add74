// Stand-in for the video cloud SDK demo's data store (com.bokecc.sdk.mobile.demo.util.DataSet): the list
// of video uploads, kept as JSON (Gson) in the app's SharedPreferences. The video cloud is not here, so
// entries stay waiting.
package com.bokecc.sdk.mobile.demo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bokecc.sdk.mobile.demo.upload.UploadInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private static final String PREFS = "video_upload";
    private static final String KEY = "upload_info";

    private static SharedPreferences prefs;
    private static final List<UploadInfo> uploadInfos = new ArrayList<>();

    public static synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<UploadInfo> saved = new Gson().fromJson(prefs.getString(KEY, "[]"),
                new TypeToken<List<UploadInfo>>() {
                }.getType());
        uploadInfos.clear();
        if (saved != null) {
            uploadInfos.addAll(saved);
        }
    }

    public static synchronized void saveData() {
        if (prefs != null) {
            prefs.edit().putString(KEY, new Gson().toJson(uploadInfos)).commit();
        }
    }

    /**
     * Adds the video file to the upload list, waiting, titled by its file name, and saves the list.
     */
    public static synchronized UploadInfo addUploadInfo(String filePath) {
        File file = new File(filePath);
        UploadInfo info = new UploadInfo();
        info.filePath = filePath;
        info.title = file.getName();
        info.size = file.length();
        uploadInfos.add(info);
        saveData();
        return info;
    }

    public static synchronized List<UploadInfo> getUploadInfos() {
        return new ArrayList<>(uploadInfos);
    }
}
