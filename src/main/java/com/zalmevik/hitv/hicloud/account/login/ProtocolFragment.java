/*
 * Shows the user agreement with the host app's label filled into the protocol_text string; tapping
 * imageView1 leaves the page.
 */
package com.zalmevik.hitv.hicloud.account.login;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.R;

/**
 * The user agreement of the account service; back closes it.
 */
public class ProtocolFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.protocol_fragment, container, false);
		((TextView) view.findViewById(R.id.protocol_text))
				.setText(getString(R.string.protocol_text, AccountApplication.getAppName(getActivity())));
		view.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pop runs at once rather than on a later message, so the page is removed
				// right away; if nothing is on the back stack, nothing is popped.
				getFragmentManager().popBackStackImmediate();
			}
		});
		return view;
	}
}
