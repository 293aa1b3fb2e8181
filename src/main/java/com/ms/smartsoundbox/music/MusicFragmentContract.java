/*
 * Declares the music page's view and presenter. MusicFragmentPresenter shows loading before
 * loadData and hides it when either a result or an error arrives. On failure it passes null to
 * showData and showSkill, so a view implementation must accept null there.
 */
package com.ms.smartsoundbox.music;

import android.content.Context;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.cloud.data.content.DevStatusMsg;
import com.ms.smartsoundbox.entity.SideBarResult;
import com.ms.smartsoundbox.entity.Tile;

import java.util.List;

public interface MusicFragmentContract {

    interface View  extends BaseView<Presenter> {

        void showNetError(android.view.View.OnClickListener onClickListener);

        void showError(String error, android.view.View.OnClickListener onClickListener);

        boolean isActive();

        void showData(SideBarResult sideBarResult);

        void showPlayStatus(boolean isPlaying);

        void parseStatus(DevStatusMsg status);

        void showLoading(String loadingMessage);

        void hideLoading();

        void showSkill(List<Tile> list);

        void showSearchWord(String word);
    }

    interface Presenter extends BasePresenter {

        void refreshData();

        void syncBoxStatus(Context context);

        void loadPlayStatus(Context context);

        /**
         * The presenter sends tabIndex to the server as the tabId parameter.
         */
        void loadData(long tabIndex);

        void loadBaby();

        void loadSkill();

        /**
         * The presenter returns CmdUtil's result for this command and only logs the callback's
         * outcome.
         */
        boolean postCmd(Context context, CtrCmd.CTR_CMD_ID cmdId, int value);
    }
}
