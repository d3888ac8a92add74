/*
 * Test screen holding a single UploadImageView avatar. onCreate sets it up with a default image, a
 * rounded-rectangle shape of radius 8 and a listener that logs the path of each cropped file.
 * onActivityResult forwards every activity result to the view.
 */
package com.aldatra.dialect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvotia.utils.LogUtil;
import com.zalvotia.view.UploadImageView;
import com.aldatra.dialect.conf.Constant;

import java.io.File;

public class TestActivity extends AppCompatActivity {


    @Bind(R.id.avatar)
    UploadImageView avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ButterKnife.bind(this);
        avatar.init(R.drawable.ic_avatar_default, 1, "", Constant.IMG_DIR, 0);
        avatar.setIsRoundRect(true);
        avatar.setRadius(8);
        avatar.setOnCropListener(new UploadImageView.OnCropListener() {
            @Override
            public void croped(File file) {
                LogUtil.showLog("croped file " + file.getAbsolutePath());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is filtered here, so the avatar receives every result and must pick out
        // its own.
        avatar.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
