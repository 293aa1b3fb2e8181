/*
 * Lets the user write what is said to the baby at the start or at the end of a habit;
 * isBeginWords, read with a CourseResult from the Bundle given to initView, chooses which.
 * initView sets the title, the hint and a 50-character cap, prefills the text from the record's
 * passback, and calls loadData for hot words. Tapping a hot word copies it into the editor. On
 * save, non-blank text is written into the record's passback, the record is passed to host
 * fragment 1, and this fragment is popped off the back stack.
 */
package com.ms.smartsoundbox.habit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.habit.data.ViboxHabit;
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

/**
 * 设置要对宝贝说的话
 */
public class HabitWordsFragment extends BaseFragment {
    public static final String TAG = "HabitWordsFragment";

    private HabitActivity mActivity;
    /**
     * 页面的标题
     */
    private TextView mTvTile;
    /**
     * 文本内容
     */
    private EditText mEditContent;
    /**
     * 热点文字
     */
    private FlowTagLayout<ViboxHabit.Params.Word> mFlowTag;
    /**
     * Course record from the Bundle. On save, its passback field is overwritten and the same
     * object is handed on to fragment 1.
     */
    private CourseResult mRecord;
    /**
     * true: 开始说的话             false:结束时说的话
     */
    private boolean isBeginWords = true;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (HabitActivity) getActivity();
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(mActivity, getResources().getColor(R.color.white), 0);

        view.findViewById(R.id.btn_back).setOnClickListener(this);
        mTvTile = view.findViewById(R.id.tv_title);
        mEditContent = view.findViewById(R.id.et_content);
        mEditContent.requestFocus();
        view.findViewById(R.id.iv_clean).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        mFlowTag = view.findViewById(R.id.grd_hot_words);
        // Tapping a hot word replaces the whole text instead of appending to it, then puts the
        // cursor at the end. Each tag's label is the word's text field.
        mFlowTag.setOnItemClickListener(new FlowTagLayout.ItemClickListener<ViboxHabit.Params.Word>() {
            @Override
            public void search(ViboxHabit.Params.Word text) {
                Logger.d(TAG, " click item");
                mEditContent.setText(text.text);
                mEditContent.setSelection(mEditContent.getText().toString().length());
            }
        }).setText(new FlowTagLayout.Text<ViboxHabit.Params.Word>() {
            @Override
            public String setText(ViboxHabit.Params.Word text, int position) {
                return text.text;
            }
        });

        // The Bundle must not be null here. A missing key gives a null mRecord and an isBeginWords
        // of false, which selects end-words mode.
        mRecord = (CourseResult) savedInstanceState.getSerializable("course_record");
        isBeginWords = savedInstanceState.getBoolean("isBeginWords");
        // The 50-character cap is appended to any existing filters rather than replacing them. For
        // example, one existing filter gives a two-element array with the cap last; with no filter
        // array, the cap is the only filter.
        InputFilter[] filters = mEditContent.getFilters();
        if (filters == null) {
            mEditContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        } else {
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            for (int i = 0; i < filters.length; i++) {
                newFilters[i] = filters[i];
            }
            newFilters[filters.length] = new InputFilter.LengthFilter(50);
            mEditContent.setFilters(newFilters);
        }
        // Begin mode loads scene viboxHabitSayBaby and end mode loads viboxHabitEncourage. Each
        // prefills the editor from its own passback field and puts the cursor after the last
        // character.
        if (isBeginWords) {
            mTvTile.setText(R.string.title_want_to_say_to_baby);
            mEditContent.setHint(R.string.remind_habit_begin_words);
            loadData("viboxHabitSayBaby");
            if(mRecord != null && mRecord.passback != null && mRecord.passback.beginWords != null) {
            	mEditContent.setText(mRecord.passback.beginWords);
            	mEditContent.setSelection(mRecord.passback.beginWords.length());
            }
        } else {
            mTvTile.setText(R.string.encourage_words);
            mEditContent.setHint(R.string.remind_habit_end_words);
            loadData("viboxHabitEncourage");
            if(mRecord != null && mRecord.passback != null && mRecord.passback.endWords != null) {
            	mEditContent.setText(mRecord.passback.endWords);
            	mEditContent.setSelection(mRecord.passback.endWords.length());
            }
        }

    }
    
    //设置页面进来的时候，就马上显示键盘
    @Override
    public void onResume() {
    	super.onResume();
    	// Focus is requested and the keyboard shown with no flags on every resume, not only the
    	// first one.
    	mEditContent.setFocusable(true);    
    	mEditContent.setFocusableInTouchMode(true);    
    	mEditContent.requestFocus();  
    	InputMethodManager inputManager = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
    	inputManager.showSoftInput(mEditContent, 0);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.layout_edit_card;
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:
                // Leaves without saving: the typed text is dropped and mRecord is untouched.
                getFragmentManager().popBackStack();
                break;
            case R.id.iv_clean:
                mEditContent.setText("");
                break;
            case R.id.btn_save:
                String content = mEditContent.getText().toString();
                // Empty or whitespace-only text gets a toast and a return, so nothing is stored
                // and no navigation happens.
                if(content == null || content.trim().isEmpty()) {
                	ToastUtil.showToast(mActivity, "请按照提示输入要说的话");
                	return ;
                }
                if(mRecord != null && mRecord.passback != null) {
                    if(isBeginWords) {
                    	// The untrimmed text is stored. This is done only when mRecord and its
                    	// passback are non-null.
                    	mRecord.passback.beginWords = content;
                    } else {
                    	mRecord.passback.endWords = content;
                    }
                }
                // The record is sent even when it is null. The host switches to fragment 1 first,
                // then this fragment is popped.
                Bundle bundle = new Bundle();
                bundle.putSerializable("course_record", mRecord);
                mActivity.switchFragment(1, bundle);
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * 获取热点文字数据
     */
    private void loadData(final String sceneCode) {
        // Fetches the hot words for the given sceneCode on an io thread; a malformed body becomes
        // an empty ViboxHabit. Only a resultCode of 0 with at least one page fills the tags, using
        // the first page's params; any other response leaves the tags as they were.
        Observable.create(new ObservableOnSubscribe<ViboxHabit>() {
            // 可以发射0个或多个事件,可以正常终止或者异常终止
            @Override
            public void subscribe(ObservableEmitter<ViboxHabit> e) throws Exception {
                HashMap mParams = HiCloudSDKWrapper.setPublic();
                mParams.put("typeName", "aibox");
                mParams.put("sceneCode", sceneCode);
                String json = HiCloudSDKWrapper.getVoiceBoxService().secondParams(HiCloudSDKWrapper.DOMAIN_NAME_LAYOUT, false, mParams);
                Logger.d(TAG, "宝贝习惯养成--宝宝说的话: " + json);
                ViboxHabit result = null;
                try {
                    result = new Gson().fromJson(json, ViboxHabit.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    result = new ViboxHabit();
                }

                e.onNext(result);
                e.onComplete();    //观察者接收事件,此事件结束，后面接受不到事件！
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ViboxHabit>() {
                    // 接收事件: 相关成功回调接口(可选) = 观察者
                    @Override
                    public void accept(ViboxHabit result) throws Exception {
                        if (result != null && result.resultCode == 0 && result.pageParams != null && !result.pageParams.isEmpty()) {
                            if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached()) {
                               // Skipped once the page is gone, since the response comes back
                               // after a network round trip.
                               mFlowTag.setData(result.pageParams.get(0).params, mFlowTag);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request failures and other errors end here, and the tags stay unchanged.
                        Logger.d(TAG, "load hot words error: " + throwable);
                    }
                });
    }
}
