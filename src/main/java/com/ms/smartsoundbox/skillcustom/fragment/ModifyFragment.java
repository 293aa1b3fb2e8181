/*
 * Shows a custom skill record's phrases and actions in two lists and uploads the edited record to
 * the VIP favorites service. A program_id that is null, empty or "0" marks a new skill; any other
 * value marks an edit. Adding a phrase or a text action sends the record to fragment 5, and the
 * weather action sends it to fragment 6. A voice action records audio, gets an upload slot,
 * uploads the file and appends an audio entry. Saving checks both lists, writes them into the
 * passback, uploads the record and, on success, switches to fragment 0 and pops this screen.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.entity.collect.RecordBody;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.adapter.ModifySayBoxAdapter;
import com.ms.smartsoundbox.skillcustom.adapter.ModifyToDoAdapter;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;
import com.ms.smartsoundbox.skillcustom.data.UploadMp3Response;
import com.ms.smartsoundbox.skillcustom.data.VipSkillResult;
import com.ms.smartsoundbox.skillcustom.widget.BoxToDoPopup;
import com.ms.smartsoundbox.skillcustom.widget.SkillViocePopup;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.UploadFile;
import com.ms.smartsoundbox.utils.photo.PermissionUtils;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 修改自定义技能
 */
public class ModifyFragment extends BaseFragment {

  public static final String TAG = "ModifyFragment";
  private SkillCustomActivity mActivity;
  /**
   * Shared with the edit screens through bundles. The adapters' lists are written back into its
   * passback before each hand-off and before saving.
   */
  private SkillResult mRecord;
  private ModifySayBoxAdapter mAdapterSayBox;
  private ModifyToDoAdapter mAdapterToDo;
  /**
   * Taken from the record's program_id; it decides the mode.
   */
  private String mProgramId;
  /**
   * True only for a real program id. It picks the title and decides whether loadData gives the
   * record to the activity.
   */
  private boolean isModify;

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {

    mActivity = (SkillCustomActivity) getActivity();
    rootView.findViewById(R.id.btn_back).setOnClickListener(this);
    TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
    RecyclerView recyclerSayBox = (RecyclerView) rootView.findViewById(R.id.recycler_say_box);
    LinearLayoutManager mangerSayBox = new LinearLayoutManager(mActivity);
    recyclerSayBox.setLayoutManager(mangerSayBox);
    rootView.findViewById(R.id.layout_say_box_add).setOnClickListener(this);
    RecyclerView recyclerToDo = (RecyclerView) rootView.findViewById(R.id.recycler_to_do);
    LinearLayoutManager mangerToDo = new LinearLayoutManager(mActivity);
    recyclerToDo.setLayoutManager(mangerToDo);
    rootView.findViewById(R.id.layout_to_do_add).setOnClickListener(this);
    rootView.findViewById(R.id.btn_bottom).setOnClickListener(this);
    mRecord = (SkillResult) savedInstanceState.getSerializable("skill_record");
    mProgramId = mRecord.program_id;
    // For example, a program_id of "0" gives the create title and isModify false, while "123"
    // gives the modify title.
    if (mProgramId == null || mProgramId.isEmpty() || mProgramId.equals("0")) {
      isModify = false;
      tvTitle.setText(R.string.title_create_custom_skill);
    } else {
      isModify = true;
      tvTitle.setText(R.string.title_modify_custom_skill);
    }
    // The adapters start from the record's own lists. Later edits made in them are read back with
    // getData before navigating or saving.
    mAdapterSayBox = new ModifySayBoxAdapter(mActivity);
    List<Skill.Input.Data> dataS = mRecord.passback.input.data;
    mAdapterSayBox.setDataList(dataS);
    recyclerSayBox.setAdapter(mAdapterSayBox);
    mAdapterToDo = new ModifyToDoAdapter(mActivity);
    List<Skill.Payload.Data> dataT = mRecord.passback.payload.data;
    mAdapterToDo.setDataList(dataT);
    recyclerToDo.setAdapter(mAdapterToDo);
    // Loads the user's saved skills once the views and adapters are ready.
    loadData();
  }

  /**
   * Requests up to 100 saved Skill favorites, starting at row 0, on an IO thread. A JSON syntax
   * error or a null parse becomes an empty VipSkillResult, so the activity always receives an
   * object.
   */
  private void loadData() {
    Observable.create(new ObservableOnSubscribe<VipSkillResult>() {
      @Override
      public void subscribe(@NonNull ObservableEmitter<VipSkillResult> emitter) throws Exception {
        HashMap<String, String> params = HiCloudSDKWrapper.setVIPPublic();
        params.put("contentType", "Skill");
        params.put("productCode", "HISVB");
        params.put("recordVersion", "0");
        params.put("pageSize", "100");
        params.put("startRow", "0");
        String result = HiCloudSDKWrapper.getVIPCloudService()
            .favoriteUniversalDownload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, params);
        Logger.e(TAG, "skill : " + result);

        VipSkillResult response;
        try {
          response = new Gson().fromJson(result, VipSkillResult.class);
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
          response = new VipSkillResult();
        }

        emitter.onNext(response != null ? response : new VipSkillResult());
        emitter.onComplete();
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<VipSkillResult>() {
          @Override
          public void accept(VipSkillResult result) throws Exception {

            LoadingDialog.dismiss();
            // In create mode null is passed instead of the record.
            mActivity.setMapInput(result, isModify ? mRecord : null);
          }
        });
  }

  @Override
  protected void onViewClick(int viewID) {
    switch (viewID) {
      case R.id.btn_back:
        getFragmentManager().popBackStack();
        break;
      case R.id.layout_say_box_add:
        // The adapter's current list is copied into the record first, so the edit screen appends
        // to what is shown here.
        List<Skill.Input.Data> data = mAdapterSayBox.getData();
        mRecord.passback.input.data = data;
        Bundle bundle = new Bundle();
        bundle.putSerializable("skill_record", mRecord);
        bundle.putBoolean("is_say_box", true);
        mActivity.switchFragment(5, bundle);
        break;
      case R.id.layout_to_do_add:
        // Offers three actions: a typed text action, a voice recording and a weather action. Each
        // goes to its own screen or flow.
        BoxToDoPopup.getInstance().setListener(new BoxToDoPopup.Listener() {
          @Override
          public void word() {
            try {
              Logger.d(TAG, "word click");
              // Same hand-off as the phrase button, but with is_say_box false, so the edit screen
              // appends to the payload list.
              List<Skill.Payload.Data> data = mAdapterToDo.getData();
              mRecord.passback.payload.data = data;
              Bundle bundle = new Bundle();
              bundle.putSerializable("skill_record", mRecord);
              bundle.putBoolean("is_say_box", false);
              mActivity.switchFragment(5, bundle);
            } catch (Exception e) {
              e.printStackTrace();
              Logger.d(TAG, e.getMessage());
            }
          }

          @Override
          public void voice() {
            // Records only if the activity's permission list is granted; the check uses request
            // code 321. Otherwise a toast asks the user to enable the microphone.
            if (PermissionUtils.getInstance(mActivity)
                .checkPermission(321, mActivity.permissions)) {
              showVoice();
            } else {
              ToastUtil.showToast(mActivity, "请开起麦克风权限");
            }
          }

          @Override
          public void weather() {
            Bundle bundle = new Bundle();
            // The weather screen receives the record as it stands, without first copying the
            // action adapter's list into it.
            bundle.putSerializable("skill_record", mRecord);
            mActivity.switchFragment(6, bundle);
          }
        }).show(mActivity);
        break;
      case R.id.btn_bottom:
        // Without a record or passback there is nothing to upload, so the save is ignored
        // silently.
        if (mRecord == null || mRecord.passback == null) {

          return;
        }
        final List<Skill.Input.Data> dataInputs = mAdapterSayBox.getData();
        if (dataInputs == null || dataInputs.isEmpty()) {
          ToastUtil.showToast(mActivity, "请添加要对海信小聚说的话");
          return;
        }
        // Every non-empty phrase must pass the activity's check. The first phrase that fails is
        // named in the toast and stops the save.
        for (Skill.Input.Data dt : dataInputs) {
          if (dt.content != null && !dt.content.isEmpty()) {
            if (!mActivity.canSave(dt.content)) {
              ToastUtil.showToast(mActivity, dt.content + "  已存在，请换一种问法");
              return;
            }
          }
        }
        List<Skill.Payload.Data> dataz = mAdapterToDo.getData();
        if (dataz == null || dataz.isEmpty()) {
          ToastUtil.showToast(mActivity, "请添加你想让海信小聚执行的操作");
          return;
        }
        // Both lists are written into the record before the upload body is built, because the body
        // carries mRecord.passback.
        mRecord.passback.payload.data = dataz;
        mRecord.passback.input.data = dataInputs;
        LoadingDialog.show(mActivity);
        Observable.create(new ObservableOnSubscribe<VipSkillResult>() {
          @Override
          public void subscribe(@NonNull ObservableEmitter<VipSkillResult> emitter)
              throws Exception {
            // The body repeats the record's identifying fields. wxpushsrc is turned into a string
            // by concatenation.
            String paramS = HiCloudSDKWrapper
                .setVIPPublic(new RecordBody().setContentType("Skill")
                    .setDetail_url(mRecord.detail_url)
                    .setPassback(mRecord.passback)
                    .setProductCode("HISVB")
                    .setProgram_id(mRecord.program_id)
                    .setProvider(mRecord.provider).setWxpushsrc("" + mRecord.wxpushsrc));
            Logger.d(TAG, "skill 设置 >>> " + paramS);
            String resultS = HiCloudSDKWrapper.getVIPCloudService()
                .favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, paramS);
            Logger.d(TAG, "skill 设置 >>> " + resultS);
            VipSkillResult result;
            try {
              result = new Gson().fromJson(resultS, VipSkillResult.class);
            } catch (JsonSyntaxException e) {
              e.printStackTrace();
              result = new VipSkillResult();
            }
            emitter.onNext(result);
            emitter.onComplete();
          }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<VipSkillResult>() {
              @Override
              public void accept(VipSkillResult result) throws Exception {
                // A null result or a non-zero resultCode counts as failure. On success the
                // activity moves to fragment 0, and this fragment pops itself only while still
                // attached.
                if (result == null || result.resultCode != 0) {
                  ToastUtil.showToast(mActivity, "自定义技能设置失败");
                } else {
                  ToastUtil.showToast(mActivity, "自定义技能设置成功");
                  if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.switchFragment(0, null);
                    if (isAdded() && !isDetached()) {
                      getFragmentManager().popBackStack();
                    }
                  }
                }
                // The loading dialog is dismissed on success, on failure and in the error
                // consumer.
                LoadingDialog.dismiss();
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                ToastUtil.showToast(mActivity, "自定义技能设置失败");
                LoadingDialog.dismiss();
              }
            });
        break;
    }
  }

  /**
   * Opens the recorder popup. Its save callback passes the recorded file and a duration to the
   * upload flow.
   */
  public void showVoice() {
    SkillViocePopup.getInstance().setLinstener(new SkillViocePopup.Linstener() {
      @Override
      public void save(SkillViocePopup popup, File file, int time) {
        getPermission(popup, file, time);
      }
    }).show(mActivity);
  }

  /**
   * First uploads a CommObjStore record whose fields are all "0". It then takes the first returned
   * record, which must carry taskInfo, and uses it as the target for the file upload. A non-zero
   * errorCode, no records or no taskInfo ends the flow without feedback.
   */
  private void getPermission(final SkillViocePopup popup, final File file, final int time) {
    Observable.create(new ObservableOnSubscribe<VipSkillResult>() {
      @Override
      public void subscribe(@NonNull ObservableEmitter<VipSkillResult> emitter) throws Exception {
        String paramS = HiCloudSDKWrapper.setVIPPublic(new RecordBody()
            .setContentType("CommObjStore")
            .setDetail_url("0")
            .setProductCode("HISVB").setProgram_id("0")
            .setProvider("0").setWxpushsrc("0"));
        String resultS = HiCloudSDKWrapper.getVIPCloudService()
            .favoriteUpload(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, paramS);
        Logger.d(TAG, "upload file >>> " + resultS);
        VipSkillResult result;
        try {
          result = new Gson().fromJson(resultS, VipSkillResult.class);
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
          result = new VipSkillResult();
        }
        emitter.onNext(result != null ? result : new VipSkillResult());
        emitter.onComplete();
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<VipSkillResult>() {
          @Override
          public void accept(VipSkillResult result) throws Exception {

            if (result != null && result.errorCode == 0
                && result.records != null && !result.records.isEmpty()) {
              SkillResult record = result.records.get(0);
              if (record.taskInfo == null) {
                return;
              }
              uploadRecorder(popup, record, file.getPath(), time);
            }
          }
        });

  }

  /**
   * Uploads the file to the given record on an IO thread and handles the reply on the main thread.
   * Exceptions thrown while the chain is being built are caught and printed.
   */
  private void uploadRecorder(final SkillViocePopup popup, final SkillResult record,
      final String filePath, final int time) {
    try {
      Observable.create(new ObservableOnSubscribe<UploadMp3Response>() {
        @Override
        public void subscribe(@NonNull ObservableEmitter<UploadMp3Response> emitter) throws Exception {
          String result = UploadFile.getInstance().upload(record, filePath, null);
          Logger.d(TAG, "upload mp3: " + result);
          UploadMp3Response response;
          try {
            response = new Gson().fromJson(result, UploadMp3Response.class);
          } catch (Exception e) {
            e.printStackTrace();
            response = new UploadMp3Response();
          }
          // UploadFile answers "" when the upload failed, which Gson reads as null
          emitter.onNext(response != null ? response : new UploadMp3Response());
          emitter.onComplete();
        }
      })
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<UploadMp3Response>() {
            @Override
            public void accept(UploadMp3Response response) throws Exception {
              // A status of 0 means the upload succeeded. For example, with time 7 and two
              // existing actions, the new entry is audio number 3 labelled "录音：0分7秒".
              if (response.response.status == 0) {
                // 文件上传成功
                List<Skill.Payload.Data> list = mRecord.passback.payload.data;
                Skill.Payload.Data data = new Skill.Payload.Data("audio", list.size() + 1,
                    String.format("录音：0分%d秒", time));
                // Links the audio entry to the slot record returned by the CommObjStore upload.
                data.record_id = record.program_id;
                list.add(data);
                mRecord.passback.payload.data = list;
                // The adapter is given the updated list so the new audio entry appears at once,
                // and the recorder popup is closed.
                mAdapterToDo.setDataList(list);
                popup.dismiss();
              } else {
                LoadingDialog.dismiss();
                ToastUtil.showToast(mActivity, "录音上传失败");
              }
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected int getLayoutID() {
    return R.layout.fragment_skill_modify;
  }
}
