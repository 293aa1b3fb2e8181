/*
 * Robolectric test that initialises BaseAppManage and drives CaptureActivity through create,
 * start, resume and visible. It then builds a DecodeHandler whose possible-formats hint lists
 * AZTEC, PDF_417 and the bar-code and QR-code formats from DecodeFormatManager. The test methods
 * are empty, so each test fails only if something in setUp throws.
 */
package com.zalmevik.hiphone.webappbase.decode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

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
public class DecodeHandlerTest {

    private CaptureActivity mActivity;
    private ActivityController<CaptureActivity> activityController;

    @Before
    public void setUp() throws Exception {
        // The app manager is initialised with the Robolectric application before the activity is
        // built.
        BaseAppManage.getInstance().init(RuntimeEnvironment.application);
        // setUp calls the empty test methods directly; these calls do nothing.
        handleMessage();
        buildLuminanceSource();

        activityController = Robolectric.buildActivity(CaptureActivity.class).create().start().resume().visible();
        mActivity = activityController.get();
        Map<DecodeHintType,Object> hints = new HashMap<>();
        // The HashMap is replaced by an EnumMap keyed by DecodeHintType before any hint is added.
        hints = new EnumMap<>(DecodeHintType.class);

        Collection<BarcodeFormat> decodeFormats = new ArrayList<>();

        decodeFormats.addAll(EnumSet.of(BarcodeFormat.AZTEC));
        decodeFormats.addAll(EnumSet.of(BarcodeFormat.PDF_417));

        decodeFormats.addAll(DecodeFormatManager.getBarCodeFormats());
        decodeFormats.addAll(DecodeFormatManager.getQrCodeFormats());

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        // The handler is built and not kept; an exception from its constructor fails every test in
        // the class.
        DecodeHandler decodeHandler = new DecodeHandler(mActivity,hints);

    }
    public static final int BARCODE_MODE = 0x100;
    public static final int QRCODE_MODE = 0x200;
    public static final int ALL_MODE = 0x300;
    @Test
    public void buildLuminanceSource() throws Exception {

    }

    @Test
    public void handleMessage() throws Exception {

    }

    @After
    public void tearDown() throws Exception {

    }
}
