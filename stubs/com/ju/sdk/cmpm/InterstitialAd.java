// Stand-in for com.ju.sdk.cmpm.InterstitialAd (ad SDK interstitial): there are no ads, so load() reports a failure
// and show() shows nothing.
package com.ju.sdk.cmpm;

public class InterstitialAd {
    /** Error code given to onAdFail: no ad to show. */
    public static final int ERROR_NO_AD = -1;
    private static InterstitialListener listener;
    private final int startMode;

    InterstitialAd(int startMode) {
        this.startMode = startMode;
    }

    public static void setInterstitialListener(InterstitialListener l) {
        listener = l;
    }

    public void load() {
        if (listener != null) {
            listener.onAdFail(startMode, ERROR_NO_AD);
        }
    }

    public void show() {
    }
}
