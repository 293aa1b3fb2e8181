/*
 * Declares three asynchronous voice operations: list the voices offered for a bot app key, and
 * read or set the voice of a device identified by product id and dsn. Results and error codes come
 * back only through the callback, which must not be null.
 */
package com.tencent.ai.tvs.aispeech.service;

import androidx.annotation.NonNull;

import com.tencent.ai.tvs.core.common.TVSAISpeechItem;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.core.common.TVSTTSConfig;

import java.util.ArrayList;

public interface SpeechService {

    void getBotAISpeechOption(String appKey, @NonNull TVSCallback1<ArrayList<TVSAISpeechItem>> callback);

    void getDeviceAISpeech(String productId, String dsn, @NonNull TVSCallback1<TVSAISpeechItem> callback);

    /**
     * @param speechID  发音人
     * @param ttsConfig 发音人配置
     */
    void setDeviceAISpeech(String productId, String dsn, String speechID, TVSTTSConfig ttsConfig, @NonNull TVSCallback callback);


}
