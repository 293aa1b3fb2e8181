/*
 * Scrambles a finished download in place and records it with a marker file named after the save
 * path plus .enc. encryptAndPauseVideo acts only on a finished task without a marker and then
 * creates one. decryptAndPlayVideo acts only when the marker exists and then deletes it. XOR with
 * the same key undoes itself, so one scramble routine serves both directions, and the marker keeps
 * either one from running twice in a row. Both task methods synchronize on the class.
 */
package com.zalmevik.hiphone.webappbase.download;

import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hitv.download.bean.DownloadTask;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Keeps a downloaded video unreadable to other players: its head is XOR-scrambled while it is
 * not being played (a ".enc" marker file next to it tells the state).
 */
public class FileCipherUtil {
    private static final int HEAD = 1024;
    private static final byte KEY = (byte) 0x5A;

    public static void decryptAndPlayVideo(Videos video) {
        decryptAndPlayVideo(DownloadVideoUtil.findDownloadByVideoId(video.getVideo_id()));
    }

    public static void encryptAndPauseVideo(Videos video) {
        encryptAndPauseVideo(DownloadVideoUtil.findDownloadByVideoId(video.getVideo_id()));
    }

    public static synchronized void decryptAndPlayVideo(DownloadTask task) {
        if (task != null && marker(task).exists() && scramble(task.getSaveFile())) {
            marker(task).delete();
        }
    }

    public static synchronized void encryptAndPauseVideo(DownloadTask task) {
        if (task != null && DownloadVideoUtil.isFinished(task) && !marker(task).exists() && scramble(task.getSaveFile())) {
            try {
                marker(task).createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static File marker(DownloadTask task) {
        return new File(task.getSaveFile().getPath() + ".enc");
    }

    private static boolean scramble(File file) {
        if (!file.exists()) {
            return false;
        }
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            try {
                // A file shorter than HEAD is scrambled whole, and an empty file reads and writes
                // nothing.
                byte[] head = new byte[(int) Math.min(HEAD, raf.length())];
                raf.readFully(head);
                for (int i = 0; i < head.length; i++) {
                    head[i] ^= KEY;
                }
                raf.seek(0);
                raf.write(head);
            } finally {
                raf.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
