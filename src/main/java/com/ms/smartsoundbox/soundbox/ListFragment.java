/*
 * Lets the user pick the speaker's room from the soundbox_room string array. Selecting a row
 * renames the speaker in the cloud to room plus "-" plus the name from the arguments, on an IO
 * thread. On success it pops back to the previous screen. A row click toggles its checkbox, whose
 * listener does the work behind a shared 1 s debounce.
 */
package com.ms.smartsoundbox.soundbox;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.base.BaseRecyclerAdapter;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;

public class ListFragment extends BaseFragment {

    private TextView tv_remind;
    private RecyclerView mRvSelect;
    private String room;
    private String name;
    private SoundBoxActivity mActivity;
    /**
     * Shared by all rows: a check change within 1000 ms of the last accepted one, on any row, is
     * ignored by the listener, though the checkbox itself stays toggled.
     */
    private long lastClick = 0;

    @Override
    protected void initView(View view, Bundle bundle) {
        // Arguments come from switchFragment position 3; name is the part appended after the room
        // when renaming.
        if (bundle != null) {
            name = bundle.getString("name");
            room = bundle.getString("room");
        }
        mActivity = (SoundBoxActivity) getActivity();
        View back = view.findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("设备位置");
        tv_remind = view.findViewById(R.id.tv_remind);
        tv_remind.setText("选择设备位置，帮助小聚音箱更好的服务你");

        mRvSelect = view.findViewById(R.id.rv_list);
        mRvSelect.setLayoutManager(new LinearLayoutManager(mActivity));

        String[] rooms = mActivity.getResources().getStringArray(R.array.soundbox_room);
        BaseRecyclerAdapter fundRecyclerAdapter = new BaseRecyclerAdapter(mActivity, Arrays.asList(rooms)) {
            @Override
            protected int getLayoutID() {
                return R.layout.item_recyclerview_text;
            }

            @Override
            protected void convert(Holder holder, final Object item, final int position) {
                holder.setText(R.id.tv_content, (String) item);
                final CheckBox cb = (CheckBox) holder.initView(R.id.checkbox);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (System.currentTimeMillis() - lastClick < 1000) {
                            return;
                        }
                        lastClick = System.currentTimeMillis();
                        // Only a check triggers the rename; unchecking just swaps the background.
                        if (isChecked) {
                            cb.setBackgroundResource(R.drawable.radio_on);
                            selected((String) item);
                        } else {
                            cb.setBackgroundResource(R.drawable.radio_off);
                        }
                    }
                });
                // A row shows selected when its text appears anywhere in room, a substring match,
                // so more than one row can show selected.
                if (room.indexOf((String) item) != -1) {
                    cb.setBackgroundResource(R.drawable.radio_on);
                } else {
                    cb.setBackgroundResource(R.drawable.radio_off);
                }
            }
        };
        fundRecyclerAdapter.setListener(new BaseRecyclerAdapter.Listener() {
            @Override
            public void OnClickListener(View holderView, BaseRecyclerAdapter.Holder holder, Object data, int position) {
                // Toggling here fires the checkbox listener above, so row and checkbox clicks
                // share one path.
                CheckBox cb = (CheckBox) holder.initView(R.id.checkbox);
                cb.setChecked(!cb.isChecked());
            }
        });
        mRvSelect.setAdapter(fundRecyclerAdapter);
    }

    /**
     * Renames the speaker to roomName + "-" + name. Example: roomName Kitchen with name Speaker
     * sends Kitchen-Speaker.
     */
    private void selected(final String roomName) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) {
                e.onNext(SmartHomeMgrJhl.getInstance(mActivity).updateSoundBoxName(roomName + "-" + name));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            ToastUtil.showToast(mActivity, "修改成功");
                            // The result can arrive after the user has left, so the pop is skipped
                            // once the fragment is no longer attached.
                            if (isAdded() && !isDetached() && getFragmentManager() != null) {
                                getFragmentManager().popBackStack();
                            }
                        } else {
                            ToastUtil.showToast(mActivity, "修改失败");
                        }
                    }
                });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list_tv;
    }

    @Override
    protected void onViewClick(int id) {
        // Only the back button is given this listener here, so any click returns.
        getFragmentManager().popBackStack();
    }
}
