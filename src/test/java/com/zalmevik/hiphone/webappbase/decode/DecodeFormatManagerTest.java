package com.zalmevik.hiphone.webappbase.decode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = "AndroidManifest.xml",sdk = 35)
public class DecodeFormatManagerTest {

    @Before
    public void setUp() throws Exception {
        getBarCodeFormats();
        getQrCodeFormats();
        DecodeFormatManager.getBarCodeFormats();
        DecodeFormatManager.getQrCodeFormats();
    }
    /**
     * setUp runs the two test methods and both static format getters before every test, so each
     * run calls DecodeFormatManager under Robolectric with SDK 35.
     */
    @Test
    public void getBarCodeFormats() throws Exception {

    }

    @Test
    public void getQrCodeFormats() throws Exception {

    }

    @After
    public void tearDown() throws Exception {

    }
}
