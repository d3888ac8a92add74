/*
 * Drives the account screens under Robolectric: the Me tab's login entry, the login and
 * registration forms, the new-user profile editor, the logged-in Me tab, avatar picking and
 * cropping, and logout from settings. The helpers chain so that each test walks the app as a user
 * would. mine finds the Me tab's view, click performs a click and drains the main looper, opened
 * checks the next started activity, and next builds that activity from the started intent. Server
 * replies arrive on other threads, so steps that depend on them go through waitFor. Assertions
 * also read the requests AppServer recorded and the default shared preferences.
 */
package com.aldatra.dialect;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldatra.dialect.base.Net;
import com.aldatra.dialect.conf.Constant;
import com.aldatra.dialect.conf.UserInfo;
import com.aldatra.dialect.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Consumes the next started activity of from, so two calls in a row check two successive
     * starts. It fails when the started class is not cls. A null intent throws at getComponent
     * before the assertion runs.
     */
    private Intent opened(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds and sets up the activity from the very intent the previous screen started, so extras
     * such as add_user_info reach it as they would in the app.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, opened(from, cls)).setup().get();
    }

    /**
     * Searches the fragments currently held by MainActivity's support manager. The Me tab must
     * already be attached after setup, or the AssertionError ends the test.
     */
    private View mine(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /**
     * Idling the main looper after the click runs the work the click posted, such as an activity
     * start or a shown dialog, before the caller checks for it.
     */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts to TextView, so the same helper also reads EditText fields and the title and message
     * of alert dialogs.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Opens the login screen the way a user does: from the login button on the Me tab of a freshly
     * built MainActivity.
     */
    private LoginActivity loginFromMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(mine(main).findViewById(R.id.mine_login));
        return next(main, LoginActivity.class);
    }

    /**
     * Returns as soon as the login screen has started anything, without checking what it started.
     * Callers pass the result to opened to assert whether that was MainActivity or the profile
     * editor.
     */
    private LoginActivity login(String user, String password) throws Exception {
        final LoginActivity login = loginFromMeTab();
        type(login, R.id.account, user);
        type(login, R.id.password, password);
        click(login.findViewById(R.id.login));
        // peek rather than get leaves the started intent in place for the caller's opened check.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /**
     * Stores the seeded user's credentials before MainActivity is built. It then waits until the
     * Me tab's name field shows that user's name, so later assertions see the logged-in state.
     */
    private MainActivity loggedInMain() throws Exception {
        saveLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View mine = mine(main);
        waitFor(() -> "小明".equals(text(mine, R.id.name)));
        return main;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Opens the field's choice dialog and clicks the item at position which in its list. The
     * position is zero-based, so choose(sex, 1) picks the second entry.
     */
    private void choose(View field, int which) {
        field.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /** A 60 x 40 image picked through the view's picker. */
    private void pick(Activity activity, View imageView) throws Exception {
        // Writes a real 60 by 40 PNG to the cache directory so that the result's file URI points
        // at decodable data. The crop test expects a 40 by 40 square cut from it.
        File file = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        imageView.performClick();
        // The view's click must have started an activity for result. Its intent is answered with
        // RESULT_OK and the file's URI as data, as a gallery picker would answer.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Walks from the Me tab to registration. The email field gains a right-hand drawable (index 2)
     * only once its text is the full address. After submit, the success dialog names that address,
     * and its positive button opens MainActivity and finishes Register.
     */
    @Test
    public void registerShowsTickAndOpensMainAfterActivationDialog() throws Exception {
        LoginActivity login = loginFromMeTab();
        click(login.findViewById(R.id.register));
        Register register = next(login, Register.class);
        EditText email = (EditText) register.findViewById(R.id.email);
        email.setText("new@example");
        assertNull(email.getCompoundDrawables()[2]);
        email.setText("new@example.com");
        assertNotNull(email.getCompoundDrawables()[2]);
        type(register, R.id.password_1, "pw1234");
        type(register, R.id.password_2, "pw1234");
        click(register.findViewById(R.id.submit));
        // The register reply arrives on another thread, so the test polls until an AlertDialog is
        // the latest dialog instead of checking right after the click.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("注册成功", text(dialog.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message).contains("(new@example.com)收取账号激活邮件"));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        opened(register, MainActivity.class);
        assertTrue(register.isFinishing());
    }

    /**
     * Each invalid submit shows a toast and posts nothing. An empty form toasts the email field's
     * label, a value without an address form gets its own message, and so do mismatched passwords.
     * Only the final valid submit reaches the server, which refuses it because the address already
     * exists.
     */
    @Test
    public void registerStopsOnEmptyFieldNonEmailOrUnequalPasswordsAndToastsRefusal() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        click(register.findViewById(R.id.submit));
        assertEquals("邮箱", ShadowToast.getTextOfLatestToast());
        type(register, R.id.email, "demo");
        type(register, R.id.password_1, "123456");
        type(register, R.id.password_2, "123456");
        click(register.findViewById(R.id.submit));
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(register, R.id.email, "demo@example.com");
        type(register, R.id.password_2, "123457");
        click(register.findViewById(R.id.submit));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // Checked after three refused submits, to confirm that none of them posted to
        // userapi/register.
        assertTrue(AppServer.received("userapi/register").isEmpty());
        type(register, R.id.password_2, "123456");
        click(register.findViewById(R.id.submit));
        // This refusal comes from the server's reply, so it is awaited rather than read at once.
        waitFor(() -> "注册失败,用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Logging in as the seeded user saves the username in preferences, loads the profile name into
     * UserInfo, and stores speaker_id 1. No speaker/add request is sent, because the user already
     * has a speaker.
     */
    @Test
    public void loginSavesCredentialsAndFirstSpeakerThenOpensMain() throws Exception {
        LoginActivity login = login("demo@example.com", "123456");
        opened(login, MainActivity.class);
        assertEquals("demo@example.com", prefs().getString("username", ""));
        assertEquals("小明", UserInfo.getInstance(app).getName());
        // getInt falls back to 0 here, so reading 1 proves that a value was actually stored.
        assertEquals(1, prefs().getInt("speaker_id", 0));
        assertTrue(AppServer.received("speaker/add").isEmpty());
    }

    /**
     * An empty form toasts the email label and posts nothing. Wrong credentials are refused by the
     * server, so that toast is awaited, and the screen must not have started any activity.
     */
    @Test
    public void loginStopsOnEmptyFieldAndToastsWrongCredentials() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.login));
        assertEquals("邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue(AppServer.received("userapi/login").isEmpty());
        type(login, R.id.account, "demo@example.com");
        type(login, R.id.password, "wrong");
        click(login.findViewById(R.id.login));
        waitFor(() -> "登录失败,帐号或密码错误,或者没有激活".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Registers a fresh account directly through Net and waits until the server has recorded it,
     * so the login below is for a user without a profile. That login opens EditPersonCenter with
     * add_user_info true, instead of MainActivity.
     */
    @Test
    public void newUserAddsProfileThenGetsSpeakerAndMain() throws Exception {
        Net net = new Net(app, "userapi/register");
        net.setParams("username", "new@example.com");
        net.setParams("password", "pw1234");
        net.sendPost();
        waitFor(() -> AppServer.received("userapi/register").size() == 1);
        LoginActivity login = login("new@example.com", "pw1234");
        Intent intent = opened(login, EditPersonCenter.class);
        assertTrue(intent.getBooleanExtra("add_user_info", false));
        final EditPersonCenter edit = Robolectric.buildActivity(EditPersonCenter.class, intent).setup().get();
        type(edit, R.id.name, "小红");
        // Position 1 of the sex list is sent as sex 1 and stored as 女. Position 6 of the dialect
        // list is sent as 粤语 in userInfo.nationality, as the asserts below check.
        choose(edit.findViewById(R.id.sex), 1);
        choose(edit.findViewById(R.id.dialect_type), 6);
        type(edit, R.id.age, "30");
        type(edit, R.id.address, "广州");
        click(edit.findViewById(R.id.submit));
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        opened(edit, MainActivity.class);
        Map<String, String> p = AppServer.received("userapi/adduserinfo").get(0);
        assertEquals("小红", p.get("userInfo.name"));
        assertEquals("1", p.get("userInfo.sex"));
        assertEquals("粤语", p.get("userInfo.nationality"));
        UserInfo userInfo = UserInfo.getInstance(app);
        assertEquals("女", userInfo.getSex());
        // The new speaker is created from the profile name. Its id must be above 100, which tells
        // it apart from the seeded speaker with id 1.
        assertEquals("小红", AppServer.received("speaker/add").get(0).get("speaker.name"));
        assertTrue(userInfo.getSpeakerId() > 100);
    }

    /**
     * With a saved login, the Me tab hides the parent of the login button and shows the stored
     * city and dialect. It requests speaker/list exactly once, and each of the four entries opens
     * its own screen.
     */
    @Test
    public void meTabShowsUserAndOpensItsEntries() throws Exception {
        final MainActivity main = loggedInMain();
        View mine = mine(main);
        assertEquals(View.GONE, ((View) mine.findViewById(R.id.mine_login).getParent()).getVisibility());
        assertEquals("北京", text(mine, R.id.city));
        assertEquals("北方话", text(mine, R.id.dialect_type));
        waitFor(() -> AppServer.received("speaker/list").size() == 1);
        int[] ids = {R.id.avatar, R.id.my_file, R.id.my_favourite, R.id.settings};
        Class<?>[] screens = {EditPersonCenter.class, MyFile.class, MyFavourite.class, MySettings.class};
        // ids and screens are paired by index: avatar opens EditPersonCenter, my_file opens
        // MyFile, and so on. Each click's start is consumed by opened before the next click.
        for (int i = 0; i < ids.length; i++) {
            click(mine.findViewById(ids[i]));
            opened(main, screens[i]);
        }
    }

    /**
     * The editor reached from the avatar is filled from the stored profile. Picking an image
     * uploads it and stores its URL in UserInfo. Submitting sends updateuserinfo with the new age
     * and finishes the editor.
     */
    @Test
    public void editorShowsStoredValuesUploadsAvatarAndUpdates() throws Exception {
        MainActivity main = loggedInMain();
        click(mine(main).findViewById(R.id.avatar));
        final EditPersonCenter edit = next(main, EditPersonCenter.class);
        View content = edit.getWindow().getDecorView();
        assertEquals("小明", text(content, R.id.name));
        assertEquals("男", text(content, R.id.sex));
        assertEquals("北京", text(content, R.id.address));
        assertEquals("北方话", text(content, R.id.dialect_type));
        pick(edit, edit.findViewById(R.id.avatar));
        final UserInfo userInfo = UserInfo.getInstance(app);
        waitFor(() -> !userInfo.getAvatar().isEmpty());
        // The stored avatar is a URL that starts with the server address. Stripping that prefix
        // leaves the path under which AppServer must hold the uploaded file.
        assertNotNull(AppServer.file(userInfo.getAvatar().substring(AppServer.address().length())));
        type(edit, R.id.age, "21");
        click(edit.findViewById(R.id.submit));
        waitFor(edit::isFinishing);
        Map<String, String> p = AppServer.received("userapi/updateuserinfo").get(0);
        assertEquals("21", p.get("userInfo.age"));
        // Sex stays 0 in the request and 男 in UserInfo, because only the age field was changed.
        assertEquals("0", p.get("userInfo.sex"));
        assertEquals("21", userInfo.getAge());
        assertEquals("男", userInfo.getSex());
    }

    /**
     * TestActivity crops the picked 60 by 40 image. The LogUtil line starting with "croped file "
     * gives the crop's path, which must lie under Constant.IMG_DIR and decode to 40 by 40, the
     * shorter side of the source.
     */
    @Test
    public void testActivityHandsCroppedFileToListener() throws Exception {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        pick(test, test.findViewById(R.id.avatar));
        String path = null;
        // The loop keeps the last matching message, so a later crop overrides an earlier one. If
        // no message matches, path stays null and the startsWith call throws.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogUtil")) {
            if (item.msg.startsWith("croped file ")) {
                path = item.msg.substring("croped file ".length());
            }
        }
        assertTrue(path, path.startsWith(Constant.IMG_DIR));
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(40, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
    }

    /**
     * Clicking position 5 of the settings preference list logs out. Once the server records the
     * logout, the username is cleared while the server address set by AppTest survives, and the
     * next MainActivity shows the login button again.
     */
    @Test
    public void logoutPostsClearsLoginAndMeTabShowsLoginButton() throws Exception {
        MainActivity main = loggedInMain();
        click(mine(main).findViewById(R.id.settings));
        MySettings settings = next(main, MySettings.class);
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        f.getListView().performItemClick(null, 5, 5);
        waitFor(() -> AppServer.received("userapi/logout").size() == 1);
        assertEquals("", prefs().getString("username", ""));
        assertEquals(AppServer.address(), prefs().getString("server_address", ""));
        // next consumes the MainActivity start triggered by logout and builds that activity
        // afresh, so the Me tab is seen in its logged-out state.
        MainActivity after = next(settings, MainActivity.class);
        assertEquals(View.VISIBLE, ((View) mine(after).findViewById(R.id.mine_login).getParent()).getVisibility());
    }
}
