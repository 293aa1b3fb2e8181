/*
 * Drives the music search screen: a text box with live suggestions, a search history list, a group
 * of popular words and a tabbed pager of results, all filled in through calls from the
 * SearchActivityContract presenter. onCreate builds the views and starts a
 * SearchActivityPresenter; typing asks the presenter for suggestions, and a search started from
 * the keyboard, a popular word, a suggestion or a history entry all go through startSearch, which
 * asks the presenter for results. Two flags decide when suggestions may show: mSearchDidReturn
 * blocks them once results have arrived, and mShowAssociate holds back the list's visibility for
 * one update after a picked search. showSearchResult rebuilds the result tabs and pager each time
 * it is called.
 */
package com.ms.smartsoundbox.music.search;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseActivity;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.entity.FirstSearchResult;
import com.ms.smartsoundbox.entity.HotWords;
import com.ms.smartsoundbox.entity.WordInfo;
import com.ms.smartsoundbox.music.FragmentAdapter;
import com.ms.smartsoundbox.music.TabAdapter;
import com.ms.smartsoundbox.music.search.searchResult.SearchResultFragment;
import com.ms.smartsoundbox.utils.LogReportManager;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.FlowTagGroup;
import com.ms.smartsoundbox.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟搜索有关的类。
 */
public class SearchInputActivity extends BaseActivity implements SearchActivityContract.View, View.OnClickListener {


    /**
     * Log tag, the simple class name with "Tag" appended.
     */
    private static final String TAG = SearchInputActivity.class.getSimpleName() + "Tag";
    /**
     * 搜索输入框
     */
    private EditText mEditSearch;

    /**
     * 提示框
     */
    private String mDefaultSearchWord;

    /**
     * 联想词 ListView
     */
    private ListView mListAssociate;

    /**
     * 热门词汇 FlowLayout
     */
    private FlowTagGroup mFtgHotWord;

    /**
     * 搜索历史列表
     */
    private ListView mLVHistory;
    private LinearLayout mLLHistory;
    private LinearLayout mLLHotWord;

    /**
     * adapters
     */
    private AssociateWordsAdapter mAssociateAdapter;
    private HistoryAdapter mHistoryAdapter;

    /**
     * 清空数据键
     */
    private ImageView mImgDelete;

    /**
     * 输入关键字
     */
    private String mSearchWord;


    /**
     * contracts
     */
    private SearchActivityContract.Presenter mPresenter;


    /**
     * Latest suggestion list; the suggestion click listener reads this field when clicked, so it
     * always indexes the list most recently shown, not the one present when the adapter was built.
     */
    private List<WordInfo> mAssociateListData;

    /**
     * 搜索结果相关
     **/
    private RelativeLayout mRlSearchResult;
    private RecyclerView mRvTabTitle;
    private View mNoDataLayout;
    private ViewPager mVpSearchResult;
    /**
     * The activity itself, kept for building adapters and dialogs.
     */
    private Activity mContext;
    /**
     * 点击搜索后不显示联想词
     */
    private boolean mShowAssociate;
    //当搜索的时候，就不显示搜索提示词了
    private Boolean mSearchDidReturn = false;
    /**
     * Page listener currently attached to the result pager, kept so the next showSearchResult can
     * detach it before adding a new one.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before initView, because the listeners created there pass it to
        // startSearch and the adapters.
        mContext = this;
        setContentView(R.layout.activity_search);
        //状态栏颜色
        StatusBarUtil.setColor(this, getResources().getColor(R.color.tab_selected), 0);
        initView();
        // The hint comes from the launching intent's "searchword" extra; an empty submit searches
        // with this hint text.
        mEditSearch.setHint(getIntent().getStringExtra("searchword"));
        // Presenter starts only after initView, so its first results land on views that already
        // exist.
        new SearchActivityPresenter(this).start();
    }

    /**
     * 初始化View
     */
    private void initView() {
        //返回按钮
        findViewById(R.id.btn_back).setOnClickListener(this);
        /*联想词 ListView*/
        mListAssociate = (ListView) findViewById(R.id.lst_assosiate_words);
        //热门搜索词
        mLLHotWord = (LinearLayout) findViewById(R.id.ll_hotwords);
        mFtgHotWord = (FlowTagGroup) findViewById(R.id.grd_hot_words);
        mFtgHotWord.setOnItemClickListener(new FlowTagGroup.ItemClickListener() {
            @Override
            public void search(WordInfo word) {
                Logger.d(TAG, "热门搜索 >>>" + word);
                // Clearing the flag stops the suggestion list from being made visible by the next
                // suggestion update caused by startSearch's setText.
                mShowAssociate = false;
                startSearch(word.wordName, word.productCode);
            }
        });
        //搜索历史
        mLLHistory = (LinearLayout) findViewById(R.id.ll_history);
        mLVHistory = (ListView) findViewById(R.id.list_search_hitory);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        //搜索结果
        mRlSearchResult = (RelativeLayout) findViewById(R.id.rl_search_result);
        mRvTabTitle = (RecyclerView) findViewById(R.id.rv_tab_title);
        mNoDataLayout = findViewById(R.id.layout_nocollect);
        mVpSearchResult = (ViewPager) findViewById(R.id.vp_search);
        //删除键
        mImgDelete = (ImageView) findViewById(R.id.image_delete);
        mImgDelete.setOnClickListener(this);
        /*搜索框*/
        mEditSearch = (EditText) findViewById(R.id.edt_search);

        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.i(TAG, "" + actionId);
                // Counts as a submit on the IME send or done action, or on an Enter key-down
                // event; anything else is left to the default handling by returning false.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (((event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    Logger.i(TAG, "搜索操作执行");
                    mSearchWord = v.getText().toString();
                    if (mSearchWord == null || mSearchWord.isEmpty()) {
                        // Empty input falls back to the hint, so pressing search on an empty box
                        // searches the suggested word.
                        mSearchWord = v.getHint().toString();
                    }
                    //执行搜索
                    startSearch(mSearchWord, "");
                    return true;
                } else {
                    return false;
                }
            }
        });
        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including the setText in startSearch, hides the no-data view and
                // reopens suggestions by clearing mSearchDidReturn.
                mNoDataLayout.setVisibility(View.INVISIBLE);
                //输入框输入以后可以搜索网络资源
                mSearchDidReturn = false;
                String keyword = mEditSearch.getText().toString();
                Logger.d(TAG, "afterTextChanged(Editable s = " + keyword + ")");
                mSearchWord = keyword;
                if (keyword.length() > 0) {
                    if (mPresenter != null) {
                        // Each non-empty change asks the presenter for fresh suggestions; the
                        // answer arrives later in showAssociateWords.
                        mPresenter.loadAssociateWords("" + keyword);
                    }
                    if (mImgDelete != null) {
                        mImgDelete.setVisibility(View.VISIBLE);
                    }
                    mListAssociate.setVisibility(View.VISIBLE);
                } else {
                    // With null, showAssociateWords changes no list data and only sets
                    // mShowAssociate back to true, so the next suggestion update may show the list
                    // again.
                    showAssociateWords(null);
                    if (mImgDelete != null) {
                        mImgDelete.setVisibility(View.INVISIBLE);
                    }
                    if (mListAssociate != null) {
                        mListAssociate.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus is requested at the end so the cursor starts in the search box.
        mEditSearch.setFocusable(true);
        mEditSearch.setFocusableInTouchMode(true);
        mEditSearch.requestFocus();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        //返回
        if (id == R.id.btn_back) {
            finish();
        }
        //清除键
        else if (id == R.id.image_delete) {
            //清除键
            Logger.d(TAG, "点击删除");
            // Setting null text fires the text watcher with an empty string, which hides the
            // delete button and suggestion list as well.
            mEditSearch.setText(null);
            if (mLLHistory != null) {
                mLLHistory.setVisibility(View.VISIBLE);
            }
            if (mLLHotWord != null) {
                mLLHotWord.setVisibility(View.VISIBLE);
            }
            if (mImgDelete != null) {
                mImgDelete.setVisibility(View.INVISIBLE);
            }
            if (mListAssociate != null) {
                mListAssociate.setVisibility(View.GONE);
            }
            if (mRlSearchResult != null) {
                mRlSearchResult.setVisibility(View.GONE);
            }
            // Restarting the presenter reloads the initial content of the now visible history and
            // popular word panels.
            mPresenter.start();

        }
        //历史
        else if (id == R.id.tv_clear) {
            // Clears only the music history store, then reloads so the list and its clear button
            // reflect the empty store.
            SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.MUSIC).clear();
            mPresenter.loadHistory();
        }
    }

    /**
     * Common path for every search: hides the keyboard, shows the loading dialog, writes the
     * keyword into the box, asks the presenter for results and reports the keyword through
     * LogReportManager.
     */
    private void startSearch(final String keyword, String productId) {
        mNoDataLayout.setVisibility(View.INVISIBLE);
        // 强制关闭键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mEditSearch.getApplicationWindowToken(), 0);
        }
        // Reset so suggestions are accepted again until the new results arrive in
        // showSearchResult.
        mSearchDidReturn = false;
        LoadingDialog.show(mContext);
        Logger.d(TAG, "开始搜索 >>> " + keyword);
        //保存关键词
        mSearchWord = keyword;
        // setText triggers the text watcher, which also requests suggestions for the keyword;
        // callers that cleared mShowAssociate keep that update from making the list visible here.
        mEditSearch.setText(mSearchWord);
        //定位输入框到关键字的最后面。
        mEditSearch.setSelection(mSearchWord.length());

        if (mPresenter != null) {
            // productId is empty for typed, suggested and history searches; only popular words
            // pass their productCode.
            mPresenter.loadSearchResult(keyword, productId);
        }
        //上报服务器
        LogReportManager.getInstance().postSearchItemClick(keyword);
    }

    @Override
    public void showLoading(String message) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showAssociateWords(HotWords hotWords) {
        // Once results are showing, late suggestion replies are dropped so the list does not cover
        // the results.
        if (mSearchDidReturn) return;
        // A resultCode of 0 is the only case that replaces the data; any other code or null keeps
        // the old list.
        if (hotWords != null && hotWords.resultCode == 0) {
            //设置数据
            mAssociateListData = hotWords.hotWordList;
            // mShowAssociate is false right after a picked search, so this update fills the list
            // but does not make it visible here.
            if (mListAssociate != null && mShowAssociate) {
                mListAssociate.setVisibility(View.VISIBLE);
            }
            Logger.d(TAG, "showAssociateWords");
            //如果Adapter为空
            if (mAssociateAdapter == null) {
                // The adapter is built once and then fed new data, with the current keyword passed
                // in as well.
                mAssociateAdapter = new AssociateWordsAdapter(mContext, mAssociateListData, mSearchWord);
                mAssociateAdapter.setOnItemClickListener(new AssociateWordsAdapter.ItemClickListener() {
                    @Override
                    public void search(int position) {
                        // Suggestion names carry <start> and </start> markers that are removed
                        // before searching, e.g. "<start>ab</start>c" becomes "abc".
                        String keyword = mAssociateListData.get(position).wordName.replace("<start>", "").replace("</start>", "");

                        mShowAssociate = false;

                        startSearch(keyword, "");
                    }
                });
            } else {
                //更新数据
                mAssociateAdapter.setmDatas(mAssociateListData, mSearchWord);

                mAssociateAdapter.notifyDataSetChanged();
            }

            if (mListAssociate != null) {
                mListAssociate.setAdapter(mAssociateAdapter);
            }
        }
        // Reset in every call, so a false flag suppresses visibility for one update only.
        mShowAssociate = true;

    }

    @Override
    public void showHistory(final List<String> data) {
        if (mLLHistory != null) {
            mLLHistory.setVisibility(View.VISIBLE);
        }
        Logger.d(TAG, "showHistory");

        for (String x : data) {
            Logger.d(TAG, "History == " + x);
        }
        // The clear-all button is visible only when at least one history entry exists.
        if (data != null && data.isEmpty() == false) {
            findViewById(R.id.tv_clear).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_clear).setVisibility(View.INVISIBLE);
        }
        if (mHistoryAdapter == null) {
            mHistoryAdapter = new HistoryAdapter(mContext, data);
        } else {
            mHistoryAdapter.setmDatas(data);
            mHistoryAdapter.notifyDataSetChanged();
        }
        // The listener is set again on each call so its delete uses the data list from this call,
        // matching the positions the adapter shows.
        mHistoryAdapter.setOnItemClickListener(new HistoryAdapter.ItemClickListener() {
            @Override
            public void delete(int position) {
                Logger.d(TAG, "history delete ");
                // Removes the entry from the music history store and reloads, which calls
                // showHistory again with the shorter list.
                SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.MUSIC).remove(data.get(position));
                mPresenter.loadHistory();
            }

            @Override
            public void search(String keyword) {
                Logger.d(TAG, "history search == " + keyword);

                mShowAssociate = false;

                startSearch(keyword, "");

            }
        });
        if (mLVHistory != null) {
            mLVHistory.setAdapter(mHistoryAdapter);
        }

    }


    @Override
    public void showHotWords(HotWords hotWords) {
        if (hotWords != null && hotWords.resultCode == 0) {
            if (mLLHotWord != null) {
                mLLHotWord.setVisibility(View.VISIBLE);
            }
            Logger.d(TAG, "showHotWords");
            // Only the first ten popular words are shown; e.g. a list of 15 is cut to indices 0 to
            // 9.
            if (hotWords.hotWordList.size() > 10) {
                hotWords.hotWordList = hotWords.hotWordList.subList(0, 10);
            }
            mFtgHotWord.setData(hotWords.hotWordList, mFtgHotWord);

        }
    }

    //显示搜索结果
    @Override
    public void showSearchResult(List<FirstSearchResult.SearchResult> searchResults) {
        //当搜索返回结果时
        mSearchDidReturn = true;
        if (mListAssociate != null) {
            mListAssociate.setVisibility(View.INVISIBLE);
        }
        mRlSearchResult.setVisibility(View.VISIBLE);
        final List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        //根据音箱版本决定是否额外显示单曲和专辑两个标签
        int sourceType = SmartHomeMgrJhl.getInstance(mContext).getSoundBoxVersion();
        // Versions at or above ver_qq_kukong, or equal to ver_blank, get tabs only from the
        // results; other versions get two fixed leading tabs plus the result tabs.
        if ((sourceType >= VersionConstants.ver_qq_kukong || sourceType == VersionConstants.ver_blank)) {
            // With no results on these versions the loading dialog is closed here, the no-data
            // view is shown and the tabs and pager are hidden.
            if (searchResults == null || searchResults.size() <= 0) {
                LoadingDialog.dismiss();
                mNoDataLayout.setVisibility(View.VISIBLE);
                mRvTabTitle.setVisibility(View.GONE);
                mVpSearchResult.setVisibility(View.GONE);
                return;
            } else {
                for (FirstSearchResult.SearchResult result : searchResults) {
                    String title = result.appName;
                    SearchResultFragment fragment = new SearchResultFragment();
                    Bundle bundle = new Bundle();
                    int objChildType = result.objChildType;
                    // Each tab's fragment receives its result's objChildType as "tabIndex" and the
                    // current search word as "key".
                    bundle.putInt("tabIndex", objChildType);
                    bundle.putString("key", mSearchWord);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    titles.add(title);
                }
                mRvTabTitle.setVisibility(View.VISIBLE);
                mVpSearchResult.setVisibility(View.VISIBLE);
            }

        } else {
            // Fixed tabs use tabIndex -2 for single songs and -1 for albums; e.g. with three
            // results the pager has five pages, singles at 0 and albums at 1.
            SearchResultFragment fragmentqqsong = new SearchResultFragment();
            Bundle bundleqqsong = new Bundle();
            bundleqqsong.putInt("tabIndex", -2);
            bundleqqsong.putString("key", mSearchWord);
            fragmentqqsong.setArguments(bundleqqsong);
            fragments.add(fragmentqqsong);
            titles.add("单曲");
            SearchResultFragment fragmentqqalbum = new SearchResultFragment();
            Bundle bundleqqalbum = new Bundle();
            bundleqqalbum.putInt("tabIndex", -1);
            bundleqqalbum.putString("key", mSearchWord);
            fragmentqqalbum.setArguments(bundleqqalbum);
            fragments.add(fragmentqqalbum);
            titles.add("专辑");
            // Unlike the branch above, these versions still show the two fixed tabs when results
            // are null or empty.
            if (searchResults != null && searchResults.size() > 0) {
                for (FirstSearchResult.SearchResult result : searchResults) {
                    String title = result.appName;
                    SearchResultFragment fragment = new SearchResultFragment();
                    Bundle bundle = new Bundle();
                    int objChildType = result.objChildType;
                    bundle.putInt("tabIndex", objChildType);
                    bundle.putString("key", mSearchWord);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    titles.add(title);
                }
            }
            mRvTabTitle.setVisibility(View.VISIBLE);
            mVpSearchResult.setVisibility(View.VISIBLE);
        }

        // titles and fragments are filled in the same order, so tab title i always names pager
        // page i.
        FragmentAdapter fadapter = new FragmentAdapter(getSupportFragmentManager(), titles, fragments);
        mVpSearchResult.setAdapter(fadapter);
        mRvTabTitle.setLayoutManager(new LinearLayoutManager(mcontext, LinearLayoutManager.HORIZONTAL, false));
        final TabAdapter titleAdapter = new TabAdapter(mContext);
        titleAdapter.setDataList(titles);
        int width;
        width = getAndroiodScreenProperty();
        // The tab adapter gets the full screen width in pixels to size its tabs.
        titleAdapter.setWidth(width);
        titleAdapter.setListener(new BaseRecyclerAdapter.Listener() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, Object o, int position) {
                // Tapping the already selected tab does nothing; otherwise the pager and tab
                // highlight move together.
                if (mVpSearchResult.getCurrentItem() != position) {
                    mVpSearchResult.setCurrentItem(position);
                    titleAdapter.setSelect(position);
                }
            }

            @Override
            public void OnLongListener(View v, BaseRecyclerAdapter.Holder holder, Object o, int position) {
            }
        });
        // Each call builds a new tab adapter, so the old listener is removed to keep swipes from
        // updating a stale adapter.
        if (mPageChangeListener != null) {
            mVpSearchResult.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes between pages.
                titleAdapter.setSelect(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mVpSearchResult.addOnPageChangeListener(mPageChangeListener);
        mRvTabTitle.setAdapter(titleAdapter);
    }

    /**
     * Returns the default display's width in pixels, read from a fresh DisplayMetrics.
     */
    public int getAndroiodScreenProperty() {
        WindowManager wm = (WindowManager) mcontext.getSystemService(WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public boolean isActive() {
        // Reports true until the activity has been destroyed.
        return isDestroyed() == false;
    }

    @Override
    public void setPresenter(SearchActivityContract.Presenter presenter) {
        // A null presenter is ignored, keeping any presenter already set.
        if (presenter == null) return;
        Logger.d(TAG, "setPresenter == " + presenter);
        this.mPresenter = presenter;
    }

}
