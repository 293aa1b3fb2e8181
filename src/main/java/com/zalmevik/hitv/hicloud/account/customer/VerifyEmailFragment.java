/*
 * Shows a screen telling the user that a verification email went to the address passed in the
 * "email" argument. The back arrow and the button both pop the back stack at once, so the screen
 * only ever leads back to whatever opened it.
 */
package com.zalmevik.hitv.hicloud.account.customer;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.account.R;
import com.zalmevik.hitv.hicloud.account.util.MyLog;

@SuppressLint("NewApi")
public class VerifyEmailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null when the fragment was created without arguments; it is still passed to the
        // format string below.
        String mEmail = null;
        if (getArguments() != null) {
            mEmail = getArguments().getString("email");
        }
        View vw = inflater.inflate(R.layout.verify_email_fragment, container, false);

        Button btn = (Button) vw.findViewById(R.id.btn_back);

        TextView send1 = (TextView) vw.findViewById(R.id.textView1);

        ImageView back = (ImageView) vw.findViewById(R.id.imageView1);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
        // The address is formatted into the emailsend1 string resource.
        send1.setText(getString(R.string.emailsend1, mEmail));

        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                MyLog.d("VerifyEmail", v.getClass().getName());
                getFragmentManager().popBackStackImmediate();
            }
        });
        vw.requestFocus();
        return vw;
    }
}
