package com.obnefen.r10k.gui.mixit.initialsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The MIXIT's initial setup, which the demo pump opens on connection: AB flow direction, pairing, valve, circuit,
 * application, setpoint and pump setpoint, then the system's name, which is written to the pump, to the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialSetupWidgetMixitTest {

    @Test
    public void initialSetupNamesThePumpAndEndsOnItsSummary() throws Exception {
        AppDriver app = MixitDemo.connect();
        app.tap("#final_ok");
        app.tap("#final_ok");
        // the pairing's result shows once the AB flow is delivered (find waits up to 10 s for it)
        app.find(app.activity.getString(R.string.mixit_pairing_successful).replace("!", ""));
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.general_next));
        for (int step = 0; step < 8; step++) {
            app.tap("#security_button_goright");
        }
        app.type("#name_system_edit_text", "Boiler room");
        app.tap("#security_button_goright");
        app.wait(2000);

        assertTrue(app.shows("Boiler room"));
        assertTrue(app.shows(app.activity.getString(R.string.ov_Mixing_circuit)));
        LdmValues pump = app.readFromPump(LdmUris.PRODUCT_NAME2);
        assertEquals("Boiler room", pump.getMeasure(LdmUris.PRODUCT_NAME2).getDisplayMeasurement().displayValue());
    }
}
