/*
 * Shows and edits a baby profile (name, birthday, sex and an avatar picture) held in the BabyInfo
 * singleton. On open it fetches the relation list on an io thread, caches the first entry and
 * fills the views on the main thread. Picking an avatar passes through a runtime permission check,
 * a photo popup and a self-crop result, which sets mPhotoPath and the singleton's changed-image
 * flag. Save checks the form, then either uploads the avatar to a target from getPermission and
 * hands its objectId to uploadInfo, or calls uploadInfo directly. uploadInfo writes the profile
 * and, on success, refreshes the cache, notifies its listeners and finishes.
 */
package com.ms.smartsoundbox.baby;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.entity.Relation;
import com.ms.smartsoundbox.habit.data.ReqUrl;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.UploadFile;
import com.ms.smartsoundbox.utils.photo.PermissionUtils;
import com.ms.smartsoundbox.utils.photo.PictureSelectUtils;
import com.ms.smartsoundbox.utils.photo.SelectPhotoPopupWindow;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;
import com.ms.smartsoundbox.widget.selectPopup.DateSelectPopup;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 宝贝信息界面
 */
public class BabyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "BabyActivity";
    private RoundedImageView riv_user_header;
    private TextView tv_remind;
    private EditText edit_name;
    private TextView tv_birthday;
    private ImageView mIvBoy;
    private ImageView mIvGril;
    /**
     * Local path of the cropped avatar. It is null until a crop succeeds, and while it is null or
     * empty selectSex may replace the header with the default face.
     */
    private String mPhotoPath;

    private SelectPhotoPopupWindow photoWindow;
    /**
     * Last upload target fetched by getPermission, replaced on every successful fetch. Save reuses
     * it only when objectId, url and callback are all non-empty; otherwise it fetches a new one.
     */
    private ReqUrl mReqUrl;
    private Activity mActivity=this;

    /**
     * 相机权限申请字符串
     */
    private String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * True means girl. Saving sends !isGril, so a boy is sent as sex "1" and a girl as "0", the
     * same encoding loadDate reads back.
     */
    private boolean isGril=true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.baby_info_top_bg), 0);

        findViewById(R.id.btn_back).setOnClickListener(this);

        tv_remind = (TextView) findViewById(R.id.tv_remind);
        riv_user_header = (RoundedImageView) findViewById(R.id.riv_user_header);
        riv_user_header.setOnClickListener(this);
        edit_name = (EditText) findViewById(R.id.edit_name);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(this);

        findViewById(R.id.layout_girl).setOnClickListener(this);
        mIvGril = (ImageView) findViewById(R.id.iv_girl);
        findViewById(R.id.layout_boy).setOnClickListener(this);
        mIvBoy = (ImageView) findViewById(R.id.iv_boy);
        // The singleton outlives this screen, so the flag is cleared on every open; otherwise a
        // picture picked in an earlier visit would still force an upload on Save.
        BabyInfo.getInstance().setChangedImage(false);

        edit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Any of three signals closes the keyboard: the Send or Done IME action, or a
                // hardware Enter key-down. Returning true consumes the event; other actions fall
                // through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (null != event
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event
                        .getAction())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(this);

        // Draws the default girl selection before the network answer arrives, because isGril
        // starts true.
        selectSex();

        // Both subscriber paths in loadDate dismiss this dialog. The success path returns early
        // when the activity is finishing.
        LoadingDialog.show(mActivity);
        loadDate();
    }
    private void loadDate() {
        // Runs the relation-list request on an io thread. A body that Gson cannot parse is turned
        // into an empty Relation, so bad JSON reaches the success consumer instead of the error
        // consumer.
        Observable<Relation> observable = Observable.create(new ObservableOnSubscribe<Relation>() {
            @Override
            public void subscribe(ObservableEmitter<Relation> e) throws Exception {
                HashMap<String, String> headerMap = HiCloudSDKWrapper.setHiVipEcifServicePublic();
                String string = HiCloudSDKWrapper.getHiVipEcifService().relationList(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, headerMap);
                Logger.d(TAG, "宝贝信息: " + string);
                Relation token;
                try {
                    token = new Gson().fromJson(string, Relation.class);
                } catch (JsonSyntaxException err) {
                    err.printStackTrace();
                    token = new Relation();
                }
                e.onNext(token);
                e.onComplete();
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Relation>() {

            @Override
            public void accept(Relation relation) throws Exception {

                // Only a response with code "0" and at least one entry updates the cache, and only
                // entry 0 is used. Listeners are notified even if this screen is closing.
                if (relation != null && relation.code != null && relation.code.equals("0") &&
                        relation.info != null && !relation.info.isEmpty()) {
                    Relation.Info info = relation.info.get(0);
                    BabyInfo.getInstance().setInfo(info.id, info.name, info.birthday, info.sex, info.avatar).changeInfo();
                }

                // Views are not touched once the activity is finishing, but the cached data set
                // above is kept.
                if(isFinishing()){
                    return;
                }

                if (!BabyInfo.getInstance().isNull()) {
                    BabyInfo baby = BabyInfo.getInstance();
                    edit_name.setText(baby.getName());
                    // Moves the cursor to the end of the loaded name.
                    edit_name.setSelection(baby.getName().length());

                    tv_birthday.setText(baby.getBirthday());

                    int sex = baby.getSex();
                    // Any sex value other than 1 (0, or an unknown code) is shown as girl.
                    if (sex == 0)
                        isGril = true;
                    else if (sex == 1)
                        isGril = false;
                    else
                        isGril = true;
                    selectSex();

                    // The sex-matching face drawable is passed for both drawable arguments:
                    // boy_face for sex 1, girl_face for all other values.
                    GlideUtils.getInstance().glideLoad(mActivity,baby.getUrl(),riv_user_header,sex == 1?R.drawable.boy_face:R.drawable.girl_face,sex == 1? R.drawable.boy_face:R.drawable.girl_face);
                } else {
                    // With no cached profile the header shows the girl face, which matches the
                    // default isGril.
                    GlideUtils.getInstance().glideLoad(mActivity,"",R.drawable.girl_face,R.drawable.girl_face,riv_user_header);

                }
                LoadingDialog.dismiss();
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.d(TAG, "宝贝信息 error: " + throwable);
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * 选择宝宝性别
     */
    private void selectSex() {
        // Besides swapping the radio images, the face is replaced only when there is no cached
        // avatar url and no picked photo. This keeps a real avatar in place when the user toggles
        // sex.
        if (isGril) {
            mIvGril.setImageResource(R.drawable.radio_on_60x60);
            mIvBoy.setImageResource(R.drawable.radio_off_60x60);

            if ((BabyInfo.getInstance().getUrl() == null || BabyInfo.getInstance().getUrl().isEmpty()) && (mPhotoPath == null || mPhotoPath.isEmpty())) {
                GlideUtils.getInstance().glideLoad(mActivity, "", R.drawable.girl_face, R.drawable.girl_face, riv_user_header);
            }
        } else {
            mIvBoy.setImageResource(R.drawable.radio_on_60x60);
            mIvGril.setImageResource(R.drawable.radio_off_60x60);
            if ((BabyInfo.getInstance().getUrl() == null || BabyInfo.getInstance().getUrl().isEmpty()) && (mPhotoPath == null || mPhotoPath.isEmpty())) {
                GlideUtils.getInstance().glideLoad(mActivity, "", R.drawable.boy_face, R.drawable.boy_face, riv_user_header);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 321 is the request code that the header click passes to checkPermission. The picker
        // opens only when PermissionUtils reports the request as granted.
        if (requestCode == 321) {
            if (PermissionUtils.getInstance(this).onPermissionResult(permissions, grantResults)) {
                selectPicture();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "reselt " + resultCode + "    request code " + requestCode);
        // Cancelled or failed results are ignored. Both the picker step and the crop step come
        // back through this method.
        if (resultCode == RESULT_OK) {//成功
            //处理照片选择，使用自行裁剪
            String photoPath = PictureSelectUtils.onActivityResult(this, requestCode, resultCode, data, PictureSelectUtils.CropPhoto.SELF_CROP);
            if (PictureSelectUtils.isPhotoCropResult(requestCode) && photoPath != null) {
                Logger.d(TAG, "photo " + photoPath);
                // Setting the changed flag makes Save upload this file before saving the other
                // fields. A crop whose file a restarted process no longer knows changes nothing.
                mPhotoPath = photoPath;
                BabyInfo.getInstance().setChangedImage(true);
                GlideUtils.getInstance().glideLoad(mActivity, mPhotoPath, riv_user_header);
            }
            // After a photo result, or whenever the cached target is incomplete, a new upload
            // target is fetched with no callback. It is only stored in mReqUrl, so Save can
            // usually upload without waiting for it.
            if (PictureSelectUtils.isPhotoResult(requestCode) ||
                    mReqUrl == null || mReqUrl.data == null || mReqUrl.data.objectId == null || mReqUrl.data.objectId.isEmpty() ||
                    mReqUrl.data.url == null || mReqUrl.data.url.isEmpty() ||
                    mReqUrl.data.callback == null || mReqUrl.data.callback.isEmpty()) {
                getPermission(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.riv_user_header:
                // When the permissions are already held the picker opens at once; otherwise the
                // answer arrives in onRequestPermissionsResult.
                if (PermissionUtils.getInstance(this).checkPermission(321, permissions))
                    selectPicture();
                break;
            case R.id.tv_birthday:
                DateSelectPopup.getInstance().setListener(new DateSelectPopup.Listener() {

                    @Override
                    public void ensure(int year, int month, int day) {
                        Logger.d(TAG, "birthday select " + year + "-" + month + "-" + day);
                        // Zero-pads month and day: year 2 month 3 day 7 gives "2-03-07".
                        // BabyInfo.transformBirthday later splits this on "-" into exactly three
                        // numbers.
                        tv_birthday.setText(String.format("%d-%02d-%02d", year, month, day));
                    }
                }).show(this, true, 12);
                break;
            case R.id.layout_girl:
                isGril = true;
                selectSex();
                break;
            case R.id.layout_boy:
                isGril = false;
                selectSex();
                break;
            case R.id.btn_save:
                Logger.e(TAG, "click");
                String name = edit_name.getText().toString();
                String birthday = tv_birthday.getText().toString();
                // Rejects empty and whitespace-only names, but the untrimmed text is what gets
                // saved.
                if (name == null || name.trim() == null || name.trim().isEmpty()) {
                    ToastUtil.showToast(this.mcontext, getString(R.string.baby_name_hint));
                    return;
                }
                // tv_birthday stays empty until the profile loads or a date is picked.
                if (birthday == null || birthday.isEmpty()) {
                    ToastUtil.showToast(this.mcontext, getString(R.string.baby_birthday_hint));
                    return;
                }

                final String newName = name;
                final String newBirthday = birthday;
                // Snapshots the form for the no-image path. The image path reads the views again
                // after the upload finishes.
                final boolean newSex = !isGril;
                LoadingDialog.show(mActivity);
                // A changed image is uploaded first, and uploadInfo runs only after the upload
                // succeeds. Without an image, uploadInfo gets an empty avatar, so no avatar field
                // is sent and the cached url is kept.
                if (BabyInfo.getInstance().isChangedImage()) {
                    // Same completeness test as in onActivityResult. An incomplete cached target
                    // triggers a new fetch whose result is checked before the upload.
                    if (mReqUrl == null || mReqUrl.data == null || mReqUrl.data.objectId == null || mReqUrl.data.objectId.isEmpty() ||
                            mReqUrl.data.url == null || mReqUrl.data.url.isEmpty() ||
                            mReqUrl.data.callback == null || mReqUrl.data.callback.isEmpty()) {
                        getPermission(new Back() {
                            @Override
                            public void back(ReqUrl reqUrl) {
                                // A target is accepted only with errorCode 0 and non-empty url and
                                // objectId; callback is not checked here. Every rejection
                                // dismisses the dialog and leaves the screen open.
                                if (reqUrl != null && reqUrl.data != null && reqUrl.data.errorCode == 0) {
                                    if (reqUrl.data.url == null || reqUrl.data.url.isEmpty()) {
                                        ToastUtil.showToast(mcontext, "上传宝宝信息错误");
                                        Logger.d(TAG, "上传宝宝头像错误  url is null");
                                        LoadingDialog.dismiss();
                                        return;
                                    } else if (reqUrl.data.objectId == null || reqUrl.data.objectId.isEmpty()) {
                                        ToastUtil.showToast(mcontext, "上传宝宝信息错误");
                                        Logger.d(TAG, "上传宝宝头像错误  objectID is null");
                                        LoadingDialog.dismiss();
                                        return;
                                    }
                                    uploadImage(reqUrl);
                                } else {
                                    ToastUtil.showToast(mcontext, "上传宝宝信息错误");
                                    Logger.d(TAG, "上传宝宝头像错误  request failed");
                                    LoadingDialog.dismiss();
                                }
                            }
                        });

                    } else {
                        // Reuses the target prefetched after the crop, which was already checked
                        // for non-empty objectId, url and callback.
                        uploadImage(mReqUrl);
                    }

                } else uploadInfo(newName, newBirthday, newSex, "");
                break;
        }
    }

    /**
     * 选择图片
     */
    private void selectPicture() {
        // Album, camera and cancel are bound by view id inside the popup layout; touching outside
        // the popup closes it.
        photoWindow = new SelectPhotoPopupWindow(this, R.layout.layout_select_photo)
                .setAlbumID(R.id.btn_album)
                .setCameraID(R.id.btn_photo)
                .setCancelID(R.id.btn_cancel)
                .setOutsideTouchable(true);
        photoWindow.show();
    }

    /**
     * 获取权限
     */
    private void getPermission(final Back back) {
        // Fetches an upload target on an io thread. Unparseable JSON becomes an empty ReqUrl, so
        // callers must check data and its fields for null.
        Observable<ReqUrl> observable = Observable.create(new ObservableOnSubscribe<ReqUrl>() {
            @Override
            public void subscribe(ObservableEmitter<ReqUrl> e) throws Exception {
                HashMap<String, String> headerMap = HiCloudSDKWrapper.setEssPublic();
                String string = HiCloudSDKWrapper.getVoiceBoxService().fileRequrl(HiCloudSDKWrapper.DOMAIN_NAME_ESS, false, headerMap);
                Logger.d(TAG, "file permission: " + string);
                ReqUrl reqUrl;
                try {
                    reqUrl = new Gson().fromJson(string, ReqUrl.class);
                } catch (JsonSyntaxException err) {
                    err.printStackTrace();
                    reqUrl = new ReqUrl();
                }
                e.onNext(reqUrl);
                e.onComplete();
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ReqUrl>() {

            @Override
            public void accept(ReqUrl reqUrl) throws Exception {
                // The result is stored even when incomplete; the completeness tests in
                // onActivityResult and Save decide whether to use it. On an error mReqUrl keeps
                // its old value and back receives null.
                mReqUrl = reqUrl;
                if (back != null)
                    back.back(reqUrl);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.d(TAG, "file permission error: " + throwable);
                if (back != null)
                    back.back(null);
            }
        });
    }

    /**
     * Callback for getPermission. It is called on the main thread with the parsed target, or with
     * null when the request failed.
     */
    interface Back {
        void back(ReqUrl reqUrl);
    }

    /**
     * 保存图片
     *
     * @param reqUrl
     */
    private void uploadImage(final ReqUrl reqUrl) {
        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Sends the file at mPhotoPath to the target url on an io thread. The result is
                // true only when putImg reports success.
                boolean result = UploadFile.getInstance().putImg(reqUrl.data.url, mPhotoPath, reqUrl.data.callback);
                Logger.d(TAG, "upload header result: " + result);
                e.onNext(result);
                e.onComplete();
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(Boolean success) throws Exception {
                try {
                    // On success the target's objectId becomes the avatar value. Name, birthday
                    // and sex are read again from the views at this point.
                    if (success) {
                        String newName = edit_name.getText().toString();
                        String newBirthday = tv_birthday.getText().toString();
                        boolean newSex = !isGril;
                        uploadInfo(newName, newBirthday, newSex, reqUrl.data.objectId);
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.save_baby_image_defeat));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存宝贝信息
     *
     * @param name
     * @param birthday
     * @param newSex
     * @param avatar
     */
    private void uploadInfo(final String name, final String birthday, final boolean newSex, final String avatar) {
        Logger.d(TAG, " uploadInfo)");
        // When the text fields and sex match the cache and no image changed, success is shown
        // without a request. checkChanged returns true for an empty cache, so the first save
        // always sends.
        if (!BabyInfo.getInstance().checkChanged(name, birthday, newSex ? 1 : 0) && !BabyInfo.getInstance().isChangedImage()) {
            ToastUtil.showToast(mActivity, getString(R.string.save_baby_info_success));
            LoadingDialog.dismiss();
            finish();
            return;
        }
        Observable<Relation> observable = Observable.create(new ObservableOnSubscribe<Relation>() {
            @Override
            public void subscribe(ObservableEmitter<Relation> e) throws Exception {
                HashMap<String, String> headerMap = HiCloudSDKWrapper.setHiVipEcifServicePublic();
                // The cached id comes from loadDate; a fresh singleton that was never loaded has
                // id 0, which is sent as "0".
                headerMap.put("id", "" + BabyInfo.getInstance().getId());
                headerMap.put("name", name);
                headerMap.put("birthday", birthday);
                headerMap.put("sex", newSex ? "1" : "0");
                // The avatar key is added only after an upload; otherwise the server receives no
                // avatar field.
                if (avatar != null && !avatar.isEmpty())
                    headerMap.put("avatar", avatar);
                String string = HiCloudSDKWrapper.getHiVipEcifService().relationSave(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, headerMap);
                Logger.d(TAG, "宝贝信息: " + string);
                Relation relation;
                try {
                    relation = new Gson().fromJson(string, Relation.class);
                } catch (JsonSyntaxException err) {
                    err.printStackTrace();
                    relation = new Relation();
                }
                e.onNext(relation);
                e.onComplete();
            }
        });

        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Relation>() {

            @Override
            public void accept(Relation relation) throws Exception {

                // Only code "0" counts as saved. The cache is then refreshed and its listeners
                // notified before finish; on failure the screen stays open so the user can retry.
                if (relation != null && relation.code != null && relation.code.equals("0")) {
                    // The cached id stays, and url becomes the avatar argument; with no image
                    // uploaded (avatar "") the cached url stays.
                    BabyInfo.getInstance().setInfo(BabyInfo.getInstance().getId(), name, birthday, newSex ? 1 : 0, avatar.isEmpty() ? BabyInfo.getInstance().getUrl() : avatar).changeInfo();
                    ToastUtil.showToast(mActivity, getString(R.string.save_baby_info_success));
                    finish();
                } else {
                    ToastUtil.showToast(mActivity, getString(R.string.save_baby_info_defeat));
                }

                LoadingDialog.dismiss();
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.d(TAG, "宝贝信息 save error: " + throwable);
                ToastUtil.showToast(mActivity, getString(R.string.save_baby_info_defeat));
                LoadingDialog.dismiss();
            }
        });
    }
}
