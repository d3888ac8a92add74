package com.aldatra.dialect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldatra.dialect.base.Net;
import com.zalvotia.utils.NetUtil;
import com.aldatra.dialect.fragment.AudioPlaySmall;
import com.aldatra.dialect.fragment.HomeFragment;
import com.aldatra.dialect.fragment.VideoPlaySmall;
import com.aldatra.dialect.item.ResItem;
import com.aldatra.dialect.list.HomeHotVideos;
import com.aldatra.dialect.list.VideoAndComment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import appserver.AppServer;
import butterknife.internal.DebouncingOnClickListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchListenTest extends AppTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void media() throws Exception {
        // ButterKnife's debounce flag is static; a test that ended right after a tap left it off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** A tap, then the idle in which ButterKnife's debounce lets the next tap through. */
    private void click(View view) {
        view.performClick();
        idle(0);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MainActivity main() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        idle(1000);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static <T extends Fragment> T child(Fragment parent, int id) {
        return (T) parent.getChildFragmentManager().findFragmentById(id);
    }

    private static HomeHotVideos hot(MainActivity main) {
        return child((HomeFragment) main.getSupportFragmentManager().getFragments().get(0), R.id.content_frame);
    }

    private MainActivity loggedIn() throws Exception {
        saveLogin();
        MainActivity main = main();
        waitFor(() -> hot(main).getAdapter().getCount() >= 10
                && !((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());
        return main;
    }

    /** Logs in, taps the index-th resource of the home list and opens the detail it asks for. */
    private VideoDetail detail(int index) throws Exception {
        MainActivity main = loggedIn();
        hot(main).getGridView().performItemClick(null, 2 + index, 0);
        return show(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Robolectric runs replies between lifecycle steps, where a device cannot; holding the server's
     * lock keeps the detail's replies until its window is shown.
     */
    private static VideoDetail show(Intent intent) {
        synchronized (AppServer.class) {
            return Robolectric.buildActivity(VideoDetail.class, intent).setup().get();
        }
    }

    private VideoAndComment list(Activity detail) {
        return (VideoAndComment) ((VideoDetail) detail).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private <T extends Fragment> T player(VideoDetail detail) throws Exception {
        waitFor(() -> child(list(detail), R.id.video_play) != null);
        return child(list(detail), R.id.video_play);
    }

    /** Creates the surface as the window would, with a canvas to paint on. */
    private static SurfaceHolder.Callback surface(View view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas();
            }
        };
        SurfaceHolder.Callback callback = shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks().iterator().next();
        callback.surfaceCreated(holder);
        return callback;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void seek(View bar, int progress) {
        SeekBar seekBar = (SeekBar) bar;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
    }

    @Test
    public void homeListPagesInTwoColumnsAndOpensDetail() throws Exception {
        MainActivity main = main();
        HomeHotVideos hot = hot(main);
        RecyclerView header = (RecyclerView) hot.getView().findViewById(R.id.recycler_view);
        waitFor(() -> hot.getAdapter().getCount() >= 10 && header.getAdapter().getItemCount() >= 10);
        assertEquals(2, hot.getGridView().getNumColumns());
        List<Map<String, String>> sent = AppServer.received("resinfoapi/list");
        assertTrue(sent.stream().anyMatch(p -> "1".equals(p.get("curPage")) && p.size() == 1));
        assertTrue(sent.stream().anyMatch(p -> "random".equals(p.get("resInfo.orderList[0]"))));
        hot.getGridView().performItemClick(null, 3, 0);
        ResItem item = (ResItem) shadowOf(main).getNextStartedActivity().getSerializableExtra("item");
        assertEquals(hot.getItem(1).id, item.id);
    }

    @Test
    public void searchFromHomeCountsAndSearchesAgain() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.home_search_submit).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.home_search_content)).setText("上海");
        main.findViewById(R.id.home_search_submit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("上海", intent.getStringExtra("key"));
        SearchResult search = Robolectric.buildActivity(SearchResult.class, intent).setup().get();
        waitFor(() -> search.intro.getText().toString().equals("根据 \"上海\" 搜索到1个相关信息"));
        search.homeSearchContent.setText("粤语");
        search.homeSearchSubmit.performClick();
        waitFor(() -> search.intro.getText().toString().equals("根据 \"粤语\" 搜索到1个相关信息"));
        assertEquals("粤语早茶对话", search.videoFileList.getItem(0).resTitle);
    }

    @Test
    public void detailShowsReloadsPraisesAndFavourites() throws Exception {
        VideoDetail detail = detail(0);
        TextView praise = (TextView) detail.findViewById(R.id.praise);
        TextView favourite = (TextView) detail.findViewById(R.id.favourite);
        assertEquals("北京话：吃了吗您", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("7", praise.getText().toString());
        assertTrue(player(detail) instanceof VideoPlaySmall);
        assertEquals("用北方话说的一段话：北京话：吃了吗您", ((TextView) detail.findViewById(R.id.desc)).getText().toString());

        praise.performClick();
        assertEquals("8", praise.getText().toString());
        waitFor(() -> AppServer.received("resinfoapi/thumbup").size() == 1);
        praise.performClick();
        Thread.sleep(300);
        idle(0);
        assertEquals(1, AppServer.received("resinfoapi/thumbup").size());
        idle(5000);
        waitFor(() -> AppServer.received("resinfoapi/thumbup").size() == 2);
        assertEquals("UP", AppServer.received("resinfoapi/thumbup").get(1).get("type"));

        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals("已收藏"));
        favourite.performClick();
        waitFor(() -> favourite.getText().toString().equals("收藏"));
        assertEquals(2, AppServer.received("resfavouritesapi/switch").size());
    }

    @Test
    public void commentsPageAndReplyAndCommentBoxPost() throws Exception {
        VideoDetail detail = detail(0);
        VideoAndComment comments = list(detail);
        waitFor(() -> comments.getAdapter().getCount() == 2);
        ListView listView = comments.getListView();
        comments.getAdapter().getView(0, null, listView).findViewById(R.id.reply).performClick();
        EditText box = (EditText) detail.findViewById(R.id.comment_content);
        assertEquals("回复 小明", box.getHint().toString());
        box.setText("同感");
        detail.findViewById(R.id.comment_submit).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 3 && comments.getItem(0).commentInfo.equals("同感"));
        Map<String, String> sent = AppServer.received("rescommentapi/add").get(0);
        assertEquals("2", sent.get("rescomment.pId"));
        assertEquals("1", sent.get("rescomment.resId"));
        assertEquals("1", AppServer.received("rescommentapi/list").get(0).get("curPage"));
    }

    @Test
    public void inlineVideoPlaysTogglesSeeksAndFullScreenReturnsPosition() throws Exception {
        VideoDetail detail = detail(0);
        VideoPlaySmall video = player(detail);
        View view = video.getView();
        SurfaceHolder.Callback surface = surface(view.findViewById(R.id.playerSurfaceView));
        idle(10);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(AppServer.address() + "video/VIDEO0001"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, view.findViewById(R.id.control).getVisibility());
        idle(3000);
        assertEquals(View.GONE, view.findViewById(R.id.control).getVisibility());
        click(view.findViewById(R.id.play_pause));
        assertFalse(player.isPlaying());
        click(view.findViewById(R.id.play_pause));
        assertTrue(player.isPlaying());
        seek(view.findViewById(R.id.progress), 5);
        waitFor(() -> ((TextView) view.findViewById(R.id.subtitleText)).getText().toString().equals("吃了，您呢"));

        view.findViewById(R.id.full_screen).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        int start = intent.getIntExtra("position", 0);
        assertTrue(start >= 3000);
        surface.surfaceDestroyed(null);
        FullScreenPlay full = Robolectric.buildActivity(FullScreenPlay.class, intent).setup().get();
        surface(full.findViewById(R.id.full_screen_playerSurfaceView));
        idle(2000);
        MediaPlayer fullPlayer = players.get(players.size() - 1);
        assertTrue(fullPlayer.getCurrentPosition() > start);
        full.onBackPressed();
        Intent result = shadowOf(full).getResultIntent();
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, result);
        surface.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas();
            }
        });
        idle(10);
        assertEquals(result.getIntExtra("position", 0), players.get(players.size() - 1).getCurrentPosition(), 20);
        surface.surfaceDestroyed(null);
    }

    @Test
    public void emptyVideoIdShowsDialogThatBacksOut() throws Exception {
        VideoDetail detail = detail(0);
        player(detail);
        ResItem item = new ResItem();
        item.resVideo = new com.aldatra.dialect.item.ResVideoItem();
        VideoPlaySmall video = VideoPlaySmall.newInstance(item);
        list(detail).getChildFragmentManager().beginTransaction().replace(R.id.video_play, video).commitNow();
        surface(video.getView().findViewById(R.id.playerSurfaceView));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("videoId 为空,无法播放", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void audioPlaysTogglesSeeksWithSubtitlesAndVisualizer() throws Exception {
        VideoDetail detail = detail(1);
        AudioPlaySmall audio = player(detail);
        View view = audio.getView();
        idle(10);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource("http://dialect.example/resfile/audio/2.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        click(view.findViewById(R.id.play_pause));
        assertFalse(player.isPlaying());
        click(view.findViewById(R.id.play_pause));
        assertTrue(player.isPlaying());
        seek(view.findViewById(R.id.progress), 5);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitleText);
        waitFor(() -> {
            idle(500);
            return subtitle.getText().toString().equals("一直往前走");
        });
        assertTrue(((TextView) view.findViewById(R.id.time)).getText().toString().endsWith("/01:00"));

        Visualizer visualizer = (Visualizer) field(audio, "visualizer");
        View visualizerView = view.findViewById(R.id.visualizerView);
        shadowOf(visualizerView).clearWasInvalidated();
        shadowOf(visualizer).triggerDataCapture();
        assertTrue(shadowOf(visualizerView).wasInvalidated());
    }

    @Test
    public void resourceWithoutAudioSaysSoAndBacksOut() throws Exception {
        MainActivity main = loggedIn();
        ResItem item = new ResItem();
        item.resTitle = "无声";
        Net net = new Net(main, "resinfoapi/add");
        net.setParams("resInfo.resTitle", item.resTitle);
        net.sendPost(new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                item.id = Integer.parseInt(data);
            }

            @Override
            public void onFail(int code, String data) {
            }
        });
        waitFor(() -> item.id > 0);
        VideoDetail detail = show(new Intent(main, VideoDetail.class).putExtra("item", item));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("找不到音频资源,无法播放", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(detail.isFinishing());
    }
}
