/*
 * Loads download tasks on a background thread, groups them by developer value into DetailsPage
 * entries that each hold sorted Videos, orders the pages, and posts the result to the fragment on
 * the foreground thread. For finished tasks it then sends the group ids to a query URL and, from
 * the parsed reply, updates each matching task's download status and channel ids. The fragment
 * reference is shared state that unBind clears, so UI callbacks are skipped after unbinding.
 */
package com.zalmevik.hiphone.webappbase.downloadui;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.bean.DetailsPage;
import com.zalmevik.hiphone.webappbase.bean.DownloadQuery;
import com.zalmevik.hiphone.webappbase.bean.Videos;
import com.zalmevik.hiphone.webappbase.download.DownloadVideoUtil;
import com.zalmevik.hiphone.webappbase.htttp.GsonUtil;
import com.zalmevik.hiphone.webappbase.htttp.HttpDataUtil;
import com.zalmevik.hiphone.webappbase.htttp.OkHttpEngine;
import com.zalmevik.hiphone.webappbase.htttp.ResultCallback;
import com.zalmevik.hiphone.webappbase.util.TaskServiceUtil;
import com.zalmevik.hitv.download.bean.DownloadTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadPresenter {
    public static final String TAG = "DownloadPresenter";
    private DownloadFragment mFragment;
    /**
     * Cleared and refilled on each handleTasks run, and this same instance is handed to the
     * fragment, so the fragment sees its contents change on the next non-empty load.
     */
    private ArrayList<DetailsPage> mDetailsPageList;

    public DownloadPresenter(DownloadFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Leaves mFragment null, so results never reach a view, though finished-task loads still send
     * the status query.
     */
    public DownloadPresenter() {

    }

    public void pauseDownloadTask(DownloadTask task) {
        DownloadVideoUtil.pauseDownloadTask(task);
    }

    /**
     * Finished tasks are shown newest end time first and then trigger the status query.
     */
    public void getDownloadedTasks() {
        TaskServiceUtil.getInstance().doBackTask(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> finishedTask = DownloadVideoUtil.getFinishedTask();
                handleTasks(finishedTask, false);
            }
        });
    }

    /**
     * Unfinished tasks are shown oldest creation time first, and no status query is sent.
     */
    public void getDownloadingTasks() {
        TaskServiceUtil.getInstance().doBackTask(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> unFinisedTask = DownloadVideoUtil.getUnfinishedTasks();
                handleTasks(unFinisedTask, true);
            }
        });
    }

    /**
     * Runs on the background thread started by the two public loaders; only the UI updates are
     * posted to the foreground.
     */
    private void handleTasks(List<DownloadTask> list, boolean isDownloading) {
        Log.d(TAG, "handleTasks " + list + ",isDownloading = " + isDownloading);
        // Returning here sends no query and leaves mDetailsPageList holding whatever the previous
        // load put in it.
        if (list == null || list.size() <= 0) {
            TaskServiceUtil.getInstance().doForeTask(new Runnable() {
                @Override
                public void run() {
                    if (mFragment != null) {
                        mFragment.showEmptyView();
                    }
                }
            });
            return;
        }
        // Groups by getDeveloper; HashMap accepts a null key, so tasks without a developer form
        // one group. Example: developers A, B, A give two groups, A holding two tasks in list
        // order.
        Map<String, List<DownloadTask>> map = new HashMap<>();
        for (DownloadTask task : list) {
            List<DownloadTask> downloadTaskList = map.get(task.getDeveloper());
            if (downloadTaskList == null) {
                downloadTaskList = new ArrayList<>();
                downloadTaskList.add(task);
                map.put(task.getDeveloper(), downloadTaskList);
            } else {
                downloadTaskList.add(task);
            }
        }
        Set<Map.Entry<String, List<DownloadTask>>> set = map.entrySet();
        if (mDetailsPageList == null) {
            mDetailsPageList = new ArrayList<>();
        } else {
            mDetailsPageList.clear();
        }
        // Collects each group id followed by a comma, e.g. "A,B,", in HashMap iteration order,
        // which is unspecified.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<DownloadTask>> entry : set) {
            List<DownloadTask> taskList = entry.getValue();
            // Each group list was created with its first task, so it is never empty; page fields
            // come from that first task only.
            DownloadTask firstTask = taskList.get(0);
            DetailsPage pageWrapper = new DetailsPage();
            pageWrapper.setTitle(firstTask.getIconCachePath());
            pageWrapper.setId(firstTask.getDeveloper());
            pageWrapper.setImage_post_url(firstTask.getAppIconUrl());
            pageWrapper.setDonwnloadCreateTime(firstTask.getCreateDate());
            pageWrapper.setDownloadEndTime(firstTask.getEndDate());
            ArrayList<Videos> videos = new ArrayList<>();
            sb.append(pageWrapper.getId()).append(",");
            for (DownloadTask task : taskList) {
                Videos video = new Videos();
                video.setTitle(task.getAppName());
                video.setVideoSize(task.getAppSize());
                video.setMedia_id(task.getDeveloper());
                video.setVideo_id(task.getAppPackName());
                video.setVideo_index(task.getTargetApkPatchVersion());
                video.setDownloadTask(task);
                videos.add(video);
            }
            // Relies on the natural ordering that Videos defines.
            Collections.sort(videos);
            pageWrapper.setVideos(videos);
            mDetailsPageList.add(pageWrapper);
        }
        if (isDownloading) {
            // Returns the sign of the difference instead of casting the long to int, which could
            // truncate. Create times 100 and 300 give -200, so -1, and the page created at 100
            // comes first.
            Collections.sort(mDetailsPageList, new Comparator<DetailsPage>() {
                @Override
                public int compare(DetailsPage o1, DetailsPage o2) {
                    long time = o1.getDownloadCreateTime() - o2.getDownloadCreateTime();
                    if (time > 0) {
                        return 1;
                    } else if (time < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } else {
            Collections.sort(mDetailsPageList, new Comparator<DetailsPage>() {
                @Override
                public int compare(DetailsPage o1, DetailsPage o2) {
                    // Negated for descending order: end times 100 and 300 give 200, so 1, putting
                    // the page ended at 300 first.
                    long time = -(o1.getDownloadEndTime() - o2.getDownloadEndTime());
                    if (time > 0) {
                        return 1;
                    } else if (time < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        // mFragment is checked when the runnable executes, because unBind may clear it after
        // posting.
        TaskServiceUtil.getInstance().doForeTask(new Runnable() {
            @Override
            public void run() {
                if (mFragment != null) {
                    mFragment.setDownloadList(mDetailsPageList);
                }
            }
        });
        if (!isDownloading) {
            // The list is non-empty here, so sb holds at least one id and deleteCharAt drops the
            // trailing comma, turning "A,B," into "A,B".
            queryDownload(list, sb.deleteCharAt(sb.length() - 1).toString());
        }
    }

    /**
     * The task list is kept so the reply can be matched back to tasks by developer value.
     */
    private void queryDownload(final List<DownloadTask> downloadingTaskList, String mediaIds) {
        // 查询 mediaId 是否可以下载
        String queryUrl = HttpDataUtil.getQueryUrl() + "&media_ids=" + mediaIds;
        Log.i(TAG, "queryDownload " + queryUrl);
        OkHttpEngine.getInstance().getData(queryUrl, new ResultCallback() {
            @Override
            public void onError(Exception e) {
                // Failures are only logged; no task status changes.
                Log.e(TAG, "onError ", e);
            }

            @Override
            public void onResponse(String response) throws IOException {
                Log.d(TAG, "onResponse " + response);
                // An empty body, an unparsable body or a reply without data leaves every task
                // unchanged.
                if (!TextUtils.isEmpty(response)) {
                    final DownloadQuery downloadQuery = GsonUtil.getInstance().toObject(response, DownloadQuery.class);
                    if (downloadQuery != null && downloadQuery.data != null) {
                        updateStatus(downloadQuery, downloadingTaskList);
                    }
                }
            }
        });
    }

    private void updateStatus(final DownloadQuery response, final List<DownloadTask> downloadingTaskList) {
        // Compares every reply entry with every task, so each task whose developer equals a
        // media_id is updated, once per matching entry.
        TaskServiceUtil.getInstance().doBackTask(new Runnable() {
            @Override
            public void run() {
                for (DownloadQuery.Data data : response.data) {
                    for (DownloadTask task : downloadingTaskList) {
                        if (task.getDeveloper() != null && task.getDeveloper().equals(data.media_id)) {
                            // 当前任务可下载性有更新
                            String channelIds = "";
                            // Joins ids with commas and no trailing comma, e.g. [3, 7] becomes
                            // "3,7"; a null list leaves the empty string.
                            if (data.channel_ids != null) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < data.channel_ids.size(); i++) {
                                    sb.append(data.channel_ids.get(i));
                                    if (i < data.channel_ids.size() - 1) {
                                        sb.append(",");
                                    }
                                }
                                channelIds = sb.toString();
                            }
                            if (data.reason == 1002) {
                                // 原因码为 1002 时先删除已下载的文件
                                DownloadVideoUtil.deleteDownloadTaskFile(task);
                            }
                            // Applied to every matching task, including one whose file was just
                            // deleted, storing the reply's reason code and joined channel ids.
                            DownloadVideoUtil.updateDownloadTaskCanDownload(task, data.reason, channelIds);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds 21 tasks, seven for each of the media ids "10020", "10021" and "10022", with video
     * ids that include the current time, and starts downloading each as soon as it is created.
     */
    private List<DownloadTask> getFakeList() {
        List<DownloadTask> videos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 7; j++) {
                Videos e = new Videos();
                e.setDb_id(1003);
                e.setVideo_id("1001" + j + System.currentTimeMillis());
                e.setMedia_id("1002" + i);
                e.setRealPlayUrl("https://cdn.example/rendition/201705/159060683739103233/182613298963808257/e5/243382179202082307/243382291944966403/r243382291944966403-3200k-1920x1080.mp4");
                e.setVideoSize(334019183L);
                e.setMedia_title("课程大标题");
                e.setTitle("课程小标题");
                e.setMediaImg("http://images.example/blogimgs/fb0ea461-e00a-482b-814f-4faca5761427.png");
                DownloadTask downloadTask = DownloadVideoUtil.getDownloadTaskFromVideo(e);
                videos.add(downloadTask);
                DownloadVideoUtil.doDownloadTask(downloadTask);
            }
        }
        return videos;
    }

    public void unBind() {
        // Later foreground callbacks see null and skip the UI; background work and queries already
        // started still run.
        mFragment = null;
    }
}
