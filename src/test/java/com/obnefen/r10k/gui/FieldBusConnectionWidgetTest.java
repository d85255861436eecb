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
 * settings and TCP port passed, the summary saved; the pump then runs Modbus TCP; its DHCP switched off reads back off.
 * BACnet IP the same way, the static IP settings, and the I/O module settings of the LC controllers (gui/io).
 */
@RunWith(RobolectricTestRunner.class)
public class FieldBusConnectionWidgetTest {

    @Test
    public void modbusTcpSavedOnThePump() throws Exception {
        AppDriver app = saved(R.string.ov_ModbusTcp);
        LdmValues pump = app.readFromPump(new LdmUriImpl("/mixit/serial_comm_cfg_obj"), LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
        assertEquals(2, (int) pump.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL).getScaledValue());
        assertEquals(1, (int) pump.getMeasure(LdmUris.MIXIT_MODBUS_TCP_ENABLE).getScaledValue());
    }

    /** Modbus TCP's protocol step: DHCP switched on and off again reads back off when the step is shown anew. */
    @Test
    public void modbusTcpDhcpSwitchedOffReadsBack() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_Connectivity_settings));
        app.tap(home.getString(R.string.wn_Fieldbus_connection_settings));
        app.tap(home.getString(R.string.ov_ModbusTcp));
        app.tap("#security_button_goright");
        app.tap("#schedule_on_and_off_switch");
        app.idle();
        app.tap("#schedule_on_and_off_switch");
        app.idle();
        app.tap("#security_button_goleft");
        app.tap("#security_button_goright");
        assertTrue(app.texts(), app.until(() -> !((android.widget.ToggleButton) app.find("#schedule_on_and_off_switch")).isChecked()));
        LdmValues pump = app.readFromPump(LdmUris.MIXIT_ETHERNET_IPV4_PARENT);
        assertEquals(0, (int) pump.getMeasure(LdmUris.DHCP).getScaledValue());
    }

    /** BACnet IP: its IP, UDP port and device steps passed with the pump's values, the summary saved. */
    @Test
    public void bacnetIpSavedOnThePump() throws Exception {
        AppDriver app = saved(R.string.ov_BacnetIp);
        LdmValues pump = app.readFromPump(new LdmUriImpl("/mixit/serial_comm_cfg_obj"), LdmUris.BACNETIP_SETTINGS_UDP_PARENT);
        assertEquals(4, (int) pump.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL).getScaledValue());
        assertEquals(1, (int) pump.getMeasure(LdmUris.MIXIT_BACNET_IP_ENABLE).getScaledValue());
        assertEquals(47808, (int) pump.getMeasure(LdmUris.FOREIGN_UDP_PORT_NUMBER).getScaledValue());
    }

    /** The IP settings beside it: DHCP switched off, a static address typed and written with OK. */
    @Test
    public void staticIpWrittenToThePump() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_Connectivity_settings));
        app.tap(home.getString(R.string.wn_IP_settings));
        app.idle(); // the screen's own read of the object ended, as a user sees its values before the switch
        app.tap("#schedule_on_and_off_switch");
        app.idle();
        app.type("#edt_ip_address", "192.168.1.50");
        app.tap("#btn_static_ip_address");
        LdmValues pump = app.readFromPump(LdmUris.MIXIT_ETHERNET_IPV4_PARENT);
        assertEquals(0, (int) pump.getMeasure(LdmUris.DHCP).getScaledValue());
        assertEquals(50, (int) pump.getMeasure(LdmUris.IPADDRESS_3).getScaledValue());
        assertEquals(255, (int) pump.getMeasure(LdmUris.SUBNET_MASK_0).getScaledValue());
    }

    /** The LC 241's I/O module: its relay output set up through the CIO screens (function, summary, send). */
    @Test
    public void relayOutputSetUpOnTheController() throws Exception {
        AppDriver app = com.obnefen.r10k.gui.assist.DemoPump.connect("LC 241");
        app.wait(5000);
        app.tap("Settings");
        app.tap(app.activity.getString(R.string.wn_IO_241));
        app.tap("Relay output 1");
        app.tap("All alarms");
        app.tap("#cio_button_goright");
        app.tap("#cio_button_send");
        LdmValues pump = app.readFromPump(new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049"));
        assertEquals(1, (int) pump.getMeasure(new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/enabled")).getScaledValue());
        assertEquals(0x40, (int) pump.getMeasure(new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/electrical_config")).getScaledValue());
        assertEquals(6, (int) pump.getMeasure(new LdmUriImpl("/lclcd/io_terminals_configuration_objs_2049/digital_function")).getScaledValue());
    }

    /** The MIXIT's fieldbus settings with the protocol chosen, each step passed and the summary saved. */
    private static AppDriver saved(int protocol) throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_Connectivity_settings));
        app.tap(home.getString(R.string.wn_Fieldbus_connection_settings));
        app.tap(home.getString(protocol));
        for (int step = 0; step < 10 && !app.shows("#security_button_done"); step++) {
            app.tap("#security_button_goright");
            app.idle();
        }
        app.tap("#security_button_done");
        assertTrue(app.texts(), app.until(() -> app.shows(home.getString(R.string.wn_Fieldbus_connection_settings))));
        return app;
    }

    /** Modbus RTU: 38400 baud, odd parity and address 12 chosen, the summary saved; the pump then holds them. */
    @Test
    public void modbusRtuSavedOnThePump() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_Connectivity_settings));
        app.tap(home.getString(R.string.wn_Fieldbus_connection_settings));
        app.tap(home.getString(R.string.ov_ModbusRTU));
        app.tap(home.getString(R.string.general_next));
        app.pick("38400 baud");
        app.tap(home.getString(R.string.general_next));
        app.tap(home.getString(R.string.ov_odd_parity) + " (" + home.getString(R.string.ov_1_stop_bits) + ")");
        app.tap(home.getString(R.string.general_next));
        app.tap("#numbers_value");
        app.tap("#keyboard_number_1");
        app.tap("#keyboard_number_2");
        app.tap("#keyboard_number_ok");
        app.tap(home.getString(R.string.general_next));
        app.tap(home.getString(R.string.general_next));
        app.tap("#security_button_done");
        LdmValues pump = app.readFromPump(new LdmUriImpl("/mixit/serial_comm_cfg_obj"), LdmUris.MIXIT_MODBUS_RTU_PARENT);
        assertEquals(1, (int) pump.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL).getScaledValue());
        assertEquals(38400, (int) pump.getMeasure(LdmUris.MIXIT_BAUDRATE).getScaledValue());
        assertEquals(1, (int) pump.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY).getScaledValue());
        assertEquals(1, (int) pump.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_STOPBIT).getScaledValue());
        assertEquals(12, (int) pump.getMeasure(LdmUris.MIXIT_MODBUS_UNITID).getScaledValue());
    }
}
