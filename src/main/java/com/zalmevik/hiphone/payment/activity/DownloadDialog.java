/*
 * Dialog that shows an app's name and, on confirm, opens the app market's page for its package;
 * either button closes it.
 */
package com.zalmevik.hiphone.payment.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiphone.payment.R;

/** Offers to fetch a pay app (appName, package) that is not installed from the app market. */
public class DownloadDialog extends Dialog implements View.OnClickListener {
    private final String mPackageName;

    public DownloadDialog(Context context, String appName, String packageName) {
        super(context, R.style.mydialog);
        mPackageName = packageName;
        setContentView(R.layout.download_view_pay);
        ((TextView) findViewById(R.id.title)).setText(appName);
        findViewById(R.id.button_sure).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_sure) {
            try {
                // The market scheme goes to whichever installed store handles it; NEW_TASK lets
                // the start work from a context that is not an activity.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // With no store to handle it, the failure is only logged, and the dialog still
                // closes below.
                e.printStackTrace();
            }
        }
        dismiss();
    }
}
