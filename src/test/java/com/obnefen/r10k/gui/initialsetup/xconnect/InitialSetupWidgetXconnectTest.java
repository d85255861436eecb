/*
 * Opens a bundled X-Connect snapshot file through an ACTION_VIEW intent and loads it. The test
 * then walks the initial setup through the app's screens. Afterwards it reads from the pump the
 * name, setup flag, control mode and venting values that Finish and the venting dialog should have
 * written. The static connect helper is reused by the other X-Connect tests in this package.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Job 20: an X-Connect (family 52) snapshot, not yet set up, opened and loaded offers the initial setup on connection;
 * its steps (installation, radiator control mode, pump name, summary) end in Finish, which writes the name, the control
 * mode and the setup flag to the pump; the venting dialog that follows starts the venting on the pump.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InitialSetupWidgetXconnectTest {

    /**
     * Each test gets a new folder, removed after it, to hold its copy of the snapshot.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static AppDriver connect(TemporaryFolder folder) throws Exception {
        // The resource sits inside the test classpath, so it is copied to a real file that a file
        // Uri can point at.
        File file = folder.newFile("xconnect.gfpss");
        try (InputStream in = InitialSetupWidgetXconnectTest.class.getResourceAsStream("/snapshots/pump-2021-06-01-10-00-type-52-1-0-xconnect.gfpss")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        AppDriver.restoreConnectScreen();
        AppDriver app = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        // A fixed wait gives the app time to open the file before its load button is tapped.
        app.wait(5000);
        app.tap("#snapshot_load_button");
        // A second wait lets the load finish before the OK that follows.
        app.wait(4000);
        app.tap(app.activity.getString(R.string.general_ok));
        return app;
    }

    @Test
    public void setupOnFirstConnectionWritesTheSettingsAndStartsVenting() throws Exception {
        AppDriver app = connect(folder);
        app.tap(app.activity.getString(R.string.lclcd_initial_begin));
        app.tap(app.activity.getString(R.string.ov_commercial_building));
        app.tap(app.activity.getString(R.string.general_next));
        // The screen's texts serve as the failure message, showing where the setup went instead.
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.ov_radiatormode)));
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.general_ok));
        app.type("#et_pump_name", "Boiler room");
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.xconnect_finish_setup));
        // Lets pending work finish so the venting dialog is up before Start is tapped.
        app.idle();
        app.tap(app.activity.getString(R.string.ov_Start));

        // One read brings back all five values, fresh from the pump.
        LdmValues pump = app.readFromPump(LdmUris.USER_STRING_1, LdmUris.XCONNECT_INITIAL_SETUP, LdmUris.XCONNECT_CONTROLMODE,
                LdmUris.XCONNECT_PUMP_VENTING_CONTROL, LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE);
        assertEquals("Boiler room", pump.getMeasure(LdmUris.USER_STRING_1).getStringValue());
        // The setup flag is a class-10 value; its first byte holds the flag.
        assertEquals(1, ((GeniClass10ValueType) pump.getValue(LdmUris.XCONNECT_INITIAL_SETUP)).getUINT8(0, 0));
        assertEquals(13, (int) pump.getMeasure(LdmUris.XCONNECT_CONTROLMODE).getScaledValue());
        assertEquals(1, (int) pump.getMeasure(LdmUris.XCONNECT_PUMP_VENTING_CONTROL).getScaledValue());
        assertEquals(111, (int) pump.getMeasure(LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE).getScaledValue());
    }
}
