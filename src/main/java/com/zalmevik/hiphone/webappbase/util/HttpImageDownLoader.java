/*
 * A Runnable for a background thread. It streams the image into a .tmp file and renames it over
 * ad_img_name, and it stores the url through SettingUtils only after the rename succeeds. A failed
 * or partial download therefore never replaces the saved image or its url.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the start-up ad image to files/ad_img_name and remembers its url. */
public class HttpImageDownLoader implements Runnable {
    private final String mUrl;
    private final Context mContext;

    public HttpImageDownLoader(String url, Context context) {
        mUrl = url;
        // Keeps the application context, so a long download does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            File tmp = new File(mContext.getFilesDir(), "ad_img_name.tmp");
            try (InputStream in = conn.getInputStream();
                 FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                // read returns -1 at end of stream; a zero-length read also ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            if (tmp.renameTo(new File(mContext.getFilesDir(), "ad_img_name"))) {
                SettingUtils.setAdPicUrl(mContext, mUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
