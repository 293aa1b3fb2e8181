package com.ms.smartsoundbox.setting.qq;

import android.app.Dialog;
import android.view.View;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.music.QQAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static com.ms.smartsoundbox.AppStart.await;
import static org.junit.Assert.assertTrue;

/** J19: QQ login from the account page (TVS stand-in) binds the speaker and shows the signed-in view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class QQAccountInfoActivityTest {

    @Test
    public void qqLoginShowsTheAccount() throws Exception {
        AppStart.signIn();
        AppStart.bindSpeaker();
        QQAccountInfoActivity a = Robolectric.buildActivity(QQAccountInfoActivity.class).setup().get();
        a.findViewById(R.id.btn_qq_logout).performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        auth.findViewById(R.id.btn_signin_qq).performClick();
        assertTrue("signed in", await(() -> a.findViewById(R.id.did_login).getVisibility() == View.VISIBLE, 10000));
        assertTrue(!auth.isShowing());
        // the login also binds the QQ account in the cloud, which the music screens read
        assertTrue(await(() -> QQAccountManager.getInstance(a).getIsQQMusicLogined(), 10000));
    }
}
