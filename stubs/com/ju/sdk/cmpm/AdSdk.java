// Stand-in for com.ju.sdk.cmpm.AdSdk (ad SDK entry): shows no ads.
package com.ju.sdk.cmpm;

import android.app.Application;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSdk {
    public AdSdk(Application application, String config) {
    }

    /** Builds the interstitial from its JSON config ("showType" is the start mode). */
    public InterstitialAd initInterstitialAd(String config) {
        try {
            return new InterstitialAd(new JSONObject(config).optInt("showType"));
        } catch (JSONException e) {
            return new InterstitialAd(0);
        }
    }
}
