/*
 * Feeds CollceBuffer.screenData a parsed favourites result whose every tile has providerId 50007
 * and counts what its callback receives. With no speaker bound, none of these tiles is kept, yet
 * the load must still end with a single runBack call carrying an empty list rather than an error
 * or silence.
 */
package com.ms.smartsoundbox.collect;

import com.google.gson.Gson;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.Tile;

import com.ms.smartsoundbox.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Favourite songs of a source this speaker cannot play still end the load (empty list). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class CollceBufferTest {

    @Test
    public void songsAllOfAnotherSourceGiveAnEmptyList() {
        // no speaker bound: below the QQ version only Migu songs are kept; these are QQ songs
        ColumnResult result = new Gson().fromJson("{\"resultCode\":0,\"columns\":[{\"tiles\":["
                + "{\"id\":1,\"aivbInfo\":{\"providerId\":\"50007\",\"sourceId\":\"q1\"}},"
                + "{\"id\":2,\"aivbInfo\":{\"providerId\":\"50007\",\"sourceId\":\"q2\"}}]}]}", ColumnResult.class);
        // Each runBack call adds its list and each error call adds null, so the count also catches
        // a missing or repeated answer.
        final List<List<Tile>> delivered = new ArrayList<>();
        CollceBuffer.getInstance().screenData("19010", result, new CollceBuffer.ScreenResult() {
            @Override
            public void runBack(List<Tile> tiles) {
                delivered.add(tiles);
            }

            @Override
            public void error(int errCode, String errMsg) {
                delivered.add(null);
            }
        });
        assertEquals(1, delivered.size());
        assertNotNull(delivered.get(0));
        // Exactly one non-null, empty delivery means the load ended through runBack with no songs
        // kept.
        assertEquals(0, delivered.get(0).size());
    }
}
