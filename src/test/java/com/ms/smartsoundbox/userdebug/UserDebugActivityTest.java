/*
 * Stores a preference, opens the terms page on the welcome screen, long-presses its text, and
 * checks that the started UserDebugActivity shows the stored key and value.
 */
package com.ms.smartsoundbox.userdebug;

import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;
import com.ms.smartsoundbox.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A long press on the terms opens the debug screen, which lists the app's preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class UserDebugActivityTest {

    @Test
    public void longPressOnTermsShowsPreferences() {
        // Written before any screen starts, so the debug screen's listing has a known entry.
        SharePreferencesUtil.putString("device_id", "phone-42");
        WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        w.findViewById(R.id.tv_terms).performClick();
        // The terms page appears only after the main looper runs its posted work.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        w.findViewById(R.id.tv_content).performLongClick();
        // The long press only starts an intent; the test then builds the debug screen from that
        // intent itself.
        android.content.Intent next = shadowOf(w).getNextStartedActivity();
        assertEquals(UserDebugActivity.class.getName(), next.getComponent().getClassName());

        UserDebugActivity d = Robolectric.buildActivity(UserDebugActivity.class, next).setup().get();
        String shown = ((TextView) d.findViewById(R.id.debug_content)).getText().toString();
        // Each preference is shown as its key, a space and its value.
        assertTrue(shown, shown.contains("device_id phone-42"));
    }
}
