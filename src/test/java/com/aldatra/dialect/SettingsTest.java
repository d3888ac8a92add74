/*
 * Drives the settings screens through Robolectric. One test opens MainActivity, follows the
 * settings button into MySettings, then calls each preference's click listener directly and checks
 * the intent it starts or the toast it leaves. A second test covers the HelpFeedback form: its
 * remaining-character counter, its refusal of empty content, and the report it posts to AppServer.
 * A third hosts the base library's dialog and guide fragments on the file detail screen. Each
 * activity is built from the intent the screen before it started, so the chain follows the path a
 * user would take.
 */
package com.aldatra.dialect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvotia.base.BaseDialogFragment;
import com.zalvotia.base.GuideFragment;
import com.zalvotia.interfaces.DialogListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings reached from the 我 tab, the feedback form, and the base library's screens. */
public class SettingsTest extends AppTest {

    /**
     * Finds the preference whose key is the string behind the given resource, inside the
     * PreferenceFragment in content_frame. It calls the preference's click listener directly
     * instead of clicking a list row, so no list layout is needed. It returns the next activity
     * the settings screen started, which is null when the preference only shows something, such as
     * the check_update toast.
     */
    private Intent clickPreference(MySettings settings, int key) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        Preference preference = fragment.findPreference(settings.getString(key));
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        // MySettings is built from the intent MainActivity started, so it gets whatever extras the
        // settings button put there.
        MySettings settings = Robolectric.buildActivity(MySettings.class, shadowOf(main).getNextStartedActivity()).setup().get();

        Intent normal = clickPreference(settings, R.string.normal);
        NormalSettings normalSettings = Robolectric.buildActivity(NormalSettings.class, normal).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) normalSettings.getFragmentManager().findFragmentById(R.id.content_frame);
        EditTextPreference server = (EditTextPreference) fragment.findPreference("server_address");
        // Only the loopback prefix is checked, so any port or path after it passes.
        assertTrue(server.getText().startsWith("http://127.0.0.1"));

        assertEquals(HelpFeedback.class.getName(), clickPreference(settings, R.string.help_feedback).getComponent().getClassName());

        Intent score = clickPreference(settings, R.string.score);
        assertEquals(Intent.ACTION_VIEW, score.getAction());
        assertEquals("market://details?id=com.aldatra.dialect", score.getDataString());

        // Counting toasts before and after the click proves that check_update shows exactly one
        // new toast, rather than matching an older toast with the same text.
        int toasts = ShadowToast.shownToastCount();
        clickPreference(settings, R.string.check_update);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // About is built from the intent the about preference started; its name and version labels
        // are compared with literal strings.
        About about = Robolectric.buildActivity(About.class, clickPreference(settings, R.string.about)).setup().get();
        assertEquals("家乡话", ((TextView) about.findViewById(R.id.name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void helpFeedbackCountsChecksAndPosts() throws Exception {
        final HelpFeedback screen = Robolectric.buildActivity(HelpFeedback.class).setup().get();
        // The counter shows remaining over maximum: with nothing typed it reads 400/400, and after
        // the four characters typed below it reads 396/400 (400 - 4).
        assertEquals("400/400", screen.count.getText().toString());

        // Submitting empty content shows the field's hint as a toast and sends no report/add
        // request.
        screen.submit.performClick();
        assertEquals(screen.content.getHint().toString(), ShadowToast.getTextOfLatestToast());
        assertTrue(AppServer.received("report/add").isEmpty());

        screen.content.setText("声音太小");
        assertEquals("396/400", screen.count.getText().toString());
        // The looper is idled so that the earlier submit click no longer blocks this one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.submit.performClick();
        // The post finishes off the main thread, so the test waits until the latest alert dialog
        // carries the success message before reading what AppServer received.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && "提交成功,谢谢!".equals(shadowOf(dialog).getMessage().toString());
            }
        });
        // AppServer keeps each request's form fields by parameter name; the first report/add
        // request carries the typed text under resreport.content.
        assertEquals("声音太小", AppServer.received("report/add").get(0).get("resreport.content"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler run, and that handler is expected to finish
        // the feedback activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * A minimal BaseDialogFragment whose content view is a single TextView, used to check that the
     * base dialog places the result of onCreateContentView inside its content container.
     */
    public static class TextDialog extends BaseDialogFragment {
        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText("内容");
            return text;
        }
    }

    @Test
    public void fileDetailAndBaseLibraryScreensOpen() throws Exception {
        MyFileDetail screen = Robolectric.buildActivity(MyFileDetail.class).setup().get();
        assertTrue(!screen.isFinishing());

        // A one-element array lets the anonymous listener set a flag that the test reads after the
        // click.
        final boolean[] completed = new boolean[1];
        TextDialog dialog = new TextDialog();
        dialog.setOnDialogListener(new DialogListener() {
            @Override
            public void onCreated() {
            }

            @Override
            public void onComplete() {
                completed[0] = true;
            }
        });
        dialog.show(screen.getSupportFragmentManager(), "dialog");
        // show() commits its transaction asynchronously, so the looper is idled before the
        // dialog's view is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View content = dialog.getView().findViewById(com.zalvotia.utils.R.id.base_dialog_fragment_content);
        // The TextView from onCreateContentView is expected to be the first child of the base
        // dialog's content container.
        assertEquals("内容", ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString());
        // Clicking the base dialog's ok button must reach onComplete on the listener set above.
        dialog.getView().findViewById(com.zalvotia.utils.R.id.base_dialog_fragment_ok).performClick();
        assertTrue(completed[0]);

        GuideFragment guide = GuideFragment.newInstance();
        // commitNow attaches the guide synchronously, so its view can be checked at once; the root
        // is expected to be a ViewPager.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commitNow();
        assertNotNull(guide.getView());
        assertTrue(guide.getView() instanceof ViewPager);
    }
}
