/*
 * Runs the widget's background task against a GuiContext that is a dynamic proxy, with no app
 * screen involved. The proxy serves unit family and type 1. For each sendDirectTelegrams call that
 * carries an LdmRequestSetStatusHandler, it replies on another thread and records each request's
 * first APDU. The test thread then polls that record until a class-6 APDU shows up or 30 s pass.
 */
package com.obnefen.r10k.gui.gsc;

import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The product reset after a transferred configuration: the front end is put into test mode (command 0x14) and its status
 * (2/81) read until bit 7 tells test mode; the reset steps (class 6) follow. Here the front end is slow: its first status
 * still tells no test mode, the next one does.
 */
@RunWith(RobolectricTestRunner.class)
public class GscTransferCompletedWidgetTest {

    @Test
    public void resetReadsTheStatusAgainUntilTheFrontEndIsInTestMode() throws Exception {
        AppDriver.start(null); // the product's configuration layouts read the app's resources
        // The reply thread adds to this list while the test thread streams over it, so it must
        // tolerate concurrent writes and reads.
        List<GeniAPDU> sent = new CopyOnWriteArrayList<>();
        // A one-element array lets the lambda count status reads, since captured locals must be
        // effectively final.
        int[] statusReads = {0};
        LdmValuesImpl measurements = new LdmValuesImpl();
        measurements.put(LdmUris.UNIT_FAMILY, measure(1));
        measurements.put(LdmUris.UNIT_TYPE, measure(1));
        GuiContext gc = (GuiContext) Proxy.newProxyInstance(GuiContext.class.getClassLoader(), new Class<?>[]{GuiContext.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getCurrentMeasurements")) {
                        return measurements;
                    }
                    // Calls to sendDirectTelegrams without this handler fall through to the
                    // default below and get no reply.
                    if (method.getName().equals("sendDirectTelegrams") && args[1] instanceof LdmRequestSetStatusHandler) {
                        // The pump answers on its own thread, as the bus does.
                        new Thread(() -> {
                            for (Object telegram : (List<?>) args[0]) {
                                GeniTelegram request = (GeniTelegram) telegram;
                                GeniAPDU apdu = request.parseAsApduList().get(0);
                                sent.add(apdu);
                                GeniBuilder reply = new GeniBuilder(GeniTelegram.SD_DATA_REPLY, request.getDestinationAddress(),
                                        request.getSourceAddress());
                                // Example: the first status read sees statusReads[0] == 0 and gets
                                // 0x00, with bit 7 clear. It then increments the counter, so every
                                // later read gets 0x80.
                                if (apdu.getDataClass() == 2) {
                                    reply.addAPDU(2, 0, new byte[]{(byte) (statusReads[0]++ == 0 ? 0x00 : 0x80)});
                                } else {
                                    reply.addAPDU(apdu.getDataClass(), 0, new byte[0]);
                                }
                                ((LdmRequestSetStatusHandler) args[1]).geniReply(request, reply.close().asTelegram(), null, true);
                            }
                        }).start();
                        // The call itself returns at once, before any reply, just as an
                        // asynchronous bus send does.
                        return null;
                    }
                    return defaultOf(method.getReturnType());
                });

        GscTransferCompletedWidget widget = new GscTransferCompletedWidget(gc, "", 0, "98765002", (byte) 1, (byte) 0x20);
        // Called directly on the test thread, so the widget's own telegrams go out before the
        // polling starts.
        widget.task.doInBackground();

        long deadline = System.currentTimeMillis() + 30000;
        while (sent.stream().noneMatch(apdu -> apdu.getDataClass() == 6) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // The count of status reads in the message shows on failure whether the retry of the
        // status happened at all.
        assertTrue("status reads: " + statusReads[0], sent.stream().anyMatch(apdu -> apdu.getDataClass() == 6));
    }

    /**
     * Only getScaledValue gives the value; every other method falls back to defaultOf.
     */
    private static LdmMeasure measure(double value) {
        return (LdmMeasure) Proxy.newProxyInstance(LdmMeasure.class.getClassLoader(), new Class<?>[]{LdmMeasure.class},
                (proxy, method, args) -> method.getName().equals("getScaledValue") ? value : defaultOf(method.getReturnType()));
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class || type == long.class || type == double.class || type == float.class
                || type == short.class || type == byte.class || type == char.class) {
            // A fresh one-element primitive array holds that type's zero, boxed here (for example
            // 0 for int, 0.0 for double). A proxy that returned null for a primitive return type
            // would throw a NullPointerException on unboxing.
            return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
        }
        return null;
    }
}
