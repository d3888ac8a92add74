/*
 * Exercises the upload flow. It covers the upload tab's login gate and buttons, and recording
 * audio and video. It covers the audio form, which adds a resource on the server and queues the
 * file in the local database, and UploadAudioService, which works through that queue. It also
 * covers the My Files list fed by the bound service and picking local files. Helpers build
 * MainActivity through Start so startup work runs as in the app, idle the looper after each click,
 * and bind the service by hand. External storage is marked mounted before every test; one test
 * switches it to removed.
 */
package com.aldatra.dialect;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldatra.dialect.conf.Constant;
import com.aldatra.dialect.conf.UserInfo;
import com.aldatra.dialect.db.DBHelper;
import com.aldatra.dialect.fragment.UploadAudioFragment;
import com.aldatra.dialect.item.UploadItem;
import com.aldatra.dialect.upload.UploadAudioService;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.zalvotia.conf.BaseConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppTest {

    @Before
    public void mount() {
        // Recording and file copying check the storage state, so every test starts with storage
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Start, then MainActivity as the splash opens it; logged in, waits for its session. */
    private ActivityController<MainActivity> startMain() throws Exception {
        Activity start = Robolectric.buildActivity(Start.class).setup().get();
        // One second of looper time lets Start's delayed launch fire, so the next started activity
        // is MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        // A logged-in MainActivity logs in again on startup; waiting for a cookie in the default
        // CookieManager makes sure later requests carry the session.
        if (UserInfo.getInstance(app).isLogin()) {
            waitFor(() -> !((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());
        }
        return main;
    }

    private static String next(Activity from) {
        // Returns the class name of the next activity the given activity started, and throws
        // NullPointerException when none was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** Clicks and idles, as ButterKnife takes one click until the looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int which) {
        // which is a DialogInterface.BUTTON_ constant; the latest dialog is expected to be a
        // support AlertDialog.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads a TextView inside the latest dialog's window, for example alertTitle or
        // android.R.id.message.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** My Files, bound to the given service as the system would bind it. */
    private ActivityController<MyFile> openMyFile(ServiceController<UploadAudioService> service) {
        // Robolectric hands a binder to bindService only for a registered component name.
        // Registering the service's own onBind result means MyFile talks to the very service
        // instance the test controls, whether or not that service has been created yet.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadAudioService.class), service.get().onBind(null));
        return Robolectric.buildActivity(MyFile.class).setup();
    }

    private static File file(String dir, int size) throws Exception {
        // Writes a zero-filled file named after its size, so file(dir, 1000) gives dir/1000.dat of
        // 1000 bytes. The directory is created first, and a second file of the same size in the
        // same directory overwrites the first.
        new File(dir).mkdirs();
        return Files.write(new File(dir, size + ".dat").toPath(), new byte[size]).toFile();
    }

    @Test
    public void uploadTabAsksLoginThenOpensItsScreens() throws Exception {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        click(main.findViewById(R.id.record_audio));
        // Without a login, the record_audio button asks the user to log in, and the positive
        // button leads to LoginActivity.
        assertEquals("登录后才能继续,是否登录?", dialogText(R.id.alertTitle));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), next(main));

        saveLogin();
        // Pausing and resuming lets MainActivity pick up the login just saved before the buttons
        // are tried again.
        controller.pause().resume();
        click(main.findViewById(R.id.record_video));
        assertEquals(RecordVideo.class.getName(), next(main));
        click(main.findViewById(R.id.record_audio));
        assertEquals(RecordAudio.class.getName(), next(main));
        click(main.findViewById(R.id.select_local_file));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectLocalFile.class.getName(), intent.getComponent().getClassName());
        assertEquals("video/*", intent.getStringExtra("type"));
    }

    @Test
    public void recordAudioWritesAWavAndItsUploadOpensTheForm() throws Exception {
        // The fake microphone fills every requested sample with a sine wave of amplitude 8000, so
        // the recording is not silent and each read returns the full size asked for.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(i * 0.3));
                }
                return size;
            }
        });
        final RecordAudio record = Robolectric.buildActivity(RecordAudio.class).setup().get();
        final TextView button = (TextView) record.findViewById(R.id.recordBtn);
        View visualizer = record.findViewById(R.id.visualizerView);
        // fftBytes is private, so it is read by reflection to see whether the visualizer has
        // received data.
        Field fft = visualizer.getClass().getDeclaredField("fftBytes");
        fft.setAccessible(true); // the bars the view draws

        button.performClick();
        // The button label must switch to the stop label with an elapsed time under ten seconds
        // (the "00:0" prefix), and the visualizer must have received bytes.
        waitFor(() -> button.getText().toString().startsWith("结束录音(00:0") && fft.get(visualizer) != null);
        button.performClick();
        assertTrue(button.getText().toString().startsWith("重新录音(00:0"));

        shadowOf(record).clickMenuItem(R.id.action_upload);
        Intent intent = shadowOf(record).getNextStartedActivity();
        assertEquals(UploadAudio.class.getName(), intent.getComponent().getClassName());
        File wav = new File(intent.getStringExtra("file"));
        // A canonical WAV header is 44 bytes, so a longer file under AUDIO_DIR holds sample data.
        assertEquals(new File(Constant.AUDIO_DIR).getCanonicalPath(), wav.getParentFile().getCanonicalPath());
        assertTrue(wav.length() > 44);
        // Clearing the source keeps later tests from reading the sine wave.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordAudioWithNothingRecordedOrNoStorage() {
        RecordAudio record = Robolectric.buildActivity(RecordAudio.class).setup().get();
        shadowOf(record).clickMenuItem(R.id.action_upload);
        // Uploading before anything was recorded only shows a toast.
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast());

        // With storage reported as removed, simply creating RecordAudio shows a dialog with this
        // message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(RecordAudio.class).setup();
        assertEquals("没有可用的外部存储空间", dialogText(android.R.id.message));
    }

    @Test
    public void uploadAudioAddsTheResourceAndQueuesTheFile() throws Exception {
        saveLogin();
        startMain();
        // A 1000-byte file in AUDIO_DIR is given to the form as the recorded audio.
        String audio = file(Constant.AUDIO_DIR, 1000).getAbsolutePath();
        final UploadAudio form = Robolectric.buildActivity(UploadAudio.class,
                new Intent(app, UploadAudio.class).putExtra("file", audio)).setup().get();
        form.findViewById(R.id.submit).performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        // A submit without a title shows a toast and must not reach resinfoapi/add.
        assertEquals(0, AppServer.received("resinfoapi/add").size());

        form.findViewById(R.id.cover).performClick();
        // The cover button starts a picker for a result. The test registers 100 bytes behind a
        // content URI and returns that URI, so the form has an image to copy.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri image = Uri.parse("content://images/1");
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[100]));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        ((EditText) form.findViewById(R.id.title)).setText("乡音");
        ((Spinner) form.findViewById(R.id.res_type)).setSelection(2);
        ((EditText) form.findViewById(R.id.content)).setText("一段简介");
        // The spinner's third entry (position 2) is expected to arrive as resTypeId 3.
        form.findViewById(R.id.submit).performClick();
        // The form finishes itself once the resource has been added, and that happens
        // asynchronously.
        waitFor(form::isFinishing);

        Map<String, String> sent = AppServer.received("resinfoapi/add").get(0);
        assertEquals("乡音", sent.get("resInfo.resTitle"));
        assertEquals("3", sent.get("resInfo.resTypeId"));
        assertEquals("一段简介", sent.get("resInfo.content"));
        // speakerId is expected to be 1, and position[0] only has to be present.
        assertEquals("1", sent.get("resInfo.speakerId"));
        assertNotNull(sent.get("resInfo.position[0]"));
        // The queued record keeps the title and the original audio path, and its cover is a file
        // that exists on disk.
        UploadItem item = DBHelper.getInstance(app).getUnUploadAudio();
        assertEquals("乡音", item.title);
        assertEquals(audio, item.filePath);
        assertTrue(new File(item.imagePath).exists());
        // After queuing, the form starts UploadAudioService.
        assertEquals(UploadAudioService.class.getName(),
                shadowOf(form).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceUploadsEachQueuedAudioThenStopsAndKeepsOneWhoseSubmitFails() throws Exception {
        saveLogin();
        DBHelper db = DBHelper.getInstance(app);
        // Two queued items with resIds 2 and 3. The sizes differ so that the files, named after
        // their sizes, do not overwrite each other; neither item has an image.
        db.addUploadItem(2, file(Constant.AUDIO_DIR, 20000).getAbsolutePath(), null, "一");
        db.addUploadItem(3, file(Constant.AUDIO_DIR, 300).getAbsolutePath(), null, "二");
        MainActivity main = startMain().get();
        assertEquals(UploadAudioService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());

        // A fresh service is created by hand; creating it starts the queue work, and the service
        // stops itself when the queue is empty.
        ServiceController<UploadAudioService> service = Robolectric.buildService(UploadAudioService.class);
        service.create();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());

        // Files are sent in queue order, resId 2 first and then 3.
        assertEquals("2", AppServer.received("resaudioapi/add").get(0).get("resId"));
        assertEquals("3", AppServer.received("resaudioapi/add").get(1).get("resId"));
        // Each sent file is followed by a submit. Afterwards no item is pending, and the first
        // uploaded item's state reads 审核中.
        assertEquals(2, AppServer.received("resinfoapi/submit").size());
        assertEquals(null, db.getUnUploadAudio());
        assertEquals("审核中", db.getUploadAudio().get(0).getState());

        // The session ends while the file is sent: the submit is refused, the record stays pending.
        db.addUploadItem(2, file(Constant.AUDIO_DIR, 500).getAbsolutePath(), null, "三");
        ServiceController<UploadAudioService> refused = Robolectric.buildService(UploadAudioService.class);
        // The listener clears every cookie on each progress report, so the submit that follows the
        // file is made without a session.
        refused.get().setOnUploadAudioListener(new UploadAudioService.OnUploadAudioListener() {
            @Override
            public void onUploadProcess(UploadItem item, int bytesSent) {
                ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
            }

            @Override
            public void finishUpload(UploadItem item) {
            }
        });
        refused.create();
        waitFor(() -> shadowOf(refused.get()).isStoppedBySelf());
        // The third file is still sent (three adds in all), yet its record stays in the queue.
        assertEquals(3, AppServer.received("resaudioapi/add").size());
        assertEquals("三", db.getUnUploadAudio().title);
    }

    @Test
    public void myFilesAudioTabShowsUploadsAsTheServiceReports() throws Exception {
        saveLogin();
        // 2 * 1024 * 1024 = 2097152 bytes, so the size column shows 2.00M; sizes are shown as sent
        // over total.
        DBHelper.getInstance(app).addUploadItem(2, file(Constant.AUDIO_DIR, 2 * 1024 * 1024).getAbsolutePath(), null, "一");
        startMain();
        ServiceController<UploadAudioService> service = Robolectric.buildService(UploadAudioService.class);
        // MyFile binds before the service is created, so the first row shows the queued item as
        // the database holds it, with nothing sent.
        ActivityController<MyFile> controller = openMyFile(service);
        MyFile myFile = controller.get();
        // The audio tab is pager item 1; the looper is idled so that its list fills its rows.
        final ListView list = ((UploadAudioFragment) myFile.pagerAdapter.getItem(1)).getListView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传中", text(list.getChildAt(0), R.id.state));
        assertEquals("0M / 2.00M", text(list.getChildAt(0), R.id.size));

        service.create();
        // Once created, the service reports progress to the bound list until the bytes sent equal
        // the total, which leaves the progress bar at 100.
        waitFor(() -> "2.00M / 2.00M".equals(text(list.getChildAt(0), R.id.size)));
        assertEquals(100, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progress)).getProgress());
        controller.destroy();
        // Destroying MyFile must unbind, leaving no service connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void recordVideoHandsItsFileToTheVideoListKeptAcrossStarts() throws Exception {
        saveLogin();
        ActivityController<MainActivity> main = startMain();
        RecordVideo video = Robolectric.buildActivity(RecordVideo.class).setup().get();
        TextView button = (TextView) video.findViewById(R.id.recordBtn);
        button.performClick();
        // Two seconds of looper time move the recording timer to 00:02; nothing is actually
        // filmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("结束录像(00:02)", button.getText().toString());
        button.performClick();
        assertEquals("重新录像(00:02)", button.getText().toString());
        // Stopping puts the recorded file first in DataSet's upload list, with a path under
        // VIDEO_DIR.
        assertTrue(DataSet.getUploadInfos().get(0).filePath.startsWith(Constant.VIDEO_DIR));

        // After MainActivity is destroyed and Start is built again, the video tab (pager item 0)
        // must still list the one recording.
        main.destroy();
        Robolectric.buildActivity(Start.class).setup();
        MyFile myFile = openMyFile(Robolectric.buildService(UploadAudioService.class)).get();
        ViewGroup videoTab = (ViewGroup) myFile.pagerAdapter.getItem(0).getView();
        assertEquals(1, ((ListView) videoTab.getChildAt(0)).getAdapter().getCount());
    }

    private SelectLocalFile select(String type, Uri picked) {
        // Builds SelectLocalFile for the given MIME type and checks that it asks the picker for
        // that same type. A null URI is answered as a cancelled pick, otherwise as RESULT_OK
        // carrying the URI.
        SelectLocalFile select = Robolectric.buildActivity(SelectLocalFile.class,
                new Intent(app, SelectLocalFile.class).putExtra("type", type)).setup().get();
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(type, pick.getType());
        shadowOf(select).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(picked));
        return select;
    }

    @Test
    public void selectLocalFileSendsAudioToTheFormAndVideoToTheList() throws Exception {
        Robolectric.buildActivity(Start.class).setup();
        File local = file(BaseConstant.SDCARD_PATH + "Movies", 10);
        // A picked video file finishes the screen at once and adds its own path, without copying
        // it, to DataSet's upload list.
        assertTrue(select("video/*", Uri.fromFile(local)).isFinishing());
        assertEquals(local.getAbsolutePath(), DataSet.getUploadInfos().get(0).filePath);

        Uri uri = Uri.parse("content://media/audio/7");
        // Audio from a content URI is copied on another thread, so the test waits for the screen
        // to finish. The copy under AUDIO_DIR must hold the same three bytes and is handed to
        // UploadAudio.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        final SelectLocalFile audio = select("audio/*", uri);
        waitFor(audio::isFinishing);
        Intent upload = shadowOf(audio).getNextStartedActivity();
        assertEquals(UploadAudio.class.getName(), upload.getComponent().getClassName());
        File copied = new File(upload.getStringExtra("file"));
        assertEquals(3, copied.length());
        assertTrue(copied.getPath().startsWith(Constant.AUDIO_DIR));

        // A cancelled pick finishes the screen and adds nothing, so the list still holds only the
        // one video.
        assertTrue(select("audio/*", null).isFinishing());
        assertEquals(1, DataSet.getUploadInfos().size());
    }
}
