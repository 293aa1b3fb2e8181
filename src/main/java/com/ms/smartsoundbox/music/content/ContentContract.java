/*
 * Pairs the view and presenter interfaces for the music content screen. The view shows loading,
 * errors and column lists, and stores the paging metaInfo. The presenter loads the first page,
 * later pages and baby info.
 */
package com.ms.smartsoundbox.music.content;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.entity.Column;

import java.util.List;

public class ContentContract {

    interface View extends BaseView<Presenter> {

        void hideLoading();

        void showLoading(String message);

        void showError(String message, android.view.View.OnClickListener listener);

        void showNetError(android.view.View.OnClickListener listener);

        boolean isActive();

        void showData(List<Column> columnList);

        void showMoreData(List<Column> columnList);

        void changeMetaInfo(String metaInfo);

        void updataBaby();
    }

    interface Presenter extends BasePresenter {

        void loadData(long id, long sideBarId);

        void loadBaby();

        /**
         * metainfo is the value the view last received through changeMetaInfo, and it is sent as
         * the request's metaInfo parameter.
         */
        void loadMoreData(long id, long sideBarId, String metainfo);

        void refreshData();

    }
}
