/*
 * Plays one resource in a small inline video view, with a tap-toggled control bar, a seek bar, a
 * time label and subtitles loaded from the server. The surface drives playback: surfaceCreated
 * builds a new DWMediaPlayer and prepares it asynchronously, onPrepared starts it and restores the
 * saved position and play state, and surfaceDestroyed saves both and releases the player. A Timer
 * ticks every second and, once the player is prepared, has playerHandler refresh the subtitle,
 * time and seek bar. Full screen hands the position to FullScreenPlay, and onActivityResult takes
 * it back.
 */
package com.aldatra.dialect.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvotia.base.BaseFragment;
import com.zalvotia.utils.DensityUtil;
import com.zalvotia.utils.DialogUtil;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.utils.ScreenUtil;
import com.zalvotia.utils.StringUtil;
import com.aldatra.dialect.FullScreenPlay;
import com.aldatra.dialect.R;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.item.LrcItem;
import com.aldatra.dialect.item.ResItem;
import com.aldatra.dialect.util.MyUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlaySmall extends BaseFragment implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    @Bind(R.id.playerSurfaceView)
    SurfaceView playerSurfaceView;
    @Bind(R.id.back)
    ImageButton back;
    @Bind(R.id.play_pause)
    ImageButton playPause;
    @Bind(R.id.progress)
    SeekBar progress;
    @Bind(R.id.time)
    TextView time;
    @Bind(R.id.full_screen)
    ImageButton fullScreen;
    @Bind(R.id.control)
    LinearLayout control;
    @Bind(R.id.buffer_progress_bar)
    ProgressBar bufferProgressBar;
    @Bind(R.id.subtitleText)
    TextView subtitleText;
    /**
     * The resource being played; set in newInstance and read again from the arguments in
     * onActivityCreated.
     */
    private ResItem item;
    private DWMediaPlayer player;
    /**
     * Position in ms, saved when the surface is destroyed or returned from full screen; onPrepared
     * seeks to it when it is above 0.
     */
    private int currentPosition;
    private Timer timer;
    /**
     * Play state to restore. It starts true so the first prepare starts playing, and
     * surfaceDestroyed records whether the player was running.
     */
    private boolean isPlaying = true;
    /**
     * Set true in onPrepared and cleared by play() and surfaceDestroyed; it guards seeking,
     * play/pause and the timer's updates.
     */
    private boolean isPrepared;
    private Subtitle subtitle;
    private static final int REQUEST_FULL_SCREEN = 1;

    public static VideoPlaySmall newInstance(ResItem item) {
        VideoPlaySmall videoPlaySmall = new VideoPlaySmall();
        // The item also goes in the arguments, which a recreated fragment gets back.
        videoPlaySmall.item = item;
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        videoPlaySmall.setArguments(bundle);
        return videoPlaySmall;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_play_small, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Overwrites the field from the arguments, so getArguments must be non-null, as it is when
        // the fragment comes from newInstance.
        item = (ResItem) getArguments().getSerializable("item");

        surfaceHolder = playerSurfaceView.getHolder();
        // Registering the callback makes surfaceCreated start playback, so no player exists before
        // the surface does.
        surfaceHolder.addCallback(this);
        playerSurfaceView.setKeepScreenOn(true);

        playerSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (control.isShown()) {
                    hideControl();
                } else {
                    showControl();
                }

            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Target seek position in ms, held between onProgressChanged and onStopTrackingTouch.
            // It shadows the outer progress seek bar field inside this listener.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: duration 200000 ms, max 100, bar at 25 gives 50000 ms. Only a prepared
                // player has a duration.
                if (isPrepared) {
                    this.progress = player.getDuration() * progress / seekBar.getMax();
                }
                // Updates made by playerHandler pass fromUser as false, so only dragging keeps the
                // bar visible.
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
                // Seeks only when the thumb is released, not on every step while dragging, and only
                // once prepared.
                if (isPrepared) {
                    player.seekTo(progress);
                }
            }
        });

        playPause.setImageResource(R.drawable.ic_pause);
        // Fires every 1000 ms, starting at once, on the timer's own thread. The task only posts to
        // playerHandler. A new timer for each view, as onDestroyView cancels it; the task is
        // wrapped, as a TimerTask can be scheduled only once.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerTask.run();
            }
        }, 0, 1000);
        // Controls start hidden; onPrepared shows them once playback can begin.
        hideControl();

        // The listener does nothing; subtitle lines are added later by parseLrc.
        subtitle = new Subtitle(new Subtitle.OnSubtitleInitedListener() {
            @Override public void onInited(Subtitle subtitle) {

            }
        });
        getLrc();
    }

    /**
     * Requests the subtitle list for item.id from the "lrc/list" endpoint. A failure is ignored,
     * and no subtitles are added.
     */
    private void getLrc() {
        Net net = new Net(getActivity(), "lrc/list");
        net.setParams("reslrc.resId", item.id);
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override public void onSuccess(String data) {
                parseLrc(data);
            }

            @Override public void onFail(int code, String data) {

            }
        });
    }

    /**
     * Expects a JSON object whose "list" field holds an array of LrcItem. Gson maps the array, and
     * the whole list goes into subtitle together with item. Invalid JSON or a missing "list"
     * raises a JSONException, which is only printed.
     */
    private void parseLrc(String data) {
        try {
            JSONObject json = new JSONObject(data);
            List<LrcItem> list = new Gson().fromJson(json.get("list").toString(), new TypeToken<List<LrcItem>>() {
            }.getType());
            subtitle.add(list, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posted by showControl and removed by both showControl and hideControl, so at most one hide
     * is pending at a time.
     */
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideControl();
        }
    };

    private void hideControl() {
        control.setVisibility(View.GONE);
        playerHandler.removeCallbacks(hideTask);
    }

    /**
     * Example: calls at 0 s and 2 s leave a single hide at 5 s, because each call removes the
     * pending task before posting a new one.
     */
    private void showControl() {
        control.setVisibility(View.VISIBLE);
        playerHandler.removeCallbacks(hideTask);
        playerHandler.postDelayed(hideTask, 3000);
    }

    /**
     * Starts a fresh asynchronous prepare. isPrepared is cleared first so the timer, seek bar and
     * play button leave the player alone until onPrepared.
     */
    public void play() {
        isPrepared = false;
        player = new DWMediaPlayer();
        if (item == null) {
            String videoId = "348F41854F73064D9C33DC5901307461"; /** videoId赋值 */
            String userId = "YOUR_USER_ID"; /** userId赋值 */
            String viewerId = "YOUR_API_KEY"; /** videoViewerId赋值 */
            player.reset();
            player.setVideoPlayInfo(videoId, userId, viewerId, getActivity());
            player.setDefaultDefinition(DWMediaPlayer.NORMAL_DEFINITION); /** 设置播放的清晰度，支持流畅、标清、高清及超清 */
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnBufferingUpdateListener(VideoPlaySmall.this);
            player.setOnPreparedListener(VideoPlaySmall.this);
            player.prepareAsync();
        } else {
            player.reset();
            // An empty video id shows a dialog whose button leaves the screen via onBackPressed;
            // in that case nothing is prepared.
            if (StringUtil.isEmpty(item.getVideoId())) {
                DialogUtil.getInstance().showSimpleDialog(getActivity(), "videoId 为空,无法播放", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        getActivity().onBackPressed();
                    }
                });
            } else {

                String userId = "YOUR_USER_ID"; /** userId赋值 */
                String viewerId = "YOUR_API_KEY"; /** videoViewerId赋值 */
                player.setVideoPlayInfo(item.getVideoId(), userId, viewerId, getActivity());
                player.setDefaultDefinition(DWMediaPlayer.NORMAL_DEFINITION); /** 设置播放的清晰度，支持流畅、标清、高清及超清 */
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnBufferingUpdateListener(VideoPlaySmall.this);
                player.setOnPreparedListener(VideoPlaySmall.this);
                player.prepareAsync();
            }

        }
    }

    /**
     * Toggles between pause and start and keeps the icon in step: ic_play when paused, ic_pause
     * when playing. Before preparation it only shows the controls.
     */
    @OnClick(R.id.play_pause)
    public void playPause() {
        showControl();
        if (isPrepared) {
            if (player.isPlaying()) {
                player.pause();
                playPause.setImageResource(R.drawable.ic_play);
            } else {
                player.start();
                playPause.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Fills the new surface with white, then starts preparing; the player is given the display
        // later, in onPrepared.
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
        // Position and play state are read before stop and reset discard them; onPrepared restores
        // both for the next surface.
        currentPosition = player.getCurrentPosition();
        isPlaying = player.isPlaying();
        player.stop();
        player.reset();
        // play() builds a new player for the next surface, so this one is released.
        player.release();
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

        // The display is attached only after preparation, once the player exists and the surface
        // is live.
        player.setDisplay(surfaceHolder);

        bufferProgressBar.setVisibility(View.GONE);
        playPause.setImageResource(R.drawable.ic_pause);
        showControl();

        // Starting and then pausing when isPlaying was false restores a paused state, with the
        // icon switched back to ic_play.
        player.start();

        if (!isPlaying) {
            playPause.setImageResource(R.drawable.ic_play);
            player.pause();
        }

        // Example: coming back from full screen with position 42000 seeks to 42 s. A value of 0
        // means play from the beginning, so no seek is made.
        if (currentPosition > 0) {
            player.seekTo(currentPosition);
        }

        // Shows only the duration until the first timer tick writes position/duration.
        time.setText(ParamsUtil.millsecondsToStr(player.getDuration()));
        initSurfaceViewParams();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        initSurfaceViewParams();
    }


    /**
     * Sizes the view to the full screen width and a fixed 200 dp height, whatever the video's own
     * size; onVideoSizeChanged calls this as well.
     */
    private void initSurfaceViewParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenUtil.getScreenWidth(getActivity()), DensityUtil.dip2px(getActivity(), 200));
        playerSurfaceView.setLayoutParams(params);
    }

    @OnClick(R.id.back) public void back() {
        getActivity().onBackPressed();
    }

    /**
     * Passes item and the current position in ms; onActivityResult reads a "position" back for the
     * next prepare.
     */
    @OnClick(R.id.full_screen) public void fullScreen() {
        Intent intent = new Intent(getActivity(), FullScreenPlay.class);
        intent.putExtra("item", item);
        intent.putExtra("position", player.getCurrentPosition());
        startActivityForResult(intent, REQUEST_FULL_SCREEN);
    }

    @Override public void onDestroyView() {
        // Removes the pending hide and cancels the timer before the views are unbound, so no new
        // hide or tick is scheduled once they are gone.
        playerHandler.removeCallbacks(hideTask);
        timer.cancel();
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Built with the default constructor, so it handles messages on the looper of the thread that
     * creates the fragment. Every message, whatever its what value, refreshes the subtitle, time
     * and seek bar.
     */
    Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (player != null) {
                subtitleText.setText(subtitle.getSubtitleByTime(player.getCurrentPosition()));
                int position = player.getCurrentPosition();
                int duration = player.getDuration();

                // A duration of 0 or less would divide by zero, so nothing is updated in that
                // case.
                if (duration > 0) {
                    // Example: max 100, position 50000 ms and duration 200000 ms give 25. The
                    // multiply is done first in int, so small positions are not truncated to 0.
                    long pos = progress.getMax() * position / duration;
                    time.setText(MyUtils.millSecondsToStr(player.getCurrentPosition()) + "/" + MyUtils.millSecondsToStr(player.getDuration()));
                    progress.setProgress((int) pos);
                }

            }
        }
    };
    /**
     * Runs on the timer thread and only sends a message, so view updates happen on playerHandler's
     * thread; ticks before preparation are dropped.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if (isPrepared) {
                playerHandler.sendEmptyMessage(0);
            }
        }
    };

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the full-screen request updates the position, which takes
        // effect at the next onPrepared; a missing extra gives 0.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FULL_SCREEN) {
            currentPosition = data.getIntExtra("position", 0);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
