/*
 * Lists the device types one platform supports, grouped into categories with a header row before
 * each group. IOTMainActivity hands over the platform through setPartner before showing the
 * fragment. onResume rebuilds the grouping and the adapter from it each time the fragment resumes.
 * The static currentType, when set, picks the category to scroll to, and the back button returns
 * to the detail screen with the same platform.
 */
package com.ms.smartsoundbox.smarthome.aiot;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.smartsoundbox.BaseLasyLoadFragment;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.cloud.aiotmgr.AiotDataModel.AiotPlatform;
import com.ms.smartsoundbox.music.recycler.MultiItemTypeAdapter;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.SupportedDevType;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PlatformSupportDevicesFragment  extends BaseLasyLoadFragment implements View.OnClickListener {
    private static final String TAG = PlatformSupportDevicesFragment.class.getSimpleName();
    private RecyclerView mlist;
    /**
     * Maps each category code to the device types in that category, in input order; cleared and
     * refilled on each resume.
     */
    private HashMap<String,List<SupportedDevType>> mDevsMap=new HashMap<String,List<SupportedDevType>>();
    /**
     * Maps each category code to its header text, taken from the devTypeName of the first type
     * seen in that category.
     */
    private HashMap<String,String> mKeyCodeNameMap=new HashMap<String,String>();
    private AiotPlatform mPartner;
    private MultiItemTypeAdapter mAdapter;
    /**
     * Static, so it is shared by every instance; its devCatCode selects the category the list
     * scrolls to.
     */
    public static SupportedDevType currentType;

    @Override
    protected void onViewCreatedBaseFragment(View view, Bundle savedInstanceState) {
        ((TextView)view.findViewById(R.id.tv_title)).setText("支持的设备");
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        mlist=view.findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false);
        mlist.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * Nothing is loaded lazily; all list building happens in onResume, which runs after setPartner
     * on each visit.
     */
    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_back && getActivity()!=null){
            ((IOTMainActivity)getActivity()).switchFragment(1,mPartner);
        }
    }

    @Override
    public void onResume() {
        Logger.i(TAG," onResume: "+mPartner);
        super.onResume();
        // With no partner set nothing is built and any earlier adapter stays.
        if(mPartner!=null) {
            try {
                mDevsMap.clear();
                mAdapter=new MultiItemTypeAdapter(getActivity());
                mAdapter.addItemViewDelegate(new SupportDeviceTitleTemplet());
                mAdapter.addItemViewDelegate(new SupportDeviceTxtHTemplet());
                List<SupportedDevType> supportedDetDev = mPartner.getSupportDevType();
                if(supportedDetDev!=null) {
                    // Groups types by devCatCode. For example, a1 and a2 in category A and b1 in B
                    // give A→[a1,a2] and B→[b1], with A's header named after a1.
                    for (SupportedDevType dev : supportedDetDev) {
                        List<SupportedDevType> typelist = mDevsMap.get(dev.devCatCode);
                        if (typelist == null) {
                            typelist = new ArrayList<SupportedDevType>();
                            typelist.add(dev);
                            mDevsMap.put(dev.devCatCode, typelist);
                            mKeyCodeNameMap.put(dev.devCatCode,dev.devTypeName);
                        } else {
                            typelist.add(dev);
                        }
                    }
                }

                int currentPos=0;
                List typelist=new ArrayList<Object>();
                // HashMap key order is unspecified, so the category order can differ from the
                // input order.
                Set<String> keys= mDevsMap.keySet();
                if(keys!=null){
                    for (String key:keys) {
                        // Records the header index of the selected category; the size>0 check
                        // skips the first category, whose header is already at 0. For example, A
                        // then B above flatten to [A, a1, a2, B, b1], and selecting B gives 3.
                        if(currentType!=null&&key.equals(currentType.devCatCode)&&typelist.size()>0){
                            currentPos=typelist.size();
                        }

                        typelist.add(mKeyCodeNameMap.get(key));
                        typelist.addAll(mDevsMap.get(key));
                    }
                }
                mAdapter.setmDatas(typelist);
                mlist.setAdapter(mAdapter);
                mlist.scrollToPosition(currentPos);
                Logger.i(TAG," current show pos: "+ currentPos);
            }catch (Exception e){
                Logger.e(TAG, " onResume build supported device list error", e);
            }

        }
    }

    /**
     * Must be called before the fragment resumes for the new platform to show; IOTMainActivity
     * calls it just before the replace.
     */
    public void setPartner(AiotPlatform param) {
        Logger.i(TAG," setPartner: "+param);
        mPartner= param;
    }
}
