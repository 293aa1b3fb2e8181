package com.ms.smartsoundbox.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.setting.childMode.ChildModeActivity;
import com.ms.smartsoundbox.setting.night.NightModeActivity;
import com.ms.smartsoundbox.setting.nowakeup.NoWakeupSettingActivity;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.soundbox.BluetoothFragment;
import com.ms.smartsoundbox.soundbox.SoundBoxActivity;
import com.ms.smartsoundbox.soundbox.SoundBoxFragment;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import com.ms.smartsoundbox.StartApp;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** One path per speaker and "me" job (skills: skill.SkillJobTest, skillcustom.SkillCustomJobTest), started the way the app starts each screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FeaturesJobsTest {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    @Test // J6: the pairing step's skip is remembered and leads home
    public void setupSkipGoesHome() {
        SetupSoundboxActivity activity = open(SetupSoundboxActivity.class, new Intent());
        activity.findViewById(R.id.tv_skip).performClick();
        assertTrue(SharePreferencesUtil.getBoolean("user_skip_setup", false));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(HomaPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test // J7: my speaker
    public void mySpeakerScreen() {
        SoundBoxActivity activity = open(SoundBoxActivity.class, new Intent().putExtra("tag", "soundbox"));
        assertTrue(shown(activity) instanceof SoundBoxFragment);
        assertNotNull(activity.findViewById(R.id.edit_soundbox_name));
    }

    @Test // J8: speaker Bluetooth
    public void speakerBluetoothScreen() {
        SoundBoxActivity activity = open(SoundBoxActivity.class, new Intent().putExtra("tag", "bluetooth"));
        assertTrue(shown(activity) instanceof BluetoothFragment);
    }

    @Test // J10, J11, J12: the mode screens open on their switches
    public void modeScreens() {
        assertFalse(open(NoWakeupSettingActivity.class, new Intent()).isFinishing());
        assertNotNull(open(ChildModeActivity.class, new Intent()).findViewById(R.id.iv_switch));
        assertFalse(open(NightModeActivity.class, new Intent()).isFinishing());
    }
}
