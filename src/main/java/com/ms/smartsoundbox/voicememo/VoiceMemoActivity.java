/*
 * Hosts the voice memo screens in the single container R.id.main_fragment. It starts on the list
 * fragment, and switchFragment swaps in the detail, edit or list fragment when those fragments ask
 * for it. Each fragment is created once and kept in a field, so later switches reuse it and only
 * hand over a new bundle. Every switch is pushed on the back stack, so Back returns to the
 * previous screen.
 */
package com.ms.smartsoundbox.voicememo;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.voicememo.fragment.VoiceEditFragment;
import com.ms.smartsoundbox.voicememo.fragment.VoiceMemoFragment;
import com.ms.smartsoundbox.voicememo.fragment.VoiceMemoInfoFragment;

public class VoiceMemoActivity extends BaseActivity {

    private FragmentManager fm;
    private VoiceMemoFragment voiceMemoFragment;
    private VoiceEditFragment editFragment;
    private VoiceMemoInfoFragment infoFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The list fragment gets its title through this arguments bundle, and its initView reads
        // it with getString("title").
        if (voiceMemoFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("title","语音备忘");
            voiceMemoFragment = new VoiceMemoFragment();
            voiceMemoFragment.setArguments(bundle);
        }
        // After recreation the fragment manager restores the fragment it already holds, so a
        // second replace here would put a fresh list fragment over it.
        if (savedInstanceState != null) {
            return;
        }
        transaction.replace(R.id.main_fragment,voiceMemoFragment).commitAllowingStateLoss();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //状态栏深色图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
    }

    /**
     * Id 1 shows the detail screen, 2 the editor and 3 the list, and any other id does nothing. A
     * fragment created here receives the bundle as its arguments; one that already exists gets it
     * through setNewContent instead.
     */
    public void switchFragment(int id,Bundle bundle){
        switch (id){
            case 1:     //语音备忘 详情
                if (infoFragment == null) {
                    infoFragment = new VoiceMemoInfoFragment();
                    infoFragment.setArguments(bundle);
                } else {
                    infoFragment.setNewContent(bundle);
                }
                // commitAllowingStateLoss lets the switch go ahead even after the activity state
                // has been saved, and the switch is lost if that state is later restored.
                fm.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.main_fragment, infoFragment)
                        .commitAllowingStateLoss();
                break;
            case 2:     //编辑语音备忘
                if (editFragment == null) {
                    editFragment = new VoiceEditFragment();
                    editFragment.setArguments(bundle);
                } else {
                    editFragment.setNewContent(bundle);
                }
                fm.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.main_fragment, editFragment)
                        .commitAllowingStateLoss();
                break;
            case 3:
                if (voiceMemoFragment == null) {
                    voiceMemoFragment = new VoiceMemoFragment();
                }
                fm.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.main_fragment, voiceMemoFragment)
                        .commitAllowingStateLoss();
                break;
        }
    }

}
