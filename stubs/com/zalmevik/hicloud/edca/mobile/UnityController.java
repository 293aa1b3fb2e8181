// Stand-in for the maker's Unity AR bridge: holds the listener the AR scene calls back into.
package com.zalmevik.hicloud.edca.mobile;

public class UnityController {
    public interface ARListener {
        void openHtml5(String url);

        void backToMainActivity();

        String readGameCount();

        void saveGameCount(String value);

        String getToken();

        String getDeviceId();
    }

    private static final UnityController INSTANCE = new UnityController();
    private ARListener listener;

    public static UnityController getInstance() {
        return INSTANCE;
    }

    public void setArListener(ARListener listener) {
        this.listener = listener;
    }

    public ARListener getArListener() {
        return listener;
    }
}
