/*
 * Builds WebViewActivity from intents that carry title, Url and useBaseUrl extras, and reads back
 * the URL its CustomWebView loaded. With useBaseUrl true the given Url is loaded; with false the
 * screen loads the guide URL that Catalogue.specInfo returns for the aiboxguide scene. The last
 * test drives the page's file chooser and cancels it.
 */
package com.ms.smartsoundbox.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonParser;
import com.hmct.cloud.sdk.Catalogue;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen loads the page it is given, or the guide page the cloud names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class WebViewActivityTest {

    /**
     * Waits up to 5 s for the web view to have a URL. The result of await is not checked, so a
     * timeout shows up only when the caller's assertion compares the URL.
     */
    private CustomWebView open(Intent intent) throws Exception {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        final CustomWebView web = a.findViewById(R.id.webView);
        AppStart.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getUrl() != null;
            }
        }, 5000);
        return web;
    }

    @Test
    public void givenUrlIsLoaded() throws Exception {
        Intent in = new Intent(AppStart.app(), WebViewActivity.class)
                .putExtra("title", "反馈").putExtra("Url", "http://feedback.example/form")
                .putExtra("useBaseUrl", true);
        assertEquals("http://feedback.example/form", open(in).getUrl());
    }

    @Test
    public void guidePageComesFromCloud() throws Exception {
        // Asks the cloud for the aiboxguide scene spec and takes its url field as the expected
        // page.
        String guide = JsonParser.parseString(Catalogue.specInfo(
                Collections.singletonMap("sceneCode", "aiboxguide"))).getAsJsonObject().get("url").getAsString();
        Intent in = new Intent(AppStart.app(), WebViewActivity.class)
                .putExtra("title", "帮助").putExtra("Url", "http://fallback.example/help")
                .putExtra("useBaseUrl", false);
        String loaded = open(in).getUrl();
        assertTrue(loaded.startsWith("http"));
        // The fallback Url extra is passed over when useBaseUrl is false.
        assertEquals(guide, loaded);
    }

    @Test
    public void cancelledFileChoiceGivesThePageNoFile() throws Exception {
        Intent in = new Intent(AppStart.app(), WebViewActivity.class)
                .putExtra("Url", "http://feedback.example/form").putExtra("useBaseUrl", true);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
        CustomWebView web = a.findViewById(R.id.webView);
        // Starts non-null, so a null afterwards proves that the callback was called with no files.
        final Uri[][] given = {new Uri[0]};
        web.getWebChromeClient().onShowFileChooser(web, files -> given[0] = files, null);
        // The chooser opens an activity for result; answering it with RESULT_CANCELED and no data
        // is the user backing out.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(given[0]);
    }
}
