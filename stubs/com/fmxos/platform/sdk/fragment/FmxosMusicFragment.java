// Stand-in for com.fmxos.platform.sdk.fragment.FmxosMusicFragment (Ximalaya fmxos SDK browser screen): a plain
// list of the catalogue's albums; an album opens its tracks; in push mode a track tap (or "push all") hands the
// album's tracks to XYPushAudioToDeviceManager.
package com.fmxos.platform.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fmxos.platform.FmxosPlatform;
import com.fmxos.platform.sdk.XYPushAudioToDeviceManager;
import com.fmxos.platform.sdk.config.FmxosSetting;
import com.fmxos.platform.sdk.entity.XYAlbums;
import com.fmxos.platform.sdk.entity.XYAudioEntity;

import java.util.ArrayList;
import java.util.List;

public class FmxosMusicFragment extends Fragment {
    private static final String BACK = "‹ 返回专辑";
    private static final String PUSH_ALL = "全部推送到音箱";
    private static final String PLAYING = "正在播放";
    private ListView list;
    private XYAlbums album;
    private final List<String> rows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRow(position);
            }
        });
        show(null);
        return list;
    }

    private void show(XYAlbums shown) {
        album = shown;
        rows.clear();
        if (FmxosSetting.isShowPagePlayEntrance()) {
            rows.add(PLAYING);
        }
        if (album == null) {
            for (XYAlbums a : FmxosPlatform.albums()) {
                rows.add(a.getTitle());
            }
        } else {
            rows.add(BACK);
            if (FmxosSetting.isShowViewPushAllButton() && FmxosPlatform.getSDKMode() == FmxosPlatform.SDKMode.Push) {
                rows.add(PUSH_ALL);
            }
            for (XYAudioEntity t : album.getTracks()) {
                rows.add(t.getTitle());
            }
        }
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    private void onRow(int position) {
        String row = rows.get(position);
        int first = rows.size() - (album == null ? FmxosPlatform.albums().size() : album.getTracks().size());
        if (PLAYING.equals(row) && position == 0) {
            try {
                FmxosSetting.newPlayerEntrance().onPlayerEntranceClick(getActivity());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (album == null) {
            show(FmxosPlatform.albums().get(position - first));
        } else if (BACK.equals(row) && position < first) {
            show(null);
        } else if (FmxosPlatform.getSDKMode() == FmxosPlatform.SDKMode.Push) {
            XYPushAudioToDeviceManager.getInstance().push(album, album.getTracks(),
                    position < first ? 0 : position - first);
        }
    }
}
