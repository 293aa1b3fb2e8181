/*
 * Declares JUnit 4 tests for message handling that run under Robolectric, with setUp invoking
 * handleMessage and then onMessage before each of the two tests.
 */
package com.zalmevik.hiphone.webappbase.connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Robolectric emulates the Android framework at API level 35 on the JVM and reads the manifest
 * path given in Config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "AndroidManifest.xml", sdk = 35)
public class MessageHandlerTest {
    /**
     * setUp calls the empty test methods directly, so both also run before every test.
     */
    @Before
    public void setUp() throws Exception {
        handleMessage();

        onMessage();
    }

    @Test
    public void handleMessage() throws Exception {
    }

    @Test
    public void onMessage() throws Exception {
    }

    @After
    public void tearDown() throws Exception {
    }
}
