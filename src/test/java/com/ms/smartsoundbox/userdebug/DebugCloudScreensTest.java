/*
 * Drives the app under Robolectric with the static SmartBoxApplication.DEBUG_HCLOUD flag set, and
 * checks that sign-in or launch leads to TestSmartHomeActivity or TestCloudActivity. The AppStart
 * helpers start the app, return the next started intent and open it, and await polls a condition
 * up to a time limit. The cloud screen tests type command ids and values into its fields, read the
 * JSON the screen builds in cmd_details, then press buttons and watch SpeakerStandIn's values
 * change. The last two tests open the cloud screen directly, without sign-in or the flag.
 */
package com.ms.smartsoundbox.userdebug;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.cloud.TestCloudActivity;
import com.ms.smartsoundbox.setting.qq.QQAccountInfoActivity;
import com.ms.smartsoundbox.smarthome.TestSmartHomeActivity;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** With DEBUG_HCLOUD the app opens its debug screens instead of the home page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class DebugCloudScreensTest {

    /**
     * The flag is a static field, so it outlives each test; clearing it keeps later tests in the
     * same run on the normal start-up path.
     */
    @After
    public void debugOff() {
        SmartBoxApplication.DEBUG_HCLOUD = false;
    }

    @Test
    public void signInOpensTheTvHelpListAndBackGoesToTvCompanion() throws Exception {
        // Set before signIn so that the screen chosen after sign-in is the debug one.
        SmartBoxApplication.DEBUG_HCLOUD = true;
        Intent next = AppStart.signIn();
        assertEquals(TestSmartHomeActivity.class.getName(), next.getComponent().getClassName());
        TestSmartHomeActivity a = AppStart.open(next);
        // The help list is looked up by tag, so the fragment must have been added under exactly
        // this tag.
        Fragment help = a.getSupportFragmentManager().findFragmentByTag("TvHelpSupportListFragment");
        RecyclerView list = help.getView().findViewById(R.id.support_list);
        // The list fills asynchronously, so this waits up to 10 s for an adapter with at least one
        // TV.
        assertTrue("supported TVs", await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000));
        help.getView().findViewById(R.id.btn_back).performClick();
        // Back hides the help fragment rather than removing it, and the open button of the screen
        // beneath must then be present.
        assertTrue("open screen", await(() -> a.findViewById(R.id.btn_open_tvcompanion) != null && help.isHidden(), 10000));
    }

    @Test
    public void launchOpensTheCloudScreenWhoseButtonsBindQqAndCommandTheSpeaker() throws Exception {
        SmartBoxApplication.DEBUG_HCLOUD = true;
        AppStart.signIn();
        AppStart.bindSpeaker();
        QQAccountInfoActivity qq = Robolectric.buildActivity(QQAccountInfoActivity.class).setup().get();
        // Logging QQ out opens an auth dialog; signing in from that dialog closes it, and the wait
        // below depends on that.
        qq.findViewById(R.id.btn_qq_logout).performClick();
        // getLatestDialog returns the dialog that the logout click has just shown.
        Dialog auth = ShadowDialog.getLatestDialog();
        auth.findViewById(R.id.btn_signin_qq).performClick();
        assertTrue("qq", await(() -> !auth.isShowing(), 10000));
        Intent next = AppStart.launch();
        // the welcome screen, finished but not destroyed here, still hears sign-on changes
        while (next != null && next.getComponent().getClassName().equals(TestSmartHomeActivity.class.getName())) {
            next = AppStart.nextScreen(10000);
        }
        assertEquals(TestCloudActivity.class.getName(), next.getComponent().getClassName());
        TestCloudActivity a = AppStart.open(next);
        TextView detail = a.findViewById(R.id.soundbox_detail);
        a.findViewById(R.id.btn_bind).performClick();
        // The bind, check and unbind results are written in turn to the same soundbox_detail view,
        // so each wait checks the exact text of the latest step.
        assertTrue(await(() -> detail.getText().toString().equals("绑定结果： true"), 10000));
        a.findViewById(R.id.btn_bind_check).performClick();
        assertTrue(await(() -> detail.getText().toString().equals("查询绑定结果： true"), 10000));
        a.findViewById(R.id.btn_unbind).performClick();
        assertTrue(await(() -> detail.getText().toString().equals("解除绑定： true"), 10000));
        a.findViewById(R.id.btn_initJhk).performClick();
        TextView init = a.findViewById(R.id.initJhk_result);
        // initJhk reports to its own view, and only the ending 成功 is checked.
        assertTrue(await(() -> init.getText().toString().endsWith("成功"), 10000));

        SpeakerStandIn speaker = SpeakerStandIn.get();
        ((EditText) a.findViewById(R.id.cmd_id)).setText("38，26");
        ((EditText) a.findViewById(R.id.cmd_param)).setText("33,2");
        a.findViewById(R.id.btn_check_cmd).performClick();
        // The ids use a full-width comma and the values an ASCII one, and both are split. Ids pair
        // with values by position: 38 with 33 as order 1, and 26 with 2 as order 2.
        assertEquals("[{\"cmdId\":38,\"cmdParm\":33,\"cmdOrder\":1},{\"cmdId\":26,\"cmdParm\":2,\"cmdOrder\":2}]",
                ((TextView) a.findViewById(R.id.cmd_details)).getText().toString());
        // The speaker's value at key 30 starts at 50, so a later 33 proves that the command
        // arrived.
        assertEquals(50, speaker.value(30));
        a.findViewById(R.id.timer_start).performClick(); // sends at once, then every 30 s
        assertTrue("volume", await(() -> speaker.value(30) == 33 && speaker.value(34) == 2, 10000));
        // A second click on the same button must leave the command field editable again.
        a.findViewById(R.id.timer_start).performClick();
        assertTrue(a.findViewById(R.id.cmd_id).isEnabled());
        a.findViewById(R.id.btn_send_init).performClick();
        // The init info shows on the speaker as value 1 at key 68.
        assertTrue("init info", await(() -> speaker.value(68) == 1, 10000));
    }

    @Test
    public void cloudScreenReportsACommandWithoutValue() throws Exception {
        // Opened directly, without the debug flag or sign-in, because only the screen's own
        // parsing is checked.
        TestCloudActivity a = AppStart.open(new Intent(AppStart.app(), TestCloudActivity.class));
        ((EditText) a.findViewById(R.id.cmd_id)).setText("38");
        a.findViewById(R.id.btn_check_cmd).performClick();
        // An id with no value is rejected with a format error text instead of JSON.
        assertEquals("指令或值格式错误！", ((TextView) a.findViewById(R.id.cmd_details)).getText().toString());
    }

    @Test
    public void cloudScreenPacksACoordinateSouthOfZero() throws Exception {
        TestCloudActivity a = AppStart.open(new Intent(AppStart.app(), TestCloudActivity.class));
        ((EditText) a.findViewById(R.id.cmd_id)).setText("21");
        ((EditText) a.findViewById(R.id.cmd_param)).setText("-34.6037");
        a.findViewById(R.id.btn_check_cmd).performClick();
        // A negative decimal value is packed into a whole number: -34.6037 must come out as
        // -334603.
        assertEquals("[{\"cmdId\":21,\"cmdParm\":-334603,\"cmdOrder\":1}]", ((TextView) a.findViewById(R.id.cmd_details)).getText().toString());
    }
}
