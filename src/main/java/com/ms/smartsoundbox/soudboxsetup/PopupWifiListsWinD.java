package com.ms.smartsoundbox.soudboxsetup;

import android.content.Context;
import android.widget.AdapterView;

import java.util.List;

/**
 * The same drop-down over the phone's own scan results (setWifiFragment.WifiShowInfo).
 */
public class PopupWifiListsWinD extends PopupWifiListRemoteGetWinD {
    public PopupWifiListsWinD(Context context, List<setWifiFragment.WifiShowInfo> list, AdapterView.OnItemClickListener listener) {
        super(context, list, listener, 0);
    }
}
