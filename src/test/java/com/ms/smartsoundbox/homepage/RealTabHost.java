package com.ms.smartsoundbox.homepage;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and TabSpec run their own code under Robolectric (robolectric.properties). The
 * built-in ShadowTabHost keeps the tabs in a list of its own and does not select the first tab
 * added as TabHost.addTab does, so FragmentTabHost never put up the home page's first tab.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
