/*
 * Declares the two sides of the skill search screen. SearchActivity implements View to show
 * loading, hints, hot words, history, suggestions and results. Each load method on Presenter pairs
 * by name with a show method on View.
 */
package com.ms.smartsoundbox.skill.search;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.entity.FirstSearchResult;
import com.ms.smartsoundbox.entity.HotWords;
import com.ms.smartsoundbox.entity.LauncherWord;

import java.util.List;

public class SearchContract {
    /**
     * In SearchActivity, showSearchWord, showHotWord and showAssociateWords do nothing with a null
     * argument or a non-zero resultCode, apart from the suggestion flag reset.
     */
    interface View extends BaseView<SearchContract.Presenter> {
        /**
         * 显示正在加载
         *
         * @param msg
         */
        void showLoading(String msg);

        void hideLoading();

        /**
         * 显示搜索词
         */
        void showSearchWord(LauncherWord kwl);

        /**
         * 显示热词列表
         *
         * @param hotWords
         */
        void showHotWord(HotWords hotWords);

        /**
         * 显示搜索历史
         *
         * @param listSearchHitory
         */
        void showHistory(List<String> listSearchHitory);

        /**
         * 显示联想词
         *
         * @param associateWords
         */
        void showAssociateWords(HotWords associateWords);

        /**
         * 显示搜索结果
         *
         * @param result
         */
        void showSearchResult(FirstSearchResult result);

        boolean isActive();
    }

    /**
     * SearchActivity passes a hot word's productCode to loadSearchResult, and an empty string for
     * typed, history and suggestion searches.
     */
    interface Presenter extends BasePresenter {
        /**
         * 加载热词
         */
        void loadHotWord();

        /**
         * 加载搜索词
         */
        void loadSearchWord();

        /**
         * 加载历史
         */
        void loadHistory();

        /**
         * 加载联想词
         *
         * @param keyword
         */
        void loadAssociateWords(String keyword);


        /**
         * 加载搜索结果
         *
         * @param keyword
         */
        void loadSearchResult(String keyword, String productCode);

    }
}
