/*
 * Runs JUnit 4 tests for ContentVideoFragment under Robolectric. setUp first calls this class's
 * own test methods in a fixed sequence. It then builds a fragment with AppTypeEnum.EDU and calls
 * the fragment's public methods one after another. These steps sit in setUp, so they repeat before
 * each of the twenty test methods, and an exception from any fragment call fails every test in the
 * class.
 */
package com.zalmevik.hiphone.webappbase.content;

import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = "AndroidManifest.xml", sdk = 35)
public class ContentVideoFragmentTest {
    /**
     * setUp calls the empty test methods directly, some more than once, so they repeat before
     * every test.
     */
    @Before
    public void setUp() throws Exception {
        // Up to the fragment creation, each call goes to a test method of this class, not to
        // ContentVideoFragment, even where the names match.
        newInstance();

        onActivityCreated();

        onActivityResult();

        newInstanceScan();

        loadNetwordData();

        getWebView();

        onAttach();

        onCreate();

        onCreateView();

        onDestroy();

        onDestroyView();

        onDetach();

        onKeyDown();

        onRequestPermissionsResult();

        onResume();

        onStart();

        // Per setUp, onActivityCreated runs three times, newInstanceScan, loadNetwordData and
        // getWebView twice each, and the other called test methods once.
        onActivityCreated();

        onStop();

        onActivityCreated();

        newInstanceScan();

        loadNetwordData();

        getWebView();

        // The fragment is only created, never added to a FragmentManager or attached to an
        // activity, so these calls run without a host, views or lifecycle.
        ContentVideoFragment contentVideoFragment = ContentVideoFragment.newInstance(AppTypeEnum.EDU);

        // From here each call goes to the fragment instance, in this order, so a later call sees
        // any state that an earlier one changed.
        contentVideoFragment.clickLivePopView();
        contentVideoFragment.connectedDeviceIdChanged();
        // Only the connected state true is passed, so this setUp never runs the fragment with a
        // disconnected state.
        contentVideoFragment.deviceConnectedStateChanged(true);
        contentVideoFragment.getWebView();
        contentVideoFragment.handleBackPress();
        contentVideoFragment.loadNetwordData();

        contentVideoFragment.pushLiveToTVNotify();

        contentVideoFragment.tokenRefresh();

        contentVideoFragment.webViewGoBack();
    }

    /**
     * The test methods have empty bodies; onViewCreated and setWebUrl are the only ones setUp
     * never calls.
     */
    @Test
    public void getWebView() throws Exception {
    }

    /**
     * setUp never calls this test method; only the fragment's own handleBackPress runs there.
     */
    @Test
    public void handleBackPress() throws Exception {
    }

    @Test
    public void loadNetwordData() throws Exception {
    }

    @Test
    public void newInstance() throws Exception {
    }

    @Test
    public void newInstanceScan() throws Exception {
    }

    @Test
    public void onActivityCreated() throws Exception {
    }

    @Test
    public void onActivityResult() throws Exception {
    }


    @Test
    public void onAttach() throws Exception {
    }

    @Test
    public void onCreate() throws Exception {
    }

    @Test
    public void onCreateView() throws Exception {
    }

    @Test
    public void onDestroy() throws Exception {
    }

    @Test
    public void onDestroyView() throws Exception {
    }

    @Test
    public void onDetach() throws Exception {
    }

    @Test
    public void onKeyDown() throws Exception {
    }

    @Test
    public void onRequestPermissionsResult() throws Exception {
    }

    @Test
    public void onResume() throws Exception {
    }

    @Test
    public void onStart() throws Exception {
    }

    @Test
    public void onStop() throws Exception {
    }

    @Test
    public void onViewCreated() throws Exception {
    }

    @Test
    public void setWebUrl() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }

}
