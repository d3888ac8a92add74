/*
 * Splash screen: it shows one full-screen image stretched to fit, initialises DataSet, and opens
 * MainActivity after one second.
 */
package com.aldatra.dialect;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.aldatra.dialect.base.MyActivity;

public class Start extends MyActivity {
    /**
     * handler and task are fields so onDestroy can cancel the same pending post; if the screen is
     * destroyed within the second, MainActivity is never opened.
     */
    Handler handler = new Handler();
    Runnable task = new Runnable() {
        @Override
        public void run() {
            openActivity(MainActivity.class);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.start);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(imageView);
        handler.postDelayed(task, 1000);

        DataSet.init(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(task);
        super.onDestroy();
    }
}
