/*
 * Lets the user rewrite the text of one voice memo and upload it to the cloud favorites service.
 * initView takes the record from setNewContent or from the "record" argument, fills the editor
 * from its passback and caps input at 200 characters. onResume focuses the editor and raises the
 * soft keyboard. Save sends the edited passback on an io thread. Back on the main thread it either
 * returns to the list through VoiceMemoActivity.switchFragment(3) or shows a failure toast.
 */
package com.ms.smartsoundbox.voicememo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.voicememo.VoiceMemoActivity;
import com.ms.smartsoundbox.voicememo.data.VipVoiceResult;
import com.ms.smartsoundbox.voicememo.data.Voice;
import com.ms.smartsoundbox.voicememo.data.VoiceResult;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class VoiceEditFragment extends BaseFragment {

    private VoiceMemoActivity mActivity;
    private VoiceResult mRecord;
    private EditText et_content;
    private Voice voice;
    private String TAG = "VoiceEditFragment";
    /**
     * Nothing assigns this field, so favoriteUpload always receives its default false.
     */
    private boolean mBOnline;

    @Override
    protected void initView(View view, Bundle bundle) {
        mActivity = (VoiceMemoActivity) getActivity();
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText("语音备忘");
        // A record already set by setNewContent takes precedence; the arguments bundle is read
        // only when mRecord is still null.
        if(mRecord == null) {
            mRecord = (VoiceResult) bundle.getSerializable("record");
        }
        et_content = (EditText) view.findViewById(R.id.et_content);
        // voice is the record's own passback object, so setText on save changes that same object
        // before it is uploaded.
        voice = mRecord.passback;
        et_content.setText(voice.getText());
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        // The length cap is appended to any filters already on the view instead of replacing them.
        // For example, with one existing filter the new array has length 2, and slot 1 gets
        // LengthFilter(200).
        InputFilter[] textFilters = et_content.getFilters();
        if (textFilters == null){
            textFilters = new InputFilter[]{
                    new InputFilter.LengthFilter(200)
            };
            et_content.setFilters(textFilters);
        } else {
            InputFilter[]nTextFilters = new InputFilter[textFilters.length + 1];
            for (int i = 0; i < textFilters.length; i++) {
                nTextFilters[i] = textFilters[i];
            }
            nTextFilters[textFilters.length]=new InputFilter.LengthFilter(200);
            et_content.setFilters(nTextFilters);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested on every resume, so the keyboard opens each time the editor comes
        // back into view.
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et_content, 0);
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_save:
                // Whitespace-only input trims to an empty string and is rejected with a prompt
                // before any upload starts.
                String text = et_content.getText().toString().trim();
                if (text == null || text.isEmpty()){
                    ToastUtil.showToast(mActivity, R.string.voice_please_input);
                    return;
                }
                voice.setText(text.trim());
                // The network call runs on Schedulers.io(), and the result is handled on the main
                // thread, where views and toasts may be touched.
                Observable.create(new ObservableOnSubscribe<VipVoiceResult>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<VipVoiceResult> emitter) throws Exception {
                        // The body repeats the record's identifying fields with the edited
                        // passback; detail_url is sent as "0", and wxpushsrc is turned into a
                        // string by concatenation.
                        RecordBody body = new RecordBody()
                                .setContentType(mRecord.contentType)
                                .setDetail_url("0")
                                .setPassback(voice)
                                .setProductCode(mRecord.productCode)
                                .setProgram_id(mRecord.program_id)
                                .setProvider(mRecord.provider)
                                .setWxpushsrc(mRecord.wxpushsrc+"");
                        String record = HiCloudSDKWrapper.setVIPPublic(body);
                        Logger.d(TAG,"修改语音备忘 上传: " + record);
                        String s = HiCloudSDKWrapper.getVIPCloudService().favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, mBOnline, record);
                        Logger.d(TAG,"修改语音备忘  " + s);
                        VipVoiceResult result ;
                        // A malformed reply becomes an empty VipVoiceResult whose records is null,
                        // so the success check below fails and the failure toast is shown.
                        try {
                            result = new Gson().fromJson(s, VipVoiceResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            result  = new VipVoiceResult();
                        }
                        emitter.onNext(result);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<VipVoiceResult>() {
                    @Override
                    public void accept(VipVoiceResult result) throws Exception {
                        // Success needs errorCode 0 and at least one returned record. Toasts use
                        // the application context, so they still work if the fragment has been
                        // detached meanwhile.
                        if (result != null && result.errorCode == 0 && result.records != null && !result.records.isEmpty()){
                            ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), R.string.voice_modify_success);
                            // While the edit screen is still shown, it is popped, then the list is
                            // pushed again through switchFragment(3).
                            if (!isAdded()) return;
                            getFragmentManager().popBackStack();
                            Bundle bundle = new Bundle();
                            mActivity.switchFragment(3, bundle);
                        } else {
                            ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), R.string.voice_modify_defeat);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown error, for example from the network call, shows the same
                        // failure toast as a rejected reply.
                        ToastUtil.showToast(SmartBoxApplication.getInstance().getBaseContext(), R.string.voice_modify_defeat);
                    }
                });
                break;
        }
    }

    /**
     * Only swaps the record. When the view is built again, initView sees mRecord is not null and
     * fills the editor from this record instead of the arguments.
     */
    public void setNewContent(Bundle bundle){
        mRecord = (VoiceResult) bundle.getSerializable("record");
    }


    @Override
    protected int getLayoutID() {
        return R.layout.fragment_voice_memo_edit;
    }
}
