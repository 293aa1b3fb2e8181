/*
 * Shows a search page in a ContentVideoFragment of type SEARCH, with a close button and a bottom
 * bar of back, forward and page title. The URL comes from the "load_url" extra. onCreate builds
 * the fragment once, and later intents reuse it through setNeedLoadNewUrl rather than replacing
 * it. Whenever the fragment reports a new title, the bar shows it and switches the forward icon by
 * whether the WebView can go forward. Key events, activity results and permission results go to
 * the fragment first, and the bottom bar shows only in portrait.
 */
package com.zalmevik.hiphone.webappbase.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalmevik.hiphone.payment.security.StringUtil;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.hiphone.webappbase.listener.OnTitleChangedListener;
import com.zalmevik.hiphone.webappbase.util.AppExitManager;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;
import com.zalmevik.hitv.logging.HiLog;

public class SearchActivity extends FragmentActivity {
    private final String TAG = SearchActivity.class.getSimpleName();
    private ContentVideoFragment mFragment = null;
    private RelativeLayout mClose;
    private RelativeLayout mBottomControlLayout;
    private ImageView mBackButton;
    private ImageView mForwardButton;
    private TextView mTitle;
    private String mLoadUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilTools.setStatusBarColor(this, getResources().getColor(R.color.white));
        setContentView(R.layout.activity_search);
        AppExitManager.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mBackButton = findViewById(R.id.btn_back_detail_page);
        mForwardButton = findViewById(R.id.btn_forword_detail_page);
        mTitle = findViewById(R.id.text_detail_title);
        mClose = findViewById(R.id.wv_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBottomControlLayout = findViewById(R.id.wv_title_container);
        // the shared layout starts the bar hidden (the music search has none): portrait shows it, as on a turn
        setBottomControlVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        // nor does it use the music search's top row (back, search box, clear) of that layout
        ((View) findViewById(R.id.edt_search).getParent()).setVisibility(View.GONE);
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // With no extras or no such key, mLoadUrl stays null and the fragment is created
                // with a null URL.
                mLoadUrl = bundle.getString("load_url");
                HiLog.d(TAG, " LOAD_URL:" + mLoadUrl);
            }
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Scan and detail flags are both false for the search page.
        mFragment = ContentVideoFragment.newInstanceScan(AppTypeEnum.SEARCH, mLoadUrl, false, false);
        transaction.replace(R.id.search_fragment, mFragment);
        // A plain commit is enough here because this runs inside onCreate, before any state is
        // saved.
        transaction.commit();

        // Raised for the first load; onNewIntent raises it again before each new URL is handed
        // over.
        BaseAppManage.getInstance().setNeedClearHistory(true);

        if (mFragment != null) {
            mFragment.setOnTitleChangedListener(new OnTitleChangedListener() {
                @Override
                public void onTitleChanged(String title) {
                    HiLog.d(TAG, " onTitleChanged title:" + title);
                    // The forward icon is updated only here, on title changes: the forwardable
                    // icon when the WebView has forward history, the plain one otherwise.
                    mTitle.setText(title);
                    CustomWebView webView = mFragment.getWebView();
                    if (webView != null) {
                        HiLog.d(TAG, " onTitleChanged  canGoForward:" + webView.canGoForward());
                        if (webView.canGoForward()) {
                            mForwardButton.setImageResource(R.drawable.forwardable_icon_webview);
                        } else {
                            mForwardButton.setImageResource(R.drawable.forward_icon_webview);
                        }
                    }
                }
            });
        }

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A synthetic back key-down lets the toolbar button take the same path as the
                // hardware back key; if the fragment does not consume it, the activity closes.
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                if(!mFragment.onKeyDown(KeyEvent.KEYCODE_BACK,keyEvent)){
                    finish();
                }
            }
        });

        mForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipped while the fragment has no WebView.
                if(mFragment.getWebView()!=null){
                    mFragment.getWebView().goForward();
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent first so later getIntent calls see this intent; missing extras or an empty URL
        // keep the page that is showing.
        setIntent(intent);
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mLoadUrl = bundle.getString("load_url");
            HiLog.d(TAG, " mLoadUrl:" + mLoadUrl);
            if (StringUtil.isNotEmpty(mLoadUrl)) {
                BaseAppManage.getInstance().setNeedClearHistory(true);
                // The existing fragment is told to load the new URL instead of being replaced.
                mFragment.setNeedLoadNewUrl(mLoadUrl);

            }
        }
    }

    /**
     * Also called from initView with the start orientation, so mBottomControlLayout must be looked
     * up before that call.
     */
    public void setBottomControlVisibility(int visible) {
        mBottomControlLayout.setVisibility(visible);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mFragment.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onPause() {
        // Zero for both animations turns off the transition when this activity leaves the
        // foreground.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HiLog.d(TAG, " newConfig:" + newConfig.orientation);
        // Only portrait shows the bar; landscape and an undefined orientation hide it.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBottomControlVisibility(View.VISIBLE);
        } else {
            setBottomControlVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the fragment before the superclass sees it.
        mFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
