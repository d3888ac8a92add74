// Stand-in for the video cloud SDK's player (com.bokecc.sdk.mobile.play.DWMediaPlayer). The cloud is
// not here: a video id plays from "video/<id>" under the app's server address setting.
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.aldatra.dialect.conf.Constant;

import java.io.IOException;

public class DWMediaPlayer extends MediaPlayer {
    public static final int NORMAL_DEFINITION = 10;

    private int definition = NORMAL_DEFINITION;

    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        String root = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_address", Constant.ROOT_URL);
        if (root == null || root.trim().isEmpty()) {
            root = Constant.ROOT_URL;
        }
        if (!root.endsWith("/")) {
            root = root + "/";
        }
        try {
            setDataSource(root + "video/" + videoId);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open video " + videoId, e);
        }
    }

    public void setDefaultDefinition(int definition) {
        this.definition = definition;
    }
}
