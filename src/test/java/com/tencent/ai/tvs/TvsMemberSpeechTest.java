/*
 * Checks member status and AI speech settings through the TVS SDK while LoginProxy is signed out
 * and signed in. Both callbacks append to one results list, so each assertion reads the results in
 * call order. JUnit makes a new instance for each test, so the list starts empty each time.
 */
package com.tencent.ai.tvs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.ai.tvs.aispeech.TVSAISpeech;
import com.tencent.ai.tvs.core.common.TVSAISpeechItem;
import com.tencent.ai.tvs.core.common.TVSCallback;
import com.tencent.ai.tvs.core.common.TVSCallback1;
import com.tencent.ai.tvs.core.common.TVSCallback3;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.member.TVSMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** TVS member and speech-setting calls, signed out and signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TvsMemberSpeechTest {
    private static final String PRODUCT = "appkey1:token1";
    private final List<Object> results = new ArrayList<>();

    private final TVSCallback3<Boolean, Date, Date> member = new TVSCallback3<Boolean, Date, Date>() {
        public void onSuccess(Boolean vip, Date since, Date expire) {
            results.add(vip);
        }

        public void onError(int code) {
            results.add(code);
        }
    };

    private final TVSCallback1<TVSAISpeechItem> speech = new TVSCallback1<TVSAISpeechItem>() {
        public void onSuccess(TVSAISpeechItem item) {
            // Records the speech id and speed joined by a slash, as in male_xiaoyu/50.
            results.add(item.speechID + "/" + item.ttsConfig.speed);
        }

        public void onError(int code) {
            results.add(code);
        }
    };

    @Test
    public void signedOutCallsFailAtOnce() {
        LoginProxy.getInstance().logout();
        TVSMember.getMemberStatus(PRODUCT, "dsn1", member);
        TVSAISpeech.getDeviceAISpeech(PRODUCT, "dsn1", speech);
        // No looper idle is needed: while signed out, both calls report -233004 before returning.
        assertEquals(-233004, results.get(0));
        assertEquals(-233004, results.get(1));
    }

    @Test
    public void signedInGetsAnswers() {
        LoginProxy.getInstance().tvsLogin(ELoginPlatform.QQOpen, null, new TVSCallback() {
            public void onSuccess() {
            }

            public void onError(int code) {
                results.add(code);
            }
        });
        // Runs the posted login work before the calls that need a signed-in user.
        shadowOf(Looper.getMainLooper()).idle();
        TVSMember.getMemberStatus(PRODUCT, "dsn1", member);
        // Passes null callbacks, so the set is not awaited; the get that follows must still see
        // male_xiaoyu.
        TVSAISpeech.setDeviceAISpeech(PRODUCT, "dsn1", "male_xiaoyu", null, null);
        TVSAISpeech.getDeviceAISpeech(PRODUCT, "dsn1", speech);
        shadowOf(Looper.getMainLooper()).idle();
        // onSuccess gave false for vip.
        assertEquals(false, results.get(0));
        assertEquals("male_xiaoyu/50", results.get(1));
    }
}
