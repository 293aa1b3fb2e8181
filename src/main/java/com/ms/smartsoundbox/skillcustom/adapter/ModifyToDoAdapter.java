/*
 * Lists a skill's reply entries for editing, with an icon and text per type, and a delete icon on
 * each row. Deleting a text or weather entry only edits the list. Deleting an audio entry first
 * asks the cloud service to drop the stored recording on an IO thread. The local entry is removed
 * on the main thread only if the service reports resultCode 0. Both paths end in deleteData, which
 * removes the entry by its bound position and renumbers idx from 1.
 */
package com.ms.smartsoundbox.skillcustom.adapter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.collect.CollectResult;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Description: 内容修改
 */
public class ModifyToDoAdapter extends BaseRecyclerAdapter<Skill.Payload.Data> {

    /**
     * Kept for the loading dialog and toasts shown around the remote delete.
     */
    private final Activity mActivity;

    public ModifyToDoAdapter(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void convert(Holder holder, final Skill.Payload.Data item, final int position) {
        // Rows with an empty or unknown type get no icon or text, but they still get a working
        // delete listener below.
        String type = item.type;
        if (type != null && !type.isEmpty()) {

            if (type.equals("text")) {
                holder.setImage(R.id.iv_type, R.drawable.ic_text_60x60);
                holder.setText(R.id.tv_to_do, item.content);

            } else if (type.equals("audio")) {
                holder.setImage(R.id.iv_type, R.drawable.ic_record_60x60);
                holder.setText(R.id.tv_to_do, item.content);

            } else if (type.equals("weather")) {
                holder.setImage(R.id.iv_type, R.drawable.ic_weather_60x60);
                Skill.Payload.Data.Params params = item.params;
                String text;
                // Same weather wording as the read-only reply list: the name is printed once when
                // province equals city.
                if (params.province.equals(params.city)) {
                    text = String.format("播放天气：%s-%s", params.province, params.date);
                } else {
                    text = String.format("播放天气：%s%s-%s", params.province, params.city, params.date);
                }
                holder.setText(R.id.tv_to_do, text);

            }
        }
        // 点击删除
        holder.initView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = item.type;
                if (type == null || type.isEmpty())
                    return;
                // Only audio entries have a remote recording. The entry's record_id is sent as the
                // program id, with provider "0".
                if (type.equals("audio")) {
                    String record_id = item.record_id;
                    deleteRecorder(record_id, "0", position);
                } else {
                    deleteData(position);
                }

            }
        });
    }

    /**
     * 删除数据
     *
     * @param position
     */
    private void deleteData(int position) {
        // The position is the index captured at bind time. The list is renumbered so idx stays
        // 1-based and gap-free, then it is pushed back through setDataList to refresh the rows.
        List<Skill.Payload.Data> data = getData();
        // 移除 数据后需要移除数据重新排序数据
        data.remove(position);
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).idx = i + 1;
            }
        }
        setDataList(data);
    }

    /**
     * 删除录音
     *
     * @param program_id
     * @param provide
     */
    private void deleteRecorder(String program_id, String provide, final int position) {
        // The loading dialog shown here is dismissed in the result consumer for both success and
        // failure, and in the error consumer when the call throws.
        LoadingDialog.show(mActivity);
        // The emitter always sends exactly one result and then completes. An exception thrown by
        // the request ends in the error consumer instead.
        Observable.create(new ObservableOnSubscribe<CollectResult>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<CollectResult> emitter) throws Exception {
                // The request body is a RecordBody with fixed fields, where only the program id
                // and provider vary, wrapped by setVIPPublic.
                String requestBody = HiCloudSDKWrapper.setVIPPublic(new RecordBody()
                        .setContentType("CommObjStore")
                        .setDetail_url("0")
                        .setProductCode("HISVB")
                        .setProgram_id(program_id)
                        .setProvider(provide)
                        .setWxpushsrc("0"));
                // This is a blocking network call, so subscribeOn(Schedulers.io()) below keeps it
                // off the main thread.
                String json = HiCloudSDKWrapper.getVIPCloudService()
                        .favoriteDelete(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, requestBody);
                Logger.d(TAG, "删除mp3 >>> " + json);
                CollectResult result;
                // An unparsable reply becomes an empty CollectResult, so it reaches the result
                // consumer rather than the error path. It then counts as success only if its
                // default resultCode is 0.
                try {
                    result = new Gson().fromJson(json, CollectResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    result = new CollectResult();
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CollectResult>() {
                    @Override
                    public void accept(CollectResult collectResult) throws Exception {
                        // Only resultCode 0 counts as success, and only then is the local entry
                        // removed. A failed remote delete leaves the row in place.
                        if (collectResult != null && collectResult.resultCode == 0) {
                            ToastUtil.showToast(mActivity, "删除成功");
                            deleteData(position);
                        } else {
                            ToastUtil.showToast(mActivity, "删除失败");
                        }
                        LoadingDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtil.showToast(mActivity, "删除失败");
                        LoadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.item_modify_to_do;
    }
}
