package com.obnefen.r10k;

import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Job 11: at the developer level, "make safesnapshot" reads the pump behind the dongle (the stand-in) by IR into a new
 * snapshot file; the snapshot list offers it by date and time, and picking it opens the pump it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeSafeSnapshotTest {

    @Test
    public void snapshotOfThePumpBehindTheDongleIsListedAndOpens() throws Exception {
        AppDriver.dongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.level(2000);
        app.wait(6000);
        app.action("make safesnapshot");
        File dir = new FileManager(app.activity).getSnapshotDir();
        for (int i = 0; i < 60 && (dir.list() == null || dir.list().length == 0); i++) {
            app.wait(10000);
        }
        String name = dir.list()[0];

        app.menu();
        app.tap("Connect radio connect");
        app.tap("Dismiss");
        app.action("list snapshots");
        app.tap(name.substring(5, 15));
        app.tap(name.substring(16, name.length() - 5));
        app.wait(4000);
        app.find("MAGNA3 25-80");
    }
}
