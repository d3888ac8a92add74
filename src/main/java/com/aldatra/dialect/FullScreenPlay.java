/*
 * Plays one video full screen with a DWMediaPlayer, a tap-toggled control bar, a seek bar and
 * time-synced subtitles, then returns the playback position to its caller. The surface drives the
 * player's life. surfaceCreated calls play, which builds a fresh player and prepares it
 * asynchronously. onPrepared attaches the surface, restores the saved position and play/pause
 * state, and starts playback. surfaceDestroyed saves that state and releases the player. A
 * one-second Timer hands ticks to playerHandler on the main thread, which refreshes the subtitle,
 * time text and seek bar while isPrepared is true.
 */
package com.aldatra.dialect;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.sdk.mobile.demo.play.Subtitle;
import com.bokecc.sdk.mobile.demo.util.ParamsUtil;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.utils.ScreenUtil;
import com.aldatra.dialect.base.MyActivity;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.item.LrcItem;
import com.aldatra.dialect.item.ResItem;
import com.aldatra.dialect.util.MyUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenPlay extends MyActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    @Bind(R.id.full_screen_playerSurfaceView)
    SurfaceView fullScreenPlayerSurfaceView;
    @Bind(R.id.full_screen_back)
    ImageButton fullScreenBack;
    @Bind(R.id.full_screen_play_pause)
    ImageButton fullScreenPlayPause;
    @Bind(R.id.full_screen_progress)
    SeekBar fullScreenProgress;
    @Bind(R.id.full_screen_time)
    TextView fullScreenTime;
    @Bind(R.id.full_screen_full_screen)
    ImageButton fullScreenFullScreen;
    @Bind(R.id.full_screen_control)
    LinearLayout fullScreenControl;
    @Bind(R.id.buffer_progress_bar)
    ProgressBar bufferProgressBar;
    @Bind(R.id.full_screen_parent)
    RelativeLayout fullScreenParent;
    @Bind(R.id.subtitleText)
    TextView subtitleText;

    private DWMediaPlayer player;
    private boolean isPrepared;
    /**
     * Starts true so the first prepare plays. surfaceDestroyed records the real state, so a
     * recreated surface resumes paused if the user had paused.
     */
    private boolean isPlaying = true;
    private SurfaceHolder surfaceHolder;
    /**
     * Position in ms to seek to after prepare. It is seeded from the "position" extra and
     * overwritten when the surface is destroyed.
     */
    private int currentPosition;

    private Timer timer = new Timer();
    private ResItem item;
    private Subtitle subtitle;

    /**
     * Posted by showControl to hide the control bar after 3 s.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideControl();
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so its messages and hideTask
     * run where views may be touched; the Timer thread only sends it messages.
     */
    Handler playerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (player != null) {
                subtitleText.setText(subtitle.getSubtitleByTime(player.getCurrentPosition()));
                int currentPosition = player.getCurrentPosition();
                int totalDuration = player.getDuration();
                // Duration is not positive until it is known, and it is the divisor below.
                if (totalDuration > 0) {
                    // Scales the position to the seek bar range. For example, max 100 and position
                    // 30000 of 120000 ms gives 25.
                    long pos = fullScreenProgress.getMax() * currentPosition / totalDuration;
                    fullScreenTime.setText(MyUtils.millSecondsToStr(player.getCurrentPosition()) + "/" + MyUtils.millSecondsToStr(player.getDuration()));
                    fullScreenProgress.setProgress((int) pos);
                }
            }
        }

    };

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread every second. The isPrepared check skips ticks while no
            // player is ready, such as between surfaceDestroyed and the next onPrepared.
            if (isPrepared)
                playerHandler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_play);
        ButterKnife.bind(this);
        item = (ResItem) getIntent().getSerializableExtra("item");
        currentPosition = getIntent().getIntExtra("position", 0);
        surfaceHolder = fullScreenPlayerSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        fullScreenPlayerSurfaceView.setKeepScreenOn(true);
        fullScreenPlayerSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullScreenControl.isShown()) {
                    hideControl();
                } else {
                    showControl();
                }
            }
        });
        fullScreenProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Target time in ms, recomputed on each change but applied only when the drag ends, so
            // dragging does not seek on every step.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress_, boolean fromUser) {
                if (isPrepared) {
                    // Converts seek bar units back to ms. With duration 120000 and max 100,
                    // progress 25 gives 30000. The handler's own setProgress calls also pass
                    // through here.
                    progress = player.getDuration() * progress_ / seekBar.getMax();
                }
                // Only user drags keep the control bar visible. The handler's once-a-second
                // updates must not, or the bar would never auto-hide.
                if (fromUser) {
                    showControl();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                showControl();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a prepared player can seek.
                if (isPrepared) {
                    player.seekTo(progress);
                }
            }
        });
        fullScreenPlayPause.setImageResource(R.drawable.ic_pause);
        // The first tick fires at once, then one every 1000 ms until onDestroy cancels the timer.
        timer.schedule(timerTask, 0, 1000);
        // Controls start hidden, and a tap on the surface shows them.
        hideControl();
        subtitle = new Subtitle(new Subtitle.OnSubtitleInitedListener() {
            @Override
            public void onInited(Subtitle subtitle) {

            }
        });
        // subtitle is created before the request so that parseLrc has an object to add lines to.
        getLrc();
    }

    private void getLrc() {
        Net net = new Net(this, "lrc/list");
        net.setParams("reslrc.resId", item.id);
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                parseLrc(data);
            }

            @Override
            public void onFail(int code, String data) {

            }
        });
    }

    private void parseLrc(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // The response must hold a "list" array of LrcItem objects. A missing key or malformed
            // JSON is logged, and no subtitles are added.
            List<LrcItem> list = new Gson().fromJson(json.get("list").toString(), new TypeToken<List<LrcItem>>() {
            }.getType());
            subtitle.add(list, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void hideControl() {
        fullScreenControl.setVisibility(View.GONE);
        // Also cancels a pending auto-hide, so a later showControl starts a full 3 s.
        playerHandler.removeCallbacks(hideTask);
    }

    private void showControl() {
        fullScreenControl.setVisibility(View.VISIBLE);
        playerHandler.removeCallbacks(hideTask);
        // Restarts the 3 s countdown on each call, so repeated interaction keeps the bar visible.
        playerHandler.postDelayed(hideTask, 3000);
    }

    public void play() {
        // A new player is built on every call, so ticks, seeks and play/pause are ignored until
        // this one reports prepared.
        isPrepared = false;
        player = new DWMediaPlayer();
        if (item == null) {
            String videoId = "348F41854F73064D9C33DC5901307461";
            player.reset();
            player.setVideoPlayInfo(videoId, "YOUR_USER_ID", "YOUR_API_KEY", this);
            player.setDefaultDefinition(DWMediaPlayer.NORMAL_DEFINITION);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.prepareAsync();
        } else {
            player.reset();
            player.setVideoPlayInfo(item.getVideoId(), "YOUR_USER_ID", "YOUR_API_KEY", this);
            player.setDefaultDefinition(DWMediaPlayer.NORMAL_DEFINITION);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.prepareAsync();
        }
    }

    @OnClick(R.id.full_screen_back)
    public void fullScreenBack() {
        onBackPressed();
    }

    @OnClick(R.id.full_screen_play_pause)
    public void playPause() {
        showControl();
        // Before prepare, a tap only shows the controls.
        if (isPrepared) {
            if (player.isPlaying()) {
                player.pause();
                fullScreenPlayPause.setImageResource(R.drawable.ic_play);
            } else {
                player.start();
                fullScreenPlayPause.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    @OnClick(R.id.full_screen_full_screen)
    public void fullScreen() {
        onBackPressed();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Clears the surface to white before the video is attached.
        Canvas canvas = holder.lockCanvas();
        canvas.drawColor(Color.WHITE);
        holder.unlockCanvasAndPost(canvas);
        play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        holder.setFixedSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // surface销毁时保存当前播放位置并且停止播放
        currentPosition = player.getCurrentPosition();
        // Saving the playing flag lets onPrepared restore playing or paused once the surface comes
        // back.
        isPlaying = player.isPlaying();
        player.stop();
        player.reset();
        // play() builds a new player for the next surface, so this one is released.
        player.release();
        // Keeps timer ticks and button actions away from the released player until play prepares a
        // new one.
        isPrepared = false;
        // The spinner stays visible until the next onPrepared hides it.
        bufferProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // The surface is attached only after prepare, not when the player is built.
        player.setDisplay(surfaceHolder);
        bufferProgressBar.setVisibility(View.GONE);
        fullScreenPlayPause.setImageResource(R.drawable.ic_pause);
        showControl();
        // Starting and then pausing restores the state saved in isPlaying. On first launch it is
        // true, so playback simply continues.
        player.start();
        if (!isPlaying) {
            fullScreenPlayPause.setImageResource(R.drawable.ic_play);
            player.pause();
        }
        // A position of 0 means start from the beginning, so no seek is needed.
        if (currentPosition > 0) {
            player.seekTo(currentPosition);
        }
        // Shows only the total duration until the first handler tick replaces it with
        // position/duration.
        fullScreenTime.setText(ParamsUtil.millsecondsToStr(player.getDuration()));
        initSurfaceViewParams();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        initSurfaceViewParams();
    }

    private void initSurfaceViewParams() {
        // Sizes the surface to the full screen width and height without keeping the video's aspect
        // ratio.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this));
        fullScreenPlayerSurfaceView.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller gets the current position under "position", the same key this activity reads
        // on start, so playback can continue where it left off.
        intent.putExtra("position", player.getCurrentPosition());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the one-second ticks, which would otherwise keep posting to the handler after the
        // activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
