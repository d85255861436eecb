package com.obnefen.r10k.gsc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.gsc.GscTransferProgressWidget;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Job 37, stopped: the standard configuration's write to the MAGNA3 behind the dongle, stopped by the user while the
 * configuration's data are sent, ends with the step under way. A class of its own, as GscConfigurationWriteTest: the app's
 * serial link is shared by the process's apps.
 */
@RunWith(RobolectricTestRunner.class)
public class GscConfigurationWriteStopTest {

    @Test
    public void aStoppedWriteSendsNoFurtherSteps() throws Exception {
        AppDriver app = GscConfigurationWriteTest.openStandardConfiguration();
        GscConfigurationWriteTest.sendHeatingConfiguration(app);

        // Stopped while the data are sent: no later step (the class 10 data, the EEPROM save, the reset) follows.
        assertTrue(app.until(() -> running("GscDataSegmentSendingStep")));
        app.back();
        app.tap("#r10k_dialog_yes_button");
        assertTrue(app.until(() -> !running("GscConfigurationWriteTask")));
        List<?> steps = ReflectionHelpers.getField(GscTransferProgressWidget.gscConfigurationWriteTask, "gscWriteTelegramSteps");
        assertFalse(steps.stream().anyMatch(step -> "Step5_1".equals(ReflectionHelpers.getField(step, "stepName"))
                && ReflectionHelpers.<Boolean>getField(step, "completed")));
    }

    /** A thread of the app's is in the class (its name holds the text). */
    private static boolean running(String name) {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).anyMatch(frame -> frame.getClassName().contains(name));
    }
}
