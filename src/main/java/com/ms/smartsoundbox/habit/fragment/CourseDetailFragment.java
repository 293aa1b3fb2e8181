/*
 * Shows the items of one course record as a numbered list. initView builds the title bar and the
 * list. When it is given a bundle, it reads the CourseResult stored under "course_record", puts
 * that record's title in the header and calls loadData. loadData fetches the course detail on an
 * IO thread and parses it into a TileResult. On the main thread, the album items replace the
 * adapter's data, or the list is cleared. The add button forwards the same record to the
 * activity's fragment at index 1, and the back button pops the fragment stack.
 */
package com.ms.smartsoundbox.habit.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.AivbItem;
import com.ms.smartsoundbox.entity.TileResult;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.habit.data.CourseResult;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.widget.RecyclerEmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class CourseDetailFragment extends BaseFragment {
    public static final String TAG = "CourseDetailFragment";
    /**
     * Host activity, cast in initView. Both the click handler and the result consumer depend on it
     * being a HabitActivity.
     */
    private HabitActivity mActivity;
    private BaseRecyclerAdapter<AivbItem> mAdapter;
    /**
     * Course taken from the bundle in initView. It supplies the request id and is the payload the
     * add button passes on. It stays null when initView receives no bundle.
     */
    private CourseResult mRecord;

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // HabitActivity.
        mActivity = (HabitActivity) getActivity();
        Logger.d(TAG, "CourseDetailFragment create");

        /*实现沉浸式状态栏*/
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Paints the status bar white with alpha 0. The light-status-bar flag set just before
        // keeps the bar's icons dark, so they stay visible on white.
        StatusBarUtil.setColor(mActivity, getResources().getColor(R.color.white), 0);

        //标题和返回键
        ((TextView) v.findViewById(R.id.tv_title)).setText(R.string.course_name);
        // The fragment itself is the listener; onViewClick matches btn_back and btn_add by their
        // ids.
        v.findViewById(R.id.btn_back).setOnClickListener(this);
        Button btnAdd = (Button) v.findViewById(R.id.btn_add);
        btnAdd.setText(R.string.add_course);
        btnAdd.setOnClickListener(this);

        SmartRefreshLayout mRefreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);

        RecyclerEmptyView mRrecyclerContent = (RecyclerEmptyView) v.findViewById(R.id.recycler_content);
        mRrecyclerContent.setLayoutManager(new LinearLayoutManager(mActivity));
        // Each row shows a 1-based index next to the item title.
        mAdapter = new BaseRecyclerAdapter<AivbItem>(mActivity) {
            @Override
            protected int getLayoutID() {
                return R.layout.item_course_detail;
            }

            @Override
            protected void convert(Holder holder, AivbItem recordBean, int position) {
                // Adapter positions start at zero, so position 4 shows "5". The same text also
                // fills the invisible position view.
                int temp = position + 1;
                holder.setText(R.id.tv_position, Integer.toString(temp));
                holder.setText(R.id.tv_position_invisible, Integer.toString(temp));
                holder.setText(R.id.tv_title, recordBean.title);
            }
        };
        mRrecyclerContent.setAdapter(mAdapter);

        // With no bundle, nothing is loaded, mRecord stays null, and the header keeps the default
        // course name.
        if (savedInstanceState != null) {
            mRecord = (CourseResult) savedInstanceState.getSerializable("course_record");
            // Requires the bundle to hold a CourseResult whose passback is non-null. Its title
            // replaces the default header text.
            String title = mRecord.passback.title;
            ((TextView) v.findViewById(R.id.tv_title)).setText(title);
            loadData();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////
    private void loadData() {

        // The blocking service call runs inside subscribe on the IO scheduler. The parsed result
        // is delivered on the main thread, where the adapter may be touched.
        Observable.create(new ObservableOnSubscribe<TileResult>() {
            @Override
            public void subscribe(ObservableEmitter<TileResult> e) throws Exception {
                // Starts from the shared public parameter map and adds the course id, the reading
                // type code and a fixed first page of at most 30 entries.
                HashMap<String, String> map = HiCloudSDKWrapper.setPublic();

                map.put("id", mRecord.passback.id);
                map.put("typeCode", TypeCode.CODE_READING);
                map.put("pageNum", "0");
                map.put("pageSize", "30");
                String itemDetail = HiCloudSDKWrapper.getVoiceBoxService().getItemDetail(HiCloudSDKWrapper.DOMAIN_NAME_DETAIL, false, map);
                Logger.d(TAG, itemDetail);

                TileResult pinStoryResult;
                try {
                    pinStoryResult = new Gson().fromJson(itemDetail, TileResult.class);
                    // Gson returns null for empty input. An empty TileResult is used instead,
                    // because RxJava 2 rejects null in onNext.
                    if (pinStoryResult == null) {
                        pinStoryResult = new TileResult();
                    }
                    Logger.d(TAG, pinStoryResult.toString());
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    pinStoryResult = new TileResult();
                }
                e.onNext(pinStoryResult);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TileResult>() {
                    @Override
                    public void accept(TileResult result) throws Exception {
                        // The response can arrive after the user has left. In that case it is
                        // dropped, so neither a detached fragment nor a finishing activity is
                        // touched.
                        if (mActivity == null || mActivity.isFinishing() || !isAdded() || isDetached()) {
                            return;
                        }
                        // Every level of the nested result is null-checked, and resultCode 0 is
                        // the only value accepted as success.
                        if (result != null && result.resultCode == 0 && result.tileDetail != null
                                && result.tileDetail.aivbInfo != null) {
                            List<AivbItem> items = result.tileDetail.aivbInfo.albumInfo;
                            if (items != null && !items.isEmpty()) {
                                mAdapter.setDataList(items);
                                return;
                            }
                        }
                        // A non-zero code, any missing level or an empty item list all reset the
                        // adapter's data to null.
                        mAdapter.setDataList(null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions thrown by the service call land here and are only logged, so
                        // the list keeps what it showed before.
                        Logger.d(TAG, "loadData failed: " + throwable);
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // click
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.btn_add:
                Bundle bundle = new Bundle();
                bundle.putSerializable("course_record", mRecord);
                // Hands the same course record to the fragment the activity keeps at index 1.
                mActivity.switchFragment(1, bundle);
                break;
            case R.id.btn_back:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        // Layout that holds the title bar, the refresh layout and the list.
        return R.layout.layout_title_recycler;
    }
}
