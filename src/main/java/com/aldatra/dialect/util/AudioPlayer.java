package com.aldatra.dialect.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * Plays one audio address and, once a second while it plays, moves the seek bar and shows
 * "position/duration" in the time text. Callers may set their own OnPreparedListener after
 * playUrl; play() starts only a prepared player.
 */
public class AudioPlayer {
    public MediaPlayer mediaPlayer;
    private SeekBar seekBar;
    private TextView time;
    private boolean isPrepared;
    private Handler handler = new Handler();

    Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
                    time.setText(MyUtils.millSecondsToStr(position) + "/" + MyUtils.millSecondsToStr(duration));
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    public AudioPlayer(SeekBar seekBar, TextView time) {
        this.seekBar = seekBar;
        this.time = time;
        mediaPlayer = new MediaPlayer() {
            // Wraps the caller's listener so the prepared state is known here too.
            @Override
            public void setOnPreparedListener(final OnPreparedListener listener) {
                super.setOnPreparedListener(new OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isPrepared = true;
                        if (listener != null) {
                            listener.onPrepared(mp);
                        }
                    }
                });
            }
        };
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(null);
        handler.post(progressTask);
    }

    public void playUrl(String url) {
        try {
            isPrepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (isPrepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops for good: the player is released, which is allowed in every state.
     */
    public void stop() {
        handler.removeCallbacks(progressTask);
        mediaPlayer.release();
    }
}
