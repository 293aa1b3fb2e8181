/*
 * Loads the set-top-box brands for an operator id from the Kookong SDK and lists them sorted by
 * the spelled form of each name. A side index jumps to the first brand of each letter. initView
 * reads device-type, sp_id and areaID from its bundle, shows a loading dialog and requests the
 * list. The success callback hands the list to initRecycler, which sorts it, builds the index map,
 * wires both adapters and dismisses the dialog. Tapping a brand that has remotes forwards these
 * ids and its remote ids to page 2 of DeviceActivity.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hzy.tvmao.KookongSDK;
import com.hzy.tvmao.interf.IRequestResult;
import com.kookong.app.data.StbList;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.adapter.GroupAdapter;
import com.ms.smartsoundbox.utils.HanziToPinyin3;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;
import com.ms.smartsoundbox.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Title：选择IPTV品牌
 */
public class IPTVBrandFragment extends BaseFragment {
    public static final String TAG = "IPTVBrandFragment";
    private DeviceActivity mActivity;
    private RecyclerView mRvBrand;
    private RecyclerView mRvGroup;
    /**
     * Holds the sorted brands; convert reads the previous item from it to decide where group
     * headers go.
     */
    private BaseRecyclerAdapter<StbList.Stb> mAdapter;
    private int mDeviceType;
    private int mSpid;
    private int mAreaID;
    /**
     * Shared between the brand list and the index click handler, which scrolls the brand list
     * through it.
     */
    private LinearLayoutManager mManager;


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (DeviceActivity) getActivity();
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_select_IPTV_brand);
        TextView tvRemind = view.findViewById(R.id.tv_remind);
        tvRemind.setText(R.string.all_brand);
        mRvBrand = view.findViewById(R.id.recycler_list);
        mRvGroup = view.findViewById(R.id.recycler_group);

        // These three values are copied into the bundle sent to the next page when a brand is
        // tapped.
        mDeviceType = savedInstanceState.getInt("device-type");
        mSpid = savedInstanceState.getInt("sp_id");
        mAreaID = savedInstanceState.getInt("areaID");
        savedInstanceState.getInt("sp_type");
        // Dismissed either in onFail or at the end of initRecycler.
        LoadingDialog.show(mActivity);

        KookongSDK.getIPTV(mSpid, new IRequestResult<StbList>() {
            @Override
            public void onSuccess(String id, StbList data) {
                //运营商所有机顶盒品牌list
                List<StbList.Stb> list = data.stbList;
                initRecycler(list);
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                // On failure no list is built; the toast and the log line are the only report.
                ToastUtil.showToast(mActivity, msg);
                LoadingDialog.dismiss();
                Logger.d(TAG, "error Code " + errorCode + "\t msg" + msg);
            }
        });
    }

    private void initRecycler(List<StbList.Stb> list) {
        if (list != null && !list.isEmpty()) {
            // Names whose spelling starts with A–Z sort before all others. Two non-letter names
            // compare as plain strings, and two letter names compare the first against the
            // upper-cased second. For example, spellings starting "Z" and "3" order the "Z" one
            // first.
            Collections.sort(list, new Comparator<StbList.Stb>() {
                @Override
                public int compare(StbList.Stb o1, StbList.Stb o2) {
                    String type1 = HanziToPinyin3.getInstance().getSpell(o1.bname);
                    String type2 = HanziToPinyin3.getInstance().getSpell(o2.bname);
                    char[] type_1;
                    char[] type_2;
                    type_1 = type1.toCharArray();
                    type_2 = type2.toCharArray();
                    int type1CharAt = type_1[0];
                    int type2CharAt = type_2[0];
                    if ((type1CharAt < 'A' || type1CharAt > 'Z') && (type2CharAt < 'A' || type2CharAt > 'Z')) {
                        return type1.compareTo(type2);
                    } else if (type1CharAt < 'A' || type1CharAt > 'Z') {//A-Z英文字母
                        return 1;
                    } else if (type2CharAt < 'A' || type2CharAt > 'Z') {
                        return -1;
                    } else {
                        return type1.compareTo(type2.toUpperCase());//按数据升序
                    }
                }
            });
            // map keeps the index of the first brand in each group, and groups keeps the group
            // keys in first-seen order. Because letter names are sorted first, "#" ends up last.
            // For example, sorted spellings starting A, B, B, 9 give map A→0, B→1, #→3 and groups
            // [A, B, #].
            Map<String, Integer> map = new HashMap<>();
            List<String> groups = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Any first character outside A–Z, such as a digit or a lower-case letter, is
                // folded into the "#" group.
                String group = HanziToPinyin3.getInstance().getSpell(list.get(i).bname).substring(0, 1);
                char capital = group.charAt(0);
                if (capital < 'A' || capital > 'Z') {
                    group = "#";
                }
                // Only the first occurrence of each group is recorded, so the stored index is the
                // group's top row.
                if (map.get(group) == null) {
                    map.put(group, i);
                    groups.add(group);
                }
            }
            //布局管理
            mManager = new LinearLayoutManager(mActivity);
            mRvBrand.setLayoutManager(mManager);
            //适配器
            mAdapter = new BaseRecyclerAdapter<StbList.Stb>(mActivity) {
                @Override
                protected void convert(Holder holder, StbList.Stb data, int position) {
                    //获取拼音
                    String type1 = HanziToPinyin3.getInstance().getSpell(data.bname);
                    String type2 = "";
                    // A header shows at position 0 and wherever the first spelled character
                    // differs from the previous item's; otherwise it is hidden, so each run of
                    // equal initials gets one header.
                    if (position != 0) {
                        StbList.Stb stb = getItemData(position - 1);
                        type2 = HanziToPinyin3.getInstance().getSpell(stb.bname);
                    }
                    if (position == 0) {
                        holder.setVisibility(R.id.tv_group, View.VISIBLE);
                    } else if (type1.charAt(0) != type2.charAt(0)) {
                        holder.setVisibility(R.id.tv_group, View.VISIBLE);
                    } else {
                        holder.setVisibility(R.id.tv_group, View.GONE);
                    }
                    //取拼音第一个首字母
                    holder.setText(R.id.tv_group, type1.substring(0, 1));
                    holder.setText(R.id.tv_brand, data.bname);
                }

                @Override
                protected int getLayoutID() {
                    return R.layout.item_device_brand;
                }
            };
            mRvBrand.setAdapter(mAdapter);
            mAdapter.setListener(new BaseRecyclerAdapter.Listener<StbList.Stb>() {
                @Override
                public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, final StbList.Stb data, int position) {
                    //机顶盒型号list
                    final List<StbList.Remote> list = data.remotes;

                    // Tapping a brand with a null or empty remote list does nothing.
                    if (list != null && !list.isEmpty()) {

                        Bundle bundle = new Bundle();
                        //设置设备类型
                        bundle.putInt("device-type", mDeviceType);
                        bundle.putInt("sp_id", mSpid);
                        bundle.putInt("brandId", data.bid);
                        bundle.putInt("areaID", mAreaID);
                        // Joins the remote ids with commas and no trailing comma; remotes 101, 102
                        // and 103 give "101,102,103".
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0; i < list.size(); i++) {
                            buffer.append(list.get(i).rid);
                            if (i < list.size() - 1) {
                                buffer.append(",");
                            }
                        }
                        bundle.putString("all_remote_id", buffer.toString());
                        mActivity.switchFragment(2, bundle);

                    }
                }
            });
            mAdapter.setDataList(list);

            mRvGroup.setLayoutManager(new LinearLayoutManager(mActivity));
            //适配器
            GroupAdapter adapter = new GroupAdapter(mActivity, groups);
            adapter.setListener(new BaseRecyclerAdapter.Listener<String>() {
                @Override
                public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, String item, int position) {
                    // Keys come from the same map that built the groups, so the lookup finds the
                    // index; a null result is ignored.
                    Integer toPosition = map.get(item);
                    if (toPosition != null) {
                        // Scrolls the brand list to the first row of the tapped group.
                        mManager.scrollToPosition(toPosition);
                    }
                }
            });
            mRvGroup.setAdapter(adapter);
        }
        // Runs for a null or empty list too, so the dialog is closed after a successful request
        // even when there are no brands.
        LoadingDialog.dismiss();
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:
                // Back pops this page off the fragment back stack instead of finishing the
                // activity.
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list_brand;
    }
}
