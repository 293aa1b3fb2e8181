/*
 * Hosts the Fmxos music browser in push mode and turns a push of tracks into a short play list for
 * the sound box. The push listener fetches play URLs for all pushed tracks in one batch. It keeps
 * up to three tracks around the chosen one and hands them to uploadData. uploadData posts them as
 * a RecordBody passback on an io thread. Back on the main thread, it either sends a passback
 * command naming the chosen track or shows a failure toast. onCreate registers the listener, and
 * onDestroy removes it before releasing the platform.
 */
package com.ms.smartsoundbox.fmxos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.fmxos.platform.FmxosPlatform;
import com.fmxos.platform.sdk.XYPushAudioToDeviceListener;
import com.fmxos.platform.sdk.XYPushAudioToDeviceManager;
import com.fmxos.platform.sdk.XmlyAudioUrl;
import com.fmxos.platform.sdk.burl.GetBurl;
import com.fmxos.platform.sdk.config.FmxosSetting;
import com.fmxos.platform.sdk.config.PlayerEntrance;
import com.fmxos.platform.sdk.entity.XYAlbums;
import com.fmxos.platform.sdk.entity.XYAudioEntity;
import com.fmxos.platform.sdk.fragment.FmxosMusicFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.clock.data.VipClockResult;
import com.ms.smartsoundbox.detail.timing.MusicDetailTimeingActivity;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.play.data.Xmly;
import com.ms.smartsoundbox.utils.GsonHelper;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.StatusBarUtils;
import com.ms.smartsoundbox.utils.VariableCmdUtil;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class FmxosMainActivity extends FragmentActivity {
    public static final String TAG = "FmxosMainActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmxos_main);
        StatusBarUtils.setFullScreen(this);
        StatusBarUtils.StatusBarLightMode(this, true);

        FmxosPlatform.setSDKMode(FmxosPlatform.SDKMode.Push);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_main_root, new FmxosMusicFragment()).commit();
        // Field initializers run during construction, so the listener is already non-null when it
        // is added here.
        XYPushAudioToDeviceManager.getInstance().addListener(xyPushAudioToDeviceListener);
        // These settings hide the push-all, item play and page play buttons and route the player
        // entrance to MyEntrance.
        FmxosSetting.setShowViewPushAllButton(false);
        FmxosSetting.setPlayerEntrance(MyEntrance.class);
        FmxosSetting.setShowItemPlayButton(false);
        FmxosSetting.setShowPagePlayEntrance(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager comes from getInstance and outlives the activity, so removing the listener
        // stops callbacks into a destroyed activity.
        XYPushAudioToDeviceManager.getInstance().removeListener(xyPushAudioToDeviceListener);
        FmxosPlatform.release();
    }

    /**
     * Receives the album, its tracks and the chosen index through XYPushAudioToDeviceManager.
     */
    private XYPushAudioToDeviceListener xyPushAudioToDeviceListener = new XYPushAudioToDeviceListener() {

        @Override
        public void pushAudioCommonToDevice(XYAlbums xyAlbums, List<XYAudioEntity> audioList, int position) {
            // A negative index is clamped to 0, so the first track counts as chosen.
            if (position < 0) {
                position = 0;
            }
            // The callback indexes list and audioList with the same i, so the batch result is
            // relied on to keep this id order.
            String[] audioIds = new String[audioList.size()];
            for (int i = 0; i < audioList.size(); i++) {
                audioIds[i] = audioList.get(i).getId();
            }
            // The anonymous callback can capture only effectively final locals, and position is
            // reassigned above, so it is copied here.
            final int finalPosition = position;
            // One request covers every id, and the URLs come back through the callback.
            FmxosPlatform.getBatchAudioUrl(audioIds, false, GetBurl.PlayDeviceType.Phone,
                    "", "1135_00_10036", new GetBurl.BatchAudioUrlCallback() {

                        @Override
                        public void onBatchAudioUrlSuccess(List<XmlyAudioUrl> list) {

                            Logger.d("PushTAG", "jsonlist " + new Gson().toJson(list));
                            // Collect up to 3 tracks starting at the chosen position, then fill from earlier tracks
                            List<Xmly> xmlyList = new ArrayList<>();
                            int i;
                            // For position 0 with ten tracks, this loop alone yields indexes 0, 1
                            // and 2.
                            for (i = finalPosition; i < list.size(); i++) {
                                XmlyAudioUrl xmlyAudioUrl = list.get(i);
                                Logger.d("PushTAG", "json1 " + new Gson().toJson(xmlyAudioUrl));
                                xmlyList.add(new Xmly(xmlyAudioUrl, audioList.get(i).getTitle()));
                                if (xmlyList.size() >= 3) {
                                    break;
                                }
                            }
                            if (xmlyList.size() < 3) {
                                // Tracks are prepended so the order stays ascending; for example,
                                // position 5 of six tracks takes 5, then prepends 4 and 3, giving
                                // [3, 4, 5].
                                for (i = finalPosition - 1; i >= 0; i--) {
                                    XmlyAudioUrl xmlyAudioUrl = list.get(i);
                                    xmlyList.add(0, new Xmly(xmlyAudioUrl, audioList.get(i).getTitle()));
                                    if (xmlyList.size() >= 3) {
                                        break;
                                    }
                                }
                            }
                            // The chosen track, not the first entry of xmlyList, is passed on as
                            // the one whose id the passback command names.
                            uploadData(xmlyList, audioList.get(finalPosition));
                        }

                        @Override
                        public void onBatchAudioUrlFailure(Exception e) {

                        }
                    });

            Log.v("PushTAG", "pushAudioCommonToDevice() " + GsonHelper.toJson(xyAlbums) + "   " + audioList.size() + "   " + position);
        }
    };

    /**
     * The network work runs on an io thread and the outcome is handled on the main thread. The
     * chosen track's id is sent only when the reply reports both codes as zero.
     */
    private void uploadData(List<Xmly> xmlyList, XYAudioEntity xyAudioEntity) {
        Observable.create(new ObservableOnSubscribe<VipClockResult>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<VipClockResult> emitter) throws Exception {
                // The program id is the signed-on customer id, or an empty string when there is no
                // sign-on info.
                String programId = "";
                if (null != SmartBoxApplication.getInstance().getSignonInfo()) {
                    programId = programId + SmartBoxApplication.getInstance().getSignonInfo().getCustomerId();
                }
                // The body carries xmlyList as passback and fixed values for the other fields; the
                // string setVIPPublic returns becomes the upload request.
                String json = HiCloudSDKWrapper.setVIPPublic(new RecordBody().setContentType("ContentTransfer").setDetail_url("0").setPassback(xmlyList).setProductCode("HISVB").setProgram_id(programId).setProvider("0").setWxpushsrc("0"));

                Logger.d(TAG, "play list json >>> " + json);
                String playListResult = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, json);
                Logger.d(TAG, "play list >>> " + playListResult);

                // An unparseable reply becomes a fresh VipClockResult, so the main-thread step
                // still runs and its code checks decide the outcome.
                VipClockResult vipResult;
                try {
                    vipResult = new Gson().fromJson(playListResult, VipClockResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    vipResult = new VipClockResult();
                }

                emitter.onNext(vipResult);
                emitter.onComplete();

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VipClockResult>() {
                    @Override
                    public void accept(VipClockResult vipResult) throws Exception {

                        // Success needs both errorCode and resultCode equal to 0; anything else,
                        // including a null result, shows the failure toast.
                        if (vipResult != null && vipResult.errorCode == 0 && vipResult.resultCode == 0) {
                            VariableCmdUtil.init(FmxosMainActivity.this).sendPassbackListSongId("XMLY",1,"",xyAudioEntity.getId(),"");
                        } else {
                            ToastUtil.showToast(FmxosMainActivity.this, "播放失败");
                        }

                    }
                }, new Consumer<Throwable>() {
                    // Any exception thrown inside subscribe, such as one from the upload call,
                    // arrives here and shows the same toast.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showToast(FmxosMainActivity.this, "播放失败");
                    }
                });
    }

    /**
     * Registered through FmxosSetting.setPlayerEntrance. A click opens MusicDetailTimeingActivity
     * from the given activity and returns true.
     */
    public static class MyEntrance implements PlayerEntrance {
        @Override
        public boolean onPlayerEntranceClick(Activity activity) {
            activity.startActivity(new Intent(activity, MusicDetailTimeingActivity.class));
            return true;
        }
    }
}
