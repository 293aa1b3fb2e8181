/*
 * Tests the dialogue log screen against LoopbackServer with an AES key set in a system property.
 * The first page has ten rows with decrypted text, and a refresh appends an older page of three.
 * In the second test, a pushed device status with the record flag set makes the list fall back to
 * the first page of ten.
 */
package com.ms.smartsoundbox.sessionlog;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.cloud.data.PushMessage;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalmevik.cloud.LoopbackServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bound speaker's dialogue log, AES-sealed both ways, ten a page, older pages appended. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SessionLogActivityTest {

    @Test
    public void dialoguePagesShownDecrypted() throws Exception {
        // Set before the activity is built, so the key is in place whenever SessionListFragment
        // reads it.
        System.setProperty(SessionListFragment.AES_KEY_PROPERTY, "0123456789abcdef");
        LoopbackServer.start();
        AppStart.signIn();
        AppStart.bindSpeaker();
        SessionLogActivity a = Robolectric.buildActivity(SessionLogActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.rv_session);
        assertTrue("first page", await(() -> list.getAdapter().getItemCount() == 10, 10000));
        // The adapter count can be right before any row is laid out, so the test also waits for
        // rows before reading child 0.
        assertTrue("rows", await(() -> list.getChildCount() > 0, 10000));
        assertEquals("今天天气怎么样", ((TextView) list.getChildAt(0).findViewById(R.id.tv_session_user)).getText().toString());
        SessionListFragment f = (SessionListFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Called directly instead of dragging; here a refresh fetches the next older page, which
        // brings 10 rows to 13.
        f.onRefresh((SmartRefreshLayout) a.findViewById(R.id.refreshLayout));
        assertTrue("older page appended", await(() -> list.getAdapter().getItemCount() == 13, 10000));
    }

    @Test
    public void newRecordAfterPagingShowsTheFirstPageAgain() throws Exception {
        System.setProperty(SessionListFragment.AES_KEY_PROPERTY, "0123456789abcdef");
        LoopbackServer.start();
        AppStart.signIn();
        AppStart.bindSpeaker();
        SessionLogActivity a = Robolectric.buildActivity(SessionLogActivity.class).setup().get();
        final RecyclerView list = a.findViewById(R.id.rv_session);
        assertTrue("first page", await(() -> list.getAdapter().getItemCount() == 10, 10000));
        SessionListFragment f = (SessionListFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        f.onRefresh((SmartRefreshLayout) a.findViewById(R.id.refreshLayout));
        assertTrue("older page appended", await(() -> list.getAdapter().getItemCount() == 13, 10000));
        // the speaker reports a new record (update_record, status id 69 = entry 68)
        StringBuilder status = new StringBuilder("[");
        // Builds an 80-entry list such as [0,0,...,1,...,0] with a single 1 at index 68 and every
        // other entry 0.
        for (int i = 0; i < 80; i++) status.append(i == 0 ? "" : ",").append(i == 68 ? 1 : 0);
        DevStatusMsg dev = new DevStatusMsg();
        dev.parseStatusMap(status.append(']').toString());
        // Posted on the default EventBus, where the log screen must pick it up and reload from the
        // first page.
        EventBus.getDefault().post(new PushMessage(dev));
        assertTrue("first page again", await(() -> list.getAdapter().getItemCount() == 10, 10000));
    }
}
