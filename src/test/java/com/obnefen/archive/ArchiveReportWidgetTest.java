/*
 * Opens an ArchiveReportWidget directly in the running app and checks the move-to-archive action
 * it adds to the toolbar: its title, its icon resource and what tapping it shows. The menu is
 * taken from the first Toolbar found in the window's view tree.
 */
package com.obnefen.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.obnefen.r10k.R10kActionBar;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The list of stored reports that are moved to the archive from the cloud screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveReportWidgetTest {

    @Test
    public void actionBarOffersMoveToArchive() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        app.context().enterGuiWidget(new ArchiveReportWidget(app.context(), "Config files", 22223));
        Menu menu = AppDriver.first(app.activity.getWindow().getDecorView(), Toolbar.class).getMenu();
        // The item is looked up by the id that MOVE_TO_ARCHIVE's value gives.
        int id = R10kActionBar.ActionType.MOVE_TO_ARCHIVE.getVal();
        // Polls because the item may not be in the menu yet when the widget has just been entered.
        app.until(() -> menu.findItem(id) != null);
        MenuItem item = menu.findItem(id);
        assertEquals(app.activity.getString(R.string.wn_Move_to_archive), String.valueOf(item.getTitle()));
        // Robolectric's shadow reports which drawable resource the icon was created from.
        assertEquals(R.drawable.menu_report_archive, Shadows.shadowOf(item.getIcon()).getCreatedFromResId());
        app.action(app.activity.getString(R.string.wn_Move_to_archive));
        // Picking the action must lead to the report_confirm_pdf view.
        assertTrue(app.shows("#report_confirm_pdf"));
    }
}
