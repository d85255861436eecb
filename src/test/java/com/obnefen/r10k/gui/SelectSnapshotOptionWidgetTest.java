/*
 * Copies a bundled snapshot resource into a temporary file, starts the app with a VIEW intent for
 * that file, and checks that the connect screen lists the file by its own name. Loading the
 * snapshot must then connect to the pump it describes.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.soldarel.go.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** A .gfpss snapshot opened with a VIEW intent is offered on the connect screen; loading it connects to it. */
@RunWith(RobolectricTestRunner.class)
public class SelectSnapshotOptionWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openedSnapshotLoadsAndConnects() throws Exception {
        File file = folder.newFile("mail-attachment.gfpss");
        // The copy gets a name unlike the resource's, so the check on the connect screen proves it
        // shows the opened file's name.
        try (InputStream in = getClass().getResourceAsStream("/snapshots/pump-2014-11-10-19-13-type-33-1-1-sqflex.gfpss")) {
            // REPLACE_EXISTING is needed because newFile already created the empty file, and
            // Files.copy would otherwise throw FileAlreadyExistsException.
            Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        AppDriver.restoreConnectScreen();
        AppDriver app = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertTrue(app.texts(), app.shows("mail-attachment.gfpss"));

        app.tap("#snapshot_load_button");
        app.wait(4000);

        // The pump model held in the snapshot's data shows only once loading has connected to it.
        app.find("SQFlex 5A-7");
    }
}
