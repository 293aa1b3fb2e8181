/*
 * Robolectric test class for network discovery on SDK 35 with the given manifest. Before each
 * test, setUp calls startServer and then findServers as plain methods, and tearDown calls reset
 * afterwards. These three therefore also run around every test besides running as tests of their
 * own.
 */
package com.zalmevik.hiphone.webappbase.connection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(manifest = "AndroidManifest.xml", sdk = 35)
public class NetworkDiscoveryTest {

    @Before
    public void setUp() throws Exception {
        startServer();

        findServers();
    }

    @After
    public void tearDown() throws Exception {

        reset();
    }

    @Test
    public void findServers() throws Exception {
    }

    @Test
    public void reset() throws Exception {
    }

    @Test
    public void startServer() throws Exception {
    }
}
