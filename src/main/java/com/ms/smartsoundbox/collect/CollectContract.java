/*
 * Links a view that shows collected tiles or an error message, and more columns, with a presenter
 * that loads the first data or more data for a content type.
 */
package com.ms.smartsoundbox.collect;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.Tile;

import java.util.List;

public class CollectContract {
    interface View extends BaseView<Presenter> {
        void showData(List<Tile> dataList, String errorMessage);
        void showMoreData(List<Column> dataList);
    }
    interface Presenter extends BasePresenter {
        void loadData(String contentType);
        void loadMoreData(String contentType);
    }
}
