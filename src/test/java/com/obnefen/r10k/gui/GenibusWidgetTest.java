package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;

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
 * Job 29: the MIXIT's GENIbus setup, from its connectivity settings: a device id typed, a baud rate picked and saved;
 * the setup opened again shows that device id, and the pump holds GENIbus on, that device id and that baud rate.
 */
@RunWith(RobolectricTestRunner.class)
public class GenibusWidgetTest {

    @Test
    public void genibusSetupSavedOnThePump() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_Connectivity_settings));
        app.tap(home.getString(R.string.wn_GENIbus));
        app.tap("#numbers_value");
        app.type("#numbers_value", "7");
        app.tap("#keyboard_number_ok");
        app.tap(home.getString(R.string.general_next));
        app.pick("19200 baud");
        app.tap("#security_button_done");
        app.idle();
        app.tap(home.getString(R.string.wn_GENIbus));
        assertEquals("7", AppDriver.first(app.find("#numbers_value"), android.widget.TextView.class).getText().toString());
        LdmValues pump = app.readFromPump(new LdmUriImpl("/mixit/genibus_cfg_obj"), new LdmUriImpl("/mixit/serial_comm_cfg_obj"));
        assertEquals(1, (int) pump.getMeasure(LdmUris.MIXIT_GENIBUS_CONFIG).getScaledValue());
        assertEquals(7, (int) pump.getMeasure(LdmUris.MIXIT_GENIBUS_DEVICE_ID).getScaledValue());
        assertEquals(19200, (int) pump.getMeasure(LdmUris.MIXIT_BAUDRATE).getScaledValue());
    }
}
