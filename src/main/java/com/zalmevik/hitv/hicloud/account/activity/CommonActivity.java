/*
 * Opens one account page in R.id.container and passes its sign-on outcome back to the caller. On a
 * fresh start, onCreate builds the page from the Page extra, gives it a copy of all extras as
 * arguments, registers the activity as its SignonListener, and then commits it on the back stack.
 * After recreation, the restored page only gets the listener again. onSignonResult turns the
 * page's result code into this activity's result.
 */
package com.zalmevik.hitv.hicloud.account.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.R;
import com.zalmevik.hitv.hicloud.account.customer.VerifyEmailFragment;
import com.zalmevik.hitv.hicloud.account.customer.VerifyMobileFragment;
import com.zalmevik.hitv.hicloud.account.login.FindPasswordFragment;
import com.zalmevik.hitv.hicloud.account.login.PhoneRegisterFragment;
import com.zalmevik.hitv.hicloud.account.logout.LogoutFragment;
import com.zalmevik.hitv.hicloud.account.password.ResetPasswdFragment;

/**
 * Host of one account page, chosen by the int extra "Page"; the other extras (AppKey, AppSecret,
 * AppCode, email) are the page's arguments. A registration result comes back as the activity
 * result (RESULT_OK with the sign-on data). The activity closes when its back stack empties.
 */
public class CommonActivity extends Activity implements BaseFragment.SignonListener {
	/**
	 * Values of the "Page" extra; a missing or unknown value opens the registration page.
	 */
	public static final int PAGE_REGISTER = 1;
	public static final int PAGE_FIND_PASSWORD = 2;
	public static final int PAGE_LOGOUT = 3;
	public static final int PAGE_RESET_PASSWORD = 4;
	public static final int PAGE_VERIFY_MOBILE = 5;
	public static final int PAGE_VERIFY_EMAIL = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AccountApplication.init(this);
		setContentView(R.layout.common_fragment);
		// The first page is itself on the back stack, so popping it brings the count to 0 here
		// instead of leaving an empty container.
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});
		// The framework restores the fragment itself, so adding a page here would stack a second
		// one; only the listener, which is not saved, is set again.
		if (savedInstanceState != null) {
			Fragment restored = getFragmentManager().findFragmentById(R.id.container);
			if (restored instanceof BaseFragment) {
				((BaseFragment) restored).setSignonListener(this);
			}
			return;
		}
		// With no extras the page still gets an empty Bundle, and getInt then falls back to
		// PAGE_REGISTER.
		Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
		Fragment page;
		String name;
		switch (args.getInt("Page", PAGE_REGISTER)) {
		case PAGE_FIND_PASSWORD:
			page = new FindPasswordFragment();
			name = "findPasswd_fragment";
			break;
		case PAGE_LOGOUT:
			page = new LogoutFragment();
			name = "logout_fragment";
			break;
		case PAGE_RESET_PASSWORD:
			page = new ResetPasswdFragment();
			name = "resetPasswd_fragment";
			break;
		case PAGE_VERIFY_MOBILE:
			page = new VerifyMobileFragment();
			name = "verifyMobile_fragment";
			break;
		case PAGE_VERIFY_EMAIL:
			page = new VerifyEmailFragment();
			name = "verifyEmail_fragment";
			break;
		default:
			page = new PhoneRegisterFragment();
			name = "register_fragment";
			break;
		}
		page.setArguments(args);
		if (page instanceof BaseFragment) {
			((BaseFragment) page).setSignonListener(this);
		}
		getFragmentManager().beginTransaction().replace(R.id.container, page, name).addToBackStack(name).commit();
	}

	@Override
	public void onSignonResult(int result, Bundle data) {
		// A result of -1 (the value of Activity.RESULT_OK) maps to RESULT_OK, and anything else,
		// such as 1, to RESULT_CANCELED; the data goes back as the result intent's extras either
		// way.
		setResult(result == -1 ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(data));
	}
}
