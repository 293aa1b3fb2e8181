package com.ms.smartsoundbox.utils;

import com.ms.smartsoundbox.SmartBoxApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the last content received under a name, as file log/&lt;name&gt;.txt in the app's
 * external files folder, for looking at server answers while debugging.
 */
public class SaveLog {
    private static final String TAG = "SaveLog";

    public static void saveContent(String name, String content) {
        SmartBoxApplication app = SmartBoxApplication.getInstance();
        if (app == null || content == null) return;
        File dir = app.getExternalFilesDir("log");
        if (dir == null) return;
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.e(TAG, "saveContent " + name, e);
        }
    }
}
