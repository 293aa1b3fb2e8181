/*
 * Pairs the view and presenter interfaces for the music search screen. The presenter loads hot
 * words, history, suggestion words and search results and hands each to the matching show method
 * on View. The view receives its presenter through setPresenter from BaseView.
 */
package com.ms.smartsoundbox.music.search;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.entity.FirstSearchResult;
import com.ms.smartsoundbox.entity.HotWords;

import java.util.List;

public class SearchActivityContract {

	interface View extends BaseView<Presenter> {

		boolean isActive();

		void showLoading(String text);

		void hideLoading();

		void showHotWords(HotWords hotWords);

		void showSearchResult(List<FirstSearchResult.SearchResult> searchResults);

		void showHistory(List<String> list);

		void showAssociateWords(HotWords hotWords);

	}

	interface Presenter extends BasePresenter {
		void loadHotWord();

		void loadHistory();

		void loadAssociateWords(String keyWord);

		void loadSearchResult(String keyWord, String searchResultType);

	}
}
