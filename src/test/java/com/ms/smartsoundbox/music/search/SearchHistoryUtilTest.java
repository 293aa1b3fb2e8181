/*
 * Tests search history per type: eleven saved words are capped to the newest ten, a repeated word
 * moves to the top, removal and clearing work, and another type's history is separate.
 */
package com.ms.smartsoundbox.music.search;

import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search history keeps the 10 newest words per user and type, a repeat moves to the top, delete and clear. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class SearchHistoryUtilTest {

    @Test
    public void tenNewestRepeatsMoveUpDeleteAndClear() throws Exception {
        AppStart.signIn();
        SearchHistoryUtil music = SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.MUSIC);
        for (int i = 1; i <= 11; i++) {
            music.save("w" + i);
            // Sleeping between saves keeps each save apart in time from the next.
            Thread.sleep(2);
        }
        // After eleven saves the newest ten run w11 down to w2. Saving w3 again gives w3, w11,
        // ..., w4, w2, so index 9 is w2 and w1 is gone.
        music.save("w3");
        List<String> words = music.load();
        assertEquals(10, words.size());
        assertEquals("w3", words.get(0));
        assertEquals("w2", words.get(9));
        music.remove("w3");
        assertEquals("w11", music.load().get(0));
        assertTrue(SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.SKILL).load().isEmpty());
        SearchHistoryUtil.getInstance(SearchHistoryUtil.TYPE.MUSIC).clear();
        assertTrue(music.load().isEmpty());
    }
}
