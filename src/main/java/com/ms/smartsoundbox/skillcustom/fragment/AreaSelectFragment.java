/*
 * Lets the user pick a province and then a city from the area service, and hands the choice on
 * together with the skill record. initView shows the provinces. A tap on a province either
 * finishes at once for the four directly governed municipalities, or loads that province's
 * children into the same list; a tap on a child then sets the city and finishes. Each load runs
 * the blocking service call on an io thread, parses the XML reply on the main thread and swaps the
 * adapter's data. province and city are the shared state that decides which step a tap belongs to.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hitv.hicloud.bean.basp.AreaInfo;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;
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
    public final static String TAG = "AreaSelectFragment";
    private SkillCustomActivity mActivity;
    private AreaAdapter mAdapter;
    private RecyclerView rv_list;
    private SkillResult mRecord;
    /**
     * Opaque time value read from the incoming bundle and passed back unchanged in end().
     */
    private String time;
    /**
     * Null or empty until the first tap; once it is set, the next tap is taken as the city.
     */
    private String province;
    private String city;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Reset so that a recreated view starts again at the province step.
        province = null;city = null;
        mActivity = (SkillCustomActivity) getActivity();
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(R.string.select_area);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // Shown before loading; loadingProvince dismisses it on success or failure.
        LoadingDialog.show(mActivity);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new AreaAdapter(mActivity);
        mAdapter.setListener(new BaseRecyclerAdapter.Listener<AreaInfo>() {
            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, AreaInfo info, int pos) {
                Logger.d(TAG, info.getAreaName());
                // The first tap picks a province. For example, tapping 上海市 sets both province and
                // city to it and finishes without a second level; any other province falls through
                // to loadingArea with its id.
                if (province == null || province.isEmpty()) {
                    province = info.getAreaName();
                    if ("北京市".equals(province) || "天津市".equals(province) || "上海市".equals(province) || "重庆市".equals(province)) {
                        city = province;
                        end();
                        return;
                    }
                } else {
                    // The second tap picks the city from the child list and finishes.
                    if (city == null || city.isEmpty()) {
                        city = info.getAreaName();
                        end();
                        return;
                    }
                }
                loadingArea(info.getAreaId());
            }
        });
        rv_list.setAdapter(mAdapter);

        // The bundle given to initView is read as this screen's arguments: the record to carry
        // along and the time value.
        mRecord = (SkillResult) savedInstanceState.getSerializable("skill_record");
        time = savedInstanceState.getString("time");
        loadingProvince();
    }

    /**
     * Sends record, province, city and time to the activity's fragment index 6, then pops the back
     * stack. It is reached only from the tap handler, after both province and city have been set.
     */
    private void end(){
        Bundle bundle = new Bundle();
        bundle.putSerializable("skill_record", mRecord);
        bundle.putString("province", province);
        bundle.putString("city", city);
        bundle.putString("time", time);
        mActivity.switchFragment(6, bundle);
        getFragmentManager().popBackStack();
    }

    /**
     * 加载省份
     */
    private void loadingProvince() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // Asks the service for the level-2 areas of country CHN, which form the province
                // list; the call blocks, hence the io scheduler.
                HashMap<String, String> param = HiCloudSDKWrapper.setBasePublic();
                param.put("countryCode", "CHN");
                param.put("areaLevel", "2");
                String AreaList = HiCloudSDKWrapper.getBaspService().getAreaListByLevel(HiCloudSDKWrapper.DOMAIN_AREA, false, param);
                Logger.d(TAG, AreaList);
                emitter.onNext(AreaList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String areaListXML) throws Exception {
                LoadingDialog.dismiss();
                if (null == areaListXML || areaListXML.isEmpty()) {
                    return;
                }
                List<AreaInfo> AreaInfo = resolverXML(areaListXML);
                if (AreaInfo == null || AreaInfo.isEmpty()) {
                    Logger.d(TAG, "area info is null");
                    return;
                } else {
                    // Orders provinces by areaCode read as an integer, so codes 9 and 12 sort as
                    // 9, 12 rather than as text; a non-numeric code would throw from parseInt.
                    Collections.sort(AreaInfo, new Comparator<AreaInfo>() {
                        @Override
                        public int compare(AreaInfo arg0, AreaInfo arg1) {
                            return Integer.parseInt(arg0.getAreaCode())
                                    - Integer.parseInt((arg1.getAreaCode()));
                        }
                    });
                    // The reply can arrive after the user has left, so the adapter is only touched
                    // while the activity is live and the fragment is attached.
                    if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached()) {
                        mAdapter.setDataList(AreaInfo);
                    }
                }
                LoadingDialog.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.d(TAG, "load province failed: " + throwable);
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * 加载城市或级别
     */
    private void loadingArea(final String parentId) {
        // Fetches the children of parentId and replaces the list with them, so the next tap in the
        // same RecyclerView selects a city. Unlike loadingProvince, it neither sorts the result
        // nor touches the loading dialog.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                HashMap<String, String> param = HiCloudSDKWrapper.setBasePublic();
                param.put("parentId", parentId);
                String cityList = HiCloudSDKWrapper.getBaspService().getAreaListByParentId(HiCloudSDKWrapper.DOMAIN_AREA, false, param);
                Logger.d(TAG, cityList);
                emitter.onNext(cityList);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String cityXML) throws Exception {
                if (null == cityXML || cityXML.isEmpty()) {
                    return;
                }
                List<AreaInfo> AreaInfo = resolverXML(cityXML);
                if (AreaInfo == null || AreaInfo.isEmpty()) {
                    Logger.d(TAG, "area info is null");
                    return;
                } else {
                    if (mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached()) {
                        mAdapter.setDataList(AreaInfo);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.d(TAG, "load area failed: " + throwable);
            }
        });
    }

    /**
     * 解析XML
     */
    private List<AreaInfo> resolverXML(String xml) {
        // Walks the XML with a pull parser. Each areaId, areaName, areaCode or areaLevel start tag
        // stores that element's text, and each closing areaInfo tag turns the latest stored values
        // into one AreaInfo. The four values are not cleared between records, so a record lacking
        // a field reuses the previous record's value.
        List<AreaInfo> list = new ArrayList<AreaInfo>();
        String area_id = null, area_code = null, area_level = null, area_name = null;
        AreaInfo info = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            String nodeName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Read before the switch; getName is null for text and document events, which
                // match no branch.
                nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("areaId".equals(nodeName)) {
                            // nextText leaves the parser on this element's end tag, so the next()
                            // call below moves past it.
                            area_id = parser.nextText();// 获取areaId节点的值
                        } else if ("areaName".equals(nodeName)) {
                            area_name = parser.nextText();
                        } else if ("areaCode".equals(nodeName)) {
                            area_code = parser.nextText();
                        } else if ("areaLevel".equals(nodeName)) {
                            area_level = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("areaInfo".equals(nodeName)) {
                            info = new AreaInfo();
                            info.setAreaId(area_id);
                            info.setAreaCode(area_code);
                            info.setAreaLevel(area_level);
                            info.setAreaName(area_name);
                            list.add(info);
                        }
                        break;
                    default:
                        break;
                } // switch
                eventType = parser.next(); // 进入下一个元素并触发相应事件
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }



    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_back:
                // Back simply pops this screen, dropping any province already chosen.
                getFragmentManager().popBackStack();
                break;
        }
    }
}
