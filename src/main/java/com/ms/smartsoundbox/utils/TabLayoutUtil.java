/*
 * Narrows each tab of a Material TabLayout so its selection indicator spans only the tab's text.
 * The work is posted to run after layout. It then uses reflection to read private fields: the tab
 * strip container and each tab's text view.
 */
package com.ms.smartsoundbox.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class TabLayoutUtil {
    public static void setTabLayoutIndicator(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Looks up a private field by name; if it is not found, the
                    // NoSuchFieldException is caught and printed and no tab is changed.
                    Field mTabStrip = tabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStrip.setAccessible(true);
                    LinearLayout mTabStripLayout = (LinearLayout) mTabStrip.get(tabLayout);
                    int count = mTabStripLayout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View child = mTabStripLayout.getChildAt(i);
                        Field f_mTextView = child.getClass().getDeclaredField("mTextView");
                        f_mTextView.setAccessible(true);
                        TextView mTextView = (TextView) f_mTextView.get(child);
                        mTextView.setMaxLines(1);
                        // A single line with a middle ellipsis keeps long titles from growing past
                        // one line.
                        mTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        child.setPadding(0, 0, 0, 0);

                        int width = mTextView.getWidth();
                        if (width == 0) {
                            //都為WRAP_CONTENT情況下需要测量，不然為0
                            mTextView.measure(0, 0);
                            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the
                            // text's natural width.
                            width = mTextView.getMeasuredWidth();
                        }

                        int childWidth = child.getWidth();
                        if (childWidth == 0) {
                            //都為WRAP_CONTENT情況下需要测量，不然為0
                            child.measure(0, 0);
                            childWidth = child.getMeasuredWidth();
                        }

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        // Equal margins on both sides shrink the tab to the text width while
                        // keeping it centred. For example, a 200px tab with 120px text gets 40px
                        // on each side. If the text is wider than the tab, the margins go
                        // negative.
                        params.leftMargin = (childWidth - width) / 2;
                        params.rightMargin = (childWidth - width) / 2;
                        child.setLayoutParams(params);
                    }
                } catch (NoSuchFieldException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
