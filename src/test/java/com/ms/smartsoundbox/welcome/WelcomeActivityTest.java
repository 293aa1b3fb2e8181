package com.ms.smartsoundbox.welcome;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in from the welcome screen, sign out from settings, and the terms page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class WelcomeActivityTest {

    @Test
    public void signInSkipSetUpAndSignOutTwice() throws Exception {
        Intent welcome = AppStart.launch();
        for (int round = 0; round < 2; round++) {
            assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
            AppStart.<WelcomeActivity>open(welcome).findViewById(R.id.btn_signin).performClick();
            Intent setup = AppStart.nextScreen(60000);
            assertTrue(AppStart.await(() -> SignonManager.getInstance().isLogin(), 30000));
            // no speaker: the set-up is skipped, then the user signs out from the me tab
            assertEquals(SetupSoundboxActivity.class.getName(), setup.getComponent().getClassName());
            AppStart.<SetupSoundboxActivity>open(setup).findViewById(R.id.tv_skip).performClick();
            assertEquals(Collections.singletonList(HomaPageActivity.class.getName()), screens(2000));
            ActivityController<HomaPageActivity> c = Robolectric.buildActivity(HomaPageActivity.class);
            HomaPageActivity home = AppStart.show(c); // destroyed once it finishes, as on a phone
            final FragmentTabHost host = home.findViewById(android.R.id.tabhost);
            assertTrue(AppStart.await(() -> HomaPageActivityTest.tabTitles(host).contains("我的"), 10000));
            host.setCurrentTab(HomaPageActivityTest.tabTitles(host).indexOf("我的"));
            assertEquals("the me tab stays", Collections.emptyList(), screens(2000));
            home.findViewById(R.id.layout_exit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
            // the account app's own screen signs the account out, then the app is back in front
            AppStart.await(() -> !SignonManager.getInstance().isLogin(), 5000);
            if (!home.isFinishing()) {
                c.pause().resume();
            }
            welcome = AppStart.nextScreen(30000);
            assertFalse(SignonManager.getInstance().isLogin());
            // the me tab's box-info reply may open the welcome screen again while the home screen
            // finishes; once it is destroyed none follows: every screen started is the welcome screen
            assertTrue(AppStart.await(home::isDestroyed, 10000));
            for (Intent more; (more = shadowOf(AppStart.app()).getNextStartedActivity()) != null; ) {
                assertEquals(WelcomeActivity.class.getName(), more.getComponent().getClassName());
            }
        }
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
    }

    /** The app's screens started until none follows within the time (the host's permission screens left out). */
    private static List<String> screens(long timeoutMs) throws Exception {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = AppStart.nextScreen(timeoutMs)) != null; ) {
            if (i.getComponent() != null) {
                names.add(i.getComponent().getClassName());
            }
        }
        return names;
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
