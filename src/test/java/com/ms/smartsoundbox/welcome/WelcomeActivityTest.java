package com.ms.smartsoundbox.welcome;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivityTest;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.zalmevik.ms.fly2tv.account.SignonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: sign in from the welcome screen, sign out from settings, and the terms page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class WelcomeActivityTest {

    @Test
    public void signInThenSignOutFromSettings() throws Exception {
        Intent next = AppStart.signIn();
        assertTrue(SignonManager.getInstance().isLogin());
        assertEquals(SetupSoundboxActivity.class.getName(), next.getComponent().getClassName());

        AppStart.bindSpeaker();
        ActivityController<HomaPageActivity> c = Robolectric.buildActivity(HomaPageActivity.class).setup();
        HomaPageActivity home = c.get();
        final FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        assertTrue(AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomaPageActivityTest.tabTitles(host).contains("我的");
            }
        }, 10000));
        host.setCurrentTab(HomaPageActivityTest.tabTitles(host).indexOf("我的"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.findViewById(R.id.layout_exit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_dialog_right).performClick();
        // the account app's own screen signs the account out, then the app is back in front
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SignonManager.getInstance().isLogin();
            }
        }, 5000);
        c.pause().resume();

        Intent out = AppStart.nextScreen(10000);
        assertEquals(WelcomeActivity.class.getName(), out.getComponent().getClassName());
        assertFalse(SignonManager.getInstance().isLogin());
    }

    @Test
    public void termsPageShowsTermsAndItsBackReturns() {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        a.findViewById(R.id.tv_terms).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView terms = a.findViewById(R.id.tv_content);
        assertTrue(terms.getText().toString().contains("服务条款"));
        // the page's own back returns to welcome; the next Back then leaves the screen
        a.findViewById(R.id.btn_back).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(a.findViewById(R.id.tv_content));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
