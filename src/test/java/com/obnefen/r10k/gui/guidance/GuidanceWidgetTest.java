/*
 * Drives the guidance on the magna3 demo pump through the app's screens. One test answers the
 * heating question and checks that the advice's button switches the pump to proportional pressure.
 * The other builds a one-popup guidance from inline JSON and opens its initial popup directly.
 */
package com.obnefen.r10k.gui.guidance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.gui.guidance.model.Guidance;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/** Job 28: the Magna3 guidance (its JSON under assets) leads from the heating system to the advice, whose button changes the control mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidanceWidgetTest {

    @Test
    public void radiatorsLeadToProportionalPressure() throws Exception {
        AppDriver app = DemoPump.connect("magna3");
        app.tap(app.activity.getString(R.string.wn_assist));
        app.tap(app.activity.getString(R.string.wn_guidance));
        assertTrue(app.shows("Which heating system does the pump serve?"));
        app.tap("Radiators");
        app.tap("Next");
        assertTrue(app.shows("Radiator systems run best in proportional pressure."));
        // The home screen keeps its GuiContext in a private field, so reflection is the only way
        // to reach the pump's current measurements.
        Field field = R10kHomeScreen.class.getDeclaredField("guiContext");
        field.setAccessible(true);
        GuiContext gc = (GuiContext) field.get(app.activity);
        // The pump must not already be in proportional pressure, or the later check could not
        // prove that the button made the change.
        assertFalse(LdmUtils.isProportionalPressureMode(gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE)));

        app.tap("Change mode");
        // The mode write and its readback are asynchronous, so this waits rather than checking
        // once.
        assertTrue(app.until(() -> LdmUtils.isProportionalPressureMode(gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE))));
    }

    /** An initial popup that has no buttons closes on its cross. */
    @Test
    public void initialPopupWithoutButtonsClosesOnItsCross() throws Exception {
        AppDriver app = DemoPump.connect("magna3");
        // The JSON gives no buttons field; init_popup_id 1 matches the only popup's id.
        Guidance guidance = new Gson().fromJson("{\"init_popup_id\":1,\"popups\":[{\"id\":1,\"name\":\"Welcome\","
                + "\"text\":\"A popup without buttons\",\"name_ontology\":\"welcome\"}]}", Guidance.class);
        GuidanceUtils.INSTANCE.showInitialPopup(app.context(), guidance);
        assertTrue(app.shows("A popup without buttons"));
        app.tap("#close_cross_button_dialog");
        assertFalse(app.shows("A popup without buttons"));
    }
}
