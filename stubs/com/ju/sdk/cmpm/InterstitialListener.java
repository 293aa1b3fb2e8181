// Stand-in for com.ju.sdk.cmpm.InterstitialListener (ad SDK callback).
package com.ju.sdk.cmpm;

public interface InterstitialListener {
    void onAdFail(int iStartMode, int iErrCode);

    void onAdReceive(int iStartMode);

    void onAdDismissed(int iStartMode);

    void onAdPresent(int iStartMode);

    void onAdClicked(int iStartMode);
}
