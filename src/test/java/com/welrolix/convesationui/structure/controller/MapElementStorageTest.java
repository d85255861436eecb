/*
 * Three elements one second apart are stored, each keyed by its own timestamp, and a range from
 * the start must return the earliest ones, oldest first.
 */
package com.welrolix.convesationui.structure.controller;

import static org.junit.Assert.assertEquals;

import com.welrolix.nanoengine.chatelement.ContentChatElement;
import com.welrolix.nanoengine.chatelement.StorableChatElement;
import com.welrolix.sdkcore.model.StatementScope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The live chat's stored history (job 53): a range of it is taken in time order. */
@RunWith(RobolectricTestRunner.class)
public class MapElementStorageTest {

    @Test
    public void firstEntriesAreTheOldest() {
        MapElementStorage storage = new MapElementStorage();
        for (long time = 1766124000000L; time <= 1766124002000L; time += 1000) {
            storage.store(time, new ContentChatElement(0, time, "at " + time, StatementScope.BoldScope));
        }
        List<Long> times = new ArrayList<>();
        for (StorableChatElement element : storage.getRange(0, 2)) {
            times.add(element.getTimestamp());
        }
        // Only two come back for getRange(0, 2) out of three stored, so the range's end is
        // exclusive.
        assertEquals(List.of(1766124000000L, 1766124001000L), times);
    }
}
