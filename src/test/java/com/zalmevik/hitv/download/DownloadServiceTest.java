/*
 * Robolectric tests of DownloadService against a loopback HttpServer that serves the byte ranges
 * it is asked for. The first test splits a 100000-byte file into three parts, pauses the download,
 * checks the SQLite record and parts, resumes, waits for the finished state, compares the bytes
 * and deletes the task. The second test serves a body far shorter than the declared size and
 * expects the task's state to become 2 instead of hanging.
 */
package com.zalmevik.hitv.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.zalmevik.hitv.database.service.DbService;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.service.DownloadService;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

/** A file from a loopback server in 3 ranged parts; pause, resume, finish and delete kept in SQLite. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {

    @Test
    public void downloadsInPartsPausesResumesFinishesAndDeletes() throws Exception {
        final byte[] file = new byte[100_000];
        // The fixed seed 7 gives the same bytes on every run, and random content makes a misplaced
        // part show up in the byte comparison.
        new Random(7).nextBytes(file);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            String[] range = exchange.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]), to = Integer.parseInt(range[1]);
            // The 300 ms delay on each request keeps the parts running long enough for the pause
            // to land in the middle of the download.
            try { Thread.sleep(300); } catch (InterruptedException ignored) { }
            exchange.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) { out.write(file, from, to - from + 1); }
        });
        server.start();

        DownloadService downloads = HiCommonService.init(RuntimeEnvironment.getApplication()).getDownloadService();
        DbService db = HiCommonService.getInstance().getDbService();
        DownloadTask task = new DownloadTask();
        task.setAppName("app");
        task.setAppPackName("com.example.app");
        task.setAppVersion("1.0");
        task.setSessionId("1");
        task.setAppSize(file.length);
        // Three parts of the 100000-byte file each request their own range, and the database is
        // expected to hold three part rows.
        task.setThreadSize(3);
        task.setFileName("app.apk");
        task.setAppDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");

        // doDownloadTask answers 0 when it starts the task. It is called again below to resume the
        // paused task.
        assertEquals(0, downloads.doDownloadTask(task));
        downloads.pauseDownloadTask(task);
        String id = String.valueOf(task.getTaskId());
        // After the pause, the stored state value is 1 and the part rows are kept for the resume.
        assertEquals(1, db.getDownloadTaskByTaskId(id).getState().getStateValue());
        assertEquals(3, db.getPartsByTaskId(task.getTaskId()).size());

        assertEquals(0, downloads.doDownloadTask(task));
        // the task is finished before its record is written: wait for the record
        for (int i = 0; i < 600 && db.getDownloadTaskByTaskId(id).getState().getStateValue() != 6; i++) Thread.sleep(50);
        // The saved file must equal the served bytes exactly, which checks that the three ranges
        // were placed at the right offsets.
        assertArrayEquals(file, Files.readAllBytes(task.getSaveFile().toPath()));
        assertEquals(6, db.getDownloadTaskByTaskId(id).getState().getStateValue());

        downloads.deleteDownloadTask(task);
        // Deleting the task removes its record, so a lookup by its id finds nothing.
        assertNull(db.getDownloadTaskByTaskId(id));
        server.stop(0);
    }

    @Test // the server ends the part's stream early: the task fails instead of staying in Downloading
    public void partEndedEarlyFailsTheTask() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/short.apk", exchange -> {
            // A length of 0 makes the server send the body chunked with no declared size. Only 10
            // of the expected 1000 bytes are written.
            exchange.sendResponseHeaders(206, 0);
            try (OutputStream out = exchange.getResponseBody()) { out.write(new byte[10]); }
        });
        server.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadTask task = new DownloadTask();
        task.setAppName("short");
        task.setAppPackName("com.example.short");
        task.setAppVersion("1.0");
        task.setSessionId("1");
        task.setAppSize(1000);
        task.setThreadSize(1);
        task.setFileName("short.apk");
        task.setAppDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/short.apk");

        assertEquals(0, HiCommonService.init(RuntimeEnvironment.getApplication()).getDownloadService().doDownloadTask(task));
        // The test polls the in-memory task for up to 200 × 50 ms = 10 s and expects state value
        // 2.
        for (int i = 0; i < 200 && task.getState().getStateValue() != 2; i++) Thread.sleep(50);
        assertEquals(2, task.getState().getStateValue());
        server.stop(0);
    }
}
