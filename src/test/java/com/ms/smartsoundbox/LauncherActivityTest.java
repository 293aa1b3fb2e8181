/*
 * Checks which screen LauncherActivity opens first under each sign-in and speaker state. Each test
 * starts from a fresh StartApp, and AppStart steps sign in, bind the speaker or drop the network
 * before the launch is watched.
 */
package com.ms.smartsoundbox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start routes by sign-in state and speaker binding. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class LauncherActivityTest {

    private static String name(Intent intent) {
        // Gives the class name the intent targets, for comparison with the expected activity.
        return intent.getComponent().getClassName();
    }

    @Test
    public void signedOutGoesToWelcomeOnce() throws Exception {
        // launch waits up to 30 s for the first screen started, and the 4 s wait after it must
        // find none.
        assertEquals(WelcomeActivity.class.getName(), name(AppStart.launch()));
        // the timer path and a later resume must not open a second screen
        assertNull(AppStart.nextScreen(4000));
    }

    @Test
    public void signedInWithoutSpeakerGoesToSetup() throws Exception {
        AppStart.signIn();
        // Signing in leaves an account with no speaker, so launch should route to set-up.
        assertEquals(SetupSoundboxActivity.class.getName(), name(AppStart.launch()));
    }

    @Test
    public void signedInWithSpeakerGoesHome() throws Exception {
        AppStart.signIn();
        // bindSpeaker binds the speaker to the account's first home before the launcher looks it
        // up.
        AppStart.bindSpeaker();
        assertEquals(HomaPageActivity.class.getName(), name(AppStart.launch()));
    }

    @Test
    public void cloudUnreachableEndsInRetryDialog() throws Exception {
        AppStart.signIn();
        AppStart.grantPermissions();
        // Built without AppStart.show, so await neither tracks nor destroys this launcher.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // the connection drops after the launcher's own check: the speaker lookup fails
        ConnectivityManager cm = (ConnectivityManager) AppStart.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Polls for up to 15 s until the latest dialog is showing with the expected text in
        // tv_dialog_black.
        assertTrue(AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.tv_dialog_black) != null
                        && "服务器连接失败，请稍后重试".equals(((TextView) d.findViewById(R.id.tv_dialog_black)).getText().toString());
            }
        }, 15000));
        // A short wait confirms the failure leaves the user on the dialog and opens no other
        // screen.
        assertNull(AppStart.nextScreen(100));
    }
}
