/*
 * Pairs a settings screen's view and presenter as package-private interfaces. The presenter loads
 * or refreshes account and sound-box data, and the view receives each result through its show
 * methods and toggles a loading indicator.
 */
package com.ms.smartsoundbox.setting;

import android.content.Context;

import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public class SettingFragmentContract {

    interface View extends BaseView<Presenter> {

        void showData(CustomerInfo customerInfo);

        void showBoxVersion(String version);

        void showWifiStatus(boolean on);

        void showBoxName(String name);

        void showBluetoothStatus(boolean on);

        void showTvCompaionStatus(boolean on);

        boolean isActive();

        void hideLoading();

        void showLoading();

    }

    interface Presenter extends BasePresenter {

        void loadData();

        void refreshData();

        void loadBoxInfo(Context context);

    }

}
