/*
 * Builds an empty note above a list view in code and asks a DownloadPresenter for the downloaded
 * items on each resume. The presenter answers through showEmptyView or setDownloadList, and each
 * of them switches which of the two views is visible.
 */
package com.zalmevik.hiphone.webappbase.downloadui;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.bean.DetailsPage;
import com.zalmevik.hiphone.webappbase.bean.Videos;

import java.util.ArrayList;

/** "My downloads": the downloaded media by title with their count and size, or an empty note. */
public class DownloadFragment extends Fragment {
    /** Set when the download list changed and must be loaded again. */
    public static boolean sIsNeedRefresh = false;
    private TextView mEmptyView;
    private ListView mListView;
    private DownloadPresenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mEmptyView = new TextView(getActivity());
        mEmptyView.setText(R.string.download_empty);
        mListView = new ListView(getActivity());
        root.addView(mEmptyView);
        root.addView(mListView);
        // Created here so that it exists before the first onResume calls it.
        mPresenter = new DownloadPresenter(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before reloading, because the reload that follows covers whatever change set the
        // flag.
        sIsNeedRefresh = false;
        mPresenter.getDownloadedTasks();
    }

    public void showEmptyView() {
        // Skips answers that arrive before the views exist; setDownloadList also skips when the
        // fragment is detached, since the formatter and adapter need the activity.
        if (mEmptyView == null) return;
        mEmptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    public void setDownloadList(ArrayList<DetailsPage> list) {
        if (mListView == null || getActivity() == null) return;
        ArrayList<String> titles = new ArrayList<>();
        for (DetailsPage page : list) {
            // Adds up the sizes of the page's videos; each row shows the title, the video count
            // and this total through formatShortFileSize.
            long size = 0;
            for (Videos video : page.getVideos()) {
                size += video.getVideoSize();
            }
            titles.add(page.getTitle() + " (" + page.getVideos().size() + ", " + Formatter.formatShortFileSize(getActivity(), size) + ")");
        }
        // A fresh adapter replaces the old one on every call, so the rows always match the latest
        // list.
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }
}
