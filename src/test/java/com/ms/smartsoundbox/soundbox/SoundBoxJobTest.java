/*
 * Tests of the speaker page (SoundBoxActivity) under Robolectric, against LoopbackServer and
 * SpeakerStandIn. Each test signs in and binds a speaker through AppStart, then opens the page
 * either from the home page's fourth tab or directly with a "tag" extra. It then clicks views and
 * polls with await until screen text, toasts, dialogs, drawables or SpeakerStandIn values match.
 * Effects on the cloud are checked by reading them back through WgApiService and SmartHomeMgrJhl.
 * Tests that use the firmware check call firmwareCheckOnLoopback before signing in, so the upgrade
 * server property is set before any page opens.
 */
package com.ms.smartsoundbox.soundbox;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.homepage.HomaPageActivityTest;
import com.zalmevik.cloud.LoopbackServer;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;
import com.zalmevik.smarthome.sdk.bean.global.HiSDKInfo;
import com.zalmevik.smarthome.sdk.service.WgApiService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My speaker and its Bluetooth, with a signed-in account and a bound stand-in speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SoundBoxJobTest {

    /**
     * Assumes the view exists and is a TextView.
     */
    private static String text(SoundBoxActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The firmware check on the loopback; the app up to date, so the home page offers no upgrade. */
    private static void firmwareCheckOnLoopback() {
        // Starts the loopback servers, marks the app up to date, then points the page's firmware
        // check at the loopback upgrade host.
        LoopbackServer.start();
        AppStart.upToDate();
        System.setProperty("upgrade.check.server", "http://" + LoopbackServer.UPGRADE_HOST);
    }

    @Test // from the me tab the speaker page shows the speaker, renames it and its room in the cloud, and updates it
    public void mySpeakerRenamesAndUpdates() throws Exception {
        firmwareCheckOnLoopback();
        AppStart.signIn();
        // Set before binding and before any page opens; the asserts below expect the page to offer
        // 1.02.002.20200601 as new.
        SpeakerStandIn.get().setVersion(102001); // the upgrade server has 1.02.002
        AppStart.bindSpeaker();
        HomaPageActivity home = Robolectric.buildActivity(HomaPageActivity.class).setup().get();
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        // Waits for all four tabs, because index 3 (the last tab) can only be selected once they
        // exist.
        assertTrue(await(() -> HomaPageActivityTest.tabTitles(host).size() == 4, 10000));
        host.setCurrentTab(3);
        // The speaker row is ready only once the manager knows the speaker and tv_wifi shows the
        // connected text.
        assertTrue(await(() -> SmartHomeMgrJhl.getInstance(home).soundboxExist() && home.findViewById(R.id.tv_wifi) != null
                && "已连接".contentEquals(((TextView) home.findViewById(R.id.tv_wifi)).getText()), 10000));
        home.findViewById(R.id.layout_soundbox).performClick();
        // Picks up the intent the row's click started and opens that activity.
        final SoundBoxActivity a = AppStart.open(shadowOf(home).getNextStartedActivity());
        // Battery and update state arrive on their own, so both are polled in one wait.
        assertTrue(await(() -> text(a, R.id.tv_battery).equals("当前电量：80％") && "有新版本".equals(text(a, R.id.update_status_remind)), 10000));
        assertEquals("1.02.002.20200601", text(a, R.id.update_status_ver));
        assertEquals(1f, a.findViewById(R.id.iv_wifi_status).getAlpha(), 0f);
        for (String word : new String[] {"使用说明", "解除绑定", "绑定其他账号"}) { // the page scrolls to them
            assertTrue(word, AppStart.seen(AppStart.withWord(a.getWindow().getDecorView(), word)));
        }

        // Editing commits on the IME done action, which the toast then confirms.
        a.findViewById(R.id.iv_edit).performClick();
        EditText name = a.findViewById(R.id.edit_soundbox_name);
        name.setText("小音");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        a.findViewById(R.id.tv_room).performClick();
        await(() -> a.findViewById(R.id.rv_list) != null && ((RecyclerView) a.findViewById(R.id.rv_list)).getChildCount() > 0, 5000);
        ((RecyclerView) a.findViewById(R.id.rv_list)).getChildAt(0).performClick(); // 客厅
        // The room label is the room name followed by "的", and the name typed above stays.
        assertTrue(await(() -> a.findViewById(R.id.tv_room) != null && "客厅的".equals(text(a, R.id.tv_room)), 10000));
        assertEquals("小音", text(a, R.id.edit_soundbox_name));
        // Reads back with the signed-in account's token: the first home's device nickname is room,
        // dash, name, here "客厅-小音".
        HiSDKInfo info = new HiSDKInfo();
        info.setToken(SignonManager.getInstance().getSingonInfo().getToken());
        long homeId = SmartHomeMgrJhl.getInstance(a).getHomeList(false).get(0).getHomeId();
        assertEquals("客厅-小音", new WgApiService(info).getBindedHomeDeviceList(homeId).getDeviceList().get(0).getDeviceNickName());

        // With a newer version offered, tapping update moves the page to the downloading message.
        a.findViewById(R.id.layout_soundbox_update).performClick();
        assertTrue(await(() -> "音箱正在下载升级文件，请稍后...".equals(text(a, R.id.update_status_remind)), 10000));
    }

    @Test // a speaker on the newest firmware is told so, and gets no update command
    public void noUpdateOffered() throws Exception {
        firmwareCheckOnLoopback();
        AppStart.signIn();
        AppStart.bindSpeaker();
        // Opened directly with tag "soundbox"; with no version set, the speaker already has the
        // version the server offers.
        final SoundBoxActivity a = AppStart.open(new Intent(AppStart.app(), SoundBoxActivity.class).putExtra("tag", "soundbox"));
        assertTrue(await(() -> "当前版本V1.02.002.20200601".equals(text(a, R.id.update_status_remind)), 10000));
        a.findViewById(R.id.layout_soundbox_update).performClick();
        // Checked without waiting, so the toast must show during the click itself.
        assertEquals("当前已为最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test // reset: the speaker leaves the home, and its unbind push ends the wait with the offer to bind again
    public void resetEndsInRebindOffer() throws Exception {
        firmwareCheckOnLoopback();
        AppStart.signIn();
        AppStart.bindSpeaker();
        // Opened the way the launcher opens the app, unlike the first test's direct build.
        HomaPageActivity home = AppStart.open(AppStart.launch());
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        assertTrue(await(() -> HomaPageActivityTest.tabTitles(host).size() == 4, 10000));
        host.setCurrentTab(3);
        assertTrue(await(() -> home.findViewById(R.id.layout_soundbox) != null && SmartHomeMgrJhl.getInstance(home).soundboxExist(), 10000));
        home.findViewById(R.id.layout_soundbox).performClick();
        final SoundBoxActivity a = AppStart.open(shadowOf(home).getNextStartedActivity());
        assertTrue(await(() -> text(a, R.id.tv_battery).equals("当前电量：80％"), 10000));
        // Reset asks for confirmation first; the dialog's right button confirms it.
        a.findViewById(R.id.layout_wipe_data).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        // The dialog must belong to this speaker page: a dialog's context wraps the activity, so
        // its base context is compared with a.
        assertTrue("rebind offered", await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == a && d.findViewById(R.id.tv_dialog_black) != null
                && "您的音箱已解除与该帐户的绑定关系，请重新配置音箱！".contentEquals(((TextView) d.findViewById(R.id.tv_dialog_black)).getText())), 8000));
        // The rebind offer also ends the page's loading state.
        assertTrue(a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }

    @Test // a name given ending in a dash opens the speaker page again
    public void nameEndingInDashOpens() throws Exception {
        firmwareCheckOnLoopback();
        AppStart.signIn();
        AppStart.bindSpeaker();
        // The nickname is set straight through the manager; with nothing after the dash, the part
        // before it, "小音", is read as the room.
        assertTrue(SmartHomeMgrJhl.getInstance(AppStart.app()).updateSoundBoxName("小音-"));
        final SoundBoxActivity a = AppStart.open(new Intent(AppStart.app(), SoundBoxActivity.class).putExtra("tag", "soundbox"));
        assertEquals("小音的", text(a, R.id.tv_room));
    }

    /**
     * Opens the page on its Bluetooth part (tag "bluetooth") and waits until the switch shows off,
     * the state every Bluetooth test starts from.
     */
    private static ImageView bluetooth() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        SoundBoxActivity a = AppStart.open(new Intent(AppStart.app(), SoundBoxActivity.class).putExtra("tag", "bluetooth"));
        ImageView sw = a.findViewById(R.id.iv_switch);
        // getCreatedFromResId identifies which drawable resource the switch currently shows.
        assertTrue(await(() -> shadowOf(sw.getDrawable()).getCreatedFromResId() == R.drawable.switch_off, 5000));
        return sw;
    }

    @Test // the switch turns the speaker's Bluetooth on, and its push confirms it on screen
    public void bluetoothSwitchesOn() throws Exception {
        ImageView sw = bluetooth();
        View loading = sw.getRootView().findViewById(R.id.loading);
        sw.performClick();
        // Passes only when the speaker holds 1 for value 29 and the loading view has gone, so both
        // the command and its confirming push arrived.
        assertTrue(await(() -> SpeakerStandIn.get().value(29) == 1 && loading.getVisibility() != View.VISIBLE, 10000));
        assertEquals(R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());
    }

    @Test // with the speaker's pushes lost, the wait ends after 30 s on the state the speaker reports then
    public void bluetoothTimeoutReloadsState() throws Exception {
        ImageView sw = bluetooth();
        View loading = sw.getRootView().findViewById(R.id.loading);
        // With no listeners, the speaker's pushes reach no one.
        SpeakerStandIn.get().setListeners(java.util.Collections.<Integer>emptyList());
        sw.performClick();
        // Even without a push, the switch already shows on once the command is sent.
        assertTrue(await(() -> SpeakerStandIn.get().value(29) == 1 && shadowOf(sw.getDrawable()).getCreatedFromResId() == R.drawable.switch_on, 10000));
        SpeakerStandIn.get().command("[{\"cmdId\":36,\"cmdParm\":0}]"); // turned off again at the speaker
        // A second with no push leaves the loading view shown.
        await(() -> false, 1000);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Advancing the main looper 30 s fires the wait's timeout, after which the page reloads
        // the speaker's state, now off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(await(() -> shadowOf(sw.getDrawable()).getCreatedFromResId() == R.drawable.switch_off, 5000));
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }
}
