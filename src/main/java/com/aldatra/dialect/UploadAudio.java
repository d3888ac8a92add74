package com.aldatra.dialect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.amap.api.maps2d.model.LatLng;
import com.zalvotia.utils.ETUtil;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.view.UploadImageView;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.conf.Constant;
import com.aldatra.dialect.db.DBHelper;
import com.aldatra.dialect.upload.UploadAudioService;

import java.io.File;

/**
 * The form for a recorded or picked audio file (extra "file"): the resource is added on the server,
 * then the file is queued for UploadAudioService.
 */
public class UploadAudio extends MyActivity {
    private static final int REQUEST_COVER = 1;

    private EditText title;
    private Spinner resType;
    private UploadImageView cover;
    private EditText content;

    private String filePath;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_audio);
        showTitle("上传语音");
        filePath = getIntent().getStringExtra("file");

        title = (EditText) findViewById(R.id.title);
        content = (EditText) findViewById(R.id.content);
        // Type ids start at 1, the array at 0
        resType = (Spinner) findViewById(R.id.res_type);
        resType.setAdapter(ArrayAdapter.createFromResource(this, R.array.res_types,
                android.R.layout.simple_spinner_dropdown_item));
        cover = (UploadImageView) findViewById(R.id.cover);
        cover.init(R.drawable.default_image, 1, "", Constant.IMG_DIR, REQUEST_COVER);
        cover.setOnCropListener(new UploadImageView.OnCropListener() {
            @Override
            public void croped(File file) {
                imagePath = file.getAbsolutePath();
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        cover.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void submit() {
        if (ETUtil.isHaveNull(title)) {
            return;
        }
        LatLng location = userInfo.getLocation();
        Net net = new Net(this, "resinfoapi/add");
        net.setParams("resInfo.resTitle", title);
        net.setParams("resInfo.resTypeId", resType.getSelectedItemPosition() + 1);
        net.setParams("resInfo.content", content);
        net.setParams("resInfo.position[0]", location.longitude);
        net.setParams("resInfo.position[1]", location.latitude);
        net.setParams("resInfo.speakerId", userInfo.getSpeakerId());
        net.sendPost("正在提交...", new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                DBHelper.getInstance(UploadAudio.this).addUploadItem(Integer.parseInt(data), filePath, imagePath, getString(title));
                startService(new Intent(UploadAudio.this, UploadAudioService.class));
                showToast("已加入上传列表,可在我的文件中查看");
                finish();
            }

            @Override
            public void onFail(int code, String data) {
                showToast(data);
            }
        });
    }
}
