/*
 * Shows a two-row settings screen: a lifecycle-phase row and a maintenance-or-service-type row,
 * each opening a LifeCycleChooseWidget when tapped. Each pick is saved to R10KPreferences and also
 * copied into the values map, keyed by the translated row titles. That map is handed to the
 * constructor's callback on back press and again on recycle. showAsRootWidget builds both rows and
 * fills values. onGainingFocus then shows the second row only for the normal-maintenance and
 * service-repair phases and retitles it to match. The second row's click handler reads its current
 * title to decide which preference a pick updates.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.R10kHomeScreen;

import java.util.HashMap;
import java.util.Map;

public class LifeCycleListWidget extends GuiWidget {

    /**
     * Keyed by resolved title strings (wn_Lifecycle, wn_Maintenance_type), with the displayed
     * option text as the value; it is null until showAsRootWidget runs, which is why
     * onGainingFocus checks it.
     */
    private Map<String, String> values;


    private Map<UnitClass, TextView> views = new HashMap<>();
    private OnListItemClicked<Map<String, String>> callback;

    /**
     * Captured once when the class is initialized; every string lookup in this class, including
     * the static arrays below, goes through it.
     */
    private static Context publicContext = R10kHomeScreen.getInstance();


    public LifeCycleListWidget(final GuiContext gc, int id, OnListItemClicked<Map<String, String>> callback) {
        super(gc, "lifecycle phase", id);
        this.callback = callback;
    }



    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    private TextView titleWidget1;
    private ViewGroup listButton1;
    private TextView valueView1;

    /**
     * Options for the first row, resolved once at class initialization; the stored lifecycle
     * preference is an index into this array, so the order here defines what each saved number
     * means, e.g. 3 is report_normal_maintenance and 4 is report_service_repair.
     */
    public static String [] lifecycle = new String [] {

            publicContext.getResources().getString(R.string.report_normal_operation),
            publicContext.getResources().getString(R.string.report_installation),
            publicContext.getResources().getString(R.string.report_commissioning),
            publicContext.getResources().getString(R.string.report_normal_maintenance),
            publicContext.getResources().getString(R.string.report_service_repair),
            publicContext.getResources().getString(R.string.report_product_replacement)};

    /**
     * Options for the second row, shared by maintenance and service-repair picks;
     * getChooseMaintence and getChooseService are both indices into this array and are reset to 0,
     * the first entry, when they no longer apply.
     */
    public static String [] maintenance = new String [] {

            publicContext.getResources().getString(R.string.report_inspection),
            publicContext.getResources().getString(R.string.report_configuration_product),
            publicContext.getResources().getString(R.string.report_lubrication),
            publicContext.getResources().getString(R.string.report_change_bearings),
            publicContext.getResources().getString(R.string.report_change_shaft_seal),
            publicContext.getResources().getString(R.string.report_change_sensor),
            publicContext.getResources().getString(R.string.report_change_other_service_parts)};

    /**
     * Shared static set, just before a chooser opens, to the array that chooser is for: lifecycle
     * for the first row, maintenance for the second.
     */
    public static String [] lifecycle_temp = new String [] {};
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        ViewGroup scrollDetail = super.makeScrollView(rootLayout);
        // A fresh map on each build, so entries from an earlier showing are dropped.
        values = new HashMap<>();
        views.clear();

        ViewGroup listButton = inflateViewGroup(R.layout.measurewidget, scrollDetail);

        ViewGroup listContainer = listButton;
        ViewGroup line = inflateViewGroup(R.layout.measurewidget_line,
                (ViewGroup) listContainer.findViewById(R.id.measure_lines_container));

        final TextView titleWidget = (TextView) listContainer.findViewById(R.id.measure_title);
        String title = publicContext.getResources().getString(R.string.wn_Lifecycle);
        titleWidget.setText(title);

        TextView nameView = (TextView) line.findViewById(R.id.measure_name);
        final TextView valueView = (TextView) line.findViewById(R.id.measure_value);

        // The stored lifecycle index is looked up in lifecycle, and the same text is recorded in
        // values so the callback sees it even if the user never opens the chooser.
        valueView.setText(lifecycle[R10KPreferences.getLifeCycle()]);
        values.put(publicContext.getResources().getString(R.string.wn_Lifecycle), lifecycle[R10KPreferences.getLifeCycle()]);
        // The name label is hidden, so the row shows only its title and the value.
        nameView.setVisibility(View.GONE);
        listButton.setOnClickListener(new View.OnClickListener() {

            private long lastClickAt = 0;

            @Override
            public void onClick(View view) {
                // Taps within 2000 ms of the last accepted tap are ignored, so a double tap cannot
                // open two choosers; lastClickAt belongs to this anonymous listener, so each row
                // keeps its own timer.
                if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {


                    // The title read at tap time goes to the chooser and is later compared with
                    // wn_Lifecycle to decide whether the lifecycle preference is saved.
                    final String click_item = titleWidget.getText().toString();

                    lifecycle_temp = lifecycle;

                    LifeCycleChooseWidget chooseGood = new LifeCycleChooseWidget(gc, click_item, 200002, new OnListItemClicked<Integer>() {
                        @Override
                        public void onItemClicked(Integer item) {
                            // item is the chosen index into lifecycle.
                            final String s1 = lifecycle[item];
                            valueView.setText(s1);


                            if (click_item.equals(publicContext.getResources().getString(R.string.wn_Lifecycle))) {
                                R10KPreferences.setLifeCycle(item);
                            }

                            // Leaving the two phases that need a type clears both stored type
                            // indices and the values entry; entering one records the type from the
                            // matching index. Example: choosing report_service_repair while
                            // getChooseService() returns 2 puts maintenance[2] under
                            // wn_Maintenance_type.
                            if (!s1.equals(publicContext.getResources().getString(R.string.report_normal_maintenance)) &&
                                    !s1.equals(publicContext.getResources().getString(R.string.report_service_repair))) {
                                R10KPreferences.setChooseMaintence(0);
                                R10KPreferences.setChooseService(0);
                                values.remove(publicContext.getResources().getString(R.string.wn_Maintenance_type));
                            } else {
                                values.put(publicContext.getResources().getString(R.string.wn_Maintenance_type),
                                        maintenance[s1.equals(publicContext.getResources().getString(R.string.report_service_repair)) ? R10KPreferences.getChooseService() : R10KPreferences.getChooseMaintence()]);
                            }
                            // Written after the type entry, so values holds the new phase together
                            // with its type.
                            values.put(click_item, s1);
                        }
                    });

                    gc.enterGuiWidget(chooseGood);
                    lastClickAt = SystemClock.uptimeMillis();
                }

            }
        });

        // The second row's views are kept in fields because onGainingFocus and the click handler
        // below change them after this method returns.
        ViewGroup listContainer1 = listButton1 = inflateViewGroup(R.layout.measurewidget, scrollDetail);



        ViewGroup line1 = inflateViewGroup(R.layout.measurewidget_line,
                (ViewGroup) listContainer1.findViewById(R.id.measure_lines_container));

        titleWidget1 = (TextView) listContainer1.findViewById(R.id.measure_title);
        String title1 = publicContext.getResources().getString(R.string.wn_Maintenance_type);
        titleWidget1.setText(title1);

        nameView = (TextView) line1.findViewById(R.id.measure_name);
        valueView1 = (TextView) line1.findViewById(R.id.measure_value);

        if (title1.equals(publicContext.getResources().getString(R.string.wn_Maintenance_type))) {

            // The phase recorded above picks the value: service repair uses the service index,
            // normal maintenance uses the maintenance index, and only these two cases add a values
            // entry; any other phase shows the maintenance index without recording it.
            final String homeScreen = values.get(publicContext.getResources().getString(R.string.wn_Lifecycle));
            if (homeScreen != null && (homeScreen.equals(publicContext.getResources().getString(R.string.report_normal_maintenance)) ||
                    homeScreen.equals(publicContext.getResources().getString(R.string.report_service_repair)))) {

                valueView1.setText(maintenance[homeScreen.equals(publicContext.getResources().getString(R.string.report_service_repair)) ? R10KPreferences.getChooseService() : R10KPreferences.getChooseMaintence()]);
                values.put(publicContext.getResources().getString(R.string.wn_Maintenance_type), maintenance[homeScreen.equals(publicContext.getResources().getString(R.string.report_service_repair)) ? R10KPreferences.getChooseService() : R10KPreferences.getChooseMaintence()]);

            } else {
                valueView1.setText(maintenance[R10KPreferences.getChooseMaintence()]);
            }
        } else if (title1.equals(publicContext.getResources().getString(R.string.wn_Service_repair_type))) {

            final String homeScreen = values.get(publicContext.getResources().getString(R.string.wn_Lifecycle));
            if (homeScreen != null && (homeScreen.equals(publicContext.getResources().getString(R.string.report_normal_maintenance)) ||
                    homeScreen.equals(publicContext.getResources().getString(R.string.report_service_repair)))) {

                valueView1.setText(maintenance[R10KPreferences.getChooseService()]);
                values.put(publicContext.getResources().getString(R.string.wn_Maintenance_type), maintenance[R10KPreferences.getChooseService()]);

            } else {
                valueView1.setText(maintenance[R10KPreferences.getChooseService()]);
            }
        }

        // nameView now refers to the second row's label.
        nameView.setVisibility(View.GONE);

        listButton1.setOnClickListener(new View.OnClickListener() {

            private long lastClickAt = 0;

            @Override
            public void onClick(View view) {
                if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
                    // onGainingFocus may have changed this title to wn_Service_repair_type, so the
                    // text read here decides which preference the pick is saved to.
                    final String click_item = titleWidget1.getText().toString();

                    lifecycle_temp = maintenance;
                    LifeCycleChooseWidget chooseGood = new LifeCycleChooseWidget(gc, click_item, 200001, new OnListItemClicked<Integer>() {
                        @Override
                        public void onItemClicked(Integer item) {
                            final String s1 = maintenance[item];
                            valueView1.setText(s1);


                            // A pick sets one type index and zeroes the other. Example: under the
                            // service-repair title, choosing item 3 stores service 3 and
                            // maintenance 0; values gets the entry under wn_Maintenance_type
                            // whichever title is shown.
                            if (click_item.equals(publicContext.getResources().getString(R.string.wn_Maintenance_type))) {
                                R10KPreferences.setChooseMaintence(item);
                                R10KPreferences.setChooseService(0);
                            } else if (click_item.equals(publicContext.getResources().getString(R.string.wn_Service_repair_type))) {
                                R10KPreferences.setChooseService(item);
                                R10KPreferences.setChooseMaintence(0);
                            }
                            values.put(publicContext.getResources().getString(R.string.wn_Maintenance_type), s1);

                        }
                    });

                    gc.enterGuiWidget(chooseGood);
                    lastClickAt = SystemClock.uptimeMillis();
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        Log.d("kkkkkkk", "onBackPressed()");

        // Hands the current selections to the caller; recycle reports them again, so the callback
        // can receive the same map more than once.
        callback.onItemClicked(values);
        return false;
    }



    @Override
    public void onGainingFocus() {
        super.onGainingFocus();

        Log.d("kkkkkkk", "onGainingFocus()");

        // values stays null until showAsRootWidget has run.
        if (values != null) {
            final String homeScreen = values.get(publicContext.getResources().getString(R.string.wn_Lifecycle));

            // For normal maintenance or service repair the second row is shown, titled
            // wn_Maintenance_type or wn_Service_repair_type, with the value read from the matching
            // stored index; any other phase hides it.
            if (homeScreen != null && (homeScreen.equals(publicContext.getResources().getString(R.string.report_normal_maintenance)) ||
                    homeScreen.equals(publicContext.getResources().getString(R.string.report_service_repair)))) {

                listButton1.setVisibility(View.VISIBLE);

                if (homeScreen.equals(publicContext.getResources().getString(R.string.report_normal_maintenance))) {
                    titleWidget1.setText(R.string.wn_Maintenance_type);
                    valueView1.setText(maintenance[R10KPreferences.getChooseMaintence()]);
                } else if (homeScreen.equals(publicContext.getResources().getString(R.string.report_service_repair))) {
                    titleWidget1.setText(R.string.wn_Service_repair_type);
                    valueView1.setText(maintenance[R10KPreferences.getChooseService()]);
                }

            } else {
                listButton1.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        callback.onItemClicked(values);
        Log.d("kkkkkkk", "recycle()");

        views.clear();
    }

}
