/*
 * Checks the GENI status state's handling of a request set whose only telegram times out while the
 * static long-timeout flag is on. A handler that records requestTimedOut is registered with that
 * one telegram, and the timeout is then fed in directly. The test asserts that the callback ran
 * and that the telegram maps to no handler state.
 */
package com.obnefen.r10k.ldm.geni;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The open request sets of the GENI bus: a request set read with the long timeout (no timeout task), whose one telegram
 * times out and whose handler leaves that to the state, ends with requestTimedOut and leaves the open states.
 */
@RunWith(RobolectricTestRunner.class)
public class GeniStatusHandlerStateTest {

    @Test
    public void lastTelegramTimingOutUnderTheLongTimeoutEndsTheRequestSet() {
        GeniStatusHandlerState state = new GeniStatusHandlerState();
        GeniTelegram telegram = GeniTelegram.makeFamilyOnly((byte) 0xF8, (byte) 0x20);
        AtomicBoolean timedOut = new AtomicBoolean();
        // The flag is static, so it is set before registering, which lets the set start under the
        // long timeout, and it is cleared in finally so later tests in the same JVM do not inherit
        // it.
        GeniStatusHandlerState.setIsNeedLongTimeOut(true);
        try {
            state.registerStatusHandler(new LdmRequestSetStatusHandler() {
                @Override
                public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues values, boolean ok) {
                    return null;
                }

                @Override
                public void requestCompleted() {
                }

                @Override
                public void requestTimedOut() {
                    timedOut.set(true);
                }

                @Override
                public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
                }

                @Override
                public boolean telegramTimedOut(GeniTelegram request) {
                    return false;
                }
            }, Collections.singletonList(telegram), 1000);
            state.singleTelegramTimeout(telegram);
        } finally {
            GeniStatusHandlerState.setIsNeedLongTimeOut(false);
            // kill also runs in finally, so the state is ended even when registering or the
            // timeout throws.
            state.kill();
        }
        assertTrue(timedOut.get());
        // Null here means the telegram no longer belongs to any open request set.
        assertNull(state.findHandlerState(telegram));
    }
}
