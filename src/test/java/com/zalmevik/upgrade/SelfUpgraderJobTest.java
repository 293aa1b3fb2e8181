package com.zalmevik.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalmevik.upgrade.ui.SelfUpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;

/** J41: the upgrade server offers a newer version -> SelfUpgradeActivity shows it; none offered -> nothing. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgraderJobTest {

    private int check(String strategy) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final byte[] body = strategy.getBytes("UTF-8");
        server.createContext("/selfupgrade/strategy", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty(SelfUpgrader.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        final int[] flag = {-1};
        SelfUpgrader.upgrade(RuntimeEnvironment.getApplication(), "token", 0, 0, 0, null, new UpgradeEventHandler() {
            @Override
            protected void finishApp() {
            }

            @Override
            protected void handleLoadStrategySuccess(int targetVersion, int updateFlag) {
                flag[0] = updateFlag;
            }
        });
        for (int i = 0; i < 200 && flag[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop(0);
        return flag[0];
    }

    @Test
    public void newerVersionIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, check("{\"targetVerCode\":999,\"targetVerName\":\"9.9\",\"updateFlag\":1,\"ruleId\":\"r1\",\"apkSize\":2097152}"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SelfUpgradeActivity.class.getName(), next.getComponent().getClassName());
        SelfUpgradeActivity screen = Robolectric.buildActivity(SelfUpgradeActivity.class, next).setup().get();
        assertEquals("版本：9.9", ((TextView) screen.findViewById(R.id.version_name)).getText().toString());
        assertEquals("大小：2MB", ((TextView) screen.findViewById(R.id.apk_size)).getText().toString());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        assertEquals(0, check("{\"targetVerCode\":0,\"updateFlag\":1}"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
