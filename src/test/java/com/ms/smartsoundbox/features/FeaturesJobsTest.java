package com.ms.smartsoundbox.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.ms.smartsoundbox.StartApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Skipping the speaker set-up, on its screen started the way the app starts it (the speaker and "me" screens have test classes of their own). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FeaturesJobsTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test // the pairing step's skip is remembered and leads home
    public void setupSkipGoesHome() {
        SetupSoundboxActivity activity = open(SetupSoundboxActivity.class, new Intent());
        activity.findViewById(R.id.tv_skip).performClick();
        assertTrue(SharePreferencesUtil.getBoolean("user_skip_setup", false));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomaPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
