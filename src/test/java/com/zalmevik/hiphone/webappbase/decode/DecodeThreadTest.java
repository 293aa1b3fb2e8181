/*
 * Builds a DecodeThread for a CaptureActivity run through Robolectric's lifecycle on SDK 35, with
 * barcode and QR modes both set. setUp calls the empty getHandler test, initialises BaseAppManage,
 * brings the activity to visible and only then constructs the thread. No test method here asserts
 * anything, so a test fails only if setUp throws.
 */
package com.zalmevik.hiphone.webappbase.decode;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = "AndroidManifest.xml",sdk = 35)
public class DecodeThreadTest {
    private CaptureActivity mActivity;
    private ActivityController<CaptureActivity> activityController;
    @Before
    public void setUp() throws Exception {
        // getHandler has an empty body, so calling it before init has no effect.
        getHandler();
        BaseAppManage.getInstance().init(RuntimeEnvironment.application);
        activityController = Robolectric.buildActivity(CaptureActivity.class).create().start().resume().visible();
        mActivity = activityController.get();
        // The mode passed is 0x100 | 0x200 = 0x300, the same value as DecodeHandlerTest.ALL_MODE.
        DecodeThread decodeThread = new DecodeThread(mActivity
                , DecodeHandlerTest.BARCODE_MODE | DecodeHandlerTest.QRCODE_MODE);
    }

    @Test
    public void getHandler() throws Exception {
    }

    @After
    public void tearDown() throws Exception {

    }

}
