/*
 * Lets the user pick which home the sound box will join. The home list is fetched on an I/O
 * thread. On the main thread it is wrapped in a single-choice adapter, and row taps come back to
 * onItemClick, which marks the row and gives the chosen Home to the host activity. Back drops the
 * BLE link and returns to scanning, and next step moves on to Wi-Fi entry. The subscription is
 * kept so it can be disposed along with the view.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.smarthome.sdk.bean.wgapi.Home;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class chooseHomeFragment extends Fragment  implements View.OnClickListener, OnItemClickLitener {
    private SetupSoundboxActivity mActivity;
    private RecyclerView mHomeListView;
    private SingleAdapter mAdapter;
    /**
     * Holds the home-list load so that onDestroyView can cancel it. Without this, a late result
     * would try to fill a RecyclerView whose view no longer exists.
     */
    private Disposable mDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (SetupSoundboxActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);
        mHomeListView = view.findViewById(R.id.homelist);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(R.string.choose_soundbox_home);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.next_step).setOnClickListener(this);
        // The load starts on every view creation, so coming back from the back stack fetches the
        // list again.
        initRoomList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void initRoomList() {
        // The synchronous getHomeList call is moved to Schedulers.io() so it does not run on the
        // UI thread. The adapter is built in the main-thread consumer, because RecyclerView must
        // be touched from there.
        mDisposable = Observable.create(new ObservableOnSubscribe<List<Home>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Home>> emitter)  {
                // RxJava 2 rejects a null onNext value and turns it into an error. That error
                // goes to the error consumer below.
                List<Home> homelist =  SmartHomeMgrJhl.getInstance(mActivity.getApplicationContext()).getHomeList(false);
                emitter.onNext(homelist);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Home>>() {
            @Override
            public void accept(List<Home> homes) throws Exception {
                // The layout manager and adapter are set only after data arrives, so the list is
                // empty until then.
                mHomeListView.setLayoutManager(new LinearLayoutManager(mActivity));
                mAdapter = new SingleAdapter(homes);
                // The listener must be attached before setAdapter, because onBindViewHolder
                // installs row click handlers only when a listener is already present.
                mAdapter.setOnItemClickLitener(chooseHomeFragment.this);
                mHomeListView.setAdapter(mAdapter);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Going back to scanning first closes the current BLE connection.
                SBSetupHelper.getInstance(mActivity).disconnectBLE();
                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.SCANNING);
                break;
            case R.id.next_step:
                mActivity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.INPUT_WIFI);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // getAdapterPosition returns NO_POSITION when the row is no longer tied to adapter data,
        // for example during a pending layout. Using that value as an index would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The adapter redraws with the new selection and then the activity records the same Home,
        // so the screen and the activity agree.
        mAdapter.setSelection(position);
        Home home = mAdapter.getItem(position);
        mActivity.setSelectedHome(home);
    }
    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * A single-choice list over the fetched homes. selected stays -1 until a row is tapped, so no
     * row starts out checked.
     */
    private  class SingleAdapter extends RecyclerView.Adapter {
        private List<Home> datas;
        private int selected = -1;
        private OnItemClickLitener mOnItemClickLitener;

        public SingleAdapter(List<Home> list) {
            datas = list;
        }

        public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
            mOnItemClickLitener = onItemClickLitener;
        }

        public void setSelection(int position) {
            selected = position;
            // notifyDataSetChanged rebinds every row, which is how the previously checked row
            // loses its check. Example: with row 0 selected, tapping row 2 sets selected to 2,
            // then row 0 rebinds with radio_off and row 2 with radio_on.
            notifyDataSetChanged();
        }
        public Home getItem(int position) {
            return datas.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_text, parent, false);
            return new SingleViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SingleViewHolder) {
                final SingleViewHolder viewHolder = (SingleViewHolder) holder;
                Home home = datas.get(position);
                viewHolder.mTvName.setText(home.getHomeName());
                // The checkbox is not clickable, so taps reach the row's click handler, and its
                // checked state comes only from selected.
                viewHolder.mCheckBox.setClickable(false);
                // Both branches set every state explicitly, because a recycled holder keeps
                // whatever the previous row left in it.
                if (selected == position) {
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
                        public void onClick(View v) {
                            // The position is read at click time instead of being captured during
                            // binding, because rows may have moved since they were bound.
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
        private  class SingleViewHolder extends RecyclerView.ViewHolder {
            TextView mTvName;
            CheckBox mCheckBox;

            public SingleViewHolder(View view) {
                super(view);
                mTvName = (TextView)view.findViewById(R.id.tv_content);
                mCheckBox = (CheckBox)view.findViewById(R.id.checkbox);
            }
        }
    }
}
