package com.zalmevik.hitv.hicloud.account.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.zalmevik.hitv.hicloud.account.util.ViewUtil;

/**
 * Base of the account pages: the host activity, the sign-on result listener and a loading dialog.
 */
public class BaseFragment extends Fragment {
	/** Told the result of a registration/sign-on: -1 success with the token data, 1 failure. */
	public interface SignonListener {
		void onSignonResult(int result, Bundle data);
	}

	protected Activity mActivity;
	protected SignonListener mSignonListener;
	private ProgressDialog mLoading;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (Activity) context;
	}

	public void setSignonListener(SignonListener listener) {
		mSignonListener = listener;
	}

	public void showLoading() {
		show(true);
	}

	/** A loading dialog that Back cannot close. */
	public void showLoading_noBack() {
		show(false);
	}

	private void show(boolean cancelable) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		if (mLoading == null) {
			mLoading = new ProgressDialog(mActivity);
		}
		mLoading.setCancelable(cancelable);
		mLoading.show();
	}

	public void dismissLoading() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	/** Closes the loading dialog with a success message. */
	public void successLoading(String message) {
		dismissLoading();
		if (mActivity != null) {
			ViewUtil.showToast(mActivity, message);
		}
	}
}
