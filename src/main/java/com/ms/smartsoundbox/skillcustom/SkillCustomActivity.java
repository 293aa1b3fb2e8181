/*
 * Hosts the custom-skill flow in one container, R.id.main_fragment, switching among nine screens
 * chosen by an integer index. Each screen fragment is created lazily and cached in its own field.
 * The activity also receives the result of permission request 321 and, when it is granted, resumes
 * voice input on the modify screen. It keeps a map of input contents already used by other skills,
 * rebuilt by setMapInput. canSave reports whether a given content string is absent from that map.
 * The lifecycle overrides only log.
 */
package com.ms.smartsoundbox.skillcustom;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;
import com.ms.smartsoundbox.skillcustom.data.VipSkillResult;
import com.ms.smartsoundbox.skillcustom.fragment.AreaSelectFragment;
import com.ms.smartsoundbox.skillcustom.fragment.ChoiceSkillFragment;
import com.ms.smartsoundbox.skillcustom.fragment.DetailFragment;
import com.ms.smartsoundbox.skillcustom.fragment.EditFragment;
import com.ms.smartsoundbox.skillcustom.fragment.ModifyFragment;
import com.ms.smartsoundbox.skillcustom.fragment.MySkillFragment;
import com.ms.smartsoundbox.skillcustom.fragment.SkillFragment;
import com.ms.smartsoundbox.skillcustom.fragment.TimeSelectFragment;
import com.ms.smartsoundbox.skillcustom.fragment.WeatherFragment;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.photo.PermissionUtils;
import com.ms.smartsoundbox.widget.ToastUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SkillCustomActivity extends BaseActivity {

    public static final String TAG = "SkillCustomActivity";
    /**
     * Obtained in onCreate; switchFragment dereferences it, so it must not be called before
     * onCreate has run.
     */
    private FragmentManager fm;
    private SkillFragment skillFragment;
    private MySkillFragment mySkillFragment;
    private ChoiceSkillFragment choiceSkillFragment;
    private DetailFragment infoFragment;
    private ModifyFragment modifyFragment;
    private EditFragment editFragment;
    private WeatherFragment weatherFragment;
    private AreaSelectFragment areaSelectFragment;
    private TimeSelectFragment timeSelectFragment;

    public String permissions[] = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_null);
        // A light status bar draws dark icons, so they stay visible on the white bar color set
        // next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        fm = getSupportFragmentManager();
        fm.beginTransaction();
        // Opens index 0, the built-in skills screen, with no arguments as the root screen.
        switchFragment(0, null);

    }

    /**
     * Index 0 to 8 selects a fragment; any other index matches no case and commits nothing. Each
     * case creates its fragment if the field is null and replaces its arguments with the bundle,
     * which may be null. If the fragment is already added, or a fragment with its tag exists, it
     * is only shown; otherwise it replaces the container content under that tag. For example, the
     * first switchFragment(6, b) creates WeatherFragment and replaces with a back-stack entry, so
     * Back returns to the prior screen. A later call while it is still added just shows it.
     */
    public void switchFragment(int index, Bundle bundle) {

        FragmentTransaction transaction = fm.beginTransaction();
        switch (index) {
            case 0://内置技能
                if (skillFragment == null) {
                    skillFragment = new SkillFragment();
                }
                skillFragment.setArguments(bundle);
                if (skillFragment.isAdded() || fm.findFragmentByTag("skillFragment") != null) {
                    transaction.show(skillFragment).commitAllowingStateLoss();
                } else {
                    // Only index 0 replaces without addToBackStack, so it stays the bottom screen
                    // that Back cannot pop past; commitAllowingStateLoss lets the switch commit
                    // even after the activity state is saved.
                    transaction.replace(R.id.main_fragment, skillFragment, "skillFragment").commitAllowingStateLoss();
                }
                break;
            case 1:
                if (mySkillFragment == null) {
                    mySkillFragment = new MySkillFragment();
                }
                mySkillFragment.setArguments(bundle);
                if (mySkillFragment.isAdded() || fm.findFragmentByTag("mySkillFragment") != null) {
                    transaction.show(mySkillFragment).commitAllowingStateLoss();
                } else {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, mySkillFragment, "mySkillFragment").commitAllowingStateLoss();
                }
                break;
            case 2:
                if (choiceSkillFragment == null) {
                    choiceSkillFragment = new ChoiceSkillFragment();
                }
                choiceSkillFragment.setArguments(bundle);
                if (choiceSkillFragment.isAdded() || fm.findFragmentByTag("choiceSkillFragment") != null) {
                    transaction.show(choiceSkillFragment).commitAllowingStateLoss();
                } else {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, choiceSkillFragment, "choiceSkillFragment").commitAllowingStateLoss();
                }
                break;
            case 3:
                if (infoFragment == null) {
                    infoFragment = new DetailFragment();
                }
                infoFragment.setArguments(bundle);
                if (infoFragment.isAdded() || fm.findFragmentByTag("infoFragment") != null) {
                    transaction.show(infoFragment).commitAllowingStateLoss();
                } else {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, infoFragment, "infoFragment").commitAllowingStateLoss();
                }
                break;
            case 4:
                if (modifyFragment == null) {
                    modifyFragment = new ModifyFragment();
                }
                modifyFragment.setArguments(bundle);
                if (modifyFragment.isAdded() || fm.findFragmentByTag("modifyFragment") != null) {
                    transaction.show(modifyFragment).commitAllowingStateLoss();
                } else {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, modifyFragment, "modifyFragment").commitAllowingStateLoss();
                }
                break;
            case 5:
                if (editFragment == null) {
                    editFragment = new EditFragment();
                }
                editFragment.setArguments(bundle);
                if (editFragment.isAdded() || fm.findFragmentByTag("editFragment") != null) {
                    transaction.show(editFragment).commitAllowingStateLoss();
                } else {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, editFragment, "editFragment").commitAllowingStateLoss();
                }
                break;
            case 6://天气
                if (weatherFragment == null) {
                    weatherFragment = new WeatherFragment();
                }
                weatherFragment.setArguments(bundle);
                if (weatherFragment.isAdded() || fm.findFragmentByTag("weatherFragment") != null) {
                    transaction.show(weatherFragment).commitAllowingStateLoss();
                } else {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, weatherFragment, "weatherFragment").commitAllowingStateLoss();
                }
                break;
            case 7:
                if (areaSelectFragment == null) {
                    areaSelectFragment = new AreaSelectFragment();
                }
                areaSelectFragment.setArguments(bundle);
                if (areaSelectFragment.isAdded() || fm.findFragmentByTag("areaSelectFragment") != null) {
                    transaction.show(areaSelectFragment).commitAllowingStateLoss();
                } else {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, areaSelectFragment, "areaSelectFragment").commitAllowingStateLoss();
                }
                break;
            case 8:
                if (timeSelectFragment == null) {
                    timeSelectFragment = new TimeSelectFragment();
                }
                timeSelectFragment.setArguments(bundle);
                if (timeSelectFragment.isAdded() || fm.findFragmentByTag("timeSelectFragment") != null) {
                    transaction.show(timeSelectFragment).commitAllowingStateLoss();
                } else {
                    transaction.addToBackStack(null).replace(R.id.main_fragment, timeSelectFragment, "timeSelectFragment").commitAllowingStateLoss();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are only passed to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 321:
                // PermissionUtils decides whether the grant succeeded. Voice input is reopened
                // only on a modify screen that exists, is attached and is not currently resumed;
                // in every other case a grant is ignored.
                if (PermissionUtils.getInstance(this).onPermissionResult(permissions, grantResults)) {
                    //有录音权限
                    if (modifyFragment != null && modifyFragment.isAdded() && !modifyFragment.isResumed()) {
                        modifyFragment.showVoice();
                    }

                } else {
                    // A denial only shows a toast saying the microphone permission was refused.
                    ToastUtil.showToast(this, "您已禁止了麦克风权限");
                }
                break;
        }

    }

    /**
     * Keys are input contents taken from other skills; the value is always 0, so only whether a
     * key is present matters.
     */
    public Map<String, Integer> mMapInput;

    /**
     * 记录已有技能的输入内容，跳过与 skill_result 相同的技能
     */
    public void setMapInput(VipSkillResult result, SkillResult skill_result) {
        // The map is cleared first, so each call rebuilds it from scratch. A null result, a
        // non-zero resultCode or empty records leaves it empty, and any exception is caught and
        // printed, leaving the entries added so far.
        try {
            if (mMapInput == null) {
                mMapInput = new HashMap<>();
            } else {
                mMapInput.clear();
            }
            // Example: records A (program_id "1", contents "hi", "play") and B (program_id "2",
            // content "hi") with skill_result program_id "1". A is skipped, so the map ends as
            // {"hi"}.
            if (result != null && result.resultCode == 0 && result.records != null && !result.records.isEmpty()) {
                for (SkillResult skill : result.records) {
                    if (skill == null) { continue; }
                    String id = skill.program_id;
                    // Skips the skill being edited, so its own existing inputs do not count as
                    // taken.
                    if (skill_result != null && skill_result.program_id != null && skill_result.program_id.equals(id)) { continue; }//跳过与 skill_result 相同的技能

                    Skill passback = skill.passback;
                    if (passback == null) { continue; }
                    Skill.Input input = passback.input;
                    if (input == null) { continue; }
                    List<Skill.Input.Data> data = input.data;
                    if (data == null || data.isEmpty()) { continue; }
                    for (Skill.Input.Data d : data) {
                        String content = d.content;
                        // A content shared by several skills is stored once, since the same key is
                        // simply overwritten.
                        mMapInput.put(content, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the content is not in the map. With the map from the setMapInput example,
     * canSave("hi") is false and canSave("play") is true.
     */
    public boolean canSave(String content) {
        // Created on demand so this works before setMapInput has ever run; every content can then
        // be saved.
        if (mMapInput == null) { mMapInput = new HashMap<>(); }
        Integer has = mMapInput.get(content);
        boolean canSave = has == null;
        return canSave;
    }

    @Override
    protected void onStart() {
        // The lifecycle overrides call the superclass and then only log the transition, at error
        // level.
        super.onStart();
        Logger.e(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.e(TAG, "onRestart");
    }
}
