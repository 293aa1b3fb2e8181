/*
 * Static entry point for reading and changing AI speech voices. Each call wraps the caller's
 * callback in SafeCallback or SafeCallback1 and passes it to one shared SpeechServiceImpl, created
 * when this class is initialised.
 */
package com.tencent.ai.tvs.aispeech;

import androidx.annotation.Nullable;

import com.tencent.ai.tvs.aispeech.service.SpeechService;
import com.tencent.ai.tvs.aispeech.service.SpeechServiceImpl;
import com.tencent.ai.tvs.core.common.SafeCallback;
import com.tencent.ai.tvs.core.common.SafeCallback1;
import com.tencent.ai.tvs.core.common.TVSAISpeechItem;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.core.common.TVSTTSConfig;

import java.util.ArrayList;

public final class TVSAISpeech {
    private static class ServiceHolder {

        private static SpeechService create() {
            return new SpeechServiceImpl();
        }

    }

    /**
     * Created once by the holder when TVSAISpeech is first used, and shared by all three methods.
     */
    private static final SpeechService speechService = ServiceHolder.create();

    /**
     * Private so the class is used only through its static methods.
     */
    private TVSAISpeech() {

    }

    public static void getBotAISpeechOption(String botAppKey, TVSCallback1<ArrayList<TVSAISpeechItem>> callback) {
        speechService.getBotAISpeechOption(botAppKey, new SafeCallback1<>(callback));
    }

    public static void getDeviceAISpeech(String productId, String dsn, TVSCallback1<TVSAISpeechItem> callback) {
        speechService.getDeviceAISpeech(productId, dsn, new SafeCallback1<>(callback));
    }

    /**
     * @param speechID 发音人
     * @param ttsConfig 发音人配置
     */
    public static void setDeviceAISpeech(String productId, String dsn, String speechID, @Nullable TVSTTSConfig ttsConfig, TVSCallback callback) {
        // ttsConfig may be null; the implementation then sends no speed or volume settings.
        speechService.setDeviceAISpeech(productId, dsn, speechID, ttsConfig, new SafeCallback(callback));
    }
}
