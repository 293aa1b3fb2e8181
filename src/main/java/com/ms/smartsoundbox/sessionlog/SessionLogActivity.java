/*
 * Hosts the session log: onCreate builds SessionListFragment with a title argument and places it
 * in the main_fragment container.
 */
package com.ms.smartsoundbox.sessionlog;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;

public class SessionLogActivity extends BaseActivity {

    private SessionListFragment sessionListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The field is null on every new instance, so a fresh fragment is built each time onCreate
        // runs.
        if (sessionListFragment == null){
            sessionListFragment = new SessionListFragment();
            Bundle args = new Bundle();
            args.putSerializable("title","对话记录");
            sessionListFragment.setArguments(args);
        }
        fragmentTransaction
                .replace(R.id.main_fragment, sessionListFragment)
                .commitAllowingStateLoss();
    }

    public void switchFragment(int pos) {

    }
}
