/*
 * Shows a full-screen wheel for picking the preferred unit of one UnitClass. showAsRootWidget
 * loads the alternative unit names and builds the wheel, then preselects the stored preference. It
 * wires both the wheel's set action and the OK button to handleSetClicked. That handler stores the
 * chosen name for the current unit family and finishes the widget.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.List;

public class UnitPrefEditWidget extends GuiWidget {
    private final UnitClass unitClass;
    private List<String> names;
    /**
     * Both this field and names are set only by showAsRootWidget, which must run before
     * handleSetClicked can work.
     */
    private WheelView wheelView;

    public UnitPrefEditWidget(GuiContext gc, String name, int id, UnitClass unitClass) {
        super(gc, name, id);
        this.unitClass = unitClass;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public String getTopTitle(Context context) {
        return mapStringKeyToString(context, "unitconversion." + unitClass.name().toLowerCase());
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        names = UnitConversion.getAlternativeUnitsFor(unitClass);

        wheelView = new WheelView();

        UnitStringWheelWidgetAdapter adapter = new UnitStringWheelWidgetAdapter(rootLayout.getContext(), names);
        wheelView.setAdapter(adapter);
        inflateViewGroup(R.layout.wheelwidget, rootLayout);

        LinearLayout horizontall = (LinearLayout) rootLayout
                .findViewById(R.id.wheelwidget_horizontal);

        wheelView.inflateInto(horizontall, 240);

        String preferredUnit = R10KPreferences.getPreferredUnitSetting(
                gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY), unitClass, true);
        String mapObsoleteUnits = R10KPreferences.mapObsoleteUnits(preferredUnit);
        // The stored name goes through mapObsoleteUnits first so that an older stored name can
        // still match an entry. If nothing matches, indexOf gives -1 and the wheel falls back to
        // the first unit.
        int currentIndex = names.indexOf(mapObsoleteUnits);

        if (currentIndex == -1) {
            currentIndex = 0;
        }

        wheelView.setSelectedItem(currentIndex);
        wheelView.setSetHandler(this::handleSetClicked);

        View okButton = rootLayout.findViewById(R.id.general_ok_button);
        okButton.setOnClickListener(v -> handleSetClicked());

        TrackerUtils.getTrackerInstance().trackPage("unitConfigurationAlertShown");
    }

    private void handleSetClicked() {

        // Stores the raw unit name rather than its display text, so later lookups compare against
        // the same keys that getAlternativeUnitsFor returns.
        String name = names.get(wheelView.getSelectedItemIndex());
        R10KPreferences.setPreferredUnitSetting(gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY),
                unitClass, name);
        gc.widgetFinished();
    }

    public static class UnitStringWheelWidgetAdapter extends WheelView.StringUntranslatedWheelWidgetAdapter {
        public UnitStringWheelWidgetAdapter(Context context, List<String> names) {
            super(context, names);
        }

        /**
         * The list keeps raw unit keys and only the shown text goes through mapUnitString, so a
         * selected index maps back to a storable name.
         */
        @Override
        protected String getDisplayName(String s) {
            return mapUnitString(context, s);
        }

    }

}
