/*
 * Hosts DownloadFragment in the activity's content view.
 */
package com.zalmevik.hiphone.webappbase.downloadui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/** Host of DownloadFragment (UtilTools.goToMyDownload). */
public class DownloadActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it only on
        // first creation avoids a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DownloadFragment()).commit();
        }
    }
}
