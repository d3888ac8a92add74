/*
 * Covers the launch path. Start shows a splash image and, after a delay, starts MainActivity.
 * MainActivity then builds five tabs, loads the home list, starts the upload service, checks for
 * updates and repeats a saved login. Tests move the main looper's clock with idleFor to cross the
 * splash delay without real waiting, and use waitFor for work that finishes on other threads. The
 * last test calls Net directly to check its progress dialog and how a reply is passed to onSuccess
 * or to onFail with the server's code and message.
 */
package com.aldatra.dialect;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.list.HomeHotVideos;
import com.aldatra.dialect.upload.UploadAudioService;
import com.zalvotia.utils.NetUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, MainActivity and the app's requests. */
public class StartTest extends AppTest {

    @Test
    public void backWithinTheSecondOpensNothing() {
        ActivityController<Start> controller = Robolectric.buildActivity(Start.class).setup();
        // Back is pressed right after setup and the activity is torn down. Even after two seconds
        // of looper time nothing is started, so the delayed start must not survive back and
        // destroy.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void splashOpensMainActivityWithItsTabsAndLogsInAgain() throws Exception {
        // With a stored login, MainActivity is expected later in this test to post userapi/login
        // with the saved user name.
        saveLogin();
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        ImageView splash = (ImageView) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(splash.getDrawable());
        // After 900 ms nothing has started, and after a further 200 ms (1100 ms in all)
        // MainActivity has, so the splash delay lies between 900 and 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(start).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Start is expected to finish itself once it has launched MainActivity.
        assertTrue(start.isFinishing());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tablayout);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles are read from each tab's custom view, not from the Tab's own text.
            titles.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.item_main_tab_title)).getText().toString());
        }
        System.out.println("MainActivity tabs: " + titles);
        assertEquals("[首页, 地图, 我要上传, 发现, 我]", titles.toString());
        assertEquals(5, pager.getAdapter().getCount());

        // The home tab is pager item 0, and its list is a child fragment held in content_frame.
        final HomeHotVideos hot = (HomeHotVideos) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)
                .getChildFragmentManager().findFragmentById(R.id.content_frame);
        // The home list loads over the network, so the count is polled until items arrive.
        waitFor(() -> hot.getAdapter().getCount() > 0);
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            loaded.add(hot.getItem(i).id + " " + hot.getItem(i).resTitle);
        }
        System.out.println("Home tab loaded: " + loaded);
        // The first page is expected to hold exactly ten resources.
        assertEquals(10, loaded.size());

        // Selecting a tab must move the pager to the same page, which shows the tabs and the pager
        // are linked.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());

        // The update check runs during MainActivity's startup and leaves this toast.
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(UploadAudioService.class.getName(), service.getComponent().getClassName());
        // The repeated login is posted asynchronously, so the test waits for AppServer to record
        // it before checking the user name.
        waitFor(() -> AppServer.received("userapi/login").size() >= 1);
        assertEquals("demo@example.com", AppServer.received("userapi/login").get(0).get("username"));
    }

    @Test
    public void netHandsOnDataOrTheServersMessage() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        final List<String> replies = new ArrayList<>();
        NetUtil.OnJsonResultListener listener = new NetUtil.OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                replies.add("ok " + data);
            }

            @Override
            public void onFail(int code, String data) {
                replies.add(code + " " + data);
            }
        };
        // A wrong password makes the server reply with code 1 and a message, which Net passes to
        // onFail as the code and the data.
        Net wrong = new Net(start, "userapi/login");
        wrong.setParams("username", "demo@example.com");
        wrong.setParams("password", "wrong");
        wrong.sendPost("正在验证登录信息...", listener);
        // The sendPost overload that takes a message shows a progress dialog while the request
        // runs; the dialog is gone by the time the reply is delivered.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> replies.size() == 1);
        assertFalse(progress.isShowing());
        assertEquals("1 用户名或密码错误", replies.get(0));

        // setParams also takes an int, as resId shows here.
        Net right = new Net(start, "resinfoapi/loadbyid");
        right.setParams("resId", 2);
        right.sendPost(listener);
        waitFor(() -> replies.size() == 2);
        // onSuccess receives the data as a JSON object string; the reply is passed as the
        // assertion message so a failure prints what actually arrived.
        assertTrue(replies.get(1), replies.get(1).startsWith("ok {") && replies.get(1).contains("\"id\":2"));
    }
}
