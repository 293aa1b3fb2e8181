// Stand-in for com.zhy.autolayout.AutoLayoutActivity (screen-size auto layout library, not on Maven Central):
// a plain Activity; layouts keep their own sizes.
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
