/*
 * Covers watching and listening. It tests the home grid and its header list, search, and the
 * detail screen with praise, favourite and comments. It also tests the inline and full-screen
 * players. ShadowMediaPlayer reports every source as 60 seconds long with no preparation delay and
 * records each player created in players, so a test takes the newest player as the one under test.
 * Helpers reach child fragments, fake surface creation and read private fields by reflection;
 * detailController keeps the detail activity so it can be recreated. Timing relies on moving the
 * main looper's clock, with waitFor for network replies.
 */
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldatra.dialect.fragment.AudioPlaySmall;
import com.aldatra.dialect.fragment.HomeFragment;
import com.aldatra.dialect.fragment.VideoPlaySmall;
import com.aldatra.dialect.item.ResItem;
import com.aldatra.dialect.item.ResVideoItem;
import com.aldatra.dialect.list.HomeHotVideos;
import com.aldatra.dialect.list.VideoAndComment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
import java.util.Timer;
import java.util.TimerTask;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WatchListenTest extends AppTest {
    /**
     * Players in creation order; the last one is the most recently created.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Set by detail() so a test can later recreate the same screen.
     */
    private ActivityController<VideoDetail> detailController;

    @Before
    public void media() {
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, which is why the
        // audio time label ends in /01:00.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap, then the idle in which ButterKnife's debounce lets the next tap through. */
    private void click(View view) {
        view.performClick();
        idle(0);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private MainActivity main() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        // One second of looper time lets the splash's delayed launch fire, and MainActivity is
        // built from the intent it started.
        idle(1000);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static <T extends Fragment> T child(Fragment parent, int id) {
        // An unchecked cast: the caller's target type decides T, and a wrong type fails with
        // ClassCastException where the result is assigned.
        return (T) parent.getChildFragmentManager().findFragmentById(id);
    }

    private static HomeHotVideos hot(MainActivity main) {
        // The HomeFragment is expected to be the first fragment in MainActivity's manager.
        return child((HomeFragment) main.getSupportFragmentManager().getFragments().get(0), R.id.content_frame);
    }

    /**
     * Logs in, taps the index-th resource of the home list and opens its detail; the server's lock
     * holds replies until the window shows (Robolectric idles between lifecycle steps).
     */
    private VideoDetail detail(int index) throws Exception {
        saveLogin();
        MainActivity main = main();
        waitFor(() -> hot(main).getAdapter().getCount() >= 10
                && !((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());
        // Grid positions are two ahead of item indexes, so position 2 + index opens item index;
        // the home list test checks that position 3 opens item 1.
        hot(main).getGridView().performItemClick(null, 2 + index, 0);
        synchronized (AppServer.class) {
            detailController = Robolectric.buildActivity(VideoDetail.class, shadowOf(main).getNextStartedActivity()).setup();
            return detailController.get();
        }
    }

    private VideoAndComment list(VideoDetail detail) {
        return (VideoAndComment) detail.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private <T extends Fragment> T player(VideoDetail detail) throws Exception {
        // The player fragment is added only after the detail has loaded, so the test waits until
        // content_frame's fragment holds it in video_play.
        waitFor(() -> child(list(detail), R.id.video_play) != null);
        return child(list(detail), R.id.video_play);
    }

    /** Creates the surface as the window would, with a canvas to paint on. */
    private static SurfaceHolder.Callback surface(View view) {
        // Takes the first callback registered on the fake holder and calls surfaceCreated with a
        // holder whose lockCanvas returns a real Canvas. The callback is returned so the test can
        // later call surfaceDestroyed on it.
        SurfaceHolder.Callback callback = shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks().iterator().next();
        callback.surfaceCreated(new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas();
            }
        });
        return callback;
    }

    /** A cancelled Timer takes no new task. */
    private static boolean cancelled(Object owner) throws Exception {
        // Timer.schedule throws IllegalStateException once the timer is cancelled; on a live timer
        // the empty task simply runs.
        try {
            ((Timer) field(owner.getClass(), "timer").get(owner)).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    private static void seek(View bar, int progress) {
        SeekBar seekBar = (SeekBar) bar;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called in the order of a real drag (start, change with fromUser true,
        // stop), so code that reacts only to user changes sees the seek.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onProgressChanged(seekBar, progress, true);
        listener.onStopTrackingTouch(seekBar);
    }

    private void confirmAndBackOut(String message, Activity activity) {
        // The latest dialog is expected to be a platform AlertDialog, and its positive button is
        // expected to finish the activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeListPagesInTwoColumnsAndOpensDetail() throws Exception {
        MainActivity main = main();
        HomeHotVideos hot = hot(main);
        RecyclerView header = (RecyclerView) hot.getView().findViewById(R.id.recycler_view);
        // Both the grid adapter and the header RecyclerView must reach ten items.
        waitFor(() -> hot.getAdapter().getCount() >= 10 && header.getAdapter().getItemCount() >= 10);
        assertEquals(2, hot.getGridView().getNumColumns());
        List<Map<String, String>> sent = AppServer.received("resinfoapi/list");
        // One list request carries curPage=1 and nothing else; another asks for random order.
        assertTrue(sent.stream().anyMatch(p -> "1".equals(p.get("curPage")) && p.size() == 1));
        assertTrue(sent.stream().anyMatch(p -> "random".equals(p.get("resInfo.orderList[0]"))));
        hot.getGridView().performItemClick(null, 3, 0);
        ResItem item = (ResItem) shadowOf(main).getNextStartedActivity().getSerializableExtra("item");
        assertEquals(hot.getItem(1).id, item.id);
    }

    @Test
    public void searchFromHomeCountsAndSearchesAgain() throws Exception {
        MainActivity main = main();
        // An empty search shows a toast and opens nothing.
        main.findViewById(R.id.home_search_submit).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.home_search_content)).setText("上海");
        main.findViewById(R.id.home_search_submit).performClick();
        SearchResult search = Robolectric.buildActivity(SearchResult.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> text(search.intro).equals("根据 \"上海\" 搜索到1个相关信息"));
        search.homeSearchContent.setText("粤语");
        // click idles after the tap so that the results screen accepts the submit.
        click(search.homeSearchSubmit);
        waitFor(() -> text(search.intro).equals("根据 \"粤语\" 搜索到1个相关信息"));
    }

    @Test
    public void detailShowsReloadsPraisesAndFavourites() throws Exception {
        VideoDetail detail = detail(0);
        View praise = detail.findViewById(R.id.praise);
        View favourite = detail.findViewById(R.id.favourite);
        // Item 0 has the title shown here and seven praises, and because it is a video its player
        // is VideoPlaySmall.
        assertEquals("北京话：吃了吗您", text(detail.findViewById(R.id.title)));
        assertEquals("7", text(praise));
        assertTrue(player(detail) instanceof VideoPlaySmall);
        assertTrue(text(detail.findViewById(R.id.desc)).endsWith("吃了吗您"));

        praise.performClick();
        // The count goes from 7 to 8 as soon as the tap is made, before the request is sent.
        assertEquals("8", text(praise));
        waitFor(() -> AppServer.received("resinfoapi/thumbup").size() == 1);
        // A second tap sends nothing within 300 ms of real time; only after the looper clock moves
        // 5 s does a second thumbup arrive, carrying type UP.
        praise.performClick();
        Thread.sleep(300);
        idle(0);
        assertEquals(1, AppServer.received("resinfoapi/thumbup").size());
        idle(5000);
        waitFor(() -> AppServer.received("resinfoapi/thumbup").size() == 2);
        assertEquals("UP", AppServer.received("resinfoapi/thumbup").get(1).get("type"));

        favourite.performClick();
        // The favourite label changes only after the server replies, so each toggle is polled.
        waitFor(() -> text(favourite).equals("已收藏"));
        favourite.performClick();
        waitFor(() -> text(favourite).equals("收藏"));
    }

    @Test
    public void commentsPageAndReplyAndCommentBoxPost() throws Exception {
        VideoDetail detail = detail(0);
        VideoAndComment comments = list(detail);
        // The item starts with two comments.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        // Tapping reply on the first comment sets the box's hint to its author. The posted comment
        // carries that comment's id as pId 2 and is expected at the top of a list of three.
        comments.getAdapter().getView(0, null, comments.getListView()).findViewById(R.id.reply).performClick();
        EditText box = (EditText) detail.findViewById(R.id.comment_content);
        assertEquals("回复 小明", box.getHint().toString());
        box.setText("同感");
        detail.findViewById(R.id.comment_submit).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 3 && comments.getItem(0).commentInfo.equals("同感"));
        assertEquals("2", AppServer.received("rescommentapi/add").get(0).get("rescomment.pId"));
    }

    @Test
    public void inlineVideoPlaysSeeksGoesFullScreenAndRefusesEmptyId() throws Exception {
        VideoDetail detail = detail(0);
        View view = ((VideoPlaySmall) player(detail)).getView();
        // Creating the surface starts playback, and ten milliseconds of looper time let the newly
        // created player start.
        SurfaceHolder.Callback surface = surface(view.findViewById(R.id.playerSurfaceView));
        idle(10);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(AppServer.address() + "video/VIDEO0001"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, view.findViewById(R.id.control).getVisibility());
        // The controls show at start and are hidden after 3000 ms.
        idle(3000);
        assertEquals(View.GONE, view.findViewById(R.id.control).getVisibility());
        click(view.findViewById(R.id.play_pause));
        assertFalse(player.isPlaying());
        click(view.findViewById(R.id.play_pause));
        assertTrue(player.isPlaying());
        seek(view.findViewById(R.id.progress), 5);
        // Seeking to progress 5 makes the subtitle line for that point appear.
        waitFor(() -> text(view.findViewById(R.id.subtitleText)).equals("吃了，您呢"));

        view.findViewById(R.id.full_screen).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        int start = intent.getIntExtra("position", 0);
        // The intent carries the current position, which is at least 3000 ms after the 3000 ms
        // idle above.
        assertTrue(start >= 3000);
        surface.surfaceDestroyed(null);
        // Destroying the surface releases the inline player, which leaves it in state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        ActivityController<FullScreenPlay> fullController = Robolectric.buildActivity(FullScreenPlay.class, intent).setup();
        FullScreenPlay full = fullController.get();
        SurfaceHolder.Callback fullSurface = surface(full.findViewById(R.id.full_screen_playerSurfaceView));
        idle(2000);
        MediaPlayer fullPlayer = players.get(players.size() - 1);
        // After 2000 ms of looper time the full-screen player's position is past the start, so it
        // resumed from the position it was handed.
        assertTrue(fullPlayer.getCurrentPosition() > start);
        full.onBackPressed();
        // Back stores a result intent carrying the position, which is read before the screen is
        // torn down.
        Intent result = shadowOf(full).getResultIntent();
        fullSurface.surfaceDestroyed(null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fullPlayer).getState());
        fullController.destroy();
        // Destroying the full-screen activity must cancel its timer.
        assertTrue(cancelled(full));
        // The result goes back to the detail screen. A new surface makes a new player, which must
        // start within 20 ms of the returned position.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, result);
        surface(view.findViewById(R.id.playerSurfaceView));
        idle(10);
        assertEquals(result.getIntExtra("position", 0), players.get(players.size() - 1).getCurrentPosition(), 20);
        surface.surfaceDestroyed(null);

        // The view made again (detached, attached) gets a new timer; a recreated screen keeps the item.
        VideoPlaySmall small = player(detail);
        list(detail).getChildFragmentManager().beginTransaction().detach(small).commitNow();
        assertTrue(cancelled(small));
        list(detail).getChildFragmentManager().beginTransaction().attach(small).commitNow();
        assertFalse(cancelled(small));
        // Recreating the screen must request subtitles again, and the new lrc/list request must
        // carry resId 1.
        int asked = AppServer.received("lrc/list").size();
        detailController.recreate();
        waitFor(() -> AppServer.received("lrc/list").size() > asked);
        assertEquals("1", AppServer.received("lrc/list").get(asked).get("reslrc.resId"));
        // Recreation builds a new activity instance, so detail is fetched again.
        detail = detailController.get();

        // A ResItem whose ResVideoItem is empty has no video id, so creating the surface shows the
        // refusal dialog, and confirming it finishes the detail screen.
        ResItem item = new ResItem();
        item.resVideo = new ResVideoItem();
        VideoPlaySmall empty = VideoPlaySmall.newInstance(item);
        list(detail).getChildFragmentManager().beginTransaction().replace(R.id.video_play, empty).commitNow();
        surface(empty.getView().findViewById(R.id.playerSurfaceView));
        confirmAndBackOut("videoId 为空,无法播放", detail);
    }

    @Test
    public void audioPlaysSeeksShowsSubtitlesAndVisualizerAndRefusesNoAudio() throws Exception {
        // Item 1 is audio, so the player is AudioPlaySmall, which starts without a surface.
        VideoDetail detail = detail(1);
        AudioPlaySmall audio = player(detail);
        View view = audio.getView();
        idle(10);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(AppServer.address() + "resfile/audio/2.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        click(view.findViewById(R.id.play_pause));
        assertFalse(player.isPlaying());
        click(view.findViewById(R.id.play_pause));
        assertTrue(player.isPlaying());
        seek(view.findViewById(R.id.progress), 5);
        // The 500 ms idle inside the condition runs the player's timed updates on the main looper
        // while waiting.
        waitFor(() -> {
            idle(500);
            return text(view.findViewById(R.id.subtitleText)).equals("一直往前走");
        });
        assertTrue(text(view.findViewById(R.id.time)).endsWith("/01:00"));

        View visualizerView = view.findViewById(R.id.visualizerView);
        shadowOf(visualizerView).clearWasInvalidated();
        // The Visualizer is private; triggering a data capture on it must invalidate the
        // visualizer view.
        shadowOf((Visualizer) field(AudioPlaySmall.class, "visualizer").get(audio)).triggerDataCapture();
        assertTrue(shadowOf(visualizerView).wasInvalidated());

        list(detail).getChildFragmentManager().beginTransaction()
                .replace(R.id.video_play, AudioPlaySmall.newInstance(new ResItem())).commitNow();
        confirmAndBackOut("找不到音频资源,无法播放", detail);
    }
}
