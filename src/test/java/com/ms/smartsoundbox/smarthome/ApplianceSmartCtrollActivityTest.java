package com.ms.smartsoundbox.smarthome;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J32: the Hisense home-app platform (authorised at sign-in) is unbound and authorised again from its page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class ApplianceSmartCtrollActivityTest {

    @Test
    public void unbindThenAuthoriseAgain() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        ApplianceSmartCtrollActivity activity = Robolectric.buildActivity(ApplianceSmartCtrollActivity.class).setup().get();
        View needBind = activity.findViewById(R.id.platform_action_needbind);
        View bound = activity.findViewById(R.id.platform_action_alreadybind);
        assertTrue("authorised at sign-in", await(() -> bound.getVisibility() == View.VISIBLE, 10000));

        activity.findViewById(R.id.btn_unbind_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertTrue("unbound", await(() -> needBind.getVisibility() == View.VISIBLE && bound.getVisibility() != View.VISIBLE, 10000));

        activity.findViewById(R.id.btn_platform_action_bind).performClick();
        assertTrue("linked", await(() -> bound.getVisibility() == View.VISIBLE && needBind.getVisibility() != View.VISIBLE, 10000));
    }
}
