/*
 * Declares both sides of the smart-home screen's model-view-presenter pair. The presenter loads
 * bound devices, abilities, the banner and rooms, and the view renders each result through its
 * show and update callbacks.
 */
package com.ms.smartsoundbox.smarthome;

import com.ms.smartsoundbox.BasePresenter;
import com.ms.smartsoundbox.BaseView;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.ability.AbilityResp;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Room;

import java.util.List;

public interface SmartHomeFragmentContract {
  /**
   * T is the list element type; SmartHomeFragment implements this interface raw, so its lists
   * arrive unchecked.
   */
  interface View<T> extends BaseView<Presenter> {
    void showData(SmartHomeFragment.SMARTHOME_DATA_TYPE type, long homeId, List<T> list);

    void showData(SmartHomeFragment.SMARTHOME_DATA_TYPE type, List<T> list);

    boolean isActive();

    void showLoading(String message);

    void hideLoading();

    void showRoomList(List<Room> roomList);

    void showViewPager(Column column, long key, String alt);

    void showDeviceList(List<T> devicelist, long homeId);

    void updateAlibity(AbilityResp abilityResp);
  }

  interface Presenter extends BasePresenter {
    /**
     * The type picks which data to load; the fragment asks for TYPE_BINDED_DEVICE_LIST.
     */
    void loadData(SmartHomeFragment.SMARTHOME_DATA_TYPE type);

    void loadAbility(List<AiotDevice> devices);

    void refreshData();

    void loadViewPager(long tabIndex);

    void loadRoomlist();
  }
}
