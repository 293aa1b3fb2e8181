/*
 * Walks the user down the area tree one level at a time. It fetches provinces from the HiCloud
 * BASP service, then loads the children of each tapped area into the same list. Once a district is
 * picked, it hands province, city and district to DeviceActivity. Requests run on the io scheduler
 * and results come back on the main thread, where resolverXML turns the XML reply into AreaInfo
 * objects. The three selection fields are the only state; they fill in order, and which of them
 * are still empty decides what the next tap means.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hitv.hicloud.bean.basp.AreaInfo;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.adapter.AreaAdapter;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AreaSelectFragment extends BaseFragment {

    public static final String TAG = "AreaSelectFragment";
    private DeviceActivity mActivity;
    private RecyclerView rv_list;
    private AreaAdapter mAdapter;
    /**
     * A null or empty field marks the level the next tap selects. All three are reset to null in
     * initView, so a recreated view starts again at province.
     */
    private String province, city, districe;

    @Override
    protected int getLayoutID() {
        Logger.d(TAG, "click   ****************");
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Logger.d(TAG, "start   fragment");
        province = city = districe = null;
        mActivity = (DeviceActivity) getActivity();
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.select_area);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        // The dialog stays up until loadingProvince finishes or fails; loadingArea never shows or
        // dismisses it.
        LoadingDialog.show(mActivity);
        rv_list = view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new AreaAdapter(mActivity);
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<AreaInfo>() {
            @Override
            public void OnClickListener(View convertView, BaseRecyclerAdapter.Holder holder, AreaInfo itemData, int position) {
                Logger.d(TAG, itemData.getAreaName());
                // Each tap fills the first empty level, then falls through to loadingArea to list
                // that area's children. Tapping a province, a city and a district fills all three,
                // and only the third tap returns before loading.
                if (province == null || province.isEmpty()) {
                    province = itemData.getAreaName();
                    // municipalities have no separate city level
                    if ("北京市".equals(province) || "天津市".equals(province) || "上海市".equals(province) || "重庆市".equals(province)) {
                        city = province;
                    }
                } else if (city == null || city.isEmpty()) {
                    city = itemData.getAreaName();
                } else if (districe == null || districe.isEmpty()) {
                    districe = itemData.getAreaName();
                    Logger.w(TAG, province + city + districe);
                    // Reuses the Bundle given to initView to carry isBack and the three names to
                    // fragment 8. The key is spelled district while the field is districe.
                    savedInstanceState.putBoolean("isBack", true);
                    savedInstanceState.putString("province", province);
                    savedInstanceState.putString("city", city);
                    savedInstanceState.putString("district", districe);
                    // Pops this picker off the back stack, then asks DeviceActivity to show
                    // fragment 8 with the chosen area.
                    getFragmentManager().popBackStack();
                    mActivity.switchFragment(8, savedInstanceState);
                    return;
                }
                loadingArea(itemData.getAreaId());
            }
        });
        rv_list.setAdapter(mAdapter);
        loadingProvince();
    }

    /**
     * Requests level 2 areas for country code CHN, filters and sorts them, and fills the adapter.
     * The loading dialog is dismissed on every outcome: empty reply, empty parse, success or
     * error.
     */
    private void loadingProvince() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                HashMap<String, String> getAreaList = HiCloudSDKWrapper.setBasePublic();
                getAreaList.put("countryCode", "CHN");
                getAreaList.put("areaLevel", "2");

                // The service returns its reply directly, so the call sits inside
                // Observable.create on the io scheduler to stay off the main thread.
                String info = HiCloudSDKWrapper.getBaspService()
                        .getAreaListByLevel(HiCloudSDKWrapper.DOMAIN_AREA, false, getAreaList);
                Logger.d(TAG, info);

                emitter.onNext(info);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        // A null or empty reply stops here without touching the list, and only
                        // dismisses the loading dialog.
                        if (str == null || str.isEmpty()) {
                            LoadingDialog.dismiss();
                            return;
                        }
                        List<AreaInfo> infoList = resolverXML(str);
                        if (infoList == null || infoList.isEmpty()) {
                            Logger.d(TAG, "area info is null");
                            LoadingDialog.dismiss();
                            return;
                        }
                        List<AreaInfo> list = new ArrayList<>();
                        for (AreaInfo info : infoList) {
                            String areaName = info.getAreaName();
                            // Skips any area whose name contains the Chinese names of Hong Kong,
                            // Macau, Diaoyu Island or Taiwan, so those never appear in the
                            // province list.
                            if (areaName.indexOf("香港") != -1
                                    || areaName.indexOf("澳门") != -1
                                    || areaName.indexOf("钓鱼岛") != -1
                                    || areaName.indexOf("台湾") != -1) {
                                continue;
                            }
                            list.add(info);
                        }
                        //按 areaCode 排序
                        Collections.sort(list, new Comparator<AreaInfo>() {
                            @Override
                            public int compare(AreaInfo o1, AreaInfo o2) {
                                // Subtracting the parsed codes sorts in ascending order; codes 11
                                // and 31 give -20, so 11 comes first. Every areaCode must be
                                // numeric, or parseInt throws and the error consumer runs instead.
                                return Integer.parseInt(o1.getAreaCode()) - Integer.parseInt(o2.getAreaCode());
                            }
                        });
                        mAdapter.setDataList(list);
                        LoadingDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.w(TAG, "load province failed: " + throwable);
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Loads the children of parentId and replaces the adapter list with them. Unlike
     * loadingProvince it neither filters nor sorts. On an empty reply or empty parse, the previous
     * list stays on screen.
     */
    private void loadingArea(final String parentId) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                HashMap<String, String> getAreaList = HiCloudSDKWrapper.setBasePublic();
                getAreaList.put("parentId", parentId);

                String info = HiCloudSDKWrapper.getBaspService()
                        .getAreaListByParentId(HiCloudSDKWrapper.DOMAIN_AREA, false, getAreaList);
                Logger.d(TAG, info);

                emitter.onNext(info);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        if (str == null || str.isEmpty()) return;
                        List<AreaInfo> infoList = resolverXML(str);
                        if (infoList == null || infoList.isEmpty()) {
                            Logger.d(TAG, "area info is null");
                            return;
                        }
                        mAdapter.setDataList(infoList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.w(TAG, "load area failed: " + throwable);
                    }
                });
    }

    /**
     * Parses the reply with a pull parser. The areaId, areaName, areaCode and areaLevel tags set
     * running values, and each closing areaInfo tag copies the current values into a new AreaInfo.
     * Values carry over between entries, so an entry missing a tag repeats the previous entry's
     * value. Parse and IO errors are printed, and the entries built so far are returned, never
     * null.
     */
    private List<AreaInfo> resolverXML(String str) {
        String areaId = null, areaCode = null,
                areaLevel = null, areaName = null;
        List<AreaInfo> areaInfoList = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(str));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName gives null for text events, which the switch ignores, so reading it once
                // here serves both tag cases.
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("areaId".equals(nodeName)) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, so the next call to next moves past this element.
                            areaId = parser.nextText();
                        } else if ("areaName".equals(nodeName)) {
                            areaName = parser.nextText();
                        } else if ("areaCode".equals(nodeName)) {
                            areaCode = parser.nextText();
                        } else if ("areaLevel".equals(nodeName)) {
                            areaLevel = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("areaInfo".equals(nodeName)) {
                            AreaInfo areaInfo = new AreaInfo();
                            areaInfo.setAreaId(areaId);
                            areaInfo.setAreaCode(areaCode);
                            areaInfo.setAreaLevel(areaLevel);
                            areaInfo.setAreaName(areaName);
                            areaInfoList.add(areaInfo);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return areaInfoList;
    }

    /**
     * The back button only pops this fragment, and any partial selection is not passed on.
     */
    @Override
    protected void onViewClick(int viewId) {
        if (viewId == R.id.btn_back) {
            getFragmentManager().popBackStack();
        }
    }
}
