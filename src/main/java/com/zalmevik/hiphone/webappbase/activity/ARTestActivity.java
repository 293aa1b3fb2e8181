package com.zalmevik.hiphone.webappbase.activity;

import com.zalmevik.hicloud.edca.mobile.UnityPlayerActivity;

/** Test screen of the AR scene: the Unity player activity on its own. */
public class ARTestActivity extends UnityPlayerActivity {
}
