/*
 * A Robolectric test that initializes BaseAppManage with the test application, then builds
 * ARTestActivity through create, start, resume and visible. setUp also calls every test method
 * directly. All of them have empty bodies and none touches the activity, so the run only checks
 * that these lifecycle steps complete without throwing.
 */
package com.zalmevik.hiphone.webappbase.activity;

import com.zalmevik.hiphone.webappbase.BaseAppManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * ARTestActivity Tester.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "AndroidManifest.xml", sdk = 35)
public class ARTestActivityTest {
    /**
     * Kept for checks against the running activity. No test reads it.
     */
    private ARTestActivity mActivity;
    private ActivityController<ARTestActivity> activityController;

    @Before
    public void setUp() throws Exception {
        // Initialized before the activity is built, so this happens before any of its lifecycle
        // callbacks run.
        BaseAppManage.getInstance().init(RuntimeEnvironment.application);
        // visible() attaches the activity's window after resume, as on a device.
        activityController = Robolectric.buildActivity(ARTestActivity.class).create().start().resume().visible();
        mActivity = activityController.get();
        // Because these calls run in @Before, each of the eleven tests runs all eleven empty
        // methods again after the activity is built.
        onCreate();
        onDestroy();
        onPause();
        onResume();
        onConfigurationChanged();
        onWindowFocusChanged();
        dispatchKeyEvent();
        onKeyUp();
        onKeyDown();
        onTouchEvent();
        onGenericMotionEvent();
    }

    /**
     * Method: onCreate()
     */
    @Test
    public void onCreate() throws Exception {

    }

    /**
     * Method: onKeyDown(int keyCode, KeyEvent event)
     */
    @Test
    public void onKeyDown() throws Exception {

    }

    /**
     * Method: onKeyUp(int keyCode, KeyEvent event)
     */
    @Test
    public void onKeyUp() throws Exception {

    }

    /**
     * Method: onDestroy()
     */
    @Test
    public void onDestroy() throws Exception {

    }

    /**
     * Method: dispatchKeyEvent(KeyEvent event)
     */
    @Test
    public void dispatchKeyEvent() throws Exception {

    }

    /**
     * Method: onTouchEvent(MotionEvent event)
     */
    @Test
    public void onTouchEvent() throws Exception {

    }

    /**
     * Method: onPause()
     */
    @Test
    public void onPause() throws Exception {

    }

    /**
     * Method: onResume()
     */
    @Test
    public void onResume() throws Exception {

    }

    /**
     * Method: onConfigurationChanged(Configuration newConfig)
     */
    @Test
    public void onConfigurationChanged() throws Exception {

    }

    /**
     * Method: onWindowFocusChanged(boolean hasFocus)
     */
    @Test
    public void onWindowFocusChanged() throws Exception {

    }

    /**
     * Method: onGenericMotionEvent(MotionEvent event)
     */
    @Test
    public void onGenericMotionEvent() throws Exception {

    }

}
