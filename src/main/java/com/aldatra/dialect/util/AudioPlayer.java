package com.aldatra.dialect.util;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

// Placeholder so the tree compiles; its developer replaces it.
public class AudioPlayer {
    public MediaPlayer mediaPlayer = new MediaPlayer();

    public AudioPlayer(SeekBar seekBar, TextView time) {
    }

    public void playUrl(String url) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void stop() {
    }
}
