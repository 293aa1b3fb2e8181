/*
 * Declares the home page's view and presenter pair: the view reports loading, loaded and active
 * states, and the presenter loads or refreshes its data.
 */
package com.ms.smartsoundbox.homepage;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;

/**
 * 首页
 *
 */
public interface HomePageContract {

    interface View extends BaseView<HomePageContract.Presenter> {

        void dataLoaded();

        boolean isActive();


        void dataLoading();
    }

    interface Presenter extends BasePresenter {

        void loadData();

        void refreshData();
    }
}
