/*
 * Fragment pager adapter that reports a count of zero, so a pager using it shows no pages and
 * never asks getItem for one.
 */
package com.ms.smartsoundbox.clock.version_type;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FragmentTypeAdapter extends FragmentStatePagerAdapter {


    public FragmentTypeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
