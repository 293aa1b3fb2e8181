/*
 * Shows a brand picker for one infrared device type. It fetches the brand list for that type from
 * the Kookong SDK and sorts it by pinyin. It then fills two RecyclerViews: a letter index on the
 * left and the brands on the right. Tapping a letter scrolls the brand list to the first brand in
 * that group, using a map built while grouping. Tapping a brand fetches all remote IDs for that
 * type and brand, then passes type, brand ID, name and the IDs to activity index 2: as an Integer
 * list for type 5, or as a comma-separated string otherwise.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.BrandList;
import com.kookong.app.data.RemoteList;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.adapter.BrandAdapter;
import com.ms.smartsoundbox.smarthome.infraredDevice2.adapter.GroupAdapter;
import com.ms.smartsoundbox.smarthome.infraredDevice2.data.Kookong;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandFragment extends BaseFragment {
    private static final String TAG = "BrandFragment";
    private RecyclerView mRvGroup;
    private RecyclerView mRvBrand;
    private LinearLayoutManager mManager;
    /**
     * Device type read from the arguments. Valid values are 1 to 12, and 5 selects the list form
     * of remote IDs.
     */
    private int mDevice_type;
    private DeviceActivity mActivity;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list_brand;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (DeviceActivity) getActivity();
        LoadingDialog.show(mActivity);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        mDevice_type = savedInstanceState.getInt("device-type");
        // The method does not return here, so the title and brand request below still run with
        // this type.
        if (mDevice_type < 1 || mDevice_type > 12) {
            getFragmentManager().popBackStack();
        }
        // The device name is resolved from the type through Kookong.getDeviceName and inserted
        // into the title format.
        tvTitle.setText(String.format(getString(R.string.title_select_brand), getString(Kookong.getDeviceName(mDevice_type))));
        TextView tvRemind = view.findViewById(R.id.tv_remind);
        tvRemind.setText(R.string.all_brand);
        mRvBrand = view.findViewById(R.id.recycler_list);
        mRvGroup = view.findViewById(R.id.recycler_group);
        //根据type获取品牌列表数据
        loadData();
    }

    private void loadData() {
        // On success both lists are built. On failure the loading dialog is dismissed and a
        // network toast is shown.
        KookongSDK.getBrandListFromNet(mDevice_type, new IRequestResult<BrandList>() {
            @Override
            public void onSuccess(String s, BrandList brandList) {
                initRecycler(brandList.brandList);
            }

            @Override
            public void onFail(Integer integer, String s) {
                Logger.e(TAG, "onFail: ");
                LoadingDialog.dismiss();
                ToastUtil.showToast(mActivity, "同步信息失败，请检查网络连接是否正常");
            }
        });
    }

    /**
     * Sorts brandList in place, so the adapter and the positions stored in indexMap refer to the
     * same order.
     */
    private void initRecycler(List<BrandList.Brand> brandList) {
        //根据汉字首字母对数据源进行排序
        Collections.sort(brandList, new Comparator<BrandList.Brand>() {
            @Override
            public int compare(BrandList.Brand brand, BrandList.Brand t1) {
                char s1 = brand.pinyin.toUpperCase().charAt(0);
                char s2 = t1.pinyin.toUpperCase().charAt(0);
                if (s1 >= 'A' && s1 <= 'Z') {
                    if (s2 >= 'A' && s2 <= 'Z') {
                        return brand.pinyin.toUpperCase().compareTo(t1.pinyin.toUpperCase());
                    } else {
                        return -1;
                    }
                } else {
                    return (s2 >= 'A' && s2 <= 'Z') ? 1 : brand.pinyin.toUpperCase().compareTo(t1.pinyin.toUpperCase());
                }
            }
        });
        //左侧根据数据源确定分组
        final Map<String, Integer> indexMap = new HashMap<>();
        List<String> groupList = new ArrayList<>();
        // Example: sorted pinyins acer, apple, bosch, 3m give groups A at 0, B at 2 and # at 3,
        // with groupList A, B, #. Non-letter starts always fall in the last group, #.
        for (int i = 0; i < brandList.size(); i++) {
            String index = brandList.get(i).pinyin.toUpperCase().substring(0, 1);
            char ch = index.charAt(0);
            if ((ch < 'A' || ch > 'Z')) {
                index = "#";
            }
            Integer integer = indexMap.get(index);
            // Only the first brand of each letter is recorded, and because the list is sorted that
            // is the group's first position.
            if (integer == null) {
                indexMap.put(index, i);
                groupList.add(index);
            }
        }
        //初始化recyclerView
        mManager = new LinearLayoutManager(mActivity);
        mRvBrand.setLayoutManager(mManager);
        mRvGroup.setLayoutManager(new LinearLayoutManager(mActivity));
        //左侧group列表
        GroupAdapter groupAdapter = new GroupAdapter(mActivity, groupList);
        groupAdapter.setListener(new BaseRecyclerAdapter.Listener<String>() {
            @Override
            public void OnClickListener(View itemView, BaseRecyclerAdapter.Holder holder, String text, int position) {
                Integer integer = indexMap.get(text);
                if (integer != null) {
                    // Scrolls so the group's first brand comes into view. It may not land at the
                    // top of the list.
                    mManager.scrollToPosition(integer);
                }
            }
        });
        mRvGroup.setAdapter(groupAdapter);
        //右侧品牌列表
        BrandAdapter brandAdapter = new BrandAdapter(mActivity, brandList);
        brandAdapter.setListener(new BaseRecyclerAdapter.Listener<BrandList.Brand>() {
            @Override
            public void OnClickListener(View itemView, BaseRecyclerAdapter.Holder holder, final BrandList.Brand brand, int position) {
                KookongSDK.getAllRemoteIds(mDevice_type, brand.brandId, 0, 0, new IRequestResult<RemoteList>() {
                    @Override
                    public void onSuccess(String s1, RemoteList remoteList) {
                        final List<Integer> remoteIds = remoteList.rids;
                        // An empty or missing ID list does nothing: no toast and no navigation.
                        if (remoteIds == null || remoteIds.isEmpty()) {
                            return;
                        }
                        Bundle data = new Bundle();
                        data.putInt("device-type", mDevice_type);
                        data.putInt("brandId", brand.brandId);
                        data.putString("brand-name", brand.cname);
                        if (mDevice_type == 5) {
                            // For type 5 the list itself is passed, and BindSocketFragment reads
                            // it back with getIntegerArrayList.
                            data.putIntegerArrayList("all_remote_id", (ArrayList<Integer>) remoteIds);
                        } else {
                            // Example: IDs 12, 34 and 56 become the string 12,34,56, with no
                            // trailing comma.
                            StringBuffer allRemoteID = new StringBuffer();
                            for (int i = 0; i < remoteIds.size(); i++) {
                                allRemoteID.append(remoteIds.get(i));
                                //拼接到最后时不添加分隔符
                                if (i < remoteIds.size() - 1) {
                                    allRemoteID.append(",");
                                }
                            }
                            data.putString("all_remote_id", allRemoteID.toString());
                        }
                        // This bundle carries no sp_id or areaID keys.
                        mActivity.switchFragment(2, data);
                    }

                    @Override
                    public void onFail(Integer integer, String s) {
                        // Shows the SDK's message when there is one, otherwise a generic network
                        // message.
                        if (s != null && !s.isEmpty()) {
                            ToastUtil.showToast(mActivity, s);
                        } else {
                            ToastUtil.showToast(mActivity, "同步信息失败，请检查网络连接是否正常");
                        }
                    }
                });
            }
        });
        mRvBrand.setAdapter(brandAdapter);
        // Dismissed only after both adapters are attached.
        LoadingDialog.dismiss();
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

}
