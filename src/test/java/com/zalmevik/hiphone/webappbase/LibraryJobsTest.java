/*
 * Robolectric tests that drive the app's web screens and video player from end to end. Each test
 * opens an activity, either directly or through the AppStart helpers, and calls the
 * JavascriptFunction bridge of the screen's ContentVideoFragment the way a page script would. It
 * then checks the intents that were started, the javascript: URLs loaded back into the WebView, or
 * the player's state. ShadowMediaPlayer is given a duration for each source so that EduVideoView
 * can prepare and play. The main looper is idled after each step so that posted work runs before
 * the assertions. The helpers pagePlays, touch, tap and web hold the shared steps: opening a page,
 * handing it videos, and tapping the player's controls.
 */
package com.zalmevik.hiphone.webappbase;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ms.smartsoundbox.AppStart;
import com.zalmevik.hiphone.payment.activity.PayActivity;
import com.zalmevik.hiphone.webappbase.activity.AccountActivity;
import com.zalmevik.hiphone.webappbase.activity.CaptureActivity;
import com.zalmevik.hiphone.webappbase.activity.ScanResultActivity;
import com.zalmevik.hiphone.webappbase.activity.SearchActivity;
import com.zalmevik.hiphone.webappbase.activity.SmartJuActivity;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.bean.VideoTypeEnum;
import com.zalmevik.hiphone.webappbase.content.PlayFragment;
import com.zalmevik.hiphone.webappbase.download.DownloadVideoUtil;
import com.zalmevik.hiphone.webappbase.util.JavascriptFunction;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hiphone.webappbase.video.EduVideoView;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The web container (sign-in page, QR scan result, JS bridge, results handed back) and the video player. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Test
    public void signInPageAndScannedCodeOpenTheirScreens() {
        // The application context serves as the caller. shadowOf(app).getNextStartedActivity
        // returns the oldest intent started from it and removes that intent from the queue.
        Application app = RuntimeEnvironment.getApplication();
        UtilTools.openWebViewWithType(app, AppTypeEnum.ACCOUNT_ANONYMOUS, "http://h5.service.example/login");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        // account_type carries the enum's ordinal, so reordering the AppTypeEnum constants changes
        // the number sent. The -1 default makes a missing extra fail the assertion.
        assertEquals(AppTypeEnum.ACCOUNT_ANONYMOUS.ordinal(), login.getIntExtra("account_type", -1));
        assertEquals("http://h5.service.example/login", login.getStringExtra("load_url"));

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The Result carries only the decoded text and the QR format, with null raw bytes and null
        // points. The test expects handleDecode to pass that text on to ScanResultActivity with
        // KEY_IS_SCAN set to true.
        capture.handleDecode(new Result("http://h5.service.example/qr", null, null, BarcodeFormat.QR_CODE), new Bundle());
        Intent page = shadowOf(capture).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.service.example/qr", page.getStringExtra(ScanResultActivity.KEY_SCAN_URL));
        assertTrue(page.getBooleanExtra("KEY_IS_SCAN", false));
    }

    @Test // the phone is turned on a scan result: one page stays in the screen, not two stacked
    public void turnedScanResultHoldsOnePage() throws Exception {
        // The intent carries the scan URL, so the activity has a page to show both when it is
        // first created and when it is rebuilt.
        ActivityController<ScanResultActivity> scan = Robolectric.buildActivity(ScanResultActivity.class,
                new Intent(AppStart.app(), ScanResultActivity.class).putExtra(ScanResultActivity.KEY_SCAN_URL, "http://h5.service.example/qr"));
        AppStart.show(scan);
        // recreate destroys the activity and builds it again from its saved state. A fragment
        // restored from that state plus one added again in onCreate would give two fragments in
        // root_layout, so the count filters on that container id.
        scan.recreate();
        assertEquals(1, scan.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.root_layout).count());
    }

    @Test
    public void downloadedVideoPlaysAndSeeks() {
        Application app = RuntimeEnvironment.getApplication();
        // A FINISHED task whose save path is the files directory lets PlayFragment find a local
        // file from the key "v1". That key is the app package name that is also passed to
        // newInstance.
        DownloadTask task = new DownloadTask();
        task.setAppPackName("v1");
        task.setAppName("lesson 1");
        task.setSavePath(app.getFilesDir().getPath());
        task.setFileName("v1.mp4");
        task.setState(DownloadContext.FINISHED);
        HiCommonService.getInstance().getDownloadContext().addDownloadTask(task);
        // The media info gives 60000 ms of duration and a preparation delay of 0. It is registered
        // for the exact path returned by getSaveFile, so it has to match the source the player
        // opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(task.getSaveFile().getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously. The idle that follows runs the player's
        // posted prepare and start work before isPlaying is read.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlayFragment.newInstance("v1")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        EduVideoView video = host.findViewById(R.id.video_view);
        assertTrue(video.isPlaying());
        // 30000 ms is half of the 60000 ms duration registered above. The shadow player finishes
        // the seek once the looper idles.
        video.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, video.getCurrentPosition());
    }

    @Test
    public void pageCallsTheBridgeToOpenSearchWhichLoadsItsUrl() throws Exception {
        // Permissions are granted before the page opens, the same setup the other page tests use.
        AppStart.grantPermissions();
        SmartJuActivity ju = AppStart.open(new Intent(AppStart.app(), SmartJuActivity.class).putExtra("load_url", "http://h5.service.example/ju"));
        JavascriptFunction js = web(ju, R.id.smartju_fragment).getWebView().getJavascriptFunction();
        // canIUse takes a comma-separated list of call names and answers with one flag per name,
        // in the same order: 1 for the bridge call that exists and 0 for the unknown name.
        assertEquals("1,0", js.canIUse("openWebViewWithType,noSuchCall"));
        // The screen type is sent as an AppTypeEnum ordinal, as a page would send it. SEARCH is
        // expected to start SearchActivity.
        js.openWebViewWithType(AppTypeEnum.SEARCH.ordinal(), "http://h5.service.example/search?q=1");
        Intent next = shadowOf(ju).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = AppStart.open(next);
        ContentVideoFragment page = web(search, R.id.search_fragment);
        // await polls for up to 5000 ms. String.valueOf turns a null URL into "null" before the
        // page loads, so the check cannot throw. startsWith still matches if the URL has gained
        // extra query parameters.
        assertTrue(AppStart.await(() -> String.valueOf(page.getWebView().getUrl()).startsWith("http://h5.service.example/search?q=1"), 5000));
        // The search screen must show the web page's back bar and hide the native search row,
        // whose back button, text box and delete icon are all checked below.
        assertTrue("web search bar", AppStart.seen(search.findViewById(R.id.btn_back_detail_page)));
        assertFalse("music search row", AppStart.seen(search.findViewById(R.id.btn_back)) || AppStart.seen(search.findViewById(R.id.edt_search))
                || AppStart.seen(search.findViewById(R.id.image_delete)));
    }

    @Test
    public void grantedCameraAndPayResultReachThePageThatAsked() throws Exception {
        AppStart.grantPermissions();
        SearchActivity a = AppStart.open(new Intent(AppStart.app(), SearchActivity.class).putExtra("load_url", "http://h5.service.example/s"));
        ContentVideoFragment page = web(a, R.id.search_fragment);
        // scanQRCode needs the camera, so the test expects a permission request with request code
        // 103 instead of CaptureActivity being started straight away.
        page.getWebView().getJavascriptFunction().scanQRCode();
        assertEquals(103, shadowOf(a).getLastRequestedPermission().requestCode);
        // The permission is granted in the shadow application before the result is delivered, so
        // any check of the permission state inside the callback finds it granted.
        shadowOf(AppStart.app()).grantPermissions(CAMERA);
        a.onRequestPermissionsResult(103, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // goPay must start PayActivity for a result, so the payment outcome comes back to this
        // activity through receiveResult below.
        page.getWebView().getJavascriptFunction().goPay("T1", 100, "lesson", "", "http://h5.service.example/notify", null);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // RESULT_OK with payResult SUCCESS and trade_no T1 is expected to reach the page as
        // payfinish(0,"T1"), so SUCCESS maps to 0.
        shadowOf(a).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("payResult", "SUCCESS").putExtra("trade_no", "T1"));
        // The cast to WebView lets the shadow report the last loadUrl call, which is how native
        // code answers the page through jsApi4Native.
        assertEquals("javascript:jsApi4Native.payfinish(0,\"T1\")", shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl());
    }

    @Test // the microphone not granted: the page that asked hears 0 when the app's own dialog is cancelled
    public void cancelledMicrophoneAnswersThePageThatAsked() throws Exception {
        AppStart.grantPermissions();
        SearchActivity a = AppStart.open(new Intent(AppStart.app(), SearchActivity.class).putExtra("load_url", "http://h5.service.example/s"));
        ContentVideoFragment page = web(a, R.id.search_fragment);
        // The argument is single-quoted JSON that names micAnswer as the page's callback. The
        // answer must call jsApi4Native["micAnswer"] with 0.
        page.getWebView().getJavascriptFunction().requestRecordPermission("{'funcName':'micAnswer'}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Clicking the negative button of the app's own AlertDialog refuses the microphone. The
        // idle runs the posted callback before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:jsApi4Native[\"micAnswer\"](0)", shadowOf((WebView) page.getWebView().getView()).getLastLoadedUrl());
    }

    @Test // a page downloads a video; once it has finished, My downloads lists it with its size
    public void finishedDownloadIsListedInMyDownloads() throws Exception {
        // The file is 150000 zero bytes. The same size is sent as videoSize, and My downloads must
        // show it formatted by formatShortFileSize.
        byte[] file = new byte[150_000];
        // Port 0 asks the system for any free port, and the download URL reads that port back
        // through getAddress().getPort().
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v9.mp4", ex -> {
            // The handler drops the six-character "bytes=" prefix and splits the rest on "-". For
            // example, "bytes=0-149999" gives from 0 and to 149999, and a 206 reply of 150000
            // bytes. It needs a Range header that gives both ends.
            String[] range = ex.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]), to = Integer.parseInt(range[1]);
            ex.sendResponseHeaders(206, to - from + 1);
            ex.getResponseBody().write(file, from, to - from + 1);
            ex.close();
        });
        server.start();
        AppStart.grantPermissions();
        SmartJuActivity a = AppStart.open(new Intent(AppStart.app(), SmartJuActivity.class).putExtra("load_url", "http://h5.service.example/ju"));
        JavascriptFunction js = web(a, R.id.smartju_fragment).getWebView().getJavascriptFunction();
        // The JSON is single-quoted as a page would send it. video_id v9 is expected to become the
        // task's app package name, and the wait below looks for that name.
        js.doDownloadTask("{'video_id':'v9','media_id':'m9','media_title':'Course','title':'One','videoSize':150000,"
                + "'realPlayUrl':'http://127.0.0.1:" + server.getAddress().getPort() + "/v9.mp4'}");
        // The wait polls the finished-task list for up to 10 s. The server is stopped only after
        // the task is recorded as finished.
        assertTrue(AppStart.await(() -> DownloadVideoUtil.getFinishedTask().stream().anyMatch(t -> "v9".equals(t.getAppPackName())), 10000));
        server.stop(0);
        js.goToMyDownload();
        FragmentActivity mine = AppStart.open(shadowOf(a).getNextStartedActivity());
        // The list is taken as the second child of the first fragment's root view, so this lookup
        // depends on that layout's child order.
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup) mine.getSupportFragmentManager()
                .getFragments().get(0).getView()).getChildAt(1);
        assertTrue(AppStart.await(() -> list.getAdapter() != null && list.isShown(), 5000));
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i));
        }
        // The expected row is the media title, then the count of its finished videos (one here)
        // and their formatted total size. rows.toString() is the failure message, so a mismatch
        // shows the actual rows.
        assertTrue(rows.toString(), rows.contains("Course (1, " + android.text.format.Formatter.formatShortFileSize(a, 150000) + ")"));
    }

    @Test // full screen turns the phone; the quality and episode lists open from their buttons
    public void pageVideoSwitchesQualityAndEpisode() throws Exception {
        List<String> played = new ArrayList<>();
        // The provider records each data source in the order the player opens it and gives each
        // source 60000 ms. Index 0 is the first play, 1 is after the quality switch and 2 is after
        // the episode switch.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        AppStart.grantPermissions();
        // The controller is kept so that configurationChange can be applied to the same activity
        // later.
        ActivityController<SmartJuActivity> screen = Robolectric.buildActivity(SmartJuActivity.class);
        SmartJuActivity a = screen.setup().get();
        JavascriptFunction js = web(a, R.id.smartju_fragment).getWebView().getJavascriptFunction();
        String ways = "[{'play_url':'http://v.example/%1$s-sd','hd':2},{'play_url':'http://v.example/%1$s-hd','hd':3}]";
        // refreshPartnerVideoData must answer 1 for this course of two episodes, each with two
        // qualities.
        assertEquals(1, js.refreshPartnerVideoData(VideoTypeEnum.REAL_URL.ordinal(), "{'id':'m1','title':'Course','videos':["
                + "{'title':'One','android_play_url':" + String.format(ways, 1) + "},{'title':'Two','android_play_url':" + String.format(ways, 2) + "}]}", 0, 0));
        // The empty string and zeros start the first episode at its first quality, 1-sd, which
        // becomes played.get(0).
        js.playVideoWithType(VideoTypeEnum.REAL_URL.ordinal(), "", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        EduVideoView video = a.findViewById(R.id.video_view);
        // The seek to 30000 ms sets the position that the quality switch must keep.
        video.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        // A touch brings up the controls, so the full-screen button can be seen and clicked.
        touch(a);
        assertTrue(AppStart.seen(a.findViewById(R.id.img_zoom_out)));
        a.findViewById(R.id.img_zoom_out).performClick();
        // The qualifiers switch the configuration to landscape, and configurationChange delivers
        // it. The same video object is checked afterwards, so the player must keep playing through
        // the change.
        RuntimeEnvironment.setQualifiers("+land"); // the phone turns as full screen asks
        screen.configurationChange();
        assertTrue(video.isPlaying());
        assertTrue(AppStart.seen(AppStart.withWord(a.findViewById(R.id.layout_back_btn), "返回")));
        // Row 1 of the quality list is the hd way (hd 3).
        tap(a, R.id.video_quality_tv, R.id.recycler_quality, 1); // sd -> hd, where it was
        // The prefix ends in "?", so the opened address must carry a query string after the hd
        // path.
        assertTrue(played.get(1).startsWith("http://v.example/1-hd?"));
        // A delta of 1000 ms allows for the shadow player's clock moving during the switch.
        assertEquals(30000, video.getCurrentPosition(), 1000);
        assertEquals(a.getString(R.string.video_quality_hd), ((TextView) a.findViewById(R.id.video_quality_tv)).getText().toString());
        touch(a);
        // Row 1 of the episode list is "Two". Its hd way must be picked because hd was chosen
        // before.
        tap(a, R.id.select_course, R.id.recycler_list, 1); // the next episode keeps the picked quality
        assertTrue(played.get(2).startsWith("http://v.example/2-hd?"));
        // The title joins the course title and the episode title with "-".
        assertEquals("Course-Two", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(video.isPlaying());
        touch(a); // the title has the room between 返回 and 推送到电视 and lies over neither; the playing episode's tile shows its art
        Rect title = AppStart.seenAt(a.findViewById(R.id.tv_title)), back = AppStart.seenAt(a.findViewById(R.id.layout_back_btn));
        Rect push = AppStart.seenAt(a.findViewById(R.id.push_tv_img));
        // seenAt gives the on-screen rectangles. The title must be non-empty and fill exactly the
        // gap from back's right edge to push's left edge.
        assertTrue("title " + back + title + push, !title.isEmpty() && title.left == back.right && title.right == push.left);
        a.findViewById(R.id.select_course).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the episode now playing, so its playing_image_layout must be shown with a
        // background.
        View playing = ((RecyclerView) a.findViewById(R.id.recycler_list)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.playing_image_layout);
        assertTrue("playing tile", AppStart.seen(playing) && playing.getBackground() != null);
    }

    @Test // after a drag on the progress bar a tap brings the bars back, and a touch on the thumb does not seek back
    public void seekBarDragThenTapAndThumbTouch() throws Exception {
        // Every source gets 60000 ms, so progress and position can be compared in the steps below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SmartJuActivity a = pagePlays(VideoTypeEnum.REAL_URL, "[{'title':'One','android_play_url':[{'play_url':'http://v.example/1','hd':2}]}]");
        EduVideoView video = a.findViewById(R.id.video_view);
        SeekBar bar = a.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        touch(a);
        // The listener calls come in the order a real drag produces them: start, a user change,
        // stop.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 500 is expected to land at 30000 ms, half of the 60000 ms duration.
        assertEquals(30000, video.getCurrentPosition(), 1000);
        // A tap after the drag must show the bars again, which is checked through title_part.
        touch(a);
        assertTrue("bars back", AppStart.seen(a.findViewById(R.id.title_part)));
        // This seek goes straight to the player. The start/stop pair below has no progress change
        // in it and must not jump back to the position of the old progress.
        video.seekTo(10000);
        shadowOf(Looper.getMainLooper()).idle();
        drag.onStartTrackingTouch(bar);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, video.getCurrentPosition(), 1000);
    }

    @Test // back in full screen while a control of the player has the focus leaves full screen, and the page stays
    public void backLeavesFullScreenWhileAControlHasFocus() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        SmartJuActivity a = pagePlays(VideoTypeEnum.REAL_URL, "[{'title':'One','android_play_url':[{'play_url':'http://v.example/1','hd':2}]}]");
        touch(a);
        a.findViewById(R.id.img_zoom_out).performClick();
        // Clicking the full-screen button requests sensor landscape. Back is expected to return
        // the activity to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // With the seek bar focused, the back key reaches a player control first. The activity
        // must still leave full screen instead of finishing.
        assertTrue(a.findViewById(R.id.seekbar).requestFocus());
        // ACTION_DOWN followed by ACTION_UP is one full press of the back key.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            a.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
    }

    @Test // a page's video with no play address is not played, and the page stays
    public void videoWithoutPlayAddressIsNotPlayed() throws Exception {
        // An EDU video whose play_ways list is empty gives the player nothing to open.
        SmartJuActivity a = pagePlays(VideoTypeEnum.EDU, "[{'title':'One','play_ways':[]}]");
        assertFalse(((EduVideoView) a.findViewById(R.id.video_view)).isPlaying());
        assertFalse(a.isFinishing());
    }

    /** Opens a page that hands the player its course's videos and plays the first. */
    private static SmartJuActivity pagePlays(VideoTypeEnum type, String videos) throws Exception {
        // The helper grants permissions, opens the page and hands the bridge course m1 "Course"
        // with the caller's raw JSON array of videos. It then asks for the first video and idles
        // so playback can start.
        AppStart.grantPermissions();
        SmartJuActivity a = AppStart.open(new Intent(AppStart.app(), SmartJuActivity.class).putExtra("load_url", "http://h5.service.example/ju"));
        JavascriptFunction js = web(a, R.id.smartju_fragment).getWebView().getJavascriptFunction();
        js.refreshPartnerVideoData(type.ordinal(), "{'id':'m1','title':'Course','videos':" + videos + "}", 0, 0);
        js.playVideoWithType(type.ordinal(), "", 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Taps the middle of the picture, apart from the last tap (two within 500 ms are a double tap). */
    private static void touch(Activity a) throws InterruptedException {
        // The 600 ms sleep on the test thread is 100 ms over the double-tap window. Without it,
        // two back-to-back calls to touch would count as a double tap.
        Thread.sleep(600);
        View picture = a.findViewById(R.id.media_controller);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // One down and one up at the centre of media_controller make a single tap. Both events
            // use time 0.
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, picture.getWidth() / 2f, picture.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown button, then the shown row of the list it opens. */
    private static void tap(Activity a, int button, int list, int row) {
        // The button must be visible before it is clicked, so a hidden control fails here instead
        // of in a later step.
        assertTrue(AppStart.seen(a.findViewById(button)));
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // assertion checks for null before the click.
        RecyclerView.ViewHolder item = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(row);
        assertTrue("row " + row + " shown", item != null && AppStart.seen(item.itemView));
        item.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ContentVideoFragment web(FragmentActivity a, int id) {
        // The helper gives null when no fragment holds that container id, and the caller's next
        // call then throws.
        return (ContentVideoFragment) a.getSupportFragmentManager().findFragmentById(id);
    }

    @Test // the token the account app gave is renewed before it runs out
    @org.robolectric.annotation.Config(application = com.ms.smartsoundbox.StartApp.class)
    public void tokenIsRenewedBeforeItRunsOut() throws Exception {
        // The wait allows up to 30 s for sign-on to store both the sign-on info and a token.
        AppStart.signIn();
        assertTrue(AppStart.await(() -> BaseAppManage.getInstance().getSignOnInfo() != null
                && BaseAppManage.getInstance().getToken() != null, 30000));
        String first = BaseAppManage.getInstance().getToken();
        // idleFor moves the main looper's clock forward by TOKEN_LIFE seconds, which runs any work
        // scheduled within that time. The token must then differ from the first one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(com.hmct.cloud.sdk.CloudStandIn.TOKEN_LIFE));
        assertTrue(AppStart.await(() -> !first.equals(BaseAppManage.getInstance().getToken()), 30000));
    }

    @Test // storage refused while the phone state is granted: the app's settings page opens, its data stays
    public void refusedStorageOpensTheAppSettings() throws Exception {
        // Only the phone-state permission is granted, which matches the results passed to
        // onRequestPermissionsResult below.
        shadowOf(AppStart.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        SmartJuActivity a = AppStart.open(new Intent(AppStart.app(), SmartJuActivity.class).putExtra("load_url", "http://h5.service.example/ju"));
        web(a, R.id.smartju_fragment).onRequestPermissionsResult(ContentVideoFragment.REQUEST_CODE_PERMISSION,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, PERMISSION_GRANTED});
        Intent next = shadowOf(a).getNextStartedActivity();
        // A null intent is mapped to a null action, so the assertion fails with a message instead
        // of throwing. The app's user data must not be cleared.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next == null ? null : next.getAction());
        assertFalse(shadowOf((android.app.ActivityManager) a.getSystemService(Activity.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }
}
