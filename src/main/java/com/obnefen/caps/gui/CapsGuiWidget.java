/*
 * Base for the CAPS screens: an empty action bar, no bottom panel and the CAPS app kind. It
 * cancels this widget's backend tasks when focus is lost. Its tracking helpers fill numbered
 * slots, putting the same value into both prop and evar.
 */
package com.obnefen.caps.gui;

import com.obnefen.appanalytics.Track;
import com.obnefen.caps.Backend;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

public class CapsGuiWidget extends GuiWidget {

    public CapsGuiWidget(GuiContext gc, String className, int id) {
        super(gc, className, id);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        return defBar;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.CAPS;
    }

    @Override
    public void onLoosingFocus() {
        // Cancels this widget's backend tasks before the base focus-loss handling runs.
        Backend.getInstance().cancelTasksForWidget(this);
        super.onLoosingFocus();
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    // Shared methods by all screens
    protected void trackProjectsEvent(int eventId, String value) {
        // Slot 11 names the area and slot 16 carries the given value.
        Track t = new Track();
        t.setEventId(eventId);
        int i = 11;
        t.setProp(i, "Projects");
        t.setEvar(i, "Projects");

        i = 16;
        t.setProp(i, value);
        t.setEvar(i, value);

        gc.track(t);
    }


    /**
     * Each non-null argument fills its own slot, 31 to 35 in parameter order, and null ones are
     * left out; given only a category and an application, slots 11, 31 and 34 are sent.
     */
    protected void trackCatalogueEvent(int eventID, String category, String sector, String applicationGroup, String application, String shortFamily) {
        Track t = new Track();
        t.setEventId(eventID);

        int i = 11;
        t.setProp(i, "Catalogue");
        t.setEvar(i, "Catalogue");

        if (category != null) {
            i = 31;
            t.setProp(i, category);
            t.setEvar(i, category);
        }

        if (sector != null) {
            i = 32;
            t.setProp(i, sector);
            t.setEvar(i, sector);
        }

        if (applicationGroup != null) {
            i = 33;
            t.setProp(i, applicationGroup);
            t.setEvar(i, applicationGroup);
        }

        if (application != null) {
            i = 34;
            t.setProp(i, application);
            t.setEvar(i, application);
        }

        if (shortFamily != null) {
            i = 35;
            t.setProp(i, shortFamily);
            t.setEvar(i, shortFamily);
        }

        gc.track(t);
    }
}
