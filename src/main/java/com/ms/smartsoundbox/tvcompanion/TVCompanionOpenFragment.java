/*
 * Screen for turning TV companion mode on: it shows the title from the arguments, an icon for
 * whether a TV is selected, an open button and an underlined help link. Tapping open with no TV
 * selected goes to device search. With a TV selected, it posts SENDSET_TVCOMPNION to the
 * activity's static handler and disables the button. The result returns through this fragment's
 * static mHandler: STARTSUCCESS hands over to the close screen and SENDCMDFAIL re-enables the
 * button.
 */
package com.ms.smartsoundbox.tvcompanion;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.base.BaseFragment;
import com.ms.smartsoundbox.utils.Config;

public class TVCompanionOpenFragment extends BaseFragment {
    private TvCompanionActivity mActivity;
    private Button btn_open_tvcompanion;
    private ImageView btn_device;
    private View mViewContent;
    private TextView text_look;

    /**
     * Static so other classes can post STARTSUCCESS or SENDCMDFAIL here. It is null after
     * onDestroy.
     */
    public static Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHandler();
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        mViewContent = view;
        mActivity = (TvCompanionActivity) getActivity();

        ((TextView)view.findViewById(R.id.tv_title)).setText(bundle.getString("title"));
        (view.findViewById(R.id.btn_back)).setOnClickListener(this);
        btn_device = view.findViewById(R.id.btn_right);
        // An empty device IP means no TV has been picked, so the "no TV" icon is shown. The icon
        // is set only when the view is built.
        if(TvCompanionActivity.getCurrentDeviceIp().equals("")){
            btn_device.setImageResource(R.drawable.ic_tv_no_72x72);
        }else{
            btn_device.setImageResource(R.drawable.ic_tv_yes_72x72);
        }
        btn_device.setVisibility(View.VISIBLE);
        btn_device.setOnClickListener(this);

        btn_open_tvcompanion = view.findViewById(R.id.btn_open_tvcompanion);
        btn_open_tvcompanion.setOnClickListener(this);

        text_look = view.findViewById(R.id.look);
        // The underline is added to the paint's existing flags.
        text_look.getPaint().setFlags(text_look.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        text_look.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_open_tvcompanion;
    }

    @Override
    protected void onViewClick(int id) {
        switch (id){
            case R.id.btn_back:
                mActivity.finish();
                break;
            case R.id.btn_right:
                // This screen passes FRAGMENT_OPEN to setPreFragment; the close screen passes
                // FRAGMENT_CLOSE to the same call.
                TVDeviceSearchFragment.setPreFragment(Config.FRAGMENT_OPEN);
                mActivity.switchFragment(Config.FRAGMENT_SEARCH, false, "");
                break;
            case R.id.btn_open_tvcompanion:
                // This is the same empty-IP test as the icon. Without a selected TV, no message is
                // posted and the user goes to device search to pick one first.
                if(TvCompanionActivity.getCurrentDeviceIp().equals("")){
                    // 跳转到设备选择界面
                    TVDeviceSearchFragment.setPreFragment(Config.FRAGMENT_OPEN);
                    mActivity.switchFragment(Config.FRAGMENT_SEARCH, false, "");
                }else{
                    // The activity's static handler can be null, so it is rebuilt before the open
                    // request is posted to it.
                    if (TvCompanionActivity.mHandler == null) {
                        ((TvCompanionActivity)getActivity()).initHandler();
                    }
                    Message msg = new Message();
                    msg.what = Config.SENDSET_TVCOMPNION;
                    // arg1 1 asks for open, where the close screen sends 0. The button stays
                    // disabled until STARTSUCCESS or SENDCMDFAIL arrives.
                    msg.arg1 = 1;
                    TvCompanionActivity.mHandler.sendMessage(msg);
                    btn_open_tvcompanion.setText(R.string.btn_text_opening);
                    btn_open_tvcompanion.setClickable(false);
                }
                break;
            case R.id.look:
                // Passes FRAGMENT_OPEN to the help list's setPreFragment, the same step taken
                // before the search screen, then switches to the help screen.
                TvHelpSupportListFragment.setPreFragment(Config.FRAGMENT_OPEN);
                mActivity.switchFragment(Config.FRAGMENT_HELP, false, "");
                break;
            default:
                break;

        }

    }

    private void initHandler(){
        // Built in onCreate with the no-argument constructor, so messages are handled on the main
        // thread and can change the button directly.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case Config.STARTSUCCESS:
                        // coolplay 已开启
                        mActivity.switchFragment(Config.FRAGMENT_CLOSE, true, TvCompanionActivity.getCurrentDeviceName());
                        btn_open_tvcompanion.setText(R.string.btn_text_open_tvcompanion);
                        btn_open_tvcompanion.setClickable(true);
                        break;
                    case Config.SENDCMDFAIL:
                        // 连接电视失败
                        btn_open_tvcompanion.setText(R.string.btn_text_open_tvcompanion);
                        btn_open_tvcompanion.setClickable(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unlike the close screen, this fragment removes no queued messages here and has no
        // EventBus registration to undo.
        mHandler = null;
    }
}
