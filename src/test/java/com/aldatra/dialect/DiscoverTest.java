/*
 * Checks the Discover tab's recent, charts and special-topic screens, and My Favourites. Each
 * screen is reached by clicking its entry in MainActivity and built from the intent that click
 * started. loaded waits until a BaseGrid's adapter has rows. tapFirst clicks row 0 and returns the
 * VideoDetail intent, whose item extra the tests read.
 */
package com.aldatra.dialect;

import android.app.Activity;
import android.content.Intent;

import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.item.ResItem;
import com.aldatra.dialect.list.HomeHotVideos;
import com.aldatra.dialect.list.MyFavouriteList;
import com.zalvotia.base.BaseGrid;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discover tab's three lists, and My Favourites, as MainActivity opens them. */
public class DiscoverTest extends AppTest {

    /**
     * Returns the started intent without checking its target. The caller builds the expected
     * screen from it, so a wrong intent fails there.
     */
    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Waits until the list has an adapter with at least one row, because the lists fill from
     * server replies on other threads.
     */
    private <T extends BaseGrid<?>> T loaded(final T list) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    /**
     * Clicks grid position 0 and asserts that the click started VideoDetail.
     */
    private Intent tapFirst(Activity screen, BaseGrid<?> list) {
        list.getGridView().performItemClick(null, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoDetail.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Recent uploads put resource 12 first. Each createTime must compare strictly greater than the
     * next one, so the list runs newest first with no equal times.
     */
    @Test
    public void recentUploadListsNewestFirstAndOpensDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = click(main, R.id.recent_upload);
        RecentUpload screen = Robolectric.buildActivity(RecentUpload.class, intent).setup().get();
        HomeHotVideos list = loaded((HomeHotVideos) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        assertEquals(12, list.getItem(0).id);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertTrue(list.getItem(i - 1).createTime.compareTo(list.getItem(i).createTime) > 0);
        }
        ResItem item = (ResItem) tapFirst(screen, list).getSerializableExtra("item");
        assertEquals(12, item.id);
    }

    /**
     * The list must come from a request ordered by desc-upNumber. Up counts never rise down the
     * list, though ties are allowed, and resource 11 comes first.
     */
    @Test
    public void chartsListByPraiseCount() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = click(main, R.id.discover_charts);
        DiscoverCharts screen = Robolectric.buildActivity(DiscoverCharts.class, intent).setup().get();
        HomeHotVideos list = loaded((HomeHotVideos) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        assertTrue(AppServer.received("resinfoapi/list").stream().anyMatch(p -> "desc-upNumber".equals(p.get("resInfo.orderList[0]"))));
        assertEquals(11, list.getItem(0).id);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            assertTrue(list.getItem(i - 1).upNumber >= list.getItem(i).upNumber);
        }
        assertEquals(11, ((ResItem) tapFirst(screen, list).getSerializableExtra("item")).id);
    }

    /**
     * The tab count and the title of the seventh tab come from the res_types array. Selecting
     * position 6 loads a list in which every item has resTypeId 7, one more than the position.
     */
    @Test
    public void specialTopicHasOneTabPerType() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = click(main, R.id.discover_special_topic);
        DiscoverSpecialTopic screen = Robolectric.buildActivity(DiscoverSpecialTopic.class, intent).setup().get();

        String[] types = screen.getResources().getStringArray(R.array.res_types);
        assertEquals(11, screen.tabLayout.getTabCount());
        assertEquals(types[6], screen.tabLayout.getTabAt(6).getText());
        screen.tabLayout.getTabAt(6).select();
        HomeHotVideos list = loaded((HomeHotVideos) screen.pagerAdapter.getItem(6));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(7, list.getItem(i).resTypeId);
        }
        assertEquals(7, ((ResItem) tapFirst(screen, list).getSerializableExtra("item")).resTypeId);
    }

    /**
     * Favourites need a session. After the saved login, the test waits for a cookie, then toggles
     * resource 3 through resfavouritesapi/switch. The favourites list then holds just that
     * resource, marked as a favourite.
     */
    @Test
    public void favouritesListWhatTheSwitchAddedAndOpenIt() throws Exception {
        saveLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cast expects a CookieManager to be installed as the default handler. AppTest
                // resets the default to null after each test.
                return !((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty();
            }
        });
        Net net = new Net(main, "resfavouritesapi/switch");
        net.setParams("resId", 3);
        net.sendPost();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppServer.received("resfavouritesapi/switch").isEmpty();
            }
        });

        Intent intent = click(main, R.id.my_favourite);
        MyFavourite screen = Robolectric.buildActivity(MyFavourite.class, intent).setup().get();
        MyFavouriteList list = loaded((MyFavouriteList) screen.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(1, list.getAdapter().getCount());
        ResItem item = (ResItem) tapFirst(screen, list).getSerializableExtra("item");
        assertEquals(3, item.id);
        assertTrue(item.isFavourites());
    }
}
