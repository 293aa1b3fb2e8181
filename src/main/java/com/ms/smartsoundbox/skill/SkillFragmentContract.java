/*
 * Pairs the skill tab's view with its presenter: the presenter fetches sidebars, the search hint
 * and further column pages, and reports each through the matching show method on the view.
 */
package com.ms.smartsoundbox.skill;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.SideBarResult;

public interface SkillFragmentContract {

    interface View extends BaseView<Presenter> {

        boolean isActive();

        void hideLoading();

        void showData(SideBarResult result);

        void showSearchWord(String searchWord);

        void showMoreData(ColumnResult result);
    }

    interface Presenter extends BasePresenter {

        void loadData(long tabIndex);

        void refreshData();

        void loadMore(long tabIndex, long id, String metaInfo);

    }
}
