package com.zalmevik.hitv.hicloud.account.logout;

import android.app.Activity;
import android.content.Context;

import com.zalmevik.hitv.hicloud.account.R;

/**
 * Asks to sign out: shows LogoutFragment (its confirm/cancel page) over the activity's container.
 */
public class LogoutDialog {
	private final Activity mActivity;

	public LogoutDialog(Context context) {
		mActivity = (Activity) context;
	}

	public void show() {
		mActivity.getFragmentManager().beginTransaction().replace(R.id.container, new LogoutFragment(), "logout_fragment")
				.addToBackStack("logout_fragment").commit();
	}
}
