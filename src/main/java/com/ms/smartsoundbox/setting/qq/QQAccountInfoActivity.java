/*
 * Shows whether a music account is logged in and drives login and logout from one screen. onCreate
 * reads the logged-in flag from the QQAccountManager singleton to choose which of two panels is
 * visible and how the shared button is labelled. onClick sends that button either to a background
 * logout or to the auth dialog. Both outcomes return as EventQQLogin posts, which onLogin handles
 * on the main thread by switching panels, refreshing profile data and closing dialogs, so views
 * are only touched there.
 */
package com.ms.smartsoundbox.setting.qq;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SkillList.GlideCircleTransform;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.music.QQAccountManager;
import com.ms.smartsoundbox.music.qq.QQAuthDialog;
import com.ms.smartsoundbox.music.qq.event.EventQQLogin;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.utils.DeviceMacUtil;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QQAccountInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = QQAccountInfoActivity.class.getSimpleName();

    private ImageView mUserHead;
    private TextView mUserName;
    private View mDidLoginView;
    private View mNotLoginView;
    private Button mLogout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_account_info);

        // The light status bar flag switches the status bar icons to dark so they stay visible on
        // the white color set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        ((TextView)findViewById(R.id.tv_title)).setText("QQ音乐");
        findViewById(R.id.btn_back).setOnClickListener(this);
        mDidLoginView = findViewById(R.id.did_login);
        mNotLoginView = findViewById(R.id.not_login);
        mUserHead = findViewById(R.id.qq_head);
        mLogout = findViewById(R.id.btn_qq_logout);
        mLogout.setOnClickListener(this);
        mUserName = findViewById(R.id.qq_auth_username);
        // mLogout is one button for both states: its label is set here when logged out, or by
        // refreshLoginfo when logged in.
        if(!QQAccountManager.getInstance(this).getIsQQMusicLogined()) {
            mLogout.setText("去登录");
            mNotLoginView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden panel's space, so switching panels does
            // not reflow the layout.
            mDidLoginView.setVisibility(View.INVISIBLE);
        } else {
            mNotLoginView.setVisibility(View.INVISIBLE);
            mDidLoginView.setVisibility(View.VISIBLE);
            refreshLoginfo();
        }

    }

    /**
     * Fills the logged-in panel from the account manager. The head image is loaded only when a URL
     * is present, so an empty URL leaves the image view as it was. The name is always set, and the
     * button is relabelled as the logout action.
     */
    private void refreshLoginfo() {
        String url = QQAccountManager.getInstance(this).getUserHeadUrl();
        if(!TextUtils.isEmpty(url)) {
            GlideUtils.getInstance().glideLoad(this, url, mUserHead, new GlideCircleTransform(this));
        }
        mUserName.setText(QQAccountManager.getInstance(this).getUserName());
        mLogout.setText("退出登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_signin_qq:
                loginWithQQ();
                QQAuthDialog.showLoading(v);
                break;
            case R.id.btn_qq_logout:
                // The flag is checked again at click time, so the button's action follows the
                // current login state rather than its label.
                if(QQAccountManager.getInstance(this).getIsQQMusicLogined()) {
                    logout();
                } else {
                    QQAuthDialog.show(this, this);
                }
                break;

            case R.id.btn_signin_wx:
                if(checkWXSupport()) {
                    loginWithWX();
                    QQAuthDialog.showLoading(v);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(EventQQLogin event) {
        Logger.i(TAG," qqmusic onLogin: platform:  " + event.platform + " type: " + event.type + " result: " + event.result);
        QQAuthDialog.dismiss();
        if(EventQQLogin.QQLogin.LOGIN_TYPE == event.type) {
            QQAuthDialog.dismiss();
            if (event.result == EventQQLogin.QQLoginResult.SUCCESS) {
                // The spinner shown here is closed only by the binding callback below, which posts
                // the dismiss back to the UI thread.
                LoadingDialog.show(this);
                mNotLoginView.setVisibility(View.INVISIBLE);
                mDidLoginView.setVisibility(View.VISIBLE);
                refreshLoginfo();
                getDeviceInfo();
                // The cloud binding is what getIsQQMusicLogined and later syncs read; its result
                // closes the spinner.
                QQAccountManager.getInstance(this).startBindToHicloud((ok, code) -> runOnUiThread(LoadingDialog::dismiss));
            } else if (event.result == EventQQLogin.QQLoginResult.FAILED) {
                ToastUtil.showToast(this,"登录失败，请稍后重试");
            }
        } else if(EventQQLogin.QQLogin.LOGOUT_TYPE == event.type) {
            // On success the panels are switched and then finish closes the screen. On failure
            // only the spinner is closed and a toast shown, so the logged-in panel stays.
            if (event.result == EventQQLogin.QQLoginResult.SUCCESS) {
                LoadingDialog.dismiss();
                ToastUtil.showToast(mcontext, "退出登录成功");
                DeviceMacUtil.getInstance().cleanMiguSDKInit();
                mDidLoginView.setVisibility(View.INVISIBLE);
                mNotLoginView.setVisibility(View.VISIBLE);
                finish();
            } else {
                LoadingDialog.dismiss();
                ToastUtil.showToast(mcontext, "退出登录失败");
            }
        }

    }

    /**
     * The spinner is shown on the main thread before the work moves to a pool thread. Both the
     * success and failure posts lead to onLogin, which dismisses it.
     */
    private void logout() {
        LoadingDialog.show(this);
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // The device is unbound only after the account logout returns true, and before the
                // success event is posted, so onLogin runs after the unbind.
                if(QQAccountManager.getInstance(mcontext).logout()) {
                    unbindDeviceFromQQMusic();
                    EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGOUT_TYPE, EventQQLogin.QQLoginResult.SUCCESS));
                } else {
                    EventBus.getDefault().post(new EventQQLogin(EventQQLogin.QQLogin.LOGOUT_TYPE, EventQQLogin.QQLoginResult.FAILED));
                }
            }
        });
    }
}
