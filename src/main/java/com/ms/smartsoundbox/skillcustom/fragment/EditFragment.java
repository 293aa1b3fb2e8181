/*
 * Lets the user type one new entry for a custom skill record and adds it to that record. The
 * "is_say_box" flag in the bundle picks the mode: a phrase to say to the box, or a text action to
 * perform. In the phrase mode it fetches hot-word suggestions on an IO thread and shows them as
 * tags that fill the text field when tapped. On save it rejects blank text and duplicate phrases,
 * then appends a numbered entry to the record's input or payload list. It then passes the record
 * to the activity with switchFragment(4, ...) and pops itself off the back stack.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.habit.data.ViboxHabit;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.FlowTagLayout;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * 新建/修改卡片内容
 */
public class EditFragment extends BaseFragment {

  public static final String TAG = "HabitWordsFragment";
  private SkillCustomActivity mActivity;
  private FlowTagLayout<ViboxHabit.Params.Ability> mFlowTag;
  private EditText mEditContent;
  private TextView mTvTile;
  /**
   * The record being edited. It is read from the bundle in initView, a new entry is appended on
   * save, and it is sent back to the activity in a new bundle.
   */
  private SkillResult mRecord;
  /**
   * Replaced in initView by the bundle's "is_say_box" value, so the default only holds before
   * initView runs.
   */
  private boolean isSayBox = true;

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {

    mActivity = (SkillCustomActivity) getActivity();
    rootView.findViewById(R.id.btn_back).setOnClickListener(this);
    mTvTile = (TextView) rootView.findViewById(R.id.tv_title);
    mEditContent = (EditText) rootView.findViewById(R.id.et_content);
    mEditContent.requestFocus();
    mFlowTag = (FlowTagLayout) rootView.findViewById(R.id.grd_hot_words);
    // Tapping a suggestion replaces the field's text with the tag's text and puts the cursor after
    // its last character.
    FlowTagLayout.ItemClickListener<ViboxHabit.Params.Ability> itemClickListener =
        new FlowTagLayout.ItemClickListener<ViboxHabit.Params.Ability>() {
      @Override
      public void search(ViboxHabit.Params.Ability item) {
        mEditContent.setText(item.text);
        mEditContent.setSelection(item.text.length());
      }
    };
    // Each tag shows its item's text; the position argument is not used.
    FlowTagLayout.Text<ViboxHabit.Params.Ability> text =
        new FlowTagLayout.Text<ViboxHabit.Params.Ability>() {
      @Override
      public String setText(ViboxHabit.Params.Ability item, int pisition) {
        return item.text;
      }

    };
    mFlowTag.setOnItemClickListener(itemClickListener).setText(text);
    rootView.findViewById(R.id.btn_save).setOnClickListener(this);
    // The bundle must hold both the record and the mode flag, because they are read here without a
    // null check on savedInstanceState.
    mRecord = (SkillResult) savedInstanceState.getSerializable("skill_record");
    isSayBox = savedInstanceState.getBoolean("is_say_box");
    // Only the phrase mode shows and loads the hot-word tags; the action mode hides the tag layout
    // and never calls loadData.
    if (isSayBox) {
      mTvTile.setText(R.string.title_say_box);
      mEditContent.setHint(R.string.remind_say_box);
      mFlowTag.setVisibility(View.VISIBLE);
      loadData("viboxAbilityParams");
    } else {
      mFlowTag.setVisibility(View.GONE);
      mTvTile.setText(R.string.title_to_do);
      mEditContent.setHint(R.string.remind_to_do);
    }
    // Existing filters are kept by copying them into an array one slot longer, with the length
    // limit last. For example, with one existing filter in phrase mode, the new array has length 2
    // and slot 1 holds LengthFilter(20).
    InputFilter[] filters = mEditContent.getFilters();
    if (filters == null) {
      mEditContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
      return;
    } else {
      InputFilter newFilters[] = new InputFilter[filters.length + 1];
      for (int i = 0; i < filters.length; i++) {
        newFilters[i] = filters[i];
      }
      newFilters[filters.length] = new InputFilter.LengthFilter(isSayBox ? 20 : 50);
      mEditContent.setFilters(newFilters);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Logger.e("HabitWordsFragment", "onStart");
  }

  @Override
  public void onResume() {
    super.onResume();
    Logger.e("HabitWordsFragment", "onResume");
    // Focus is requested again here and the soft keyboard is asked to open each time the fragment
    // resumes, not only on first creation.
    mEditContent.setFocusable(true);
    mEditContent.setFocusableInTouchMode(true);
    mEditContent.requestFocus();
    InputMethodManager imm = (InputMethodManager) mActivity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(mEditContent, 0);
  }

  @Override
  public void onPause() {
    super.onPause();
    Logger.e("HabitWordsFragment", "onPause");
  }

  /**
   * Runs the blocking service call on an IO thread and delivers the parsed result on the main
   * thread. A JSON syntax error or a null parse becomes an empty ViboxHabit, so the subscriber
   * always gets an object. Other failures reach the error consumer, which only logs.
   */
  private void loadData(final String sceneCode) {
    Observable.create(new ObservableOnSubscribe<ViboxHabit>() {
      @Override
      public void subscribe(ObservableEmitter<ViboxHabit> emitter) throws Exception {
        HashMap<String, String> param = HiCloudSDKWrapper.setPublic();
        param.put("typeName", "aibox");
        param.put("sceneCode", sceneCode);
        String result = HiCloudSDKWrapper
            .getVoiceBoxService().secondParams(HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, param);
        Logger.d(TAG, "skill say box: " + result);
        ViboxHabit user;
        try {
          user = new Gson().fromJson(result, ViboxHabit.class);
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
          user = new ViboxHabit();
        }
        if (user == null) {
          user = new ViboxHabit();
        }
        emitter.onNext(user);
        emitter.onComplete();
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ViboxHabit>() {
          @Override
          public void accept(ViboxHabit info) throws Exception {
            // Tags are filled only for a resultCode of 0 with at least one page. The first page's
            // hot ability list is used.
            if (info != null && info.resultCode == 0 && info.pageParams != null
                && !info.pageParams.isEmpty()) {
              // The response can arrive after the user has left the screen, so views are touched
              // only while the activity is alive and the fragment is still attached.
              if (mActivity != null && !mActivity.isFinishing()) {
                if (!isAdded() || isDetached()) {
                  return;
                }
                mFlowTag.setData(info.pageParams.get(0).viboxHotAbilityList, mFlowTag);
              }
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            Logger.e(TAG, "load hot words failed: " + throwable.getMessage());
          }
        });
  }

  @Override
  protected void onViewClick(int viewID) {
    switch (viewID) {
      case R.id.btn_back:
        getFragmentManager().popBackStack();
        break;
      case R.id.btn_save:
        String content = mEditContent.getText().toString();
        // Text made only of whitespace counts as empty. For example, "  " trims to "" and shows
        // the hint toast.
        if (content == null || content.trim() == null || content.trim().isEmpty()) {
          ToastUtil.showToast(mActivity, "请按照提示输入");
          return;
        }
        if (isSayBox) {
          // The activity's check runs first. After it, the phrase is compared, trimmed, with every
          // non-null, non-empty entry already in the record's input list.
          if (!mActivity.canSave(content)) {
            ToastUtil.showToast(mActivity, "已存在相同的问法，请换一种问法");
            return;
          }
          // 说盒子
          List<Skill.Input.Data> list = mRecord.passback.input.data;
          if (list != null && !list.isEmpty()) {
            for (Skill.Input.Data data : list) {
              if (data == null) {
                continue;
              }
              String text = data.content;
              if (text != null && !text.isEmpty()) {
                if (text.trim().equals(content.trim())) {
                  ToastUtil.showToast(mActivity, "已存在相同的问法，请换一种问法");
                  return;
                }
              }
            }
          }
          // Input entries are numbered from one: with 3 entries, the new one gets 4.
          list.add(new Skill.Input.Data(list.size() + 1, content));
          // Stores the same list back into the record after the append.
          mRecord.passback.input.data = list;
        } else {
          // 要做的事
          List<Skill.Payload.Data> list = mRecord.passback.payload.data;
          // Action entries typed on this screen are always of kind "text". They are numbered
          // list.size() + 1, like the phrase entries.
          list.add(new Skill.Payload.Data("text", list.size() + 1, content));
          mRecord.passback.payload.data = list;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("skill_record", mRecord);
        // The updated record is handed to fragment 4 before this screen leaves the back stack.
        mActivity.switchFragment(4, bundle);
        getFragmentManager().popBackStack();
        break;
    }
  }

  @Override
  protected int getLayoutID() {
    return R.layout.layout_edit_card;
  }
}
