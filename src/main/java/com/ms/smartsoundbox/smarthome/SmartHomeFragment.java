/*
 * Shows the smart-home tab: a list of bound appliances, an optional top banner, an empty-state
 * panel and a popup menu for adding infrared or smart appliances. It acts as the view of
 * SmartHomeFragmentContract. When the view is created it builds the presenter and asks for the
 * banner, and on each resume it asks for the bound device list. List results are posted through
 * mHandler, which is created on the main thread, so views are changed there whichever thread calls
 * back. Ability responses are cached by device type and used when a device row is opened, to pass
 * voice examples to DeviceDetailActivity.
 */
package com.ms.smartsoundbox.smarthome;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.ability.Ability;
import com.ms.smartsoundbox.entity.ability.AbilityResp;
import com.ms.smartsoundbox.entity.ability.ShDeviceAbility;
import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.smarthome.aiot.IOTMainActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice.AddInfraredDeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.loopviewpager.LoopBannerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartHomeFragment extends BaseLasyLoadFragment implements SmartHomeFragmentContract.View, View.OnClickListener {
  private String TAG = SmartHomeFragment.class.getSimpleName();
  private SmartHomeFragmentContract.Presenter mPresenter;
  private BindedDeviceListAdapter mAdapter;
  private ListView mListView;

  private View mSmartHome;
  private View mListParent;
  private View mApplianceControl;
  private View mInProgressView;
  private View mAddNonSmartHomeBtn;
  private View mAlphaView;
  private View topBar;
  /**
   * Last non-empty device list shown, passed to the adapter when abilities arrive; null until a
   * non-empty list has been shown.
   */
  private List<AiotDevice> mBindedDeviceList;
  /**
   * Home id from the latest showDeviceList or showData call, forwarded to DeviceDetailActivity as
   * HOMEID.
   */
  private long mHomeId;
  /**
   * Created in onCreate on the main thread, so runnables posted to it run there.
   */
  private Handler mHandler;
  private LoopBannerLayout vp_top;
  /**
   * Selects what the presenter loads and what the view shows; showData acts only on
   * TYPE_BINDED_DEVICE_LIST.
   */
  public enum SMARTHOME_DATA_TYPE {
    TYPE_HOME_LIST, TYPE_BINDED_DEVICE_LIST, TYPE_DEVICE_VOICE_EXAMPLE_LIST, TYPE_ALL
  }

  /**
   * Maps a device type code to its ability entries; filled by updateAlibity, kept across calls and
   * null until the first response.
   */
  private HashMap<String, List<ShDeviceAbility>> mAbilityMap;

  /**
   * Popup entries built in onLazyLoad; the click listener matches their text against the same
   * string resources, so labels and handlers must stay in step.
   */
  private List<String> mMenuList;
  private PopupMenuView mPopupMenu;
  /**
   * Restores full opacity of mAlphaView, which showPopmenu dims to 0.4 while the menu is open.
   */
  private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
    @Override public void onDismiss() {
      mAlphaView.setAlpha(1.0f);
    }
  };

  private AdapterView.OnItemClickListener mPopMenuClickedListener =
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, final int position,  long id) {
          // Only rows tagged as menu items act and close the menu; other rows leave it open.
          if (view.getTag() == PopupMenuView.MENU_TYPE.TYPE_MENU_ITEM) {
            String itemName = mMenuList.get(position);
            if (getResources().getString(R.string.add_non_smart_appliance).equals(itemName)) {
              // Sound boxes older than ver_migu_kukong use AddInfraredDeviceActivity, opened with
              // FRAGMENT_ID 1; newer ones use DeviceActivity. The same split appears in the list
              // click handler and in onClick.
              if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion()
                  < VersionConstants.ver_migu_kukong) {
                Intent intent = new Intent(getActivity(), AddInfraredDeviceActivity.class);
                intent.putExtra("FRAGMENT_ID", 1);
                startActivity(intent);
              } else {
                Intent intent = new Intent(getActivity(), DeviceActivity.class);
                startActivity(intent);
              }
            } else if (getResources().getString(R.string.add_smart_appliance).equals(itemName)) {
              Intent intent = new Intent(getActivity(), IOTMainActivity.class);
              startActivity(intent);
            }
            mPopupMenu.dismiss();
          }
        }
      };

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mHandler = new Handler();
  }

  @Override protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
    mAlphaView = view.findViewById(R.id.alpha_view);
    View addMenu = view.findViewById(R.id.add_menu);
    addMenu.setOnClickListener(this);
    topBar = view.findViewById(R.id.top_bar);

    vp_top = view.findViewById(R.id.vp_top);
    vp_top.setVisibility(View.GONE);

    mListView = view.findViewById(R.id.infrared_devices);
    mListParent = view.findViewById(R.id.my_device);
    // Layout with no banner: margins are raw pixels, 54 left and 60 top; showViewPager switches
    // the top margin between 60 and 0.
    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mListParent.getLayoutParams();
    marginLayoutParams.setMargins(54, 60, 0, 0);
    mListParent.setLayoutParams(marginLayoutParams);
    mSmartHome = view.findViewById(R.id.smart_home);
    mApplianceControl = view.findViewById(R.id.appliance_control);
    mInProgressView = view.findViewById(R.id.in_progress);
    // Hidden until showLoading finds the adapter empty.
    mInProgressView.setVisibility(View.INVISIBLE);
    view.findViewById(R.id.add_smart_appliance).setOnClickListener(this);
    mAddNonSmartHomeBtn = view.findViewById(R.id.add_nonsmart_appliance);
    mAddNonSmartHomeBtn.setOnClickListener(this);
    mAdapter = new BindedDeviceListAdapter(getContext());
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AiotDevice device = (AiotDevice) mAdapter.getItem(position);
        // 家里没有添加智能家电的时候，显示的列表是添加红外设备、添加智能家电
        if (device.getDeviceTypeCode().equals("ADD_INFRAED_DEVICE")) {
          if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion()
              < VersionConstants.ver_migu_kukong) {
            getActivity().startActivity(
                new Intent(getActivity(), AddInfraredDeviceActivity.class));
          } else {
            getActivity().startActivity(new Intent(getActivity(), DeviceActivity.class));
          }
        } else if (device.getDeviceTypeCode().equals("ADD_SMART_DEVICE")) {
          Intent intent = new Intent(getActivity(), IOTMainActivity.class);
          startActivity(intent);
        } else {
          // A real device: the detail screen gets the home id, the identity fields, the whole
          // device object and an icon resource id resolved from the type, subtype and device id.
          Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
          intent.putExtra("DEVICE_FROM", device.where);
          intent.putExtra("HOMEID", mHomeId);
          intent.putExtra("DEVICENAME", device.getDeviceNickName());
          intent.putExtra("WIFIID", device.getWifiId());
          intent.putExtra("TYPE_CODE", device.getDeviceTypeCode());
          intent.putExtra("AIOTDEVICE", device);
          int resId = new ResourceUtil(getActivity()).getResIdByDevTypCode(device.getDeviceTypeCode(),
              device.getDeviceSubTypeCode(), device.getDeviceId());
          intent.putExtra("RESCIC", resId);
          // Before any ability response arrives, no voice examples are sent.
          if (mAbilityMap != null) {
            String devcode = device.getDeviceTypeCode();
            StringBuilder devName = new StringBuilder();
            devName.append(devcode);
            if (device.getDeviceSubTypeCode() != null && !"".equals(
                device.getDeviceSubTypeCode())) {
              devName.append("|");
              devName.append(device.getDeviceSubTypeCode());
            }
            // The key is "code" or "code|subcode", the form the list adapter looks up.
            List<ShDeviceAbility> abilities = mAbilityMap.get(devName.toString());
            ArrayList<String> exampleList = null;
            if (abilities != null && abilities.size() > 0) {
              // Dynamic examples take precedence over the static voiceExamples.
              List<String> dynamicsVoiceExanmples = abilities.get(0).dynamicsVoiceExanmples;
              // Examples are passed when there is at least one; none sends no ABILITYLIST. Only
              // the first ShDeviceAbility of the type is used.
              if (dynamicsVoiceExanmples != null && dynamicsVoiceExanmples.size() > 0) {
                exampleList = new ArrayList<>();
                for (String example : dynamicsVoiceExanmples) {
                  if (example != null && device != null) {
                    // Every literal [%s] becomes the nickname; for a device named Lamp, "turn on
                    // [%s]" becomes "turn on Lamp".
                    exampleList.add(example.replace("[%s]", device.getDeviceNickName()));
                  }
                }
                intent.putStringArrayListExtra("ABILITYLIST", exampleList);
              } else {
                // Static examples are copied unchanged, with no nickname substitution.
                List<String> staticExample = abilities.get(0).voiceExamples;
                if (staticExample != null && staticExample.size() > 0) {
                  exampleList = new ArrayList<>(staticExample);
                  intent.putStringArrayListExtra("ABILITYLIST",
                      exampleList);
                }
              }
            }
          }
          getActivity().startActivity(intent);
        }
      }
    });
    // The presenter reaches this fragment through setPresenter; the null check skips the banner
    // request while mPresenter is still unset.
    new SmartHomeFragmentPresenter(this, getActivity());
    if (mPresenter != null) {
      // Requests banner data for the host activity's current tab; the answer comes back through
      // showViewPager.
      mPresenter.loadViewPager(((HomaPageActivity)getActivity()).tabIndex);
    }
    initPopWindow();
  }

  @Override protected void onLazyLoad() {
    // The infrared entry is offered only when a sound box exists, and the smart-appliance entry
    // always comes last, so the menu has two rows with a sound box and one without.
    mMenuList = new ArrayList<>();
    if (SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist()) {
      mMenuList.add(getResources().getString(R.string.add_non_smart_appliance));
    }
    mMenuList.add(getResources().getString(R.string.add_smart_appliance));
  }

  @Override public void onResume() {
    // 白色状态栏，使用深色图标
    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white), 0);
    super.onResume();
    // Reloads the bound devices on every resume, so returning from an add or detail screen
    // refreshes the list; mPresenter must already be set by this point.
    mPresenter.loadData(SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST);
    // Uses the same sound-box check as the popup entries in onLazyLoad.
    if (SmartHomeMgrJhl.getInstance(getActivity()).soundboxExist()) {
      mAddNonSmartHomeBtn.setVisibility(View.VISIBLE);
    } else {
      mAddNonSmartHomeBtn.setVisibility(View.GONE);
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // No action is bound to this id here.
      case R.id.show_home_list:
        break;
      case R.id.add_smart_appliance:
        startActivity(new Intent(getActivity(), IOTMainActivity.class));
        break;
      case R.id.add_menu:
        showPopmenu(v);
        break;
      case R.id.add_nonsmart_appliance:
        if (SmartHomeMgrJhl.getInstance(getActivity()).getSoundBoxVersion()
            < VersionConstants.ver_migu_kukong) {
          Intent intent = new Intent(getActivity(), AddInfraredDeviceActivity.class);
          intent.putExtra("FRAGMENT_ID", 1);
          startActivity(intent);
        } else {
          startActivity(new Intent(getActivity(), DeviceActivity.class));
        }
        break;
    }
  }

  private void initPopWindow() {
    // A non-null background together with outside-touchable and focusable lets a tap outside or
    // the back key dismiss the popup, which then runs dismissListener.
    mPopupMenu = new PopupMenuView<>(getContext(), mPopMenuClickedListener);
    mPopupMenu.setOnDismissListener(dismissListener);
    mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
    mPopupMenu.setTouchable(true);
    mPopupMenu.setOutsideTouchable(true);
    mPopupMenu.setFocusable(true);
  }

  private void showPopmenu(View view) {
    WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(dm);
    float scaleDensity = dm.density;
    // Height is 52dp per entry plus 118/3 dp of padding, converted to pixels: at density 3 with
    // two entries, 52*3*2 + 118*3/3 = 312 + 118 = 430.
    int height = (int)((52 * scaleDensity * mMenuList.size()) + 118 * scaleDensity / 3);
    mPopupMenu.setHeight(height);
    // mMenuList has to be built by onLazyLoad before the menu can be shown.
    mPopupMenu.updateData(mMenuList);
    // Drops down from the tapped view, raised by 20 px.
    mPopupMenu.showAsDropDown(view, 0, -20);
    // Dims the background; dismissListener restores it when the popup closes.
    mAlphaView.animate().alpha(0.4f);
  }

  @Override public boolean isActive() {
    return isAdded();
  }

  @Override public void showLoading(String message) {
    // Shows the spinner only when nothing is listed yet, so a reload over an existing list stays
    // uncovered.
    if ((mAdapter != null) && (mAdapter.getCount() == 0)) {
      mInProgressView.setVisibility(View.VISIBLE);
    }
  }

  @Override public void hideLoading() {
    // Sets GONE rather than the initial INVISIBLE; either way, showLoading can show it again.
    if (mInProgressView.getVisibility() == View.VISIBLE) {
      mInProgressView.setVisibility(View.GONE);
    }
  }

  @Override public void showDeviceList(final List devicelist, long homeId) {
    // Set at once; the view changes below run later on the main thread.
    mHomeId = homeId;
    mHandler.post(new Runnable() {
      @Override public void run() {
        hideLoading();
        // A null or empty list shows the empty-state panel with a white top bar. Otherwise the
        // list is shown under a bottom-line background and handed to the adapter.
        if ((devicelist == null) || (devicelist.size() == 0)) {
          mSmartHome.setVisibility(View.INVISIBLE);
          topBar.setBackgroundResource(R.color.white);
          mApplianceControl.setVisibility(View.VISIBLE);
        } else {
          mApplianceControl.setVisibility(View.INVISIBLE);
          topBar.setBackgroundResource(R.drawable.bg_bottom_line);
          mSmartHome.setVisibility(View.VISIBLE);
          mAdapter.addDevice(devicelist);
          // Kept so that updateAlibity can pass the same list to the adapter.
          mBindedDeviceList = devicelist;
        }
      }
    });
  }

  @Override public void showRoomList(List list) {

  }

  @Override public void showData(SMARTHOME_DATA_TYPE type, long homeId, List list) {
    // The posted update does not read mHomeId, so setting it after delegating does not change what
    // is shown.
    showData(type, list);
    mHomeId = homeId;
  }

  @Override public void showData(final SMARTHOME_DATA_TYPE type, final List list) {
    mHandler.post(new Runnable() {
      @Override public void run() {
        // Other data types are ignored; this branch matches showDeviceList.
        if (type == SMARTHOME_DATA_TYPE.TYPE_BINDED_DEVICE_LIST) {
          hideLoading();
          if ((list == null) || (list.size() == 0)) {
            mSmartHome.setVisibility(View.INVISIBLE);
            topBar.setBackgroundResource(R.color.white);
            mApplianceControl.setVisibility(View.VISIBLE);
          } else {
            mApplianceControl.setVisibility(View.INVISIBLE);
            topBar.setBackgroundResource(R.drawable.bg_bottom_line);
            mSmartHome.setVisibility(View.VISIBLE);
            mAdapter.addDevice(list);
            mBindedDeviceList = list;
          }
        }
      }
    });
  }

  @Override public void showViewPager(@Nullable Column column, long key, String alt) {
    // With no column or no tiles, the banner stays hidden and the list keeps its 60 px top gap.
    if (column == null || column.tiles == null) {
      vp_top.setVisibility(View.GONE);
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mListParent.getLayoutParams();
      marginLayoutParams.setMargins(54, 60, 0, 0);
      mListParent.setLayoutParams(marginLayoutParams);
      return;
    }

    // Card data is set only when the host is HomaPageActivity, which supplies the tab index and
    // title; the banner is made visible either way.
    if (getActivity() instanceof HomaPageActivity) {
      HomaPageActivity activity = (HomaPageActivity) getActivity();
      vp_top.setCardData(activity, column, activity.tabIndex, activity.tabTitle, key, alt);
    }

    vp_top.setVisibility(View.VISIBLE);
    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mListParent.getLayoutParams();
    // With the banner visible, the list loses its top gap.
    marginLayoutParams.setMargins(54, 0, 0, 0);
    mListParent.setLayoutParams(marginLayoutParams);
  }

  @Override public void updateAlibity(AbilityResp abilityResp) {
    if (mAbilityMap == null) {
      mAbilityMap = new HashMap<>();
    }
    List<Ability> abilityList = abilityResp.abilitys;
    // A null or empty ability list leaves both the map and the adapter unchanged.
    if (abilityList != null && abilityList.size() > 0) {
      for (Ability ability : abilityList) {
        String devicename = ability.deviceTypeAbility.deviceTypeCode;
        List<ShDeviceAbility> shDeviceAbilities = ability.deviceTypeAbility.shDeviceAbilitys;
        if (shDeviceAbilities != null) {
          // A later entry with the same type code replaces an earlier one; entries without
          // abilities keep any previous value.
          mAbilityMap.put(devicename, shDeviceAbilities);
        }
      }
      // mBindedDeviceList may still be null if no non-empty list has been shown.
      mAdapter.updateAbility(mBindedDeviceList, mAbilityMap);
    }
  }

  @Override public void setPresenter(Object mPresenter) {
    if (mPresenter == null && mPresenter instanceof SmartHomeFragmentContract.Presenter) return;
    Logger.d(TAG, "setPresenter == " + mPresenter);
    this.mPresenter = (SmartHomeFragmentContract.Presenter) mPresenter;
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_smarthome;
  }
}
