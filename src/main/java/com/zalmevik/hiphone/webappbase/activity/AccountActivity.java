/*
 * Hosts a ContentVideoFragment in the account_fragment container and builds it from the launching
 * intent's "load_url" and "account_type" extras. When the activity is reused, onNewIntent passes a
 * non-empty new "load_url" to the existing fragment instead of rebuilding it. Activity results and
 * permission results go to the fragment first, then to the superclass.
 */
package com.zalmevik.hiphone.webappbase.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.hiphone.payment.security.StringUtil;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.hitv.logging.HiLog;

/**
 * @Description: 账户绑定与登录
 */
public class AccountActivity extends FragmentActivity {
    private final String TAG = AccountActivity.class.getSimpleName();
    private String mLoadUrl;
    private ContentVideoFragment mFragment = null;
    /**
     * Used only when the intent has no extras. If extras exist but lack "account_type",
     * Bundle.getInt returns 0 and replaces this default.
     */
    private int mType = AppTypeEnum.ACCOUNT_ANONYMOUS.ordinal();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle b = intent.getExtras();
            if (null != b) {
                mLoadUrl = b.getString("load_url");
                // The value is an ordinal index into AppTypeEnum.values().
                mType = b.getInt("account_type");
                HiLog.d(TAG, " LOAD_URL:" + mLoadUrl + " mType:" + mType);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Any ordinal outside 0..values().length-1 throws ArrayIndexOutOfBoundsException here.
        mFragment = ContentVideoFragment.newInstanceScan(AppTypeEnum.values()[mType], mLoadUrl, false, false);
        transaction.replace(R.id.account_fragment, mFragment);
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this newer intent rather than the launching
        // one.
        setIntent(intent);
        super.onNewIntent(intent);
        Bundle b = intent.getExtras();
        if (null != b) {
            mLoadUrl = b.getString("load_url");
            HiLog.d(TAG,  " mLoadUrl:" + mLoadUrl);
            //处理扫码新的URL
            if (StringUtil.isNotEmpty(mLoadUrl)) {
                // mFragment was created in initView during onCreate, so it exists by the time a
                // new intent arrives.
                mFragment.setNeedLoadNewUrl(mLoadUrl);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result before the superclass does.
        mFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
