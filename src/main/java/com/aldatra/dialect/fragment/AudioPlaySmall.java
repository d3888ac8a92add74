/*
 * Plays one resource item's audio in a small player: AudioPlayer drives the seek bar and time
 * label, a Subtitle fed by lyrics from the server fills the subtitle line, and a Visualizer on the
 * player's audio session feeds the visualizer view. onActivityCreated must run in order: read the
 * item back from the arguments, stop with a dialog if it has no audio path, then create the
 * player, hook the seek bar, create the Subtitle, fetch lyrics and attach the visualizer. onPause
 * and onResume pause and restart playback. onDestroyView stops the player, releases the visualizer
 * and unbinds the views.
 */
package com.aldatra.dialect.fragment;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bokecc.sdk.mobile.demo.play.Subtitle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvotia.base.BaseFragment;
import com.zalvotia.utils.DialogUtil;
import com.zalvotia.utils.LogUtil;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.utils.StringUtil;
import com.aldatra.dialect.R;
import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.item.LrcItem;
import com.aldatra.dialect.item.ResItem;
import com.aldatra.dialect.util.AudioPlayer;
import com.aldatra.dialect.view.AudioPlayVisualizerView;

import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays one ResItem's audio with a seek bar, subtitles and a visualizer. The item comes from the
 * arguments that newInstance sets, so a fragment recreated by the system plays it again.
 */
public class AudioPlaySmall extends BaseFragment {
    private ResItem item;
    @Bind(R.id.buffer_progress_bar)
    ProgressBar bufferProgressBar;

    private AudioPlayer audioPlayer;
    private Subtitle subtitle;
    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.back)
    ImageButton back;
    @Bind(R.id.play_pause)
    ImageButton playPause;
    @Bind(R.id.progress)
    SeekBar progress;
    @Bind(R.id.time)
    TextView time;
    @Bind(R.id.control)
    LinearLayout control;

    public static AudioPlaySmall newInstance(ResItem item) {
        AudioPlaySmall audioPlaySmall = new AudioPlaySmall();
        audioPlaySmall.item = item;
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        audioPlaySmall.setArguments(bundle);
        return audioPlaySmall;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audio_play_small, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        item = (ResItem) getArguments().getSerializable("item");
        // Returning here leaves audioPlayer, subtitle and visualizer null, which is why onPause,
        // onResume and onDestroyView test audioPlayer before using it.
        if (item == null || item.resAudio == null || StringUtil.isEmpty(item.resAudio.audioPath)) {
            DialogUtil.getInstance().showSimpleDialog(getActivity(), "找不到音频资源,无法播放", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().onBackPressed();
                }
            });
            return;
        }
        audioPlayer = new AudioPlayer(progress, time);
        audioPlayer.playUrl(item.getAudioPath());
        // The buffering spinner stays visible until preparation finishes; only then does playback
        // start and the button switch to the pause icon.
        audioPlayer.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                bufferProgressBar.setVisibility(View.GONE);
                playPause.setImageResource(R.drawable.btn_pause);
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a drag by the user seeks. For example, a 200000 ms track with the bar at 50
                // of 100 gives 200000 * 50 / 100 = 100000, a seek to 100 s. Multiplying before
                // dividing keeps integer precision.
                if (fromUser) {
                    // 计算进度（音频总时长*当前进度/进度条的最大进度）
                    int temp = audioPlayer.mediaPlayer.getDuration() * progress / seekBar.getMax();
                    // 设置当前音乐播放时间
                    audioPlayer.mediaPlayer.seekTo(temp);
                } else {
                    // Progress set by code rather than by the user serves as a tick to show the
                    // subtitle for the current playback position in milliseconds.
                    subtitleText.setText(subtitle.getSubtitleByTime(audioPlayer.mediaPlayer.getCurrentPosition()));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The Subtitle starts empty and gets its lines later, when parseLrc adds the fetched list.
        subtitle = new Subtitle(new Subtitle.OnSubtitleInitedListener() {
            @Override
            public void onInited(Subtitle subtitle) {

            }
        });
        // getLrc needs item and subtitle, and setupVisualizer needs the player's audio session, so
        // both come last.
        getLrc();
        setupVisualizer();
    }

    @Bind(R.id.subtitleText)
    TextView subtitleText;
    @Bind(R.id.visualizerView)
    AudioPlayVisualizerView visualizerView;
    private Visualizer visualizer;
    // Maximum capture rate; half of it is used when capturing
    final int maxCaptureRate = Visualizer.getMaxCaptureRate();

    /**
     * Attaches to the player's own audio session id, so only this player's output is captured. The
     * capture size is set before setEnabled(true) because Visualizer refuses a size change while
     * enabled. With waveform false and fft true, only onFftDataCapture receives data, at half the
     * maximum rate.
     */
    private void setupVisualizer() {
        visualizer = new Visualizer(audioPlayer.mediaPlayer.getAudioSessionId());
        visualizer.setCaptureSize(256);

        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void
                    onWaveFormDataCapture(Visualizer visualizer,
                                          byte[] bytes, int samplingRate) {
                        visualizerView.updateVisualizer(bytes);
                        LogUtil.showLog("onWaveFormDataCapture " + ByteBuffer.wrap(bytes).getInt());
                    }

                    public void
                    onFftDataCapture(Visualizer visualizer,
                                     byte[] fft, int samplingRate) {
                        visualizerView.updateVisualizer(fft);
                        // ByteBuffer.getInt reads the first four bytes as a big-endian int, just
                        // for the log line.
                        LogUtil.showLog("onFftDataCapture " + ByteBuffer.wrap(fft).getInt());
                    }
                }, maxCaptureRate / 2, false, true);
        visualizer.setEnabled(true);
    }

    /**
     * Posts the item's id to lrc/list. A success hands the body to parseLrc; a failure is ignored
     * and the subtitle stays empty.
     */
    private void getLrc() {
        Net net = new Net(getActivity(), "lrc/list");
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

    /**
     * Expects a JSON object whose "list" holds the lyric lines. The array is turned back into text
     * so Gson can map it onto LrcItem. A missing "list" throws JSONException, which is printed,
     * and the subtitle is left unchanged.
     */
    private void parseLrc(String data) {
        try {
            JSONObject json = new JSONObject(data);
            Gson gson = new Gson();
            List<LrcItem> list = gson.fromJson(json.get("list").toString(), new TypeToken<List<LrcItem>>() {
            }.getType());
            subtitle.add(list, item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.back)
    public void back() {
        getActivity().onBackPressed();
    }

    /**
     * Chooses pause or play from the player's live isPlaying state, so the icon follows the player
     * rather than a stored flag.
     */
    @OnClick(R.id.play_pause)
    public void playPause() {
        if (audioPlayer.mediaPlayer.isPlaying()) {
            audioPlayer.pause();
            playPause.setImageResource(R.drawable.ic_play);
        } else {
            audioPlayer.play();
            playPause.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    public void onPause() {
        if (audioPlayer != null)
            audioPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so audio restarts even if the user had paused it before leaving.
        if (audioPlayer != null)
            audioPlayer.play();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The visualizer is released before ButterKnife.unbind nulls visualizerView, because its
        // capture callback writes to that view.
        if (audioPlayer != null)
            audioPlayer.stop();
        if (visualizer != null) {
            visualizer.release();
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
}
