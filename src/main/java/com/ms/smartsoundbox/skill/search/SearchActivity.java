/*
 * Runs the skill search screen as the View side of SearchContract, while a presenter fetches data
 * and calls back the show methods. Typing asks the presenter for suggestion words, which
 * showAssociateWords lists. Submitting from the keyboard, or tapping a hot word, history entry or
 * suggestion, goes through startSearch, which puts the word in the box, hides the keyboard and
 * requests results. showSearchResult hides the other panels and lists the skills found, and
 * tapping one opens SkillActivity. The shared mShowAssociate flag stops the suggestion list from
 * reappearing right after a search.
 */
package com.ms.smartsoundbox.skill.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.SkillList.SkillActivity;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.entity.FirstSearchResult;
import com.ms.smartsoundbox.entity.HotWords;
import com.ms.smartsoundbox.entity.Item;
import com.ms.smartsoundbox.entity.LauncherWord;
import com.ms.smartsoundbox.entity.WordInfo;
import com.ms.smartsoundbox.music.search.AssociateWordsAdapter;
import com.ms.smartsoundbox.music.search.HistoryAdapter;
import com.ms.smartsoundbox.music.search.SearchHistoryUtil;
import com.ms.smartsoundbox.utils.GlideUtils;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.FlowTagGroup;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.SpaceItemDecoration;

import java.util.List;

/**
 * desc: 搜索Activty
 */
public class SearchActivity extends BaseActivity implements SearchContract.View, View.OnClickListener {
    private static final String TAG = "SearchActivity";
    private Activity mContext;
    /**
     * Stays null until setPresenter receives a non-null presenter. The text watcher and
     * startSearch skip their calls while it is null, but the clear, delete and history-delete
     * handlers call it directly.
     */
    private SearchContract.Presenter mPresenter;
    private LinearLayout mLLHotWord;
    private FlowTagGroup mFtgHotWord;
    private LinearLayout mLLHistory;
    private ListView mLVHistory;
    private HistoryAdapter mHistoryAdapter;
    private ListView mListAssociate;
    private AssociateWordsAdapter mAssociateAdapter;

    private ImageView mImgDelete;
    private EditText mEditSearch;
    private RecyclerView mRvResult;
    private LinearLayout mLayoutNoContent;

    /**
     * Holds the last keyboard-submitted text, or the hint when the box was empty, and is also
     * handed to the suggestion adapter. Taps on hot words, history or suggestions do not update
     * it.
     */
    private String mSearchWord;
    /**
     * Gates whether showAssociateWords may make the suggestion list visible. Every search path
     * sets it false just before startSearch, whose setText fires the text watcher and so sends a
     * suggestion request. The reply to that request leaves the list hidden, and showAssociateWords
     * then sets the flag back to true for later typing.
     */
    private boolean mShowAssociate;

    /**
     * Kept so that a suggestion tap can look up the tapped word by position in the list last
     * shown.
     */
    private List<WordInfo> mAssociateListData;

    /**
     * Held so that the previous spacing decoration can be removed before a new one is added for
     * each result set.
     */
    private SpaceItemDecoration decoration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.tab_selected), 0);
        mContext = this;
        findViewById(R.id.btn_back).setOnClickListener(this);
        mImgDelete = findViewById(R.id.image_delete);
        mImgDelete.setOnClickListener(this);
        mLLHotWord = findViewById(R.id.ll_hotwords);
        mFtgHotWord = findViewById(R.id.grd_hot_words);
        // Hot word tags search with their own productCode, while the other search paths pass an
        // empty one.
        mFtgHotWord.setOnItemClickListener(new FlowTagGroup.ItemClickListener() {
            @Override
            public void search(WordInfo word) {
                Logger.d(TAG, "热门搜索 >>>" + word);
                mShowAssociate = false;
                startSearch(word.wordName, word.productCode);
            }
        });
        mLLHistory = findViewById(R.id.ll_history);
        mLVHistory = findViewById(R.id.list_search_hitory);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        mListAssociate = findViewById(R.id.lst_assosiate_words);
        mRvResult = findViewById(R.id.rv_result);
        mLayoutNoContent = findViewById(R.id.layout_nocontent);

        mEditSearch = findViewById(R.id.edt_search);
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Accepts the send and done actions, or a hardware Enter key on its down event
                // only, so the matching up event returns false and does not start a second search.
                if (i == EditorInfo.IME_ACTION_SEND
                        || i == EditorInfo.IME_ACTION_DONE
                        || (null != keyEvent && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()
                        && KeyEvent.ACTION_DOWN == keyEvent.getAction())) {
                    Logger.i(TAG, "搜索操作执行");
                    mSearchWord = textView.getText().toString();
                    // An empty box searches the hint instead, which is the intent's searchword
                    // extra or, once showSearchWord has run, the presenter's default word.
                    if (mSearchWord == null || mSearchWord.isEmpty()) {
                        mSearchWord = textView.getHint().toString();
                    }
                    mShowAssociate = false;
                    startSearch(mSearchWord, "");
                    return true;
                }
                return false;
            }
        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text requests suggestions for the whole current text and shows the
                // delete button. Emptied text passes null to showAssociateWords, which shows
                // nothing but resets mShowAssociate to true, and then hides the suggestion list.
                if (editable.length() > 0) {
                    String keyWord = editable + "";
                    if (mPresenter != null) {
                        mPresenter.loadAssociateWords(keyWord);
                    }
                    if (mImgDelete != null) {
                        mImgDelete.setVisibility(View.VISIBLE);
                    }
                } else {
                    showAssociateWords(null);
                    if (mImgDelete != null) {
                        mImgDelete.setVisibility(View.INVISIBLE);
                    }
                    if (mListAssociate != null) {
                        mListAssociate.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        //Edittext默认获取焦点
        mEditSearch.setFocusable(true);
        mEditSearch.setFocusableInTouchMode(true);
        mEditSearch.requestFocus();
        // The launching intent's searchword extra becomes the first hint, and showSearchWord may
        // replace it later.
        mEditSearch.setHint(getIntent().getStringExtra("searchword"));
        // 初始化数据
        new SearchPresenter(this).start();
    }

    /**
     * 开始搜索
     *
     * @param search
     */
    private void startSearch(String search, String productCode) {
        Logger.d(TAG, "开始搜索 >>> " + search);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEditSearch.getApplicationWindowToken(), 0);
        }
        // Setting the text fires the text watcher, which requests suggestions for the searched
        // word, so callers clear mShowAssociate first to keep that reply hidden. The cursor is
        // then moved to the end of the new text.
        mEditSearch.setText(search);
        mEditSearch.setSelection(mEditSearch.getText().length());
        if (mPresenter != null) {
            mPresenter.loadSearchResult(search, productCode);
        }
        LogReportManager.getInstance().postSearchItemClick(search);
    }

    @Override
    public void showLoading(String msg) {
        LoadingDialog.show(mContext);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismiss();
    }

    @Override
    public void showSearchWord(LauncherWord searchWord) {
        // The hint changes only when the resultCode is 0 and at least one name is present, and
        // only the first name is used.
        if (searchWord != null && searchWord.resultCode == 0) {
            if (mEditSearch != null && searchWord.objNameList != null && searchWord.objNameList.size() > 0) {
                Logger.d(TAG, "默认搜索词为" + searchWord.objNameList.get(0));
                mEditSearch.setHint(searchWord.objNameList.get(0));
            }
        }
    }

    @Override
    public void showHotWord(HotWords words) {
        if (words != null && words.resultCode == 0) {
            if (mLLHotWord != null) {
                mLLHotWord.setVisibility(View.VISIBLE);
            }
            // At most 10 hot words reach the tag group, because subList keeps the first 10 in
            // their original order.
            if (words.hotWordList.size() > 10) {
                words.hotWordList = words.hotWordList.subList(0, 10);
            }
            mFtgHotWord.setData(words.hotWordList, mFtgHotWord);
        }
    }

    @Override
    public void showHistory(List<String> words) {
        if (mLLHistory != null) {
            mLLHistory.setVisibility(View.VISIBLE);
        }
        Logger.d(TAG, "showHistory");
        for (String word : words) {
            Logger.d(TAG, "History == " + word);
        }
        if (words != null && !words.isEmpty()) {
            findViewById(R.id.tv_clear).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_clear).setVisibility(View.INVISIBLE);
        }
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new HistoryAdapter(mContext, words);
        } else {
            mHistoryAdapter.setmDatas(words);
            mHistoryAdapter.notifyDataSetChanged();
        }

        // The listener is attached again on every call, so its delete handler looks up the
        // position in the list from this call. A delete removes that word from the skill history
        // and asks the presenter to load the history again.
        mHistoryAdapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void search(String data) {
                Logger.d(TAG, "history search == " + data);
                mShowAssociate = false;
                startSearch(data, "");
            }

            @Override
            public void delete(int position) {
                Logger.d(TAG, "history delete ");
                SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.SKILL).remove(words.get(position));
                mPresenter.loadHistory();
            }
        });
        if (mLVHistory != null) {
            mLVHistory.setAdapter(mHistoryAdapter);
        }
    }

    @Override
    public void showAssociateWords(HotWords hotWords) {
        // A null reply or a non-zero resultCode leaves the current list and adapter as they are,
        // but still resets mShowAssociate below.
        if (hotWords != null && hotWords.resultCode == 0) {
            mAssociateListData = hotWords.hotWordList;
            if (mListAssociate != null && mShowAssociate) {
                mListAssociate.setVisibility(View.VISIBLE);
            }
            Logger.d(TAG, "showAssociateWords");

            if (mAssociateAdapter == null) {
                // The adapter also receives mSearchWord, which holds the last keyboard-submitted
                // text rather than the text being typed.
                mAssociateAdapter = new AssociateWordsAdapter(mContext, mAssociateListData, mSearchWord);
            } else {
                mAssociateAdapter.setmDatas(mAssociateListData, mSearchWord);
                mAssociateAdapter.notifyDataSetChanged();
            }
            if (mListAssociate != null) {
                mListAssociate.setAdapter(mAssociateAdapter);
            }
            mAssociateAdapter.setOnItemClickListener(new AssociateWordsAdapter.ItemClickListener() {
                @Override
                public void search(int pos) {
                    // Suggestion words may carry <start> and </start> markers around the matched
                    // part, and both are stripped before the plain word is searched.
                    String word = mAssociateListData.get(pos).wordName;
                    if (word.indexOf("<start") != -1) {
                        word = word.replace("<start>", "");
                    }
                    if (word.indexOf("</start") != -1) {
                        word = word.replace("</start>", "");
                    }
                    mShowAssociate = false;
                    startSearch(word, "");
                }
            });
        }
        // The flag is set after each call, so only the reply that arrives directly after a search
        // stays hidden.
        mShowAssociate = true;
    }

    @Override
    public void showSearchResult(FirstSearchResult searchResult) {
        // All panels are hidden first, and the checks below then decide whether the no-content
        // view, the result list or both are shown.
        mLLHistory.setVisibility(View.GONE);
        mLLHotWord.setVisibility(View.GONE);
        mListAssociate.setVisibility(View.GONE);
        mRvResult.setVisibility(View.GONE);
        if (searchResult == null || searchResult.searchResultList == null || searchResult.searchResultList.isEmpty()) {
            mLayoutNoContent.setVisibility(View.VISIBLE);
            return;
        }
        // Only the first entry of searchResultList is shown, and any further entries are ignored.
        FirstSearchResult.SearchResult result = searchResult.searchResultList.get(0);
        if (result == null) {
            mLayoutNoContent.setVisibility(View.VISIBLE);
            return;
        }
        List<Item> resultData = result.data;
        if (resultData == null || resultData.isEmpty()) {
            mLayoutNoContent.setVisibility(View.VISIBLE);
            mRvResult.setVisibility(View.GONE);
            // An empty but non-null list does not return here, so it still gets a decoration and
            // an empty adapter below.
            if (resultData == null) {
                return;
            }
        } else {
            mRvResult.setVisibility(View.VISIBLE);
            mLayoutNoContent.setVisibility(View.GONE);
        }
        // The old decoration is removed before the new one is added, so offsets from earlier
        // result sets do not pile up. The new one uses the negated density spacing and the current
        // item count.
        if (decoration == null) {
            decoration = new SpaceItemDecoration(-getBottomTopspace(), resultData.size());
        } else {
            mRvResult.removeItemDecoration(decoration);
            decoration = new SpaceItemDecoration(-getBottomTopspace(), resultData.size());
        }
        mRvResult.addItemDecoration(decoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRvResult.setLayoutManager(layoutManager);
        mRvResult.setVisibility(View.VISIBLE);
        BaseRecyclerAdapter<Item> adapter;
        adapter = new BaseRecyclerAdapter<Item>(mContext) {
            @Override
            protected void convert(BaseRecyclerAdapter.Holder holder, Item item, int pos) {
                String string = item.mediaTitle;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(string);
                // Highlights each <start>...</start> section of the title. For
                // "a<start>bc</start>d" the span covers 1 to 10, then the end tag at 10 is
                // deleted, then the start tag at 1, leaving "abcd" with the span shrunk to 1 to 3
                // over "bc". The end tag goes first because both indices come from string, which
                // is refreshed only after both deletions, and deleting the later tag does not
                // shift the earlier one.
                while (string.indexOf("<start>") != -1 && string.indexOf("</start>") != -1) {
                    builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tab_normal)), string.indexOf("<start>"), string.indexOf("</start>"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.replace(string.indexOf("</start>"), string.indexOf("</start>") + 8, "");
                    builder.replace(string.indexOf("<start>"), string.indexOf("<start>") + 7, "");
                    string = builder.toString();
                }
                holder.setText(R.id.tv_skill_title, builder);
                ImageView imageView = (ImageView) holder.initView(R.id.templete_img);
                GlideUtils.getInstance().glideLoad(mContext, item.poster, imageView);
                // The first two voice examples fill the two lines, and missing ones are written as
                // empty strings so that reused views drop old text.
                List<String> list = item.voiceExamples;
                if (list == null || list.isEmpty()) {
                    holder.setText(R.id.tv_skill_constant1, "");
                    holder.setText(R.id.tv_skill_constant2, "");
                } else if (list.size() == 1) {
                    holder.setText(R.id.tv_skill_constant1, list.get(0));
                    holder.setText(R.id.tv_skill_constant2, "");
                } else {
                    holder.setText(R.id.tv_skill_constant1, list.get(0));
                    holder.setText(R.id.tv_skill_constant2, list.get(1));
                }
            }

            @Override
            protected int getLayoutID() {
                return R.layout.item_skill_recycle_skill;
            }
        };
        adapter.setListener(new BaseRecyclerAdapter.Listener<Item>() {
            @Override
            public void OnClickListener(View view, BaseRecyclerAdapter.Holder holder, Item data, int pos) {
                // Result taps are reported, then open SkillActivity with the skill product code,
                // the media id as a String and the raw mediaTitle, which the highlighting above
                // does not alter.
                LogReportManager.getInstance().postSearchResultClick(data.mediaId, data.mediaTitle);
                Intent intent = new Intent(mContext, SkillActivity.class);
                intent.putExtra("productCode", TypeCode.CODE_SKILL);
                intent.putExtra("tile.id", "" + data.mediaId);
                intent.putExtra("tile.showInfo.title", data.mediaTitle);
                mContext.startActivity(intent);
            }

            @Override
            public void OnLongListener(View view, BaseRecyclerAdapter.Holder holder, Item data, int pos) {

            }
        });
        adapter.setDataList(resultData);
        mRvResult.setAdapter(adapter);
    }

    // Item spacing derived from the screen density
    public int getBottomTopspace(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outDisplayMetrics);
        int screenWidth = outDisplayMetrics.widthPixels;
        int screenHeight = outDisplayMetrics.heightPixels;
        float density = outDisplayMetrics.density;
        int densityDpi = outDisplayMetrics.densityDpi;
        // Gives the same result as in SkillTemplet: 76 times density over 3, truncated, for
        // example 76 at density 3.0 and 50 at density 2.0.
        int decorHeight = (int)(76 * density / 3);
        return decorHeight;
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
        // A null presenter is ignored, so any presenter already set stays in place.
        if (presenter == null) {
            return;
        }
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_clear:
                //清除历史记录
                SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.SKILL).clear();
                // Clears the skill search history, then asks the presenter to load the now-empty
                // history for display.
                mPresenter.loadHistory();
                break;
            case R.id.image_delete:
                Logger.d(TAG, "点击删除");
                // Setting null text fires the text watcher's empty branch, which hides the delete
                // button and the suggestion list. The lines below then restore the hot word and
                // history panels, hide the results and call mPresenter.start() again, as onCreate
                // does for a new presenter.
                mEditSearch.setText(null);
                if (mLLHotWord != null) {
                    mLLHotWord.setVisibility(View.VISIBLE);
                }
                if (mLLHistory != null) {
                    mLLHistory.setVisibility(View.VISIBLE);
                }
                if (mImgDelete != null) {
                    mImgDelete.setVisibility(View.INVISIBLE);
                }
                if (mListAssociate != null) {
                    mListAssociate.setVisibility(View.GONE);
                }
                if (mRvResult != null) {
                    mRvResult.setVisibility(View.GONE);
                    mLayoutNoContent.setVisibility(View.GONE);
                }
                mPresenter.start();
                break;
        }
    }
}
