package com.ms.smartsoundbox;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.soudboxsetup.softap.GlobalSoundBoxIDs;
import com.ms.smartsoundbox.welcome.WelcomeActivity;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;
import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.zalmevik.ms.fly2tv.account.SignonManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the phone gives the app at start (permissions, a network), and following the screens the
 * app opens (a finished one is destroyed): the host steps the tests share.
 */
public final class AppStart {
    private AppStart() {
    }

    /** The screens the host has started (StartApp forgets them at each start). */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Brings up a screen as the phone does; once it has finished, await() destroys it. */
    public static <T extends Activity> T show(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /** A finished screen is destroyed, as a phone does: its registrations end with it. */
    private static void destroyFinished() {
        for (Iterator<ActivityController<?>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<?> screen = it.next();
            if (screen.get().isFinishing()) {
                it.remove();
                screen.close();
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The installed app is the self-upgrade stand-in's newest release (selfupgrade.json): no offer. */
    public static void upToDate() {
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
    }

    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs the main looper, its clock kept with the real one (background threads and timers run
     * on their own), until the condition holds.
     */
    public static boolean await(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            destroyFinished();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Waits for the next screen the app starts; null when none within the time. */
    public static Intent nextScreen(long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        }, timeoutMs);
        return next[0];
    }

    /** Starts LauncherActivity as the phone does and returns the screen it goes on to. */
    public static Intent launch() throws Exception {
        grantPermissions();
        show(Robolectric.buildActivity(LauncherActivity.class));
        return nextScreen(30000);
    }

    /** Signs in from the welcome screen (the account app signs in whoever asks); the next screen. */
    public static Intent signIn() throws Exception {
        grantPermissions();
        // the user taps once the app has bound the account app (LoginUtils does at start)
        await(() -> !shadowOf(app()).getBoundServiceConnections().isEmpty(), 30000);
        WelcomeActivity w = show(Robolectric.buildActivity(WelcomeActivity.class));
        w.findViewById(R.id.btn_signin).performClick();
        Intent next = nextScreen(60000); // the cloud's lookups sleep 2 s after each try: long on a busy machine
        await(() -> SignonManager.getInstance().isLogin(), 30000); // the sign-on reply can trail the screen
        return next;
    }

    /** The signed-in account owns the stand-in speaker (what setting up a speaker leaves). */
    public static void bindSpeaker() {
        SmartHomeMgrJhl mgr = SmartHomeMgrJhl.getInstance(app());
        List<Home> homes = mgr.getHomeList(true);
        SpeakerStandIn s = SpeakerStandIn.get();
        if (!mgr.bindSoundbox(new GlobalSoundBoxIDs(s.jhkDeviceId, s.deviceId, s.wifiId, s.uuid), homes.get(0))) {
            throw new IllegalStateException("speaker not bound");
        }
        mgr.isSoundBoxOnline(); // as the home page does
    }

    /** Opens the screen of the intent as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return show(Robolectric.buildActivity(cls, intent));
    }

    /** What a user sees: the view is shown, has a size and, once its page is scrolled to it, lies on the screen. */
    public static boolean seen(View view) {
        if (view == null || !view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        return view.getGlobalVisibleRect(new Rect());
    }

    /** Where the view lies on the screen once seen; empty when it is not seen. */
    public static Rect seenAt(View view) {
        Rect r = new Rect();
        if (seen(view)) {
            view.getGlobalVisibleRect(r);
        }
        return r;
    }

    /** The shown text view under {@code root} that reads {@code word}; null when there is none. */
    public static TextView withWord(View root, String word) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && word.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = withWord(((ViewGroup) root).getChildAt(i), word);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
