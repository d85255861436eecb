package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Job 29: the MIXIT's fieldbus connection settings, from its connectivity settings: Modbus TCP chosen, its protocol
 * settings and TCP port passed, the summary saved; the pump then runs Modbus TCP.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldBusConnectionWidgetTest {

    @Test
    public void modbusTcpSavedOnThePump() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_Connectivity_settings));
        app.tap(home.getString(R.string.wn_Fieldbus_connection_settings));
        app.tap(home.getString(R.string.ov_ModbusTcp));
        for (int step = 0; step < 10 && !app.shows("#security_button_done"); step++) {
            app.tap("#security_button_goright");
            app.wait(1000);
        }
        app.tap("#security_button_done");
        app.wait(4000);
        assertTrue(app.texts(), app.shows(home.getString(R.string.wn_Fieldbus_connection_settings)));

        LdmValues pump = app.readFromPump(new LdmUriImpl("/mixit/serial_comm_cfg_obj"), LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
        assertEquals(2, (int) pump.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL).getScaledValue());
        assertEquals(1, (int) pump.getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE).getScaledValue());
    }
}
