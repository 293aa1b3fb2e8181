/*
 * Feeds a pager from a prebuilt fragment list and a parallel title list, with no fragments created
 * on demand. The page count comes from the titles, so the two lists must be index-aligned and the
 * same length.
 */
package com.ms.smartsoundbox.music;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {
    private List<String> mTitles;
    private List<Fragment> mFragmentList;
    private String TAG = "FragmentAdapter";

    public FragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragmentList) {
        super(fm);
        this.mTitles = titles;
        this.mFragmentList = fragmentList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment already held at this position; a null list yields null.
        return mFragmentList != null ? mFragmentList.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        // The count comes from the titles alone, while getItem indexes the fragment list with
        // positions up to this count.
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter keeps no pager state across recreation.
        return null;
    }
}
