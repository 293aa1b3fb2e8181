/*
 * Base fragment that inflates the layout named by getLayoutID() into the container without
 * attaching it, hands the inflated view and the fragment arguments to initView, and returns it.
 * Subclasses register this fragment as the click listener on their views, and each click reaches
 * onViewClick with the clicked view's id.
 */
package com.ms.smartsoundbox.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ms.smartsoundbox.utils.Logger;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected abstract void initView(View view, Bundle arguments);

    protected abstract void onViewClick(@IdRes int id);

    @LayoutRes
    protected abstract int getLayoutID();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(getClass().getName(), "create");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; initView runs on the view before it is returned.
        View inflate = inflater.inflate(getLayoutID(), container, false);
        initView(inflate, getArguments());
        return inflate;
    }

    @Override
    public void onClick(View v) {
        onViewClick(v.getId());
    }
}
