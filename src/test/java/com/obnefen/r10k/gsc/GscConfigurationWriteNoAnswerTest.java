package com.obnefen.r10k.gsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.DongleSim;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Job 37, a telegram without answer: the standard configuration's write to the MAGNA3 behind the dongle sends again a
 * telegram that the pump did not answer. A class of its own, as GscConfigurationWriteTest: the app's serial link is shared
 * by the process's apps.
 */
@RunWith(RobolectricTestRunner.class)
public class GscConfigurationWriteNoAnswerTest {

    @Test
    public void lastTelegramOfSegmentWithoutAnswerIsSentAgain() throws Exception {
        // The pump does not answer the last telegram of the strings' segment (the configuration's description), once.
        String description = "MAGNA3 25-40 heating AUTOADAPT";
        AtomicBoolean unanswered = new AtomicBoolean();
        DongleSim.unanswered = tgm -> new String(tgm, StandardCharsets.ISO_8859_1).contains(description) && unanswered.compareAndSet(false, true);
        AppDriver app = GscConfigurationWriteTest.openStandardConfiguration();
        GscConfigurationWriteTest.sendHeatingConfiguration(app);

        assertTrue(app.until(() -> app.shows("Connectscreen ir button")));
        app.tap("Connectscreen ir button");
        app.connected();
        assertTrue(unanswered.get());
        LdmUri uri = new LdmUriImpl("/ProductAndProductionRelated/CurrentConfigurationDescription");
        assertEquals(description, app.readFromPump(uri).getMeasure(uri).getStringValue());
    }
}
