/*
 * Lets the user move a smart home device to another room. The rooms come from the SmartHomeMgrJhk
 * cache and are shown by the inner single-choice adapter, which reports row taps back to this
 * fragment through OnItemClickLitener. A tap marks the row, writes the room onto the device and
 * sends the update on an I/O thread. The result is shown on the main thread, and the activity
 * closes on success. The current room name and the device are read from the bundle passed to
 * initView.
 */
package com.ms.smartsoundbox.smarthome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaeger.library.StatusBarUtil;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotDevice;
import com.ms.smartsoundbox.smarthome.aiotjhk.SmartHomeMgrJhk;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Room;
import com.ms.smartsoundbox.soudboxsetup.OnItemClickLitener;
import com.ms.smartsoundbox.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RoomListFragment extends BaseFragment implements OnItemClickLitener {


    private RecyclerView mRvSelect;
    private SingleAdapter mAdapter;
    private String room;
    private AiotDevice mAiotDevice;

    @Override
    public void onResume() {
        super.onResume();
        // Setting only the light-status-bar flag replaces any other system UI flags and makes the
        // status bar icons dark, so they show against the white bar colour set next.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.white),0);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // When the bundle is null, room and mAiotDevice stay null: no row starts checked, because
        // no room name equals null, and every tap ends in the failure toast.
        if (savedInstanceState != null){
            room = savedInstanceState.getString("currentroom");
            mAiotDevice = (AiotDevice) savedInstanceState.getSerializable("AIOTDEVICE");
        }
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_title)).setText("设备房间");
        mRvSelect = (RecyclerView) view.findViewById(R.id.rv_list);
        mRvSelect.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<Room> rooms = SmartHomeMgrJhk.getInstance(getContext()).getCachedRoomLists();
        // A null cache becomes an empty list, so the adapter can call size and get without null
        // checks.
        mAdapter = new SingleAdapter(rooms != null ? rooms : new ArrayList<Room>());
        mAdapter.setOnItemClickLitener(this);
        mRvSelect.setAdapter(mAdapter);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_list;
    }

    @Override
    protected void onViewClick(int viewId) {
        // Only the back button is given this fragment as its click listener here, so any click
        // closes the host activity.
        getActivity().finish();

    }

    @Override
    public void onItemClick(View view, int position) {
        // getAdapterPosition gives NO_POSITION when the tapped holder is no longer bound to a row,
        // and using that as an index would fail.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The check mark moves before the update runs, so it still shows the new room if the
        // update fails.
        mAdapter.setSelection(position);
        if (mAiotDevice == null){
            ToastUtil.showToast(getActivity(), "修改失败");
        }else {
            // This local shadows the field room, which keeps the restored name.
            Room room = mAdapter.getItem(position);
            // The subscribe body runs on an I/O thread: it sets the room on the in-memory Devices
            // object and then calls updateDevice. The room stays set on that object even when the
            // update returns false, and getRealObj must hold a Devices instance for the cast.
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) {
                    ((Devices) mAiotDevice.getRealObj()).room = room;
                    emitter.onNext(SmartHomeMgrJhk.getInstance(getContext()).updateDevice(mAiotDevice));
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                ToastUtil.showToast(getActivity(), "修改成功");
                                // The result arrives later on the main thread, and the fragment
                                // may have been detached by then, so finishing is skipped without
                                // an attached activity.
                                if (getActivity() != null && isAdded()) {
                                    getActivity().finish();
                                }
                            } else {
                                ToastUtil.showToast(getActivity(), "修改失败");
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    private class SingleAdapter extends RecyclerView.Adapter {

        /**
         * -1 means no row has been tapped yet, which lets onBindViewHolder fall back to matching
         * the restored room name.
         */
        private int selected = -1;
        private List<Room> datas;
        private OnItemClickLitener mOnItemClickLitener;

        public SingleAdapter(List<Room> datas) {
            this.datas = datas;

        }
        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        public void setSelection(int position) {
            this.selected = position;
            // Every row is rebound so the row checked before is redrawn unchecked.
            notifyDataSetChanged();
        }

        public Room getItem(int position) {
            return datas.get(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_text, parent, false);
            return new SingleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,int position) {
            if (holder instanceof SingleViewHolder) {
                final SingleViewHolder viewHolder = (SingleViewHolder) holder;
                Room mydata = datas.get(position);
                viewHolder.mTvName.setText(mydata.name);
                // The check box does not take taps itself, so a tap lands on the row and goes
                // through the row's click listener.
                viewHolder.mCheckBox.setClickable(false);
                // A row shows checked if it is the picked row or, before any row is picked, its name
                // equals the restored room name.
                if(selected == position || (selected == -1 && mydata.name.equals(room))) {
                    viewHolder.mCheckBox.setChecked(true);
                    viewHolder.itemView.setSelected(true);
                    viewHolder.mCheckBox.setBackgroundResource(R.drawable.radio_on);
                } else {
                    viewHolder.mCheckBox.setChecked(false);
                    viewHolder.itemView.setSelected(false);
                    viewHolder.mCheckBox.setBackgroundResource(R.drawable.radio_off);
                }
                if (mOnItemClickLitener != null) {
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read at click time rather than captured at bind
                            // time, so it stays correct after rows move; it can be NO_POSITION,
                            // which onItemClick ignores.
                            mOnItemClickLitener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
                        }
                    });

                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        private class SingleViewHolder extends RecyclerView.ViewHolder {

            TextView mTvName;
            CheckBox mCheckBox;

            public SingleViewHolder(View itemView) {
                super(itemView);
                mTvName = itemView.findViewById(R.id.tv_content);
                mCheckBox = itemView.findViewById(R.id.checkbox);
            }
        }
    }
}
