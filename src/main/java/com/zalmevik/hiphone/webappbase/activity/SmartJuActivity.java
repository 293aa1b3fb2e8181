/*
 * Hosts a ContentVideoFragment web page for the SMARTJU app type beneath a title bar with back,
 * forward and close controls. The page URL comes from the "load_url" extra when the activity is
 * created, and a later intent passes a new non-empty URL to the existing fragment through
 * setNeedLoadNewUrl. Title changes reported by the fragment update the title text and the forward
 * icon. The back button and the back key first ask the fragment's handleBackPress and close the
 * activity only when it returns false. Key events, activity results and permission results go to
 * the fragment before the default handling, and rotation shows the title bar container in portrait
 * and hides it otherwise.
 */
package com.zalmevik.hiphone.webappbase.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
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
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.hiphone.webappbase.listener.OnTitleChangedListener;
import com.zalmevik.hiphone.webappbase.util.AppExitManager;
import com.zalmevik.hiphone.webappbase.view.CustomWebView;
import com.zalmevik.hitv.logging.HiLog;

public class SmartJuActivity extends FragmentActivity {
	private String mLoadUrl;
	private final String TAG = SmartJuActivity.class.getSimpleName();
	private ImageView mBackButton;
	private TextView mTitle;
	private RelativeLayout mClose;
	private ImageView mForwardButton;
	private ContentVideoFragment mFragment = null;
	private RelativeLayout mBottomControlLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_ju);
		AppExitManager.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		mBackButton = findViewById(R.id.btn_back_detail_page);
		mTitle = findViewById(R.id.text_detail_title);
		mClose = findViewById(R.id.wv_close);
		mForwardButton = findViewById(R.id.btn_forword_detail_page);
		mBottomControlLayout = findViewById(R.id.wv_title_container);
		Intent intent = getIntent();
		// If the intent or its extras are missing, mLoadUrl stays null and is still handed to the
		// fragment below.
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			if (null != bundle) {
				mLoadUrl = bundle.getString("load_url");
				HiLog.d(TAG , " LOAD_URL:" + mLoadUrl);
			}
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A new fragment is created on every onCreate, and replace swaps out whatever already sits
		// in the smartju_fragment container.
		mFragment = ContentVideoFragment.newInstanceScan(AppTypeEnum.SMARTJU, mLoadUrl,false,false );
		ft.replace(R.id.smartju_fragment, mFragment);
		ft.commit();

		// commit is asynchronous, so this listener is attached before the fragment has run its own
		// lifecycle.
		if (null != mFragment) {
			mFragment.setOnTitleChangedListener(new OnTitleChangedListener() {
				@Override
				public void onTitleChanged(String title) {
					HiLog.d(TAG, " onTitleChanged title:" +title);
					mTitle.setText(title);
					// The forward icon is refreshed on each title change; with no web view the
					// title is still set but the icon keeps its last state.
					CustomWebView web = mFragment.getWebView();
					if(web==null) return;
					HiLog.d(TAG, " onTitleChanged  canGoForward:" + web.canGoForward());
					// Highlight the forward button only when forward navigation is possible
					if (web.canGoForward()) {
						mForwardButton.setImageResource(R.drawable.forwardable_icon_webview);
					} else {
						mForwardButton.setImageResource(R.drawable.forward_icon_webview);
					}
				}
			});
		}

		mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A false result means the fragment did not consume the back step, so the whole
				// activity closes.
				if (!mFragment.handleBackPress()) {
					finish();
				}
			}
		});
		mForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The web view is fetched on each tap, so a tap does nothing while it is null or
				// has no forward history.
				if (mFragment.getWebView() != null && mFragment.getWebView().canGoForward()) {
					mFragment.getWebView().goForward();
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stored first so that later getIntent calls return this newest intent instead of the
		// launch intent.
		setIntent(intent);
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mLoadUrl = bundle.getString("load_url");
			HiLog.d(TAG, " mLoadUrl:" +mLoadUrl);
			// A missing or empty URL leaves the current page loaded.
			if (StringUtil.isNotEmpty(mLoadUrl)) {
				mFragment.setNeedLoadNewUrl(mLoadUrl);
			}
		}
	}

	public void setBottomControlVisibility(int visibility){
		mBottomControlLayout.setVisibility(visibility);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment sees every key first; only keys it does not consume reach the back handling
		// or the default handler.
		if (mFragment.onKeyDownForNewTask(keyCode,event)) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyDownForNewTask KEYCODE_BACK");
			if (!mFragment.handleBackPress()) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		HiLog.d(TAG, " newConfig:" +newConfig.orientation);
		// For example, turning the device to landscape reports ORIENTATION_LANDSCAPE, so the
		// container becomes GONE.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			setBottomControlVisibility(View.VISIBLE);
		}else {
			setBottomControlVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment is given the result before the framework's own dispatch.
		mFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		mFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
