package com.aldatra.dialect;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.aldatra.dialect.conf.UserInfo;
import com.aldatra.dialect.db.DBHelper;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh server stand-in on loopback, the app pointed at it through its
 * server-address setting, and the app's singletons cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_address", AppServer.start()).commit();
        // ButterKnife's click debounce is static; the task that ends it may be dropped with the looper.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    @After
    public void stopServer() throws Exception {
        AppServer.stop();
        CookieHandler.setDefault(null);
        clearStatic(UserInfo.class, "userInfo");
        clearStatic(DBHelper.class, "dbHelper");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Stores a login as LoginActivity does, for the seeded user of the server stand-in. */
    protected void saveLogin() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("username", "demo@example.com").putString("password", "123456").commit();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }
}
