// Stand-in for the maker's Unity AR screen: no AR engine here, so it goes straight back.
package com.zalmevik.hicloud.edca.mobile;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityController.ARListener l = UnityController.getInstance().getArListener();
        if (l != null) {
            l.backToMainActivity();
        }
        finish();
    }
}
