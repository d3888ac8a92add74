/*
 * Keeps a static reference to the running application and sets up the shared image loader at
 * start. It also holds a list of open activities, which they join through addActivity and leave
 * through removeActivity, so that one screen can close all the others.
 */
package com.aldatra.dialect.conf;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set when the process starts; getInstance returns null only before this runs.
        instance = this;
        // Must run before any ImageLoader display call, because BaseFragment, ViewHelper and
        // UploadImageView all use this same singleton.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * For code without a Context of its own (NetNoHandler reads the server address through it).
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open screen but the given one.
     */
    public void finishOther(Activity activity) {
        // Loops over a copy, so the list can change during the loop without breaking the
        // iteration.
        for (Activity other : new ArrayList<>(activities)) {
            if (other != activity) {
                other.finish();
            }
        }
    }
}
