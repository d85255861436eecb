/*
 * Lists every UnitClass except CONDUCTIVITY as a row showing its title and the currently preferred
 * unit; tapping a row opens a wheel dialog to change it. Each row's value TextView is kept in a
 * static map keyed by class. updateViews reads that map to refresh all rows from the stored
 * preferences, both after a dialog confirms and whenever the widget regains focus. The map is
 * cleared on each rebuild and on recycle.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitPrefListWidget extends GuiWidget {

    protected final static boolean USE_WIDGET = false;
    /**
     * Static, so it is shared by every instance. Clearing it on each showAsRootWidget and on
     * recycle keeps rows from an earlier layout out of updateViews.
     */
    private static final Map<UnitClass, TextView> views = new HashMap<UnitClass, TextView>();
    /**
     * Set in showAsRootWidget and used for the dialog adapter and the display text, so a dialog
     * can only be opened after the list has been shown.
     */
    private Context context;

    public UnitPrefListWidget(GuiContext gc, int id) {
        super(gc, "unitconfig", id);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        ViewGroup sc = super.makeScrollView(rootLayout);
        context = sc.getContext();

        UnitClass[] values = UnitClass.values();

        views.clear();
        for (UnitClass unitClass : values) {

            // CONDUCTIVITY gets no row, so its preference cannot be set from this screen.
            if (unitClass == UnitClass.CONDUCTIVITY) {
                continue;
            }

            inflateUnitCategory(sc, context, unitClass);

        }
    }

    private void updateHeight(ViewGroup rootLayout) {
        // Fixed row height of 80dp
        int pixels = (int) (80 * rootLayout.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // For example, a density of 1.5 gives 120 px and 2.625 gives 210 px, with any fraction
        // truncated by the cast. The height is written into the view's existing params, so the
        // view must already have them.
        layoutParams.height = pixels;
    }

    protected void inflateUnitCategory(final ViewGroup rootLayout, Context context,
            final UnitClass unitClass) {
        ViewGroup listLayout = inflateViewGroup(R.layout.measurewidget, rootLayout);
        // Inflates one line per category and later hides its name view, so only the unit value
        // shows under the title.
        View inflateViewGroup = inflateViewGroup(R.layout.measurewidget_line,
                (ViewGroup) listLayout.findViewById(R.id.measure_lines_container));

        updateHeight(listLayout);

        final String title = mapStringKeyToString(context, "unitconversion." + unitClass.name().toLowerCase());
        ((TextView) listLayout.findViewById(R.id.measure_title)).setText(title);
        TextView name = (TextView) inflateViewGroup.findViewById(R.id.measure_name);
        TextView value = (TextView) inflateViewGroup.findViewById(R.id.measure_value);

        views.put(unitClass, value);
        updateText(unitClass, value, context);
        name.setVisibility(View.GONE);

        // Runs once for each row inflated, not once per screen.
        TrackerUtils.getTrackerInstance().trackPage("unitConfigurationShown");

        listLayout.setOnClickListener(v ->
        {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("listItemClicked", "value", Utils.toCamelCase(unitClass.name()));
            displayUnitselectionDialog(unitClass, title);
        });

    }

    /**
     * Preselects the stored unit the same way UnitPrefEditWidget does, falling back to the first
     * entry. On confirm, the yes listener stores the selected raw name, refreshes every row
     * through updateViews, and logs the camel-cased display text of that unit.
     */
    protected void displayUnitselectionDialog(final UnitClass unitClass, String title) {
        final R10kDialog dialog = gc.createDialog();
        final List<String> alternativeUnits = UnitConversion.getAlternativeUnitsFor(unitClass);
        dialog.setWheelInputContent(new UnitPrefEditWidget.UnitStringWheelWidgetAdapter(context,
                alternativeUnits));
        dialog.setYesListener(() -> {
            R10KPreferences.setPreferredUnitSetting(gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY),
                    unitClass, alternativeUnits.get(dialog.getWheelSelectItemIndex()));
            updateViews();

            String value = mapUnitString(context, alternativeUnits.get(dialog.getWheelSelectItemIndex()));
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value", Utils.toCamelCase(value));
        });

        String preferredUnit = R10KPreferences.getPreferredUnitSetting(
                gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY), unitClass, true);
        String mapObsoleteUnits = R10KPreferences.mapObsoleteUnits(preferredUnit);

        int currentIndex = alternativeUnits.indexOf(mapObsoleteUnits);

        if (currentIndex == -1) {
            currentIndex = 0;
        }

        dialog.setWheelSelectItemIndex(currentIndex);

        dialog.setNoButtonDefault();
        dialog.setTitle(title);
        dialog.show();
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Refreshes before showing, so rows reflect preferences stored while this widget was out
        // of focus.
        updateViews();
        showTopView();
    }

    /**
     * Walks the static map, so it refreshes only the rows inflated since the last clear.
     */
    public void updateViews() {
        for (Map.Entry<UnitClass, TextView> entry : views.entrySet()) {
            UnitClass unitClass = entry.getKey();
            TextView value = entry.getValue();
            updateText(unitClass, value, value.getContext());
        }
    }

    private void updateText(UnitClass unitClass, TextView value, Context context) {
        String preferredUnit = R10KPreferences.getPreferredUnitSetting(
                gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY), unitClass, true);
        // mapObsoleteUnits runs before mapUnitString so that an older stored name still shows a
        // current label.
        value.setText(mapUnitString(context, R10KPreferences.mapObsoleteUnits(preferredUnit)));

    }

    @Override
    public void recycle() {
        super.recycle();
        views.clear();
    }

    /**
     * The selector gets the id one above this widget's id and the lower-cased class name as its
     * name.
     */
    protected GuiWidget makeSelectorWidget(UnitClass unitClass) {
        int newId = getId() + 1;
        return new UnitPrefEditWidget(gc, unitClass.name().toLowerCase(), newId, unitClass);
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        hideTopView();
    }

}
