/*
 * Shows the home dashboard for a pit level controller and keeps it in step with live readings.
 * showAsRootWidget inflates the layout, caches the views it needs and wires clicks on the pump
 * image, the alarm eye and the pump control area. Each later valueNotificationAsRootWidget call
 * refreshes the eye icon and alarm text. It also picks a filling or emptying pit layout from the
 * application type reading, and rebuilds the SPPitController only when that choice changes.
 * addUrisForRootWidget declares every reading these updates use. showAsRootWidget must run before
 * the other overrides, which dereference the cached views with !!.
 */
package com.obnefen.r10k.gui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.ldm.LdmUri
import com.obnefen.r10k.ldm.LdmUris
import com.obnefen.r10k.ldm.LdmValueGroup
import com.obnefen.r10k.ldm.LdmValues
import com.obnefen.r10k.report.Report

open class SPDashboardWidget(gc: GuiContext, name: String, id: Int) : DashboardWidget(gc, name, id) {

    /**
     * True means the filling pit layout is shown and false means emptying;
     * valueNotificationAsRootWidget sets it from the application type reading.
     */
    var isFilling = true
    private var mContext: Context? = null
    /**
     * Created in valueNotificationAsRootWidget whenever the pit layout is rebuilt, so it stays
     * null until the first notification after showing.
     */
    private var controller: SPPitController? = null
    private var rootLayout: ViewGroup? = null
    private var alarmLog: TextView? = null
    private var unitType: TextView? = null
    private var eye: ImageView? = null
    private var list: ViewGroup? = null
    private var mPitContainer: RelativeLayout? = null
    /**
     * Tells the next value notification to inflate a new pit layout and controller instead of
     * updating the existing controller.
     */
    private var isViewChangeRequired = true

    override fun showAsRootWidget(root: ViewGroup) {
        super.showAsRootWidget(root)

        rootLayout = GuiWidget.inflateViewGroup(R.layout.sp_dashboard, root)

        mContext = root.context
        LCLCDFittedModules.AvailableFittedModules(gc)
        // Set again each time the dashboard is shown, so a locked device asks for the PIN on the
        // first pump control tap after every return to this screen.
        gc.isSecurityValidation = true

        // The freshly inflated layout has an empty pit container, so the first notification must
        // build the pit view even if the filling mode has not changed.
        isViewChangeRequired = true
        unitType = rootLayout!!.findViewById(R.id.pumphomescreen_productinfo_unittype)
        alarmLog = rootLayout!!.findViewById(R.id.dashboard_alarm_log)
        val image = rootLayout!!.findViewById<ImageView>(R.id.pumphomescreen_productinfo_smallimage)
        // The picture depends on the current measurements and the switch-device preference, and is
        // set only here, not on later notifications.
        image.setImageResource(PumpUtil.getPictureId(gc.getCurrentMeasurements(), gc.getSwitchDevicePreference()))
        image.setOnClickListener {
            TrackerUtils.getTrackerInstance().trackEvent("pumpImageCLicked")
            gc.enterGuiWidget(gc.findWidgetById(GuiContext.WIDGET_ID.PRODUCT_INFORMATION))
        }

        eye = rootLayout!!.findViewById(R.id.dashboard_soldarel_eye_image)
        eye!!.visibility = View.VISIBLE
        rootLayout!!.findViewById<View>(R.id.dashboard_soldarel_eye_expressive_icon).visibility = View.GONE

        val alarmsAndWarnings = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.ALARMS_AND_WARNINGS)
        // The eye gets a click handler only when an alarms and warnings widget exists; otherwise
        // tapping it does nothing.
        if (alarmsAndWarnings != null) {
            rootLayout!!.findViewById<View>(R.id.dashboard_soldarel_eye).setOnClickListener {
                TrackerUtils.getTrackerInstance().trackEvent("wrongConfigurationClicked")
                gc.enterGuiWidget(alarmsAndWarnings)
            }
        }
        mPitContainer = rootLayout!!.findViewById<RelativeLayout>(R.id.seg_autoadapt_pit_content)

        // Sets the icon at once from the current readings, using the same mapping as
        // valueNotificationAsRootWidget, so the eye is correct before the first notification
        // arrives.
        when (calculateCurrentalarmState(gc)) {
            ExpressiveIconContainer.AlarmState.ALARM -> eye!!.setImageResource(R.drawable.service)
            ExpressiveIconContainer.AlarmState.WARNING -> eye!!.setImageResource(R.drawable.warning)
            else ->                 // Neither alarm nor warning present
                eye!!.setImageResource(R.drawable.no_warnings)
        }

        addReadOuts(rootLayout)

        list = rootLayout!!.findViewById<ViewGroup>(R.id.dashboard_list)
        inflateIntoDashboardList(list!!)

        // Hide the controlled-from text
        rootLayout!!.findViewById<TextView>(R.id.dashboard_controlled_from_text).visibility = View.GONE

        val pumpcontrol = rootLayout!!.findViewById<View>(R.id.dashboard_pumpcontrol)
        pumpcontrol.isClickable = true
        pumpcontrol.setOnClickListener {
            TrackerUtils.getTrackerInstance().trackEvent("controlClicked")
            // The PIN is asked only while the flag is set and the device is locked; the dialog
            // callback clears the flag, so later taps go straight to pump control until the
            // dashboard is shown again.
            if (gc.isSecurityValidation && this.isGoSecurityLocked) {
                val pinDialog = gc.createPinDialog()
                pinDialog.showDialogFromListing(1) { validation ->
                    gc.isSecurityValidation = false
                    enterPumpControlWidget()
                }
                pinDialog.show()
            } else {
                enterPumpControlWidget()
            }
        }

        checkDateTimeUpdate()
    }


    /**
     * With one available pump it opens that pump's control directly. With several it opens a
     * selection widget holding all of them. With none, the tap does nothing.
     */
    private fun enterPumpControlWidget() {
        val allPumps = LCLCDDashboardWidget.availablePumps(gc)
        if (allPumps.size == 1) {
            applicationOnePump(allPumps[0])
        } else if (allPumps.size != 0) {
            val pcw = LCLCDPumpControlWidget(gc, "Control", id + 1, allPumps)
            gc.enterGuiWidget(pcw)
        }
    }

    /**
     * Only pumps 1 and 2 get a localized title; any other number keeps the initial empty name for
     * both name arguments of the adapter.
     */
    fun applicationOnePump(pump: Int) {
        var name = ""
        when (pump) {
            1 -> name = rootLayout!!.context.resources.getString(R.string.wn_Pump_1)
            2 -> name = rootLayout!!.context.resources.getString(R.string.wn_Pump_2)
        }
        val adapter = LCLCDPumpControlAdapter(gc, name, id + 1, name, pump, null)
        gc.enterGuiWidget(adapter)
    }

    /**
     * Needs controller to exist, so this works only after at least one value notification has
     * built the pit view.
     */
    override fun getShowAsRootHelpMap(ctx: Context): HelpOverlayContents {
        val result = HelpOverlayContents()
        result.put(rootLayout!!.findViewById(R.id.pumphomescreen_expressive_help_frame), R.string.helptitle_dashboard_expressive, R.string.help_dashboard_expressive)
        result.put(rootLayout!!.findViewById(R.id.pumphomescreen_productinfo_smallimage), R.string.helptitle_dashboard_pumptype, R.string.help_dashboard_pumptype)
        result.put(rootLayout!!.findViewById(R.id.dashboard_alarm_log), R.string.helptitle_dashboard_alarms, R.string.help_dashboard_alarms)
        result.put(rootLayout!!.findViewById(R.id.dashboard_pumpcontrol), R.string.helptitle_cu362_pumpcontrol, R.string.help_cu362_pumpcontrol)
        controller!!.addToShowAsRootHelpMap(result)
        return result
    }


    /**
     * An alarm wins over a warning; a missing measure counts as none. Example: alarm code 0 and
     * warning code 5 give WARNING, and alarm code 3 gives ALARM whatever the warning is.
     */
    fun calculateCurrentalarmState(gc: GuiContext): ExpressiveIconContainer.AlarmState {

        // Check alarm value
        val alarmMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.ALARM_CODE)
        // toInt truncates, so a scaled value such as 0.4 becomes 0 and counts as no alarm.
        if (alarmMeasure != null && alarmMeasure.scaledValue.toInt() != 0) {
            // There is a alarm
            return ExpressiveIconContainer.AlarmState.ALARM
        }

        // Check warning value
        val warningMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.WARNING_CODE)
        if (warningMeasure != null && warningMeasure.scaledValue.toInt() != 0) {
            // There is a warning
            return ExpressiveIconContainer.AlarmState.WARNING
        }

        // reached this point means no alarms or warnings are present.
        return ExpressiveIconContainer.AlarmState.OK
    }


    override fun valueNotificationAsRootWidget(measurements: LdmValues, rk: RefreshKind) {
        // Only a manual refresh re-inflates the dashboard list; other refresh kinds keep the
        // existing rows.
        if (rk == RefreshKind.MANUAL) {
            inflateIntoDashboardList(list!!)
        }

        when (calculateCurrentalarmState(gc)) {
            ExpressiveIconContainer.AlarmState.ALARM -> eye!!.setImageResource(R.drawable.service)
            ExpressiveIconContainer.AlarmState.WARNING -> eye!!.setImageResource(R.drawable.warning)
            else ->                 // Neither alarm nor warning present
                eye!!.setImageResource(R.drawable.no_warnings)
        }
        // Type 0 means emptying and any other value means filling; a switch sets the rebuild flag.
        // Example: isFilling true and type 0 give isViewChangeRequired true and isFilling false. A
        // missing reading keeps the current mode.
        val applicationModeMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_APPLICATION_TYPE)
        if (applicationModeMeasure != null) {
            if (applicationModeMeasure.scaledValue.toInt() == 0) {
                if (isFilling) {
                    isViewChangeRequired = true
                }
                isFilling = false
            } else {
                if (!isFilling) {
                    isViewChangeRequired = true
                }
                isFilling = true
            }
        }

        // A rebuild replaces the whole pit container content and creates a new controller bound to
        // the new layout. Otherwise the existing controller just refreshes its views.
        if (isViewChangeRequired) {
            val layout: ViewGroup
            if (isFilling) {
                layout = LayoutInflater.from(mContext).inflate(R.layout.sp_content_filling, null) as ViewGroup
            } else {
                layout = LayoutInflater.from(mContext).inflate(R.layout.sp_content_emptying, null) as ViewGroup
            }
            mPitContainer!!.removeAllViews()
            mPitContainer!!.addView(layout)
            controller = SPPitController(gc, this, layout, isFilling)
            controller!!.update()

        } else {
            controller!!.update()
        }

        // Cleared after handling, so later notifications reuse the controller until the mode
        // changes or the dashboard is shown again.
        isViewChangeRequired = false
        val ctx = unitType!!.context
        setFormattedText(unitType!!, getCurrentDeviceName(ctx))
        val ctx2 = alarmLog!!.context
        // The alarm text is read from the measurements passed in, while the eye icon above uses
        // the context's current measurements.
        val alarmCode = measurements.getMeasure(LdmUris.ALARM_CODE)
        val warningCode = measurements.getMeasure(LdmUris.WARNING_CODE)

        // Alarm text wins over warning text, and the no-warning message is shown only when neither
        // code is present and nonzero.
        if (alarmCode != null && alarmCode.scaledValue != 0.0) {
            setFormattedText(alarmLog!!, GuiWidget.getAlarmCodeText(measurements, ctx2, LdmUris.ALARM_CODE, true, true))
        } else if (warningCode != null && warningCode.scaledValue != 0.0) {
            setFormattedText(alarmLog!!, GuiWidget.getAlarmCodeText(measurements, ctx2, LdmUris.WARNING_CODE, false, true))
        } else {
            setFormattedText(alarmLog!!, ctx2.getString(R.string.dashboard_nowarningoralarm))
        }

        updateNumberFields(measurements)

    }


    /**
     * Registers the readings this dashboard needs: the alarm and warning codes for the eye and
     * log, the level and digital input states for the pit view, and the alarm, running and present
     * URIs for each pump listed by LCLCDPitController.
     */
    override fun addUrisForRootWidget(valueGroup: LdmValueGroup) {
        super.addUrisForRootWidget(valueGroup)
        valueGroup.addChild(LdmUris.ALARM_CODE)
        valueGroup.addChild(LdmUris.WARNING_CODE)
        addUriList(valueGroup, uriList)
        val geniDeviceUri = ArrayList<LdmUri>()

        geniDeviceUri.add(LdmUris.LCLCD_SENSOR_TYPE)
        geniDeviceUri.add(LdmUris.LCLCD_APPLICATION_TYPE)

        geniDeviceUri.add(LdmUris.LCLCD_HIGH_LEVEL)

        geniDeviceUri.add(LdmUris.LCLCD_START_LEVEL_P2)
        geniDeviceUri.add(LdmUris.LCLCD_START_LEVEL_P1)
        geniDeviceUri.add(LdmUris.LCLCD_STOP_LEVEL)
        geniDeviceUri.add(LdmUris.LCLCD_DRY_RUN_LEVEL)
        geniDeviceUri.add(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL)
        geniDeviceUri.add(LdmUris.LCLCD_DRY_RUN_DIG)
        geniDeviceUri.add(LdmUris.LCLCD_STOP_LEVEL_DIG)
        geniDeviceUri.add(LdmUris.LCLCD_START_STOP_DIG)
        geniDeviceUri.add(LdmUris.LCLCD_START_1_DIG)
        geniDeviceUri.add(LdmUris.LCLCD_START_2_DIG)
        geniDeviceUri.add(LdmUris.LCLCD_HIGH_LEVEL_DIG)
        geniDeviceUri.add(LdmUris.LCLCD_DRY_RUN_STATUS)
        geniDeviceUri.add(LdmUris.LCLCD_STOP_LEVEL_STATUS)
        geniDeviceUri.add(LdmUris.LCLCD_START_STOP_STATUS)
        geniDeviceUri.add(LdmUris.LCLCD_START_STOP_STATUS)
        geniDeviceUri.add(LdmUris.LCLCD_START_1_STATUS)
        geniDeviceUri.add(LdmUris.LCLCD_START_2_STATUS)
        geniDeviceUri.add(LdmUris.LCLCD_HIGH_LEVEL_STATUS)
        geniDeviceUri.add(LdmUris.LCLCD_MANUAL_PUMP1_STATUS_OBJ)
        geniDeviceUri.add(LdmUris.GEP40_DATETIME_SETAUTOMATICALLY)
        geniDeviceUri.add(LdmUris.LCLCD_MANUAL_PUMP1_STATUS_OBJ)
        geniDeviceUri.add(LdmUris.LCLCD_PRODUCT_NAME)

        // add all pump alarm
        for (uri in LCLCDPitController.pumpAlarmUris) {
            geniDeviceUri.add(uri)
        }
        // add all pump running uris
        for (uri in LCLCDPitController.pumpRunningUris) {
            geniDeviceUri.add(uri)
        }
        // add all pump present uris
        for (uri in LCLCDPitController.pumpPresentUris) {
            geniDeviceUri.add(uri)
        }
        addUriList(valueGroup, geniDeviceUri)
        geniDeviceUri.clear()
    }

    /**
     * The available group list is cleared before isCIOConfigured runs. setAddToPumpInfo is then
     * called once per entry, each time with the whole list, so an empty or null list adds nothing
     * to the report.
     */
    override fun addValuesToReport(report: Report, context: Context?, prefix: String?) {
        if (availableIOTerminalGroups != null) {
            availableIOTerminalGroups!!.clear()
        }
        isCIOConfigured()
        if (availableIOTerminalGroups != null) {
            val localsize = availableIOTerminalGroups!!.size
            for (size in 0..<localsize) {
                report.setAddToPumpInfo(availableIOTerminalGroups)
            }
        }
    }
}
