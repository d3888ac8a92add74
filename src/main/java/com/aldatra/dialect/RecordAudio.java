/*
 * Records audio to a temporary wav file while drawing a live bar graph of its spectrum, then hands
 * the file to the upload screen. One button toggles between start and stop through the
 * startRecording flag. Starting launches a recording thread, whose callbacks post spectrum data
 * and errors to the UI thread, and a timer thread that relabels the button each second. Stopping
 * by the button, on pause, on an error or at the time limit tells the recording thread to stop,
 * resets the flag and interrupts the timer. The upload item refuses an unset or empty file.
 */
package com.aldatra.dialect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.zalvotia.utils.FileUtil;
import com.zalvotia.utils.StringUtil;
import com.skd.androidrecording.audio.AudioRecordingHandler;
import com.skd.androidrecording.audio.AudioRecordingThread;
import com.skd.androidrecording.visualizer.VisualizerView;
import com.skd.androidrecording.visualizer.renderer.BarGraphRenderer;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.conf.Constant;
import com.aldatra.dialect.util.NotificationUtils;

import java.io.File;

public class RecordAudio extends MyActivity {

    private VisualizerView visualizerView;
    private AudioRecordingThread recordingThread;

    private Button recordBtn;
    /**
     * True while idle, so the next press starts a recording; TimeThread also reads it to decide
     * when to leave its loop.
     */
    private boolean startRecording = true;

    private TimeThread timeThread;

    /**
     * Static, so the path is shared by every instance; it stays null when no external storage was
     * found, and upload checks it with StringUtil.isEmpty.
     */
    private static String fileName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_audio);
        showTitle("录语音");

        // Without external storage only a dialog is shown, and nothing on this screen can be
        // recorded.
        if (!FileUtil.checkExternalStorageAvailable()) {
            NotificationUtils.showInfoDialog(this, "没有可用的外部存储空间");
        } else {
            fileName = FileUtil.getTempFileName(Constant.AUDIO_DIR, "wav");

            recordBtn = (Button) findViewById(R.id.recordBtn);
            recordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    record();
                }
            });

            visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
            setupVisualizer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.record_audio, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_upload:
                upload();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress stops whenever the activity leaves the foreground, not only when
        // it is destroyed.
        recordStop();
    }

    @Override
    protected void onDestroy() {
        recordStop();
        releaseVisualizer();
        super.onDestroy();
    }

    private void setupVisualizer() {
        Paint paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(200, 227, 69, 53));
        BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
        visualizerView.addRenderer(barGraphRendererBottom);
    }

    private void releaseVisualizer() {
        if (visualizerView != null) {
            visualizerView.release();
        }
        visualizerView = null;
    }

    private void record() {
        if (startRecording) {
            recordStart();
        } else {
            recordStop();
        }
    }

    private void recordStart() {
        startRecording();
        startRecording = false;
        recordBtn.setText("停止");

        if (timeThread != null) {
            timeThread = null;
        }
        timeThread = new TimeThread();
        timeThread.start();
    }

    private void recordStop() {
        stopRecording();
        startRecording = true;
        // The views are not set up when no external storage is available
        if (recordBtn == null) {
            return;
        }
        recordBtn.setText("录音");

        if (timeThread != null) {
            // Shows the elapsed time, read before the thread is dropped; after 75 seconds, for
            // example, the label ends in (01:15).
            recordBtn.setText("重新录音(" + timeThread.getTime() + ")");
            // Ends its sleep, so a quick new start does not leave it counting beside the next one.
            timeThread.interrupt();
            timeThread = null;
        }
    }

    private void startRecording() {
        recordingThread = new AudioRecordingThread(fileName, new AudioRecordingHandler() {
            @Override
            public void onFftDataCapture(final byte[] bytes) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A late spectrum callback can arrive after onDestroy has released the
                        // visualizer and set it to null.
                        if (visualizerView != null) {
                            visualizerView.updateVisualizerFFT(bytes);
                        }
                    }
                });
            }

            @Override
            public void onRecordSuccess() {

            }

            @Override
            public void onRecordingError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error callbacks arrive off the UI thread, so the stop and the dialog are
                        // posted to it.
                        recordStop();
                        NotificationUtils.showInfoDialog(RecordAudio.this, "录音出错");
                    }
                });
            }

            @Override
            public void onRecordSaveError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordStop();
                        NotificationUtils.showInfoDialog(RecordAudio.this, "保存出错");
                    }
                });
            }
        });
        recordingThread.start();
    }

    private void stopRecording() {
        // Does nothing when no recording is running, so onPause and onDestroy can both call it.
        if (recordingThread != null) {
            recordingThread.stopRecording();
            recordingThread = null;
        }
    }

    private void upload() {
        // A path never set or a file of zero bytes means nothing was recorded; File.length also
        // returns 0 for a missing file.
        if (StringUtil.isEmpty(fileName) || new File(fileName).length() == 0) {
            showToast("请先录音");
        } else {
            Intent intent = new Intent(this, UploadAudio.class);
            intent.putExtra("file", fileName);
            startActivity(intent);
            finishDelayed(400);
        }
    }

    /**
     * Counts whole seconds of recording on its own thread: each pass posts a label update, sleeps
     * one second, then increments time, until startRecording turns true or an interrupt breaks the
     * sleep.
     */
    class TimeThread extends Thread {
        long time = 0;

        @Override
        public void run() {
            super.run();
            try {
                while (!startRecording) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recordBtn.setText("结束录音(" + formatTime(time) + ")");
                            // Recording stops itself once time reaches 1000 seconds, which
                            // formatTime shows as 16:40.
                            if (time >= 1000) {
                                recordStop();
                            }
                        }
                    });
                    Thread.sleep(1000);
                    time++;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public String getTime() {
            return formatTime(time);
        }

        /**
         * Pads minutes and seconds to two digits: 75 gives 01:15 and 600 gives 10:00; minutes have
         * no cap, so 6000 gives 100:00.
         */
        private String formatTime(long time) {
            long min = time / 60;
            long sec = time % 60;
            return (min < 10 ? "0" + min : "" + min) + ":" + (sec < 10 ? "0" + sec : "" + sec);
        }
    }
}
