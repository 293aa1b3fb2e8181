package com.ms.smartsoundbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment of the home tabs and pagers: its layout is inflated from getLayoutId and handed to
 * onViewCreatedBaseFragment; onLazyLoad runs once per view, the first time the fragment is resumed
 * while visible to the user (a tab attached by FragmentTabHost, or the current page of a pager).
 */
public abstract class BaseLasyLoadFragment extends Fragment {
    private boolean mLoaded;

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void onViewCreatedBaseFragment(View view, Bundle savedInstanceState);

    protected abstract void onLazyLoad();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoaded = false;
        onViewCreatedBaseFragment(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        tryLazyLoad();
    }

    private void tryLazyLoad() {
        if (!mLoaded && isResumed() && getUserVisibleHint() && !isHidden()) {
            mLoaded = true;
            onLazyLoad();
        }
    }
}
