/*
 * Lets the user pick the place and time for a weather step inside a custom skill. initView wires
 * the back, address, time and save controls, then fills its state from the bundle through updata.
 * Tapping the address or the time sends the record and the other field to another screen through
 * the hosting activity. Save appends a weather entry to the record's payload list and returns.
 */
package com.ms.smartsoundbox.skillcustom.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.skillcustom.SkillCustomActivity;
import com.ms.smartsoundbox.skillcustom.data.Skill;
import com.ms.smartsoundbox.skillcustom.data.SkillResult;

import java.util.List;

public class WeatherFragment extends BaseFragment {
    public static final String TAG = WeatherFragment.class.getSimpleName();
    private SkillCustomActivity mActivity;
    private TextView mTvAddress, mTvTime;
    private SkillResult mRecord;
    private String province, city, time;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_weather;
    }

    @Override
    protected void initView(View view, Bundle saveInstanceState) {
        mActivity = (SkillCustomActivity) getActivity();
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        TextView mTvTitle = view.findViewById(R.id.tv_title);
        mTvTitle.setText(R.string.title_weather);
        mTvAddress = view.findViewById(R.id.tv_address);
        mTvTime = view.findViewById(R.id.tv_time);
        mTvAddress.setOnClickListener(this);
        mTvTime.setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        updata(saveInstanceState);
    }

    /**
     * Reads the skill record, province, city and time from the bundle, and falls back to fixed
     * labels when they are missing. The address shows only the province when it equals the city.
     * For example, province "A" with city "A" shows "A", while "A" with "B" shows "AB".
     */
    public void updata(Bundle bundles) {
        mRecord = (SkillResult) bundles.getSerializable("skill_record");
        province = bundles.getString("province");
        city = bundles.getString("city");
        time = bundles.getString("time");
        // Province and city are replaced together, so a province is never kept without its city.
        if (province == null || province.isEmpty() || city == null || city.isEmpty()) {
            province = "山东省";
            city = "青岛市";
        }
        if (time == null || time.isEmpty()) {
            time = "今天";
        }
        mTvAddress.setText(province.equals(city) ? province : province + city);
        mTvTime.setText(time);
    }

    @Override
    protected void onViewClick(int viewId) {
        Bundle bundles;
        switch (viewId) {
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
            // Carries the record and the current province and city to the activity's screen 8;
            // time is not put in this bundle.
            case R.id.tv_time:
                bundles = new Bundle();
                bundles.putSerializable("skill_record", mRecord);
                bundles.putString("province", province);
                bundles.putString("city", city);
                mActivity.switchFragment(8, bundles);
                break;
            // Mirrors the time case: it keeps time and leaves province and city out of the bundle
            // sent to screen 7.
            case R.id.tv_address:
                bundles = new Bundle();
                bundles.putSerializable("skill_record", mRecord);
                bundles.putString("time", time);
                mActivity.switchFragment(7, bundles);
                break;
            case R.id.btn_save:
                try {
                    // Numbers the new entry one past the current list size, so three existing
                    // entries give index 4. It appends the entry to the record's own list, hands
                    // the updated record to screen 4 and pops this fragment. Any exception, such
                    // as a missing record or payload, is only printed.
                    List<Skill.Payload.Data> dataList = mRecord.passback.payload.data;
                    Skill.Payload.Data data = new Skill.Payload.Data("weather", dataList.size() + 1, "");
                    data.params = new Skill.Payload.Data.Params(province, city, time);
                    dataList.add(data);
                    mRecord.passback.payload.data = dataList;
                    bundles = new Bundle();
                    bundles.putSerializable("skill_record", mRecord);
                    mActivity.switchFragment(4, bundles);
                    getFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }
}
