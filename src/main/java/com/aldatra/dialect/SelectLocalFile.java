package com.aldatra.dialect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.zalvotia.utils.FileUtil;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.conf.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a local file of the type in extra "type" ("audio/*" or "video/*"): audio
 * goes on to UploadAudio, video to the video upload list.
 */
public class SelectLocalFile extends MyActivity {
    private static final int REQUEST_FILE = 1;

    private boolean isAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitle("选择本地文件");
        String type = getIntent().getStringExtra("type");
        isAudio = "audio/*".equals(type);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(type);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_FILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FILE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        final Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            picked(uri.getPath());
            return;
        }
        // Other sources (content://) are copied into the app's folder, away from the main thread
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension.isEmpty()) {
            extension = isAudio ? "mp3" : "mp4";
        }
        final String path = FileUtil.getTempFileName(isAudio ? Constant.AUDIO_DIR : Constant.VIDEO_DIR, extension);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean copied = copy(uri, path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picked(copied ? path : null);
                    }
                });
            }
        }).start();
    }

    private boolean copy(Uri uri, String path) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            new File(path).delete();
            return false;
        }
    }

    private void picked(String path) {
        if (path == null) {
            showToast("无法读取该文件");
        } else if (isAudio) {
            Intent intent = new Intent(this, UploadAudio.class);
            intent.putExtra("file", path);
            startActivity(intent);
        } else {
            DataSet.addUploadInfo(path);
            showToast("已加入视频上传列表");
        }
        finish();
    }
}
