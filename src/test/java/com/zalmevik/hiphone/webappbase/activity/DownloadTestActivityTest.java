/*
 * A Robolectric test for DownloadTestActivity: before each test it initialises BaseAppManage, then
 * drives the activity through create, start, resume and visible, so onCreate's view lookups and
 * download-task setup run against the simulated framework.
 */
package com.zalmevik.hiphone.webappbase.activity;

import com.zalmevik.hiphone.webappbase.BaseAppManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs on Robolectric's simulated API 35 framework. BaseAppManage is initialised with the
 * application before the activity is built.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "AndroidManifest.xml", sdk = 35)
public class DownloadTestActivityTest {
    @Before
    public void setUp() throws Exception {
        BaseAppManage.getInstance().init(RuntimeEnvironment.application);
        // JUnit runs setUp before every @Test, so each test gets its own freshly built activity,
        // and an exception thrown while building it fails all of them.
        activityController = Robolectric.buildActivity(DownloadTestActivity.class)
                .create()
                .start()
                .resume()
                .visible();

        mActivity = activityController.get();
        // These calls invoke this class's own test methods, not the activity's lifecycle methods
        // of the same names.
        onCreate();
        onDestroy();
        onPause();
        onResume();
        onConfigurationChanged();

        onWindowFocusChanged();
        dispatchKeyEvent();
    }

    @After
    public void tearDown() throws Exception {

    }

    private DownloadTestActivity mActivity;

    private ActivityController<DownloadTestActivity> activityController;
    @Test
    public void onCreate() throws Exception {
    }

    @Test
    public void onDestroy() throws Exception {

    }

    @Test
    public void onPause() throws Exception {

    }

    @Test
    public void onResume() throws Exception {

    }

    @Test
    public void onConfigurationChanged() throws Exception {

    }

    @Test
    public void onWindowFocusChanged() throws Exception {
    }

    @Test
    public void dispatchKeyEvent() throws Exception {
    }

}
