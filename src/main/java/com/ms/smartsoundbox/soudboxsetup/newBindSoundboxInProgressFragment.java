/*
 * Draws a three-step setup progress screen from one shared SetStage, then offers a retry path when
 * a step has failed. The stage index decides how many step icons show and which icon animates,
 * fails or is ticked. The result code decides between loading, done and failed visuals, and
 * failure also shows a retry button and a help link. Because mStage is static and is stored before
 * any drawing, callers may report progress before the view exists, and onCreateView and
 * onHiddenChanged redraw from it later. Retry branches on the stored stage: it returns to an
 * earlier setup screen, rebinds through the activity, or rechecks online status.
 */
package com.ms.smartsoundbox.soudboxsetup;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.constant.LogReport;
import com.ms.smartsoundbox.soudboxsetup.ble.SBSetupHelper;

public class newBindSoundboxInProgressFragment extends Fragment {

    /**
     * Pairs a step index with a result code; upateProgress draws icons only for steps 0, 1 and 2,
     * and any other index leaves all three step icons hidden.
     */
    public static class SetStage{
        public int mStage;
        public int mResult = 0;//0 in progress;  1 done OK; -1 done failed
        public SetStage (int stage, int result){
            this.mStage = stage;
            this.mResult = result;
        }
    }
    /**
     * Static, so it is shared by every instance of this fragment and outlives the view; it starts
     * as step 0 in progress and always holds the last stage passed to upateProgress.
     */
    public static SetStage mStage = new SetStage(0,0);

    private ImageView mImgStage_0,mImgStage_1,mImgStage_2;
    private TextView mTxtStage_0,mTxtStage_1,mTxtStage_2;
    private TextView mResultTxt, mHelpTxt;

    private Button mRetryBtn;
    private ImageView mConnectImg;
    /**
     * Looked up once in onCreate and used only by the step 2 branch; the other branches fetch the
     * same color each time they draw.
     */
    private int colorGray;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorGray = getResources().getColor(R.color.text_gray);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Redraws from the stored stage each time the fragment is shown again, so the screen
        // matches whatever stage was last recorded.
        if (!hidden)
            upateProgress(mStage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setup_sb_bind_inprogress_new, container, false);

        mConnectImg = (ImageView) view. findViewById(R.id.connectImg);

        mImgStage_0 = (ImageView)view.findViewById(R.id.img_inprogress_set_wifi);
        mImgStage_1 = (ImageView)view.findViewById(R.id.img_inprogress_bind);
        mImgStage_2 = (ImageView)view.findViewById(R.id.img_inprogress_sync);
        // Icons start hidden; the upateProgress call at the end of this method reveals the ones
        // the current stage needs.
        mImgStage_0.setVisibility(View.INVISIBLE);
        mImgStage_1.setVisibility(View.INVISIBLE);
        mImgStage_2.setVisibility(View.INVISIBLE);

        mTxtStage_0 = (TextView)view.findViewById(R.id.txt_inprogress_set_wifi);
        mTxtStage_1 = (TextView)view.findViewById(R.id.txt_inprogress_bind);
        mTxtStage_2 = (TextView)view.findViewById(R.id.txt_inprogress_sync);
        mTxtStage_0.setTextColor(getResources().getColor(R.color.text_gray));
        mTxtStage_1.setTextColor(getResources().getColor(R.color.text_gray));
        mTxtStage_2.setTextColor(getResources().getColor(R.color.text_gray));

        mResultTxt = (TextView) view.findViewById(R.id.bind_result_info);

        mHelpTxt = (TextView) view.findViewById(R.id.help_txt);
        mHelpTxt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            ((SetupSoundboxActivity) getActivity()).switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.HELP);

            }
        });

        mRetryBtn = (Button) view.findViewById(R.id.btn_retry);
        // Hidden until a draw with result -1 makes it visible.
        mRetryBtn.setVisibility(View.INVISIBLE);
        mRetryBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LogReport.startNetWorK();
                if (getActivity() != null) {
                    SetupSoundboxActivity activity = (SetupSoundboxActivity) getActivity();
                    // Hidden at once so a second tap cannot start the same recovery twice before
                    // the next failure shows it again.
                    mRetryBtn.setVisibility(View.INVISIBLE);
                    if (mStage.mStage==0 && mStage.mResult ==-1) { //try again
                        // If the Bluetooth LE link from the setup helper is still up, only the
                        // network details need re-entering; otherwise setup goes back to the start
                        // screen.
                        if (SBSetupHelper.getInstance(activity).isBLEConnected())
                            activity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.INPUT_WIFI);
                        else
                            activity.switchFragment(SetupSoundboxActivity.SETUP_SB_STATUS.START);
                    } else if (mStage.mStage==1 && mStage.mResult==-1){
                        // Marks step 1 as in progress before rebinding, which also stores it in
                        // mStage, so a later report for that step draws from a matching state.
                        upateProgress(new SetStage(1,0));
                        activity.rebindCurrent();
                    } else { //failure is at sync stage
                        // Every other stage and result pair reaches this branch, including a step
                        // 2 failure.
                        activity.checkOnlineStatus(true);
                    }
                }
            }
        });


        // Draws whatever stage was recorded before the view existed; for example, a stored
        // SetStage(1,-1) shows the retry button and help link as soon as the view appears.
        upateProgress(mStage);

        return view;

    }


    public void upateProgress(SetStage stage){
        // Stored before the checks below, so a call made while detached or before the view is
        // built is not lost and is drawn later.
        mStage = stage;

        if (getActivity() == null || !isAdded())
            return;

        // mRetryBtn is the last view bound in onCreateView, so a non-null value means every view
        // used below has been looked up.
        if (mRetryBtn == null )
            return;

        // Clears all step icons and the help link so nothing from the previous draw lingers; each
        // branch below re-shows what it needs.
        mImgStage_0.setVisibility(View.INVISIBLE);
        mImgStage_1.setVisibility(View.INVISIBLE);
        mImgStage_2.setVisibility(View.INVISIBLE);
        mHelpTxt.setVisibility(View.INVISIBLE);

        // For example, SetStage(1,0) shows icons 0 and 1, ticks icon 0 and animates icon 1, while
        // icon 2 stays hidden.
        switch (stage.mStage)
        {
            case 0:
                mImgStage_0.setVisibility(View.VISIBLE);
                mImgStage_1.setVisibility(View.INVISIBLE);
                mImgStage_2.setVisibility(View.INVISIBLE);
                mConnectImg.setImageResource(R.drawable.connect);
                if (stage.mResult == -1){
                    mResultTxt.setText( R.string.set_wifi_failre);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mImgStage_0.setBackgroundResource(R.drawable.ic_error);
                    mConnectImg.setImageResource(R.drawable.failure);
                    mHelpTxt.setVisibility(View.VISIBLE);
                } else if (stage.mResult == 1) {
                    mResultTxt.setText( R.string.set_wif_inprogress);

                    mImgStage_0.setBackgroundResource(R.drawable.ic_connected);
                }
                else if (stage.mResult == 0){
                    mResultTxt.setText( R.string.set_wif_inprogress);
                    mImgStage_0.setBackgroundResource(R.drawable.loading_0);
                    // The cast relies on loading_0 inflating to an AnimationDrawable; the
                    // animation only runs after start is called.
                    AnimationDrawable animationDrawable =(AnimationDrawable)mImgStage_0.getBackground();
                    animationDrawable.start();
                }

                // The current step's label is drawn in the normal gray and the steps not yet
                // reached in the hint color.
                mTxtStage_0.setTextColor(getResources().getColor(R.color.text_gray));
                mTxtStage_1.setTextColor(getResources().getColor(R.color.text_hint));
                mTxtStage_2.setTextColor(getResources().getColor(R.color.text_hint));
                break;
            case 1://bind stage
                mImgStage_0.setVisibility(View.VISIBLE);
                mImgStage_1.setVisibility(View.VISIBLE);
                mImgStage_2.setVisibility(View.INVISIBLE);
                mConnectImg.setImageResource(R.drawable.connect);
                // On failure only this step's icon is changed, so icon 0 keeps the background an
                // earlier draw gave it.
                if (stage.mResult == -1){
                    mResultTxt.setText( R.string.set_bind_failre);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mImgStage_1.setBackgroundResource(R.drawable.ic_error);
                    mHelpTxt.setVisibility(View.VISIBLE);
                    mConnectImg.setImageResource(R.drawable.failure);
                } else if (stage.mResult == 1) {
                    mResultTxt.setText( R.string.set_wif_inprogress);
                    mImgStage_0.setBackgroundResource(R.drawable.ic_connected);
                    mImgStage_1.setBackgroundResource(R.drawable.ic_connected);
                }
                else if (stage.mResult == 0){
                    mResultTxt.setText( R.string.set_wif_inprogress);
                    mImgStage_0.setBackgroundResource(R.drawable.ic_connected);
                    mImgStage_1.setBackgroundResource(R.drawable.loading_0);
                    AnimationDrawable animationDrawable =(AnimationDrawable)mImgStage_1.getBackground();
                    animationDrawable.start();
                }
                // Steps 0 and 1 are drawn in normal gray, and only step 2 remains in the hint
                // color.
                mTxtStage_0.setTextColor(getResources().getColor(R.color.text_gray));
                mTxtStage_1.setTextColor(getResources().getColor(R.color.text_gray));
                mTxtStage_2.setTextColor(getResources().getColor(R.color.text_hint));
                break;
            // The final step shows all three icons, and its failure and success branches follow
            // the same pattern as the earlier steps.
            case 2:
                mImgStage_0.setVisibility(View.VISIBLE);
                mImgStage_1.setVisibility(View.VISIBLE);
                mImgStage_2.setVisibility(View.VISIBLE);
                mConnectImg.setImageResource(R.drawable.connect);
                // As at step 1, a failure here changes only icon 2; icons 0 and 1 keep the
                // backgrounds left by earlier draws.
                if (stage.mResult == -1){
                    mResultTxt.setText( R.string.set_sync_failre);
                    mRetryBtn.setVisibility(View.VISIBLE);
                    mImgStage_2.setBackgroundResource(R.drawable.ic_error);
                    mHelpTxt.setVisibility(View.VISIBLE);
                    mConnectImg.setImageResource(R.drawable.failure);
                } else if (stage.mResult == 1) {
                    mResultTxt.setText( R.string.set_wif_inprogress);
                    mImgStage_0.setBackgroundResource(R.drawable.ic_connected);
                    mImgStage_1.setBackgroundResource(R.drawable.ic_connected);
                    mImgStage_2.setBackgroundResource(R.drawable.ic_connected);
                }
                else if (stage.mResult == 0){
                    mResultTxt.setText( R.string.set_wif_inprogress);
                    mImgStage_0.setBackgroundResource(R.drawable.ic_connected);
                    mImgStage_1.setBackgroundResource(R.drawable.ic_connected);
                    mImgStage_2.setBackgroundResource(R.drawable.loading_0);
                    AnimationDrawable animationDrawable =(AnimationDrawable)mImgStage_2.getBackground();
                    animationDrawable.start();
                }
                // Every step has been reached, so all three labels take the same gray that the
                // other branches load from resources.
                mTxtStage_0.setTextColor(colorGray);
                mTxtStage_1.setTextColor(colorGray);
                mTxtStage_2.setTextColor(colorGray);
                break;
        }
    }

}
