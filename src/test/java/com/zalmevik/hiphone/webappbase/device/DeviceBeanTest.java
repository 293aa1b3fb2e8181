/*
 * Robolectric test that initialises BaseAppManage, then calls the DeviceBean getters on a new bean
 * and the setters with empty strings. Only setIp holds code. setUp calls every test method
 * directly, so setIp's body also runs before each test. No values are asserted, so a test fails
 * only on an exception.
 */
package com.zalmevik.hiphone.webappbase.device;

import com.zalmevik.hiphone.webappbase.BaseAppManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(manifest = "AndroidManifest.xml",sdk = 35)
public class DeviceBeanTest {
    @Before
    public void setUp() throws Exception {
        BaseAppManage.getInstance().init(RuntimeEnvironment.application);
        setIp();
        setName();
        setMac();
        getIp();
        getName();
        getMac();

    }

    @Test
    public void setIp() throws Exception {

        // The getters run on a new bean before any setter, so they read its initial values.
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.getIp();
        deviceBean.getMac();
        deviceBean.getName();
        deviceBean.setIp("");
        deviceBean.setMac("");
        deviceBean.setName("");
    }

    @Test
    public void getIp() throws Exception {

    }

    @Test
    public void getMac() throws Exception {

    }

    @Test
    public void getName() throws Exception {

    }

    @Test
    public void setMac() throws Exception {

    }

    @Test
    public void setName() throws Exception {

    }

    @After
    public void tearDown() throws Exception {

    }

}
