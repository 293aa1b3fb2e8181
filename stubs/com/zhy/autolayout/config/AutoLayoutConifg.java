// Stand-in for com.zhy.autolayout.config.AutoLayoutConifg (auto layout library config): layouts keep their own
// sizes, so there is nothing to set up.
package com.zhy.autolayout.config;

import android.content.Context;

public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
