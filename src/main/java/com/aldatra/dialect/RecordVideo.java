package com.aldatra.dialect;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.zalvotia.utils.FileUtil;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.conf.Constant;
import com.aldatra.dialect.util.NotificationUtils;

import java.io.File;
import java.io.IOException;

/**
 * Records a video with the camera into Constant.VIDEO_DIR; a second tap stops and hands the file
 * to the video upload list.
 */
public class RecordVideo extends MyActivity {

    private SurfaceView preview;
    private Button recordBtn;
    private MediaRecorder recorder;
    private String fileName;
    private long startTime;

    private Handler handler = new Handler();
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            recordBtn.setText("结束录像(" + getTime() + ")");
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video);
        showTitle("录视频");

        if (!FileUtil.checkExternalStorageAvailable()) {
            NotificationUtils.showInfoDialog(this, "没有可用的外部存储空间");
            return;
        }
        preview = (SurfaceView) findViewById(R.id.preview);
        recordBtn = (Button) findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    recordStart();
                } else {
                    recordStop();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordStop();
    }

    private void recordStart() {
        fileName = FileUtil.getTempFileName(Constant.VIDEO_DIR, "mp4");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(fileName);
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            NotificationUtils.showInfoDialog(this, "录像出错");
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        handler.post(timeTask);
    }

    private void recordStop() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(timeTask);
        try {
            recorder.stop();
            DataSet.addUploadInfo(fileName);
            recordBtn.setText("重新录像(" + getTime() + ")");
            showToast("已加入视频上传列表");
        } catch (RuntimeException e) {
            // Stopped before anything was recorded
            new File(fileName).delete();
            recordBtn.setText("录像");
        }
        recorder.release();
        recorder = null;
    }

    private String getTime() {
        long time = (SystemClock.elapsedRealtime() - startTime) / 1000;
        long min = time / 60;
        long sec = time % 60;
        return (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
    }
}
