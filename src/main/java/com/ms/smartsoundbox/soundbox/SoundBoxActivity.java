/*
 * Hosts the speaker settings screens in the single main_fragment container. The "tag" intent extra
 * picks the first screen: a SoundBoxFragment with a preset name, or the Bluetooth screen. Child
 * fragments navigate through switchFragment. When the activity is destroyed it posts a
 * PUSH_CMD_TYPE command.
 */
package com.ms.smartsoundbox.soundbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.web.WebViewActivity;

public class SoundBoxActivity extends BaseActivity {

    private FragmentManager fm;
    private SoundBoxFragment soundBoxFragment;
    private BluetoothFragment mBluetoothFragment;
    private ListFragment mListFragment;
    private UseDirectionFragment mDirectionFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        setContentView(R.layout.activity_null);

        // The launcher must supply a "tag" extra; values other than soundbox and bluetooth leave
        // the container empty.
        String tag = getIntent().getStringExtra("tag");
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (tag.equals("soundbox")) {
            if (soundBoxFragment == null) {
                soundBoxFragment = new SoundBoxFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("name", "小聚音响");
                soundBoxFragment.setArguments(bundle);
            }
            // commitAllowingStateLoss lets the replace run even after state is saved, at the cost
            // of the transaction being lost on restore.
            transaction.replace(R.id.main_fragment, soundBoxFragment).commitAllowingStateLoss();
        } else if (tag.equals("bluetooth")) {
            if (mBluetoothFragment == null) {
                mBluetoothFragment = new BluetoothFragment();
            }
            transaction.replace(R.id.main_fragment, mBluetoothFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Position 0 replaces without a back-stack entry. Position 2 opens the instructions page in a
     * separate WebViewActivity. Position 3 adds a back-stack entry, so ListFragment's popBackStack
     * returns to the previous screen. Any other value does nothing.
     */
    public void switchFragment(int position, Bundle bundle) {
        switch (position) {
            case 0:
                if (soundBoxFragment == null) {
                    soundBoxFragment = new SoundBoxFragment();
                }
                soundBoxFragment.setArguments(bundle);
                fm.beginTransaction().replace(R.id.main_fragment, soundBoxFragment).commitAllowingStateLoss();
                break;
            case 2:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "使用说明");
                intent.putExtra("Url", "http://download.soundbox.example/e-spec/voice-box-intro.html");
                intent.putExtra("useBaseUrl", false);
                intent.putExtra("gone back", false);
                startActivity(intent);
                break;
            case 3:
                if (mListFragment == null) {
                    mListFragment = new ListFragment();
                }
                mListFragment.setArguments(bundle);
                fm.beginTransaction().addToBackStack(null).replace(R.id.main_fragment, mListFragment).commitAllowingStateLoss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts PUSH_CMD_TYPE with value 4 and a null callback, so the outcome is not observed.
        CmdUtil.init(mcontext).postCmd(CtrCmd.CTR_CMD_ID.PUSH_CMD_TYPE, 4, null);
    }
}
