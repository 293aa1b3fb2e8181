/*
 * Shows a three-column grid of four device-type items and routes a tapped item to another page of
 * the hosting DeviceActivity through switchFragment, passing the item as "device-type" in a
 * Bundle. initView builds the list and reads the soundbox version once into boxVersion. The click
 * listener then uses that stored value to decide whether an item opens a page or only shows a
 * toast. The back button and the back key both finish the whole activity.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.smarthome.infraredDevice2.DeviceActivity;
import com.ms.smartsoundbox.smarthome.infraredDevice2.adapter.DeviceTypeAdapter;
import com.ms.smartsoundbox.widget.HasNoBindSoundboxDialog;
import com.ms.smartsoundbox.widget.SpaceItemDecoration2;
import com.ms.smartsoundbox.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Title：选择设备类型
 */
public class DeviceTypeFragment extends BaseFragment {
    public static final String TAG = "DeviceTypeFragment";
    /**
     * Set from getActivity() in initView; the click handler, onResume and getBottomTopspace all
     * dereference it, so they must not run before initView.
     */
    private DeviceActivity mActivity;
    private RecyclerView mRvDevive;
    /**
     * Read once in initView, so a version change is not seen until the view is rebuilt.
     */
    private int boxVersion;

    @Override
    public void onResume() {
        // The light status bar flag gives dark icons, matching the white bar color set next; both
        // are reapplied on every resume.
        mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(mActivity, getResources().getColor(R.color.white), 0);
        super.onResume();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        mActivity = (DeviceActivity) getActivity();
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.title_device_type);
        view.findViewById(R.id.btn_back).setOnClickListener(this);

        RelativeLayout contentLayout = (RelativeLayout) view.findViewById(R.id.layout_content);
        // These values are raw pixels, not dp, so the visible padding varies with screen density.
        contentLayout.setPadding(27, 0, 27, 0);

        mRvDevive = view.findViewById(R.id.rv_list);
        // With three columns, the four items lay out as one row of three and one row of one.
        mRvDevive.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // The order of these values is the display order, and each value selects the switch branch
        // that handles its tap.
        List<Integer> list = new ArrayList<>();
        list.add(5);
        list.add(2);
        list.add(1);
        list.add(3);

        boxVersion = SmartHomeMgrJhl.getInstance(mActivity).getSoundBoxVersion();


        DeviceTypeAdapter adapter = new DeviceTypeAdapter(mActivity, list);
        adapter.setListener(new BaseRecyclerAdapter.Listener<Integer>() {
            private Bundle bundle;

            @Override
            public void OnClickListener(View v, BaseRecyclerAdapter.Holder holder, Integer item, int position) {
                // A live activity with no soundbox gets the dialog and the tap is dropped; if
                // mActivity is null or finishing, the check is skipped and the switch still runs.
                if (mActivity != null && !mActivity.isFinishing()
                        && !SmartHomeMgrJhl.getInstance(mActivity).soundboxExist()) {
                    HasNoBindSoundboxDialog.show(mActivity);
                    return;
                }
                switch (item) {
                    // Item 5 opens page 1 whatever boxVersion is.
                    case 5:
                        bundle = new Bundle();
                        bundle.putSerializable("device-type", item);
                        mActivity.switchFragment(1, bundle);
                        break;
                    case 1:
                        // Versions up to and including ver_migu_kukong only get a toast; newer
                        // ones open page 6 with the type stored as an int.
                        if (boxVersion <= VersionConstants.ver_migu_kukong) {
                            ToastUtil.showToast(mActivity,"敬请期待");
                        } else {
                            bundle = new Bundle();
                            bundle.putInt("device-type", item);
                            mActivity.switchFragment(6, bundle);
                        }
                        break;

                    case 2:
                    case 3:
                        // Items 2 and 3 share one rule: old versions get the toast, newer ones
                        // open page 1 with the type stored as a Serializable.
                        if (boxVersion <= VersionConstants.ver_migu_kukong) {
                            ToastUtil.showToast(mActivity,"敬请期待");
                        } else {
                            bundle = new Bundle();
                            bundle.putSerializable("device-type", item);
                            mActivity.switchFragment(1, bundle);
                        }
                        break;
                    default:
                        ToastUtil.showToast(mActivity,"敬请期待");
                        break;
                }
            }
        });
        mRvDevive.setAdapter(adapter);

        // Both spacings are negated before being handed to SpaceItemDecoration2 together with the
        // item count.
        mRvDevive.addItemDecoration(new SpaceItemDecoration2(-getBottomTopspace(76), -getBottomTopspace(40), adapter.getItemCount()));
    }
    /**
     * Converts dp to pixels and then divides by three; 76 dp at density 3.0 gives 76 * 3 / 3 = 76,
     * and at density 2.0 gives 50.67, truncated to 50.
     */
    public int getBottomTopspace(int dp) {
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return (int) (dp * metrics.density / 3);
    }

    /**
     * Consumes only the back key's down event, finishing the activity rather than popping a
     * fragment; every other key event returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mActivity.finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.btn_back:
                mActivity.finish();
                break;
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list;
    }
}
