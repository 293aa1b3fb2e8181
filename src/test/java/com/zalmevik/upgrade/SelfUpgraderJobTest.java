/*
 * The tests run the self-upgrade flow through the AppStart helpers. The first test ignores the
 * offer made by the start-up check, opens the fourth tab and runs the manual check, takes the
 * upgrade, waits for the download, and catches the install intent. The second test points the
 * download at a socket that never answers, and watches the stage in Global go to downloading and
 * then back to offered. The third test has the app up to date and expects update flag 0 and no new
 * screen.
 */
package com.zalmevik.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.zalmevik.cloud.LoopbackServer;
import com.zalmevik.upgrade.ui.SelfUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The self-upgrade server stand-in holds 1.1 (code 2) of the app; 1.0 (code 1) is installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SelfUpgraderJobTest {

    /**
     * Throws if the view is missing or is not a TextView.
     */
    private static String text(SelfUpgradeActivity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Waits up to 10 s for the next activity the app starts, asserts that it is the upgrade
     * dialog, and opens it.
     */
    private static SelfUpgradeActivity offered() throws Exception {
        Intent next = AppStart.nextScreen(10000);
        assertEquals(SelfUpgradeActivity.class.getName(), next.getComponent().getClassName());
        return AppStart.open(next);
    }

    @Test // the start's check offers it, ignored; the me tab's check offers it again: upgrade, download, install
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        LoopbackServer.start();
        AppStart.signIn();
        AppStart.bindSpeaker();
        HomaPageActivity home = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        SelfUpgradeActivity d = offered();
        assertEquals("发现新版本", text(d, R.id.title));
        // Ignoring closes this offer, so the next offer must come from the manual check.
        d.findViewById(R.id.negative_btn).performClick(); // 忽略

        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        // The tabs appear after setup, so the test waits for all four before selecting index 3,
        // the last tab.
        assertTrue(AppStart.await(() -> host.getTabWidget().getTabCount() == 4, 10000));
        host.setCurrentTab(3);
        // The version-check row exists only once the selected tab's content is laid out.
        assertTrue(AppStart.await(() -> home.findViewById(com.ms.smartsoundbox.R.id.layout_check_version_update) != null, 5000));
        home.findViewById(com.ms.smartsoundbox.R.id.layout_check_version_update).performClick();
        d = offered();
        assertEquals("版本：1.1", text(d, R.id.version_name));
        assertEquals("大小：3MB", text(d, R.id.apk_size));
        assertEquals("立即升级", text(d, R.id.positive_btn));
        d.findViewById(R.id.positive_btn).performClick();
        // The dialog finishes itself once the upgrade is taken, and the download goes on without
        // it.
        assertTrue(d.isFinishing());

        // The same dialog comes back once the download is done, now offering to install.
        d = offered(); // downloaded: the dialog again, to install
        // The file length equals the advertised size only if the whole apk was written.
        assertEquals(Global.getApkSize(), new File(Global.getApkStoragePath()).length());
        assertEquals("立即安装", text(d, R.id.positive_btn));
        d.findViewById(R.id.positive_btn).performClick();
        Intent install = AppStart.nextScreen(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent is a view of the apk with the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test // the apk server takes the connection and never answers: the download fails and the upgrade is offered again
    public void stalledDownloadFails() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 lets one connection queue. Because accept
        // is never called, the client connects but no bytes ever come back. The socket closes when
        // the test ends.
        try (java.net.ServerSocket stalled = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            Global.setStrategy(AppStart.app(), null, "1.1", 2, 3, "", 1, "r", "http://127.0.0.1:" + stalled.getLocalPort() + "/app.apk");
            // Starts the download straight through the service handler, without any dialog.
            SelfUpgradeService.sendEmptyMessage(SelfUpgradeService.MSG_DOWNLOAD);
            assertTrue(AppStart.await(() -> Global.getUpgradeStage() == Global.STAGE_DOWNLOADING, 5000));
            // The second wait, up to 30 s, sees the failed download put the stage back to offered.
            assertTrue(AppStart.await(() -> Global.getUpgradeStage() == Global.STAGE_OFFERED, 30000));
        }
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        LoopbackServer.start();
        AppStart.upToDate();
        // The one-element array lets the anonymous handler write the result. A value of -1 means
        // the handler has not been called yet.
        final int[] flag = {-1};
        SelfUpgrader.upgrade(AppStart.app(), "token", 1, 0, 0, null, new UpgradeEventHandler() {
            @Override
            protected void finishApp() {
            }

            @Override
            protected void handleLoadStrategySuccess(int targetVersion, int updateFlag) {
                flag[0] = updateFlag;
            }
        });
        assertTrue(AppStart.await(() -> flag[0] == 0, 10000));
        // A null result means no activity was started within 500 ms.
        assertNull(AppStart.nextScreen(500));
    }
}
