/*
 * Tests the map tab inside MainActivity. A simulated network fix is saved as the user's location
 * and triggers one resource request per type around it; the results become markers whose icons,
 * info windows and taps are checked. Setup fetches the tab's MapView, its AMap and the shadow
 * LocationManager once per test. fix feeds a location and drains the looper, loadMarkers waits
 * until every marker is on screen, and tap sends real down and up events so the map's own hit
 * testing decides what was touched. Markers are identified by the ResItem attached as their
 * object.
 */
package com.aldatra.dialect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aldatra.dialect.conf.UserInfo;
import com.aldatra.dialect.fragment.DialectMapFragment;
import com.aldatra.dialect.item.ResItem;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map tab: resources around the first location fix as markers, their info windows, the map's
 * location layer and the map view's life. Markers are tapped through the real map's touch handling.
 */
public class DialectMapTest extends AppTest {
    /**
     * Base resource ids of two runs of drawables, one drawable per resource type. A marker of type
     * t shows MARKER + t - 1, and SELECTED + t - 1 once selected, so the selected type-3 marker
     * shows SELECTED + 2.
     */
    private static final int MARKER = 0x7f020062, SELECTED = 0x7f02006d;

    /**
     * Kept so tests can recreate and destroy the same activity. mapView and aMap are taken from
     * the first instance and are not refreshed after recreate.
     */
    private ActivityController<MainActivity> controller;
    private MapView mapView;
    private AMap aMap;
    /**
     * Shadow of the system LocationManager. It is used to push fixes and to count the location
     * requests still registered.
     */
    private ShadowLocationManager locations;

    @Before
    public void openMainActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        mapView = mapView(controller.get());
        aMap = mapView.getMap();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static MapView mapView(MainActivity main) {
        // The map tab must already be attached after setup; otherwise the AssertionError below
        // ends the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialectMapFragment) {
                return (MapView) f.getView().findViewById(R.id.dialect_map);
            }
        }
        throw new AssertionError("no map tab");
    }

    /**
     * The elapsed-realtime stamp ties the fix to the current clock. Idling the main looper
     * delivers the fix to listeners before the caller checks anything.
     */
    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first fix, then the markers of all eleven types, all on screen. */
    private void loadMarkers() throws Exception {
        fix(39.905, 116.405);
        // The camera is moved inside the condition on every poll, because getMapScreenMarkers
        // counts only what is on screen while replies are still arriving. The wait ends once
        // twelve resource markers are visible.
        waitFor(() -> {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.906, 116.406), 14));
            return markers().size() == 12;
        });
    }

    /** The resources' markers on screen (the location layer's own marker left out). */
    private List<Marker> markers() {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : aMap.getMapScreenMarkers()) {
            // The location layer's marker carries no object. Resource markers carry their ResItem,
            // which marker() and the icon checks read.
            if (marker.getObject() != null) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /** The map's requests, without the home tab's lists. */
    private static List<Map<String, String>> typeRequests() {
        List<Map<String, String>> requests = new ArrayList<>();
        for (Map<String, String> request : AppServer.received("resinfoapi/list")) {
            // Only the map's requests carry a resTypeId. The first test reads them in order,
            // expecting the types to arrive ascending.
            if (request.containsKey("resInfo.resTypeId")) {
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * Fails instead of returning null when the resource has no marker on screen.
     */
    private Marker marker(int resId) {
        for (Marker marker : markers()) {
            if (((ResItem) marker.getObject()).id == resId) {
                return marker;
            }
        }
        throw new AssertionError("no marker of resource " + resId);
    }

    /**
     * Sends a down and an up at the same point, 50 ms apart. It then advances the main looper by
     * 500 ms so that work posted by the tap has run before the assertions.
     */
    private void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Centres the marker at zoom 17, where markers lie apart, and taps its icon. */
    private void tap(Marker marker) {
        // Zoom 17 keeps neighbouring markers from covering the tapped one. The touch lands 5
        // pixels above the marker's projected screen point.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));
        Point point = aMap.getProjection().toScreenLocation(marker.getPosition());
        tap(point.x, point.y - 5);
    }

    private void assertIcon(int drawable, Marker marker) {
        // Compares the pixels of the marker's first icon with the drawable decoded from raw
        // resources. The check passes only if the same image is shown.
        Bitmap icon = marker.getIcons().get(0).getBitmap();
        assertTrue(icon.sameAs(BitmapFactory.decodeStream(app.getResources().openRawResource(drawable))));
    }

    private TextView text(int id) {
        return (TextView) mapView.findViewById(id);
    }

    /**
     * Resource id of the left drawable (index 0) on the info window's title; the tests use it to
     * check the kind of resource shown.
     */
    private int titleMark() {
        return shadowOf(text(R.id.title).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * The first fix is stored exactly in UserInfo and sent with each type request, longitude in
     * position[0] and latitude in position[1]. Tapping resource 3 shows its window, swaps in its
     * selected icon and fills the fields. A tap inside the window then opens VideoDetail for that
     * resource.
     */
    @Test
    public void firstFixLoadsMarkersAndTheirWindowOpensTheResource() throws Exception {
        loadMarkers();
        LatLng saved = UserInfo.getInstance(app).getLocation();
        assertEquals(39.905, saved.latitude, 1e-9);
        assertEquals(116.405, saved.longitude, 1e-9);
        // get(type - 1) relies on exactly one request per type, in ascending type order.
        for (int type = 1; type <= 11; type++) {
            Map<String, String> request = typeRequests().get(type - 1);
            assertEquals("" + type, request.get("resInfo.resTypeId"));
            assertEquals("116.405", request.get("resInfo.position[0]"));
            assertEquals("39.905", request.get("resInfo.position[1]"));
        }
        for (Marker marker : markers()) {
            assertIcon(MARKER + ((ResItem) marker.getObject()).resTypeId - 1, marker);
        }

        Marker audio = marker(3);
        tap(audio);
        assertTrue(audio.isInfoWindowShown());
        assertIcon(SELECTED + 2, audio);
        assertEquals("长沙话童谣", text(R.id.title).getText().toString());
        assertEquals(R.drawable.ic_map_audio, titleMark());
        assertEquals("小明", text(R.id.author).getText().toString());
        assertEquals("湘语", text(R.id.dialect_type).getText().toString());
        assertEquals("  用湘语说的一段话：长沙话童谣", text(R.id.content).getText().toString());
        assertEquals("2016-03-03", text(R.id.time).getText().toString());

        View window = (View) text(R.id.title).getParent();
        // The tap falls at the window's horizontal centre, 10 pixels above its bottom edge. That
        // point is inside the window, so the window's click opens the resource.
        tap(window.getLeft() + window.getWidth() / 2, window.getBottom() - 10);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, ((ResItem) intent.getSerializableExtra("item")).id);
    }

    /**
     * Selecting another marker hides the first marker's window and restores its normal icon. A tap
     * on empty map at (10, 10) deselects as well, and the same marker can then be selected again.
     */
    @Test
    public void anotherMarkerOrATapOnTheMapRestoresTheIcon() throws Exception {
        loadMarkers();
        Marker audio = marker(3), video = marker(4);
        tap(audio);
        tap(video);
        assertFalse(audio.isInfoWindowShown());
        assertIcon(MARKER + 2, audio);
        assertIcon(SELECTED + 3, video);
        assertEquals(R.drawable.ic_map_video, titleMark());

        tap(10, 10);
        assertFalse(video.isInfoWindowShown());
        assertIcon(MARKER + 3, video);
        tap(video);
        assertTrue(video.isInfoWindowShown());
        assertIcon(SELECTED + 3, video);
    }

    /**
     * A later fix moves only the location layer: no new type requests are sent, and the saved
     * location stays at the first fix. After the layer is disabled, one network request is still
     * registered, yet the next fix no longer reaches getMyLocation.
     */
    @Test
    public void laterFixesReachOnlyTheActiveLocationLayer() throws Exception {
        loadMarkers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        fix(31.23, 121.47);
        assertEquals(11, typeRequests().size());
        assertEquals(39.905, UserInfo.getInstance(app).getLocation().latitude, 1e-9);
        assertEquals(31.23, aMap.getMyLocation().getLatitude(), 1e-9);

        aMap.setMyLocationEnabled(false);
        assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        fix(22.54, 114.06);
        assertEquals(31.23, aMap.getMyLocation().getLatitude(), 1e-9);
    }

    /**
     * Recreation leaves no markers, but the new map reopens at the earlier camera target, within
     * 1e-4 degrees. Destroying the activity removes every network location request.
     */
    @Test
    public void mapKeepsItsPlaceAcrossRecreationAndStopsWithTheView() throws Exception {
        loadMarkers();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.91, 116.41), 15));
        controller.recreate();
        // markers() still reads the aMap taken in openMainActivity, which is the map of the
        // activity before recreation.
        assertEquals(0, markers().size());
        LatLng target = mapView(controller.get()).getMap().getCameraPosition().target;
        assertEquals(39.91, target.latitude, 1e-4);
        assertEquals(116.41, target.longitude, 1e-4);

        controller.pause().stop().destroy();
        assertEquals(0, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
    }
}
