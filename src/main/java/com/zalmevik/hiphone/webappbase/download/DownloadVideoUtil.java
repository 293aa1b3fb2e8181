/*
 * Wraps the HiCommonService download engine for videos, and initDownload must run first, since
 * service() and the save-directory lookup depend on the Application and the service it sets up.
 * getDownloadTaskFromVideo turns a Videos bean into a DownloadTask and reuses the engine's task
 * when one with the same video id exists. Each task it returns, and each task present at init,
 * carries the DownloadNotifyController listener once. Start, pause, delete and the can-download
 * update pass straight to the engine's download service, and both delete methods also remove
 * FileCipherUtil's marker file. Task lists go back out as Videos-shaped JSON whose state field is
 * a VideoStatusDis ordinal.
 */
package com.zalmevik.hiphone.webappbase.download;

import android.app.Application;

import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Downloading;
import com.zalmevik.hitv.download.bean.state.Failed;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.bean.state.Pause;
import com.zalmevik.hitv.util.HiCommonService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Video downloads on the hitv download engine. A video maps to a task as: title = appName,
 * video id = appPackName, media id = developer, media title = iconCachePath, index =
 * targetApkPatchVersion, image = appIconUrl, db id = appId.
 */
public class DownloadVideoUtil {
    /** State of a video's download as the page knows it (the ordinal is sent). */
    public enum VideoStatusDis {
        /**
         * The ordinals 0 to 5 are the state values getSingleDownloadTaskDetail sends, so
         * reordering or inserting constants changes what the page receives.
         */
        VideoStatusDis_Undownload, VideoStatusDis_Waiting, VideoStatusDis_Downloading,
        VideoStatusDis_Pause, VideoStatusDis_Failed, VideoStatusDis_Finished
    }

    /**
     * Thread count given to every newly built task through setThreadSize.
     */
    private static final int THREAD_SIZE = 3;
    /**
     * Set by initDownload; getDownloadTaskFromVideo dereferences it to pick the save directory, so
     * it must be set before a new task is built.
     */
    private static Application sApp;

    /**
     * Initialises the service singleton, then re-attaches the notify listener to every task the
     * engine already holds, so tasks restored from earlier runs report to DownloadNotifyController
     * too.
     */
    public static void initDownload(Application application) {
        sApp = application;
        HiCommonService.init(application);
        for (DownloadTask task : getAllTask()) {
            listen(task);
        }
    }

    private static HiCommonService service() {
        return HiCommonService.getInstance();
    }

    /**
     * The contains check keeps the listener from being added twice, because listen runs both at
     * init and on each lookup in getDownloadTaskFromVideo.
     */
    private static void listen(DownloadTask task) {
        if (!task.getDownloadListeners().contains(DownloadNotifyController.getInstance())) {
            task.addDownloadListener(DownloadNotifyController.getInstance());
        }
    }

    /** The task of the video: the existing one for its id, else a new one ready to start. */
    public static DownloadTask getDownloadTaskFromVideo(Videos video) {
        // Lookup is by video id only; an existing task is returned as it is, so newer values in
        // the passed video, such as its url or size, do not overwrite it.
        DownloadTask task = findDownloadByVideoId(video.getVideo_id());
        if (task == null) {
            task = new DownloadTask();
            task.setAppId(video.getDb_id());
            task.setAppName(video.getTitle());
            task.setAppPackName(video.getVideo_id());
            task.setDeveloper(video.getMedia_id());
            task.setIconCachePath(video.getMedia_title());
            task.setAppIconUrl(video.getMediaImg());
            task.setTargetApkPatchVersion(video.getVideo_index());
            task.setAppSize(video.getVideoSize());
            task.setAppDownloadUrl(video.getRealPlayUrl());
            task.setSessionId("0");
            task.setThreadSize(THREAD_SIZE);
            // getExternalFilesDir returns null when external storage is unavailable, and then a
            // video folder in the internal files dir is used instead.
            File dir = sApp.getExternalFilesDir("video") != null ? sApp.getExternalFilesDir("video") : new File(sApp.getFilesDir(), "video");
            // The mkdirs result is ignored; it is also false when the directory already exists.
            dir.mkdirs();
            task.setSavePath(dir.getAbsolutePath());
            // The video id names the file, e.g. id abc gives abc.mp4 in the save dir, and
            // FileCipherUtil's marker is that path plus .enc.
            task.setFileName(video.getVideo_id() + ".mp4");
            // The new task is only built here; callers pass it to doDownloadTask to hand it to the
            // engine.
            task.setState(DownloadContext.READY);
        }
        // Runs for found tasks as well, which covers tasks that reached the engine after
        // initDownload.
        listen(task);
        return task;
    }

    public static void doDownloadTask(DownloadTask task) {
        service().getDownloadService().doDownloadTask(task);
    }

    public static void pauseDownloadTask(DownloadTask task) {
        service().getDownloadService().pauseDownloadTask(task);
    }

    public static void deleteDownloadTask(DownloadTask task) {
        service().getDownloadService().deleteDownloadTask(task);
        // marker() only reads the task's save path, so it still works after the engine has deleted
        // the task.
        FileCipherUtil.marker(task).delete();
    }

    /** Removes the downloaded file but keeps the task. */
    public static void deleteDownloadTaskFile(DownloadTask task) {
        // Only the file and its marker are removed; the task and its state stay in the engine.
        task.getSaveFile().delete();
        FileCipherUtil.marker(task).delete();
    }

    /** Records the server's answer whether the media may still be downloaded (reason, channels). */
    public static void updateDownloadTaskCanDownload(DownloadTask task, int reason, String channelIds) {
        // The reason is stored in the error-code field and the channel ids in the extra-info
        // field, and the task is then passed to updateAllDownloadStatus.
        task.setErrorCode(reason);
        task.setExtraInfo(channelIds);
        service().getDownloadService().updateAllDownloadStatus(task);
    }

    public static DownloadTask findDownloadByVideoId(String videoId) {
        for (DownloadTask task : getAllTask()) {
            // A null id never matches and gives null; if several tasks share an id, the first in
            // engine order is returned.
            if (videoId != null && videoId.equals(task.getAppPackName())) {
                return task;
            }
        }
        return null;
    }

    public static List<DownloadTask> getAllTask() {
        return service().getDownloadContext().getAllTasks();
    }

    /**
     * Filters the full list by state type here, while getUnfinishedTasks asks the download context
     * directly.
     */
    public static List<DownloadTask> getFinishedTask() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : getAllTask()) {
            if (isFinished(task)) {
                list.add(task);
            }
        }
        return list;
    }

    public static List<DownloadTask> getUnfinishedTasks() {
        return service().getDownloadContext().getUnfinishedTasks();
    }

    static boolean isFinished(DownloadTask task) {
        // States are classes, so the test is by type; a null state is not finished.
        return task.getState() instanceof Finished;
    }

    public static JSONArray getDownloadTaskDetail(List<DownloadTask> tasks) {
        // One object per task in list order; an empty list gives an empty array.
        JSONArray array = new JSONArray();
        for (DownloadTask task : tasks) {
            array.put(getSingleDownloadTaskDetail(task));
        }
        return array;
    }

    /** The task as a Videos-shaped JSON object with its download state, progress and size. */
    public static JSONObject getSingleDownloadTaskDetail(DownloadTask task) {
        JSONObject json = new JSONObject();
        try {
            json.put("db_id", task.getAppId());
            json.put("video_id", task.getAppPackName());
            json.put("media_id", task.getDeveloper());
            json.put("media_title", task.getIconCachePath());
            json.put("title", task.getAppName());
            json.put("mediaImg", task.getAppIconUrl());
            json.put("videoSize", task.getAppSize());
            json.put("video_index", task.getTargetApkPatchVersion());
            // A finished task plays from its local file, e.g. the save dir plus abc.mp4; any other
            // state keeps the remote download url.
            json.put("realPlayUrl", isFinished(task) ? task.getSaveFile().getAbsolutePath() : task.getAppDownloadUrl());
            json.put("downloadSize", task.getDownloadSize());
            json.put("progress", task.getProgress());
            json.put("speed", task.getSpeed());
            // Sends the ordinal of statusOf, e.g. a paused task gives 3.
            json.put("state", statusOf(task).ordinal());
        } catch (JSONException e) {
            // org.json put throws for values such as a NaN number; the object is then returned
            // with only the keys put before the failure.
            e.printStackTrace();
        }
        return json;
    }

    private static VideoStatusDis statusOf(DownloadTask task) {
        if (task.getState() instanceof Finished) return VideoStatusDis.VideoStatusDis_Finished;
        if (task.getState() instanceof Downloading) return VideoStatusDis.VideoStatusDis_Downloading;
        if (task.getState() instanceof Pause) return VideoStatusDis.VideoStatusDis_Pause;
        if (task.getState() instanceof Failed) return VideoStatusDis.VideoStatusDis_Failed;
        // Any non-null state that is none of the four listed classes counts as Waiting; only a
        // null state counts as Undownload.
        return task.getState() == null ? VideoStatusDis.VideoStatusDis_Undownload : VideoStatusDis.VideoStatusDis_Waiting;
    }
}
