/*
 * Hosts a ContentVideoFragment that loads a scanned or passed-in URL, under a title bar with back,
 * close and more buttons and over a share menu. handlerIntent runs on creation and on every new
 * intent: it reads the extras, replaces the fragment, then looks up views and rebuilds the title
 * bar and menu, so they always use the newest URL. Key events, activity results and permission
 * results go to the fragment first. The menu has a row of share apps from ShareUtil and a row of
 * three tools (copy link, reload, font size), where the font tool steps mTextSizeIndex through
 * mFontSize.
 */
package com.zalmevik.hiphone.webappbase.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.hiphone.webappbase.util.BaseApiImpl;
import com.zalmevik.hiphone.webappbase.utils.AppInfo;
import com.zalmevik.hiphone.webappbase.utils.ShareRecyclerAdapter;
import com.zalmevik.hiphone.webappbase.utils.ShareUtil;
import com.zalmevik.hitv.logging.HiLog;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;
import java.util.List;

public class ScanResultActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "ScanResultActivity";

    private FrameLayout mRootLayout;
    private RelativeLayout mTitleLayout;
    private View mLineView;

    private ImageButton mBack;
    private RelativeLayout mClose;
    private RelativeLayout mMore;
    private TextView mPageProvider;

    /**
     * RecyclerView for shared applications
     */
    private RecyclerView mShareApps;
    /**
     * Filled from ShareUtil in initMenu; the app row's adapter is built from it, and the tapped
     * position is passed to createShare.
     */
    private List<AppInfo> mShareList;

    /**
     * RecyclerView for share tools
     */
    private RecyclerView mShareTools;

    private Button mCancelMenu;

    private LinearLayout mMenuContainer;
    private ShareUtil mShareUtil;


    /**
     * Intent extra keys; callers put the URL under KEY_SCAN_URL and the detail-mode flag under
     * KEY_IS_DETAIL.
     */
    public static final String KEY_IS_DETAIL = "KEY_IS_DETAIL";
    private boolean mIsShowDetail;
    public static final String KEY_SCAN_URL = "KEY_SCAN_URL";
    private String mUrl;
    /**
     * Replaced on every handlerIntent call; the key, result, permission and menu handlers use it
     * directly, so they rely on onCreate having set it.
     */
    ContentVideoFragment mContentVideoFragment = null;

    /**
     * Ordered smallest to largest; the font tool picks from it by mTextSizeIndex, so index 0 is
     * SMALLER and 3 is LARGEST.
     */
    private WebSettings.TextSize[] mFontSize = {WebSettings.TextSize.SMALLER,
            WebSettings.TextSize.NORMAL,
            WebSettings.TextSize.LARGER,
            WebSettings.TextSize.LARGEST};
    // default as WebSettings.TextSize.LARGER
    private int mTextSizeIndex = 2;

    private boolean mIsHttpUrl = false; /*whether to parse host*/

    /**
     * Read from the literal extra "KEY_IS_SCAN", which has no public constant here, and passed on
     * to the fragment.
     */
    private boolean mIsScan = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_vod);
        handlerIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handlerIntent();
    }

    private void handlerIntent() {
        Intent intent = getIntent();
        // An absent or empty extra falls back to the portal address, so mUrl is never empty after
        // this step and initMenu always has a URL to parse and copy.
        mUrl = intent.getStringExtra(KEY_SCAN_URL);
        if (TextUtils.isEmpty(mUrl)) {
            mUrl = "http://www.vodportal.example/";
        }
        mIsShowDetail = intent.getBooleanExtra(KEY_IS_DETAIL, false);
        mIsScan = intent.getBooleanExtra("KEY_IS_SCAN", false);
        FragmentManager fragMgr = getSupportFragmentManager();

        mContentVideoFragment = ContentVideoFragment.newInstanceScan(
                BaseApiImpl.getAppType(), mUrl, mIsScan, mIsShowDetail);

        // commitAllowingStateLoss lets the replace go through even when a new intent arrives after
        // the state was saved; if the activity is later restored from that state, this transaction
        // is not part of it.
        fragMgr.beginTransaction().replace(R.id.root_layout, mContentVideoFragment).commitAllowingStateLoss();

        // Views are looked up and listeners set again on each intent; initMenu needs mUrl from
        // above for the provider text and the copy-link tool.
        initView();
        initMenu();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        Log.i(TAG, "setRequestedOrientation " + requestedOrientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first; only keys it does not consume get the default
        // handling, e.g. a back key it returns true for leaves the activity open.
        if (mContentVideoFragment.onKeyDown(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the hosted fragment before the superclass sees it.
        mContentVideoFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {//处理授权结果
        mContentVideoFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initView() {
        mRootLayout = findViewById(R.id.root_layout);
        mTitleLayout = findViewById(R.id.wv_title_container);
        mLineView = findViewById(R.id.title_line);

        mBack = findViewById(R.id.wv_back);
        mClose = findViewById(R.id.wv_close);
        mMore = findViewById(R.id.wv_more);

        mBack.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mMore.setOnClickListener(this);

        // Detail mode hides the whole title bar; otherwise it is made visible, which on a new
        // intent undoes an earlier hideH5TitleLayout.
        if (mIsShowDetail) {
            mTitleLayout.setVisibility(View.GONE);
        } else {
            mTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideH5TitleLayout(){
        // Posted to the main looper so it can be called from any thread; the null check covers a
        // call made before initView has set the field.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTitleLayout != null) {
                    mTitleLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wv_back) {
            // handleBackPress returning false means the fragment did not use the press, so the
            // activity closes.
            if (!mContentVideoFragment.handleBackPress()) {
                finish();
            }
        } else if (id == R.id.wv_close) {
            finish();
        } else if (id == R.id.wv_more) {
            HiLog.d("mMenuContainer wv_more");
            mMenuContainer.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_share_cancel) {
            mMenuContainer.setVisibility(View.GONE);
        }
    }

    private void initMenu() {
        mMenuContainer = findViewById(R.id.share_menu_container);
        mPageProvider = findViewById(R.id.text_provider);

        /*share apps*/
        mShareApps = findViewById(R.id.container_share_apps);
        /*share tools*/
        mShareTools = findViewById(R.id.container_share_tools);

        mCancelMenu = findViewById(R.id.btn_share_cancel);

        mShareUtil = new ShareUtil(this);
        mShareList = mShareUtil.getShareAppList();
        ShareRecyclerAdapter adapterApp = new ShareRecyclerAdapter(this, mShareList);

        /* page provider */
        mIsHttpUrl = isHttpUrl(mUrl);
        Uri uri = Uri.parse(mUrl);
        if (mIsHttpUrl) {
            mPageProvider.setText(getString(R.string.page_provider_prefix)
                    + uri.getHost()
                    + getString(R.string.page_provider_postfix));
        }

        /* init share tools */
        List<AppInfo> toolsList = new ArrayList<>();
        AppInfo toolCopyLink = new AppInfo(getString(R.string.share_tool_copy_link),
                getResources().getDrawable(R.drawable.icon_wv_copylink_vod));
        AppInfo toolRefresh = new AppInfo(getString(R.string.share_tool_refresh),
                getResources().getDrawable(R.drawable.icon_wv_refresh_vod));
        AppInfo toolAdjustFont = new AppInfo(getString(R.string.share_tool_adjust_font),
                getResources().getDrawable(R.drawable.icon_wv_adjust_font_vod));
        // The order of these adds fixes the positions the tool click switch tests: 0 copy link, 1
        // refresh, 2 adjust font.
        toolsList.add(toolCopyLink);
        toolsList.add(toolRefresh);
        toolsList.add(toolAdjustFont);

        ShareRecyclerAdapter adapterTools = new ShareRecyclerAdapter(this, toolsList);
        setMenuListeners(adapterApp, adapterTools);
        mShareApps.setAdapter(adapterApp);
        // A single horizontally scrolling row; the tools row below uses the same layout.
        mShareApps.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        mShareTools.setAdapter(adapterTools);
        mShareTools.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
    }

    public void setMenuListeners(ShareRecyclerAdapter adapterApp, ShareRecyclerAdapter adapterTools) {
        adapterApp.setOnItemClickListener(new ShareRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Shares the current mUrl under the app name; the tapped position picks the
                // target, in the same order as mShareList.
                mShareUtil.createShare(BaseApiImpl.getAppName(),
                        mUrl,
                        position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        /*click tool buttons*/
        adapterTools.setOnItemClickListener(new ShareRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (position) {
                    case 0:
                        // Copy link shows a toast and leaves the menu open; refresh, below, closes
                        // it.
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("text", mUrl));
                        Toast.makeText(ScanResultActivity.this,
                                R.string.clipboard_success,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        if (mContentVideoFragment.getWebView() != null) {
                            (mContentVideoFragment.getWebView()).reload();
                        }
                        mMenuContainer.setVisibility(View.GONE);
                        break;
                    case 2:
                        // The current index is used, then incremented, and wraps to 0 once it
                        // passes 3: starting at 2, taps give LARGER, LARGEST, SMALLER, NORMAL,
                        // LARGER. The index only advances while the fragment has a WebView.
                        if (mContentVideoFragment.getWebView() != null) {
                            (mContentVideoFragment.getWebView()).getSettings().setTextSize(mFontSize[mTextSizeIndex++]);
                        }
                        if (mTextSizeIndex > 3) {
                            mTextSizeIndex = 0;
                        }
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        mCancelMenu.setOnClickListener(this);
    }

    boolean isHttpUrl(String url) {
        return !(url == null || TextUtils.isEmpty(url))
                && (url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("ftp://"));
    }
}
