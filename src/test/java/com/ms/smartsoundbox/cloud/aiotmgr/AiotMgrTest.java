/*
 * Asks AiotMgr for the device list of an account with no devices and collects what its callback
 * receives. The cache is cleared first so both clouds are queried, and each answer is stored in a
 * CopyOnWriteArrayList because answers may arrive from other threads while the test polls.
 */
package com.ms.smartsoundbox.cloud.aiotmgr;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The smart-home tab's device source answers both clouds, also for an account with no devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class AiotMgrTest {

    @Test
    public void accountWithoutDevicesStillGetsItsEmptyLists() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        AiotMgr mgr = AiotMgr.getInstance(RuntimeEnvironment.getApplication());
        mgr.clearCache();
        // Holds an empty-list copy for each success or an error code for each failure, so a
        // failure shows up in the comparison below.
        List<Object> answers = new CopyOnWriteArrayList<>();
        mgr.getDeviceList(new AiotCallback<List<AiotDevice>>() {
            @Override
            public void onSuccess(List<AiotDevice> devices) {
                answers.add(new ArrayList<>(devices));
            }

            @Override
            public void onFailure(int errCode) {
                answers.add(errCode);
            }
        });
        assertTrue("both clouds answered", await(() -> answers.size() == 2, 10000));
        // Both answers must be successes with empty lists; an error code in either place fails the
        // equality.
        assertEquals(Arrays.asList(Collections.emptyList(), Collections.emptyList()), answers);
    }
}
