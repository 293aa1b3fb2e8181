package com.zalmevik.hiphone.webappbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalmevik.hiphone.webappbase.activity.AccountActivity;
import com.zalmevik.hiphone.webappbase.activity.CaptureActivity;
import com.zalmevik.hiphone.webappbase.activity.ScanResultActivity;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.content.PlayFragment;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hiphone.webappbase.video.EduVideoView;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J36 web container (sign-in page, QR scan result) and J38 video player. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @Test
    public void signInPageAndScannedCodeOpenTheirScreens() {
        Application app = RuntimeEnvironment.getApplication();
        UtilTools.openWebViewWithType(app, AppTypeEnum.ACCOUNT_ANONYMOUS, "http://h5.service.example/login");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(AppTypeEnum.ACCOUNT_ANONYMOUS.ordinal(), login.getIntExtra("account_type", -1));
        assertEquals("http://h5.service.example/login", login.getStringExtra("load_url"));

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.handleDecode(new Result("http://h5.service.example/qr", null, null, BarcodeFormat.QR_CODE), new Bundle());
        Intent page = shadowOf(capture).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5.service.example/qr", page.getStringExtra(ScanResultActivity.KEY_SCAN_URL));
        assertTrue(page.getBooleanExtra("KEY_IS_SCAN", false));
    }

    @Test
    public void downloadedVideoPlaysAndSeeks() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadTask task = new DownloadTask();
        task.setAppPackName("v1");
        task.setAppName("lesson 1");
        task.setSavePath(app.getFilesDir().getPath());
        task.setFileName("v1.mp4");
        task.setState(DownloadContext.FINISHED);
        HiCommonService.getInstance().getDownloadContext().addDownloadTask(task);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(task.getSaveFile().getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlayFragment.newInstance("v1")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        EduVideoView video = host.findViewById(R.id.video_view);
        assertTrue(video.isPlaying());
        video.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, video.getCurrentPosition());
    }
}
