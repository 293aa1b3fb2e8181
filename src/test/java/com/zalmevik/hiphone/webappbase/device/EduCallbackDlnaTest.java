/*
 * Runs under Robolectric on SDK 35 with an empty setUp, four empty test methods and an empty
 * tearDown, so each test passes without calling any other code.
 */
package com.zalmevik.hiphone.webappbase.device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(manifest = "AndroidManifest.xml",sdk = 35)
public class EduCallbackDlnaTest {
    /**
     * Unlike DeviceBeanTest, setUp does not initialise BaseAppManage.
     */
    @Before
    public void setUp() throws Exception {

    }

    @Test
    public void get_Msgtype() throws Exception {

    }

    @Test
    public void renderinfo() throws Exception {

    }

    @Test
    public void integerMsgname() throws Exception {

    }

    @Test
    public void msginfo() throws Exception {

    }

    @After
    public void tearDown() throws Exception {

    }

}
