/*
 * These Robolectric tests drive the account screen against shared state in Global. The first test
 * sets password pw on what CloudStandIn.signOn returns for login 13800000000, signs on through
 * SignonCall, and opens the screen. It then polls until Global holds the customer profile, clicks
 * logout and confirm, and polls until Global's sign-on is cleared. The second test opens the
 * screen with no active network and checks that both pickers still open. Each test first calls
 * AccountApplication.init with the Robolectric application.
 */
package com.zalmevik.hitv.hicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.account.customer.SelfServiceAccount;
import com.zalmevik.hitv.hicloud.account.global.Global;
import com.zalmevik.hitv.hicloud.account.global.SignonCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The self-service account screen shows the signed-on account, and its sign-out ends the sign-on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfServiceAccountTest {

    /**
     * Polls at most 1000 rounds. Each round moves the main looper's clock on by 50 ms, which runs
     * the tasks due by then, and sleeps 20 ms in real time so background threads can progress. The
     * worst case is about 20 s real and 50 s looper time. The condition is called once more for
     * the assertion, so it must give the same answer when asked twice.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(what, condition.call());
    }

    @Test
    public void showsTheAccountAndSignsOut() throws Exception {
        AccountApplication.init(RuntimeEnvironment.getApplication());
        com.hmct.cloud.sdk.CloudStandIn.signOn("13800000000").password = "pw";
        // The login and password match the line above, and the test takes reply 0 as a successful
        // sign-on.
        assertEquals(0, new SignonCall("key", "secret", "13800000000", "pw").signon().getReply());

        SelfServiceAccount screen = Robolectric.buildActivity(SelfServiceAccount.class).setup().get();
        // The profile arrives after the screen is set up, not during setup, so it is polled.
        await("profile loaded", () -> Global.getCustomerInfo() != null);
        assertEquals("13800000000", Global.getCustomerInfo().getLoginName());

        screen.findViewById(R.id.btn_logout).performClick();
        // Runs the tasks the logout click posted, so the confirm button is there to click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.btn_confirm).performClick();
        // Sign-out finishes after the click returns, so Global is polled rather than read at once.
        await("signed out", () -> Global.getSignonInfo() == null);
        assertNull(Global.getCustomerInfo());
        // get(0) assumes the logout broadcast is the first one the application sent in this test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.zalmevik.hitv.hicloud.account.LOGOUT", sent.getAction());
    }

    @Test // no network: the profile does not load, and the gender and birth pickers still open
    public void pickersOpenWithoutNetwork() throws Exception {
        AccountApplication.init(RuntimeEnvironment.getApplication());
        // With a null active network, ConnectivityManager reports no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        SelfServiceAccount screen = Robolectric.buildActivity(SelfServiceAccount.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.gender).performClick();
        // The latest dialog holds gender_male only if the gender click opened the gender picker.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gender_male) != null);
        screen.findViewById(R.id.birth).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.datePicker1) != null);
    }
}
