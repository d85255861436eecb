/*
 * Assembles a level controller's operation report from gc's current measurements and writes it as
 * a JSON array under "values". lcGroupOperationData fills the ordered label-to-URI map pumpSetData
 * according to controller family, series, fitted pumps and configured sensors, then formats one
 * ReportValue per entry into operationDatalist. Helper methods add IO terminal rows to that list,
 * module product rows to iOSPDatalist, and lock and service rows to goRemoteLock. The side lists
 * are spliced in after the main rows are reordered. removeDuplicateReportRows later extends an
 * existing report and reads ctx, which golockRemote assigns during lcGroupOperationData.
 */
package com.obnefen.r10k.gui.lc232;

import android.content.Context;
import android.text.TextUtils;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.LCLCDFittedModules;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import com.obnefen.r10k.report.ReportValue;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in instance lists. Only pumpSetData is cleared at the start of lcGroupOperationData,
 * so operationDatalist, waterLavel, goRemoteLock and iOSPDatalist keep any rows that earlier calls
 * on the same instance added.
 */
public class LCReportHelper {
	/**
	 * Main row list. It receives the level-sensor row, the IO terminal rows and one row per map
	 * entry, is then reordered, has the side lists spliced in, and is serialised into the report.
	 */
	protected List<ReportValue> operationDatalist;
	/**
	 * Caller's rows, replaced on each lcGroupOperationData call. They supply the level-sensor and
	 * water-level texts, and removeDuplicateReportRows copies them into the JSON.
	 */
	private List<ReportValue> values;
	/**
	 * Panel lock, GO Remote lock and SP service rows. They are appended to the report only for
	 * LCLCD units, or written by removeDuplicateReportRows at the caller's panel-lock row.
	 */
	protected List<ReportValue> goRemoteLock;
	/**
	 * Holds the water-level row built from the caller's value. It is inserted at the very front
	 * after reordering.
	 */
	private List<ReportValue> waterLavel;
	/**
	 * IO terminal groups from the caller. A null list skips every IO row and, with it, the SP
	 * module rows.
	 */
	private ArrayList<GuiWidget.Group> tmpAvailableIOTerminalGroups;
	/**
	 * Keys are localized labels that become row names. LinkedHashMap keeps insertion order, so the
	 * order of the puts sets the row order. A repeated label replaces the URI but keeps its first
	 * position.
	 */
	private LinkedHashMap<String, LdmUri> pumpSetData;
	/**
	 * Source of the current measurements, the Android context and the main screen widget for every
	 * lookup.
	 */
	private GuiContext gc;
	/**
	 * Set from gc.getContext() by golockRemote and the row helpers. The special-case branches of
	 * the row loop and removeDuplicateReportRows read it without setting it.
	 */
	private Context ctx;
	/**
	 * Product rows for fitted modules, the control unit and the CIM. On SP controllers they are
	 * inserted at index 4 of the final list.
	 */
	protected List<ReportValue> iOSPDatalist;

	/**
	 * Creates every list empty, so the helpers can add rows without null checks. ctx stays null
	 * until a helper assigns it.
	 */
	public LCReportHelper(GuiContext gc) {
		this.gc = gc;

		this.tmpAvailableIOTerminalGroups = new ArrayList<GuiWidget.Group>();
		this.operationDatalist = new ArrayList<ReportValue>();
		this.values = new ArrayList<ReportValue>();
		this.goRemoteLock = new ArrayList<ReportValue>();
		this.waterLavel = new ArrayList<ReportValue>();
		this.iOSPDatalist = new ArrayList<ReportValue>();
		this.pumpSetData = new LinkedHashMap<String, LdmUri>();
	}

	/**
	 * Fills report with a "values" array. levelSenosorValue and spWaterLevel are defaults that
	 * caller rows named with the level-sensor or water-level label override. The steps run in a
	 * fixed order: build the map, add the fixed level rows, the IO rows and the lock rows, then
	 * one row per map entry, reorder, splice in the side lists and serialise. Any exception is
	 * logged and swallowed, which can leave the lists half filled and report without new values.
	 */
	public void lcGroupOperationData(Context context, JSONObject report, String levelSenosorValue, String spWaterLevel,
			ArrayList<GuiWidget.Group> availableIOTerminalGroups, List<ReportValue> values) {
		// Both arguments are kept in fields. The groups drive addPumpIOReport, and values is read
		// again by removeDuplicateReportRows.
		this.tmpAvailableIOTerminalGroups = availableIOTerminalGroups;
		this.values = values;
		// Only the map is reset here. Clearing it stops labels from a previous call, such as
		// another pump's rows, from producing rows again.
		pumpSetData.clear();
		try

		{

			// These three measures are read once. Every branch below uses them to gate the
			// per-pump service-time rows, and each condition needs a scaled value of exactly 1.
			LdmMeasure pumpServiceBooleanData = gc.getCurrentMeasurements()
					.getMeasure(new LdmUriImpl("/lclcd/service_interval_configuration_obj/enabled"));

			LdmMeasure motorPresentData1 = gc.getCurrentMeasurements()
					.getMeasure(new LdmUriImpl("/lclcd/motors_present_obj/pump1"));

			LdmMeasure motorPresentData2 = gc.getCurrentMeasurements()
					.getMeasure(new LdmUriImpl("/lclcd/motors_present_obj/pump2"));

			// The water-level entry goes first on purpose. The reordering after the row loop moves
			// the block from this row through the alarm-reset row to the top and then drops this
			// measured row.
			pumpSetData.put(context.getString(R.string.ro_water_level),
					new LdmUriImpl("/lclcd/level_control_status/water_level"));

			// The system-wide energy key has no "Pump n, " prefix, so it never collides with the
			// per-pump energy keys added below.
			pumpSetData.put(context.getString(R.string.wn_Energy_consumption),
					new LdmUriImpl("/lclcd/power_and_energy_info_obj/system_energy"));

			pumpSetData.put(context.getString(R.string.wn_Run_time),
					new LdmUriImpl("/lclcd/operation_history_controlbox_obj/operating_time"));

			pumpSetData.put(context.getString(R.string.wn_Total_on_time),
					new LdmUriImpl("/lclcd/operation_history_controlbox_obj/power_on_time"));

			// Two-part labels join a group label and an item label with ", ". The flow row is
			// added only when the main screen widget reports sensor 20 as configured.
			if (gc.getPumpMainScreenWidget().isSensorConfigured(20)) {
				pumpSetData.put(context.getString(R.string.wn_Pulse) + ", "
						+ context.getString(R.string.wn_Resulting_flow), LdmUris.GEP40_RESULTING_FLOW);
			}
			// Overflow statistics rows exist only on LC2X1-series units that have sensor 65
			// configured. All six keys share the overflow group label.
			if (LdmUtils.isLC2X1Series(gc.getCurrentMeasurements())
					&& gc.getPumpMainScreenWidget().isSensorConfigured(65)) {
				pumpSetData.put(context.getString(R.string.wn_overflow) + ", "
						+ context.getString(R.string.wn_Number_of_overflows_today),
						new LdmUriImpl("/gep40/overflow_logging_status_obj/today_overflow_count"));

				pumpSetData.put(context.getString(R.string.wn_overflow) + ", "
						+ context.getString(R.string.wn_Overflows_time_today),
						new LdmUriImpl("/gep40/overflow_logging_status_obj/today_overflow_time"));

				pumpSetData.put(context.getString(R.string.wn_overflow) + ", "
						+ context.getString(R.string.wn_Number_of_overflows_yesterday),
						new LdmUriImpl("/gep40/overflow_logging_status_obj/yesterday_overflow_count"));

				pumpSetData.put(context.getString(R.string.wn_overflow) + ", "
						+ context.getString(R.string.wn_Overflows_time_yesterday),
						new LdmUriImpl("/gep40/overflow_logging_status_obj/yesterday_overflow_time"));

				pumpSetData.put(context.getString(R.string.wn_overflow) + ", "
						+ context.getString(R.string.wn_Total_number_of_overflows),
						new LdmUriImpl("/gep40/overflow_logging_status_obj/total_overflow_count"));

				pumpSetData.put(context.getString(R.string.wn_overflow) + ", "
						+ context.getString(R.string.wn_Total_overflow_time),
						new LdmUriImpl("/gep40/overflow_logging_status_obj/total_overflow_time"));
			}
			// Non-SP controllers report the fitted module by the CIM name. SP controllers get
			// their module rows from spFittedModules instead, spliced in at index 4 later.
			if (!LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				pumpSetData.put(context.getString(R.string.wn_Fitted_modules),
						new LdmUriImpl("/lclcd/cim_module/name"));
			}

			// For non-SP controllers the per-pump history uses the lclcd 24-hour and
			// average-starts objects. The SP branch below replaces these with today and yesterday
			// rows from the /sp extended history objects. Each pump block is added only when
			// AbstractInitialSetupWidget reports that pump as available.
			if (!LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				if (AbstractInitialSetupWidget.isPump1Available(gc)) {
					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Controlled_by),
							new LdmUriImpl("/lclcd/manual_pump_status_obj/operation_mode/operation_source/pump1"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_operating_hours),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/operating_time"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Latest_runtime),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/last_operating_time"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Operating_time_past_24_hours),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/operating_time_last_24hrs"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Number_of_starts_last_hour),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/starts_last_hour"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Number_of_starts),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/starts"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Average_starts_per_hour),
							new LdmUriImpl("/lclcd/p1_starts_per_hour"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Number_of_starts_past_24_hours),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/starts_last24hrs"));

					// Pump Service time
					if (pumpServiceBooleanData.getScaledValue() == 1 && motorPresentData1.getScaledValue() == 1) {
						// The service-time row needs both the global service flag and this pump's
						// motor-present flag at scaled value 1.
						pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
								+ context.getString(R.string.wn_Time_to_next_service),
								new LdmUriImpl("/lclcd/service_interval_status_obj_pump1/minutes_to_next_service"));
					}

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Energy_consumption),
							new LdmUriImpl("/lclcd/power_and_energy_info_obj/per_pump_info/energy_1"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Motor_current),
							new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor1_obj/current"));

				}
				// Pump 2 rows mirror pump 1 with the _2 and pump2 objects. The keys differ only in
				// the pump number, so the two pumps never overwrite each other.
				if (AbstractInitialSetupWidget.isPump2Available(gc)) {

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Controlled_by),
							new LdmUriImpl("/lclcd/manual_pump_status_obj/operation_mode/operation_source/pump2"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_operating_hours),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/operating_time"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Latest_runtime),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/last_operating_time"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Operating_time_past_24_hours),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/operating_time_last_24hrs"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Number_of_starts_last_hour),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/starts_last_hour"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Number_of_starts),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/starts"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Average_starts_per_hour),
							new LdmUriImpl("/lclcd/p2_starts_per_hour"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Number_of_starts_past_24_hours),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/starts_last24hrs"));

					// Pump 2 service time
					if (pumpServiceBooleanData.getScaledValue() == 1 && motorPresentData2.getScaledValue() == 1) {
						pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
								+ context.getString(R.string.wn_Time_to_next_service),
								new LdmUriImpl("/lclcd/service_interval_status_obj_pump2/minutes_to_next_service"));
					}

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Energy_consumption),
							new LdmUriImpl("/lclcd/power_and_energy_info_obj/per_pump_info/energy_2"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Motor_current),
							new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor2_obj/current"));

				}
			} else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				// This branch is the exact complement of the non-SP check above, so exactly one of
				// the two pump-row variants is built.
				if (AbstractInitialSetupWidget.isPump1Available(gc)) {
					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Controlled_by),
							new LdmUriImpl("/lclcd/manual_pump_status_obj/operation_mode/operation_source/pump1"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_operating_hours),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/operating_time"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Latest_runtime),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/last_operating_time"));

					// Today and yesterday operating hours come from the /sp extended history
					// object, which only this SP branch reads.
					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Operating_hours_today),
							new LdmUriImpl("/sp/operation_history_pump_extended_obj_1/operating_time_today"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Operating_hours_yesterday),
							new LdmUriImpl("/sp/operation_history_pump_extended_obj_1/operating_time_yesterday"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Number_of_starts_last_hour),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/starts_last_hour"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Number_of_starts),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_1/starts"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Number_of_starts_today),
							new LdmUriImpl("/sp/operation_history_pump_extended_obj_1/starts_today"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Number_of_starts_yesterday),
							new LdmUriImpl("/sp/operation_history_pump_extended_obj_1/starts_yesterday"));

					// Pump Service time
					if (pumpServiceBooleanData.getScaledValue() == 1 && motorPresentData1.getScaledValue() == 1) {
						pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
								+ context.getString(R.string.wn_Time_to_next_service),
								new LdmUriImpl("/lclcd/service_interval_status_obj_pump1/minutes_to_next_service"));
					}
					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Energy_consumption),
							new LdmUriImpl("/lclcd/power_and_energy_info_obj/per_pump_info/energy_1"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 1, "
							+ context.getString(R.string.wn_Motor_current),
							new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor1_obj/current"));

				}
				if (AbstractInitialSetupWidget.isPump2Available(gc)) {

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Controlled_by),
							new LdmUriImpl("/lclcd/manual_pump_status_obj/operation_mode/operation_source/pump2"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_operating_hours),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/operating_time"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Latest_runtime),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/last_operating_time"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Operating_hours_today),
							new LdmUriImpl("/sp/operation_history_pump_extended_obj_2/operating_time_today"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Operating_hours_yesterday),
							new LdmUriImpl("/sp/operation_history_pump_extended_obj_2/operating_time_yesterday"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Number_of_starts_last_hour),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/starts_last_hour"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Number_of_starts),
							new LdmUriImpl("/lclcd/operation_history_pump_obj_2/starts"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Number_of_starts_today),
							new LdmUriImpl("/sp/operation_history_pump_extended_obj_2/starts_today"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Number_of_starts_yesterday),
							new LdmUriImpl("/sp/operation_history_pump_extended_obj_2/starts_yesterday"));

					// Pump2 service time
					if (pumpServiceBooleanData.getScaledValue() == 1 && motorPresentData2.getScaledValue() == 1) {
						pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
								+ context.getString(R.string.wn_Time_to_next_service),
								new LdmUriImpl("/lclcd/service_interval_status_obj_pump2/minutes_to_next_service"));
					}

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Energy_consumption),
							new LdmUriImpl("/lclcd/power_and_energy_info_obj/per_pump_info/energy_2"));

					pumpSetData.put(context.getString(R.string.wn_pump) + " 2, "
							+ context.getString(R.string.wn_Motor_current),
							new LdmUriImpl("/lclcd/protected_motor_detailed_state_motor2_obj/current"));

				}
			}
			// pump conf

			pumpSetData.put(context.getString(R.string.wn_Sensor_type),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/sensor_kind"));

			// The level-control configuration rows follow the pump rows for every controller
			// family. Only the start levels depend on pump availability.
			pumpSetData.put(context.getString(R.string.wn_Application_type),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/application_type"));

			// High, start, stop and dry-running levels all come from level_control_conf_obj.
			pumpSetData.put(context.getString(R.string.wn_High_level),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/high_level"));

			if (AbstractInitialSetupWidget.isPump1Available(gc)) {
				pumpSetData.put(context.getString(R.string.wn_Start_level_P1),
						new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/start1_level"));
			}
			if (AbstractInitialSetupWidget.isPump2Available(gc)) {
				pumpSetData.put(context.getString(R.string.wn_Start_level_P2),
						new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/start2_level"));
			}
			pumpSetData.put(context.getString(R.string.wn_Stop_level),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/stop_level"));

			pumpSetData.put(context.getString(R.string.wn_Dry_running_level),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/dry_run_level"));

			// Each delay setting appears as a State row followed by a time row under the same
			// group label.
			pumpSetData.put(context.getString(R.string.wn_Start_delay) + ", " + context.getString(R.string.wn_State),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/start_delay_enabled"));

			pumpSetData.put(
					context.getString(R.string.wn_Start_delay) + ", " + context.getString(R.string.wn_Start_delay_time),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/start_delay_time"));

			pumpSetData.put(context.getString(R.string.wn_Stop_delay) + ", " + context.getString(R.string.wn_State),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/after_run_time_enabled"));

			pumpSetData.put(
					context.getString(R.string.wn_Stop_delay) + ", " + context.getString(R.string.wn_Stop_delay_time),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/after_run_time"));

			// High water stop delay
			pumpSetData.put(
					context.getString(R.string.wn_High_water_stop_delay_level) + ", "
							+ context.getString(R.string.wn_State),
					new LdmUriImpl(
							"/lclcd/level_control_sensor/level_control_conf_obj/high_water_after_run_time_enabled"));
			pumpSetData.put(
					context.getString(R.string.wn_High_water_stop_delay_level) + ", "
							+ context.getString(R.string.wn_High_water_stop_delay_time),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/high_water_after_run_time"));

			pumpSetData.put(context.getString(R.string.wn_Signal_detection_time),
					new LdmUriImpl("/lclcd/level_control_sensor/level_control_conf_obj/signal_detection_time"));

			// strAutoAlarmReset records whichever alarm-reset label is used, SP or not. The
			// reordering finds that row by this name and ends the moved block there.
			String strAutoAlarmReset = "";
			if (!LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				pumpSetData.put(context.getString(R.string.wn_Automatic_alarm_reset),
						new LdmUriImpl("/lclcd/alarm_reset_behaviour"));
				strAutoAlarmReset = context.getString(R.string.wn_Automatic_alarm_reset);
			} else {
				pumpSetData.put(context.getString(R.string.wn_Auto_alarm_reset),
						new LdmUriImpl("/lclcd/alarm_reset_behaviour"));
				strAutoAlarmReset = context.getString(R.string.wn_Auto_alarm_reset);
			}

			if (!LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				// The mains power connection row is added only for non-SP controllers.
				pumpSetData.put(context.getString(R.string.wn_Mains_Power_connection),
						new LdmUriImpl(
								"/lclcd/protected_motor_configuration_motor2_obj/readback_config/connected_phases"));

			}

			// Motor protection rows, covering nominal current, trip class, overheat protection and
			// cool-down time, are non-SP only and are gated per pump like the history rows.
			if (!LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				if (AbstractInitialSetupWidget.isPump1Available(gc)) {
					pumpSetData.put(
							context.getString(R.string.wn_Motor_protection_pump_1) + ", "
									+ context.getString(R.string.wn_Nominal_pump_current),
							new LdmUriImpl(
									"/lclcd/protected_motor_configuration_motor1_obj/readback_config/nominal_current_rms"));

					pumpSetData.put(context.getString(R.string.wn_Motor_protection_pump_1) + ", "
							+ context.getString(R.string.wn_Trip_IEC_class),
							new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/readback_config/trip_curve"));

					pumpSetData.put(context.getString(R.string.wn_Motor_protection_pump_1) + ", "
							+ context.getString(R.string.wn_overheatProtection),
							new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj/overheat_protection_menu"));

					pumpSetData.put(context.getString(R.string.wn_Motor_protection_pump_1) + ", "
							+ context.getString(R.string.wn_Cool_down_time),
							new LdmUriImpl(
									"/lclcd/protected_motor_configuration_motor1_obj/readback_config/moisture_detection_qualification_time"));
				}
				if (AbstractInitialSetupWidget.isPump2Available(gc)) {

					pumpSetData.put(
							context.getString(R.string.wn_Motor_protection_pump_2) + ", "
									+ context.getString(R.string.wn_Nominal_pump_current),
							new LdmUriImpl(
									"/lclcd/protected_motor_configuration_motor2_obj/readback_config/nominal_current_rms"));

					pumpSetData.put(context.getString(R.string.wn_Motor_protection_pump_2) + ", "
							+ context.getString(R.string.wn_Trip_IEC_class),
							new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/readback_config/trip_curve"));

					pumpSetData.put(context.getString(R.string.wn_Motor_protection_pump_2) + ", "
							+ context.getString(R.string.wn_overheatProtection),
							new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj/overheat_protection_menu"));

					pumpSetData.put(context.getString(R.string.wn_Motor_protection_pump_2) + ", "
							+ context.getString(R.string.wn_Cool_down_time),
							new LdmUriImpl(
									"/lclcd/protected_motor_configuration_motor2_obj/readback_config/moisture_detection_qualification_time"));
				}
			}
			// SP controllers show the automatic test-run settings under the Automatic test run
			// label. Other controllers show the same three URIs below under the Anti seizing
			// label.
			if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {

				pumpSetData.put(context.getString(R.string.wn_Automatic_test_run) + ", "
						+ context.getString(R.string.wn_State),
						new LdmUriImpl("/lclcd/automatic_testrun_conf_obj/enabled"));

				pumpSetData.put(context.getString(R.string.wn_Automatic_test_run) + ", "
						+ context.getString(R.string.wn_Interval),
						new LdmUriImpl("/lclcd/automatic_testrun_conf_obj/days_without_activity"));

				pumpSetData.put(context.getString(R.string.wn_Automatic_test_run) + ", "
						+ context.getString(R.string.wn_Time),
						new LdmUriImpl("/lclcd/automatic_testrun_conf_obj/duration_of_testrun_in_secs"));
			}

			if (!LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				pumpSetData.put(
						context.getString(R.string.wn_Anti_seizing) + ", " + context.getString(R.string.wn_State),
						new LdmUriImpl("/lclcd/automatic_testrun_conf_obj/enabled"));

				pumpSetData.put(
						context.getString(R.string.wn_Anti_seizing) + ", " + context.getString(R.string.wn_interval),
						new LdmUriImpl("/lclcd/automatic_testrun_conf_obj/days_without_activity"));

				pumpSetData.put(context.getString(R.string.wn_Anti_seizing) + ", " + context.getString(R.string.wn_time),
						new LdmUriImpl("/lclcd/automatic_testrun_conf_obj/duration_of_testrun_in_secs"));
			}

			// removeDuplicateReportRows later removes a row carrying this buzzer label from its
			// caller's list.
			pumpSetData.put(context.getString(R.string.wn_Buzzer_settings),
					new LdmUriImpl("/lclcd/internal_buzzer/behaviour"));

			// Manual start and power-on delay settings are added for every controller family, each
			// as a State row and one or two value rows.
			pumpSetData.put(
					context.getString(R.string.wn_Manual_start) + ", " + context.getString(R.string.wn_State),
					new LdmUriImpl("/lclcd/manual_pump_config_obj/timeout_enable"));

			pumpSetData.put(
					context.getString(R.string.wn_Manual_start) + ", " + context.getString(R.string.wn_Return_to),
					new LdmUriImpl("/lclcd/manual_pump_config_obj/fallback_operation_mode"));

			pumpSetData.put(
					context.getString(R.string.wn_Manual_start) + ", " + context.getString(R.string.wn_Forced_start_time),
					new LdmUriImpl("/lclcd/manual_pump_config_obj/timeout_value"));

			pumpSetData.put(
					context.getString(R.string.wn_power_on_delay) + ", " + context.getString(R.string.wn_State),
					new LdmUriImpl("/lclcd/pump_pwr_on_delay_obj/start_pump_delay_enabled"));

			pumpSetData.put(
					context.getString(R.string.wn_power_on_delay) + ", " + context.getString(R.string.wn_Time),
					new LdmUriImpl("/lclcd/pump_pwr_on_delay_obj/start_pump_delay"));

			pumpSetData.put(context.getString(R.string.wn_Units_display),
					new LdmUriImpl("/lclcd/presentation_unit_policy_obj/presentation_unit_policy"));

			pumpSetData.put(
					context.getString(R.string.wn_Multi_pump_settings) + ", "
							+ context.getString(R.string.wn_Inter_pump_delay),
					new LdmUriImpl("/lclcd/pump_alternation_settings_obj/intra_pump_delay"));

			pumpSetData.put(
					context.getString(R.string.wn_Multi_pump_settings) + ", "
							+ context.getString(R.string.wn_Max_number_of_running_pumps),
					new LdmUriImpl("/lclcd/pump_alternation_settings_obj/max_running_pumps"));

			// The alternation state, maximum runtime and pause time read gep40 objects. The other
			// multi-pump rows read lclcd objects.
			pumpSetData.put(
					context.getString(R.string.wn_Multi_pump_settings) + ", " + context.getString(R.string.wn_State),
					new LdmUriImpl("/gep40/runtime_alternation_config_obj/alternation_enabled"));

			pumpSetData.put(
					context.getString(R.string.wn_Multi_pump_settings) + ", " + context.getString(R.string.wn_MaxRuntime),
					new LdmUriImpl("/gep40/runtime_alternation_config_obj/max_running_time"));

			pumpSetData.put(context.getString(R.string.wn_Multi_pump_settings) + ", "
					+ context.getString(R.string.wn_Pump_pause_time),
					new LdmUriImpl("/gep40/runtime_alternation_config_obj/cooldown_time"));

			// Restart limits are reported as a State row, the time window and the allowed count.
			pumpSetData.put(
					context.getString(R.string.wn_Max_number_of_restarts) + ", " + context.getString(R.string.wn_State),
					new LdmUriImpl("/lclcd/max_restarts_conf_obj/enabled"));

			pumpSetData.put(
					context.getString(R.string.wn_Max_number_of_restarts) + ", "
							+ context.getString(R.string.wn_interval),
					new LdmUriImpl("/lclcd/max_restarts_conf_obj/time_window_hours"));

			pumpSetData
					.put(context.getString(R.string.wn_Max_number_of_restarts) + ", "
							+ context.getString(R.string.wn_Allowed_number_of_restarts),
							new LdmUriImpl("/lclcd/max_restarts_conf_obj/restarts_per_interval"));

			// No-flow and dry-run rows exist only on LC2X2-series units. The no-flow State row
			// also needs sensor 70 configured. The detail rows appear only when getDetectionStatus
			// reports detection on, and the row loop rewrites both State values from that same
			// check.
			if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements())) {

				if (gc.getPumpMainScreenWidget().isSensorConfigured(70)) {

					pumpSetData.put(
							context.getString(R.string.wn_No_flow_detection) + ", " + context.getString(R.string.wn_State),
							new LdmUriImpl("/lclcd/no_flow_config_obj/enabled"));

					if (LdmUtils.getDetectionStatus(gc.getCurrentMeasurements(), LdmUris.NO_FLOW_ENABLED,
							LdmUris.NO_FLOW_AUTO_RESET_ENABLED)) {

						pumpSetData
								.put(context.getString(R.string.wn_No_flow_detection) + ", "
										+ context.getString(R.string.wn_No_flow_timer_delay),
										new LdmUriImpl("/lclcd/no_flow_config_obj/system_start_suppression_time"));

						pumpSetData.put(context.getString(R.string.wn_No_flow_detection) + ", "
								+ context.getString(R.string.wn_No_flow_detection_during_operation),
								new LdmUriImpl("/lclcd/no_flow_config_obj/flow_detecting_time"));

						pumpSetData.put(context.getString(R.string.wn_No_flow_detection) + ", "
								+ context.getString(R.string.wn_Retry_time),
								new LdmUriImpl("/lclcd/auto_reset_no_flow_config_obj/initial_time_between_resets"));

						pumpSetData
								.put(context.getString(R.string.wn_No_flow_detection) + ", "
										+ context.getString(R.string.wn_Allowed_number_of_restart),
										new LdmUriImpl("/lclcd/auto_reset_no_flow_config_obj/max_auto_reset_times"));

					}
				}
				
				pumpSetData.put(
						context.getString(R.string.wn_Dry_run_detection) + ", " + context.getString(R.string.wn_State),
						new LdmUriImpl("/lclcd/dry_run_config_obj/enabled"));

				if (LdmUtils.getDetectionStatus(gc.getCurrentMeasurements(), LdmUris.DRY_RUN_ENABLED,
						LdmUris.DRY_RUN_AUTO_RESET_ENABLED)) {

					pumpSetData.put(context.getString(R.string.wn_Dry_run_detection) + ", "
							+ context.getString(R.string.wn_Dry_run_detection_threshold), LdmUris.PUMP_THRESHOLD);

					pumpSetData.put(
							context.getString(R.string.wn_Dry_run_detection) + ", " + context.getString(R.string.wn_Detection_time),
							new LdmUriImpl("/lclcd/dry_run_config_obj/flow_detecting_time"));

					pumpSetData.put(
							context.getString(R.string.wn_Dry_run_detection) + ", " + context.getString(R.string.wn_Retry_time),
							new LdmUriImpl("/lclcd/auto_reset_dry_run_config_obj/initial_time_between_resets"));
					pumpSetData
							.put(context.getString(R.string.wn_Dry_run_detection) + ", "
									+ context.getString(R.string.wn_Allowed_number_of_restart),
									new LdmUriImpl("/lclcd/auto_reset_dry_run_config_obj/max_auto_reset_times"));
				}

			}
			// over and under voltage
			pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
					+ context.getString(R.string.wn_State),
					new LdmUriImpl("/lclcd/over_voltage_configuration_obj/alarm_enabled"));
			// The voltage State row is added unconditionally. The limit and detection-time rows
			// are added only when voltage detection is on, and isPhase3Connected picks the
			// three-phase limit objects over the single ones.
			if (LdmUtils.getVoltageDetectionStatus(gc.getCurrentMeasurements())) {

				if (LdmUtils.isPhase3Connected(gc.getCurrentMeasurements())) {
					pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
							+ context.getString(R.string.wn_Alarm_level_max),
							new LdmUriImpl("/lclcd/over_voltage_configuration_obj/alarm_limit_3_phase"));
					pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
							+ context.getString(R.string.wn_Alarm_level_min),
							new LdmUriImpl("/lclcd/under_voltage_configuration_obj/alarm_limit_3_phase"));
					pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
							+ context.getString(R.string.wn_Warning_level_max),
							new LdmUriImpl("/lclcd/over_voltage_configuration_obj/warning_limit_3_phase"));
					pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
							+ context.getString(R.string.wn_Warning_level_min),
							new LdmUriImpl("/lclcd/under_voltage_configuration_obj/warning_limit_3_phase"));
				} else {
					pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
							+ context.getString(R.string.wn_Alarm_level_max),
							new LdmUriImpl("/lclcd/over_voltage_configuration_obj/alarm_limit"));
					pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
							+ context.getString(R.string.wn_Alarm_level_min),
							new LdmUriImpl("/lclcd/under_voltage_configuration_obj/alarm_limit"));
					pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
							+ context.getString(R.string.wn_Warning_level_max),
							new LdmUriImpl("/lclcd/over_voltage_configuration_obj/warning_limit"));
					pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
							+ context.getString(R.string.wn_Warning_level_min),
							new LdmUriImpl("/lclcd/under_voltage_configuration_obj/warning_limit"));
				}
				// The detection-time row is shared by both phase choices and reads the
				// over-voltage object.
				pumpSetData.put(context.getString(R.string.wn_Over_and_under_voltage_detection) + ", "
						+ context.getString(R.string.wn_Detection_time),
						new LdmUriImpl("/lclcd/over_voltage_configuration_obj/detection_time"));

			}

			// Non-SP only: blocked-pump restarts, bus address, per-pump service intervals and
			// system name.
			if (!LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				pumpSetData.put(context.getString(R.string.wn_Max_number_of_blocked_pump_restarts),
						new LdmUriImpl("/lclcd/allowed_repeated_restarts/max_blocked_motor_restarts_conf_obj"));

				pumpSetData.put(context.getString(R.string.wn_GENI_bus_address),
						new LdmUriImpl("/BusInterface/UnitAddress"));

				// Pump Service time Configured

				if (pumpServiceBooleanData.getScaledValue() == 1 && motorPresentData1.getScaledValue() == 1) {
					// These keys are the bare Pump 1 and Pump 2 labels. removeDuplicateReportRows
					// skips rows named with these labels.
					pumpSetData.put(context.getString(R.string.wn_Pump_1),
							new LdmUriImpl("/lclcd/service_interval_configuration_obj/running_hours_between_service_per_pump1"));

				}
				if (pumpServiceBooleanData.getScaledValue() == 1 && motorPresentData2.getScaledValue() == 1) {
					pumpSetData.put(context.getString(R.string.wn_Pump_2),
							new LdmUriImpl("/lclcd/service_interval_configuration_obj/running_hours_between_service_per_pump2"));

				}

				pumpSetData.put(context.getString(R.string.wn_System_name),
						new LdmUriImpl("/ProductAndProductionRelated/user_string/1"));

			}

			// The defaults are overridden by the caller's rows. Matching is exact string equality
			// against the localized labels, and when several rows share a label the last one wins.
			String levelsensor = levelSenosorValue;
			String waterlevel = spWaterLevel;

			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).getName().equals(context.getString(R.string.wn_Level_sensor))) {
					levelsensor = values.get(i).getValue();
				} else if (values.get(i).getName().equals(context.getString(R.string.ro_water_level))) {
					waterlevel = values.get(i).getValue();
				}
			}

			// This row is kept apart in waterLavel. It later becomes the first row and replaces
			// the measured water-level row built from the map.
			ReportValue value = new ReportValue();
			value.setName(context.getString(R.string.ro_water_level));
			value.setValue(waterlevel);

			waterLavel.add(value);

			// The level-sensor row is added before the IO and map rows, so it sits outside the
			// block that is moved to the top.
			ReportValue levelSensor = new ReportValue();
			levelSensor.setName(context.getString(R.string.wn_Level_sensor));
			levelSensor.setValue(levelsensor);

			operationDatalist.add(levelSensor);

			// IO rows follow the level-sensor row directly. A null group list skips
			// addPumpIOReport and therefore spFittedModules too, so this call adds nothing to
			// iOSPDatalist.
			if (tmpAvailableIOTerminalGroups != null) {
				addPumpIOReport();

			}
			// golockRemote runs before the row loop because it assigns ctx, which the
			// enabled-state branches in the loop read for their Enabled and Disabled texts.
			golockRemote();
			// Entries are visited in insertion order, and each produces exactly one row. That row
			// is a formatted value, a "-" row when the measure is missing or its text is blank, or
			// a special value for the URIs matched below.
			Set set = pumpSetData.entrySet();
			Iterator iterator1 = set.iterator();
			while (iterator1.hasNext()) {

				Map.Entry mentry = (Map.Entry) iterator1.next();
				// A missing measure gives a "-" row with an empty unit, handled in the outer else.
				LdmMeasure pumpLCData = gc.getCurrentMeasurements().getMeasure((LdmUri) mentry.getValue());
				if (pumpLCData != null) {
					DisplayMeasurement numberFormat1 = pumpLCData.getDisplayMeasurement();
					// displayValue gives the number text, and displayUnit gives the unit, which
					// mapUnitString turns into the shown unit text.
					String pumpLcNumber = numberFormat1.displayValue();

					String pumpLcUnit = GuiWidget.mapUnitString(context, numberFormat1.displayUnit());

					// When an option value is present, its mapped option text replaces the number
					// text. The unit text still comes from the display measurement.
					if (pumpLCData.getLdmOptionValue() != null) {
						pumpLcNumber = GuiWidget.mapOptionValueToString(context, pumpLCData.getLdmOptionValue());

					}

					// The default value text is the number, a space and the unit. With an empty
					// unit it ends in a space.
					String cpmOutput = pumpLcNumber + " " + pumpLcUnit;

					ReportValue pumpreport;

					// Blank display text gives a "-" row that still carries the measure's unit.
					if (!TextUtils.isEmpty(pumpLcNumber.trim())) {

						// These two display texts are compared literally and shown as "-" with an
						// empty unit.
						if (pumpLcNumber.equals("4294967295") || pumpLcNumber.equals("4294967")) {
							pumpreport = new ReportValue("", ((String) mentry.getKey()), "-", "");
						} else if (((LdmUri) mentry.getValue()).getUri()
								.equals("/lclcd/dry_run_config_obj/power_limitation")) {

							// The power_limitation value is divided by 1000 and rounded to two
							// fraction digits. kW is used both in the value text and as the unit.
							// For a scaled value of 1500 the division gives 1.5 before rounding.
							pumpreport = new ReportValue("", ((String) mentry.getKey()), String.format("%s %s",
									UnitConversion.getRoundedFractionValue((numberFormat1.scaledValue / 1000), 2),
									R10KApplication.getInstance().getResources().getString(R.string.unit_kW)),
									R10KApplication.getInstance().getResources().getString(R.string.unit_kW));
						} else if ((mentry.getValue() != null) && (((LdmUri) mentry.getValue()).getUri() != null)
								&& (((LdmUri) mentry.getValue()).getUri()
										.equals("/lclcd/over_voltage_configuration_obj/alarm_enabled"))) {
							// For the over-voltage State row, the text comes from
							// getVoltageDetectionStatus rather than the measure's own value. The
							// row therefore agrees with the check that decided whether the limit
							// rows were added.
							String cpmValue = ctx.getResources().getString(R.string.ov_Disabled);
							if (LdmUtils.getVoltageDetectionStatus(gc.getCurrentMeasurements())) {
								cpmValue = ctx.getResources().getString(R.string.ov_Enabled);
							}

							pumpreport = new ReportValue("", ((String) mentry.getKey()), cpmValue, "");
						}

						else if ((mentry.getValue() != null) && (((LdmUri) mentry.getValue()).getUri() != null)
								&& (((LdmUri) mentry.getValue()).getUri().equals("/lclcd/no_flow_config_obj/enabled"))) {
							// The no-flow State row follows getDetectionStatus over the enabled
							// and auto-reset URIs, the same check that gated its detail rows.
							String cpmValue = ctx.getResources().getString(R.string.ov_Disabled);
							if (LdmUtils.getDetectionStatus(gc.getCurrentMeasurements(), LdmUris.NO_FLOW_ENABLED,
									LdmUris.NO_FLOW_AUTO_RESET_ENABLED)) {
								cpmValue = ctx.getResources().getString(R.string.ov_Enabled);
							}

							pumpreport = new ReportValue("", ((String) mentry.getKey()), cpmValue, "");
						} else if ((mentry.getValue() != null) && (((LdmUri) mentry.getValue()).getUri() != null)
								&& (((LdmUri) mentry.getValue()).getUri().equals("/lclcd/dry_run_config_obj/enabled"))) {
							// The dry-run State row uses the same rule with the dry-run enabled
							// and auto-reset URIs.
							String cpmValue = ctx.getResources().getString(R.string.ov_Disabled);
							if (LdmUtils.getDetectionStatus(gc.getCurrentMeasurements(), LdmUris.DRY_RUN_ENABLED,
									LdmUris.DRY_RUN_AUTO_RESET_ENABLED)) {
								cpmValue = ctx.getResources().getString(R.string.ov_Enabled);
							}

							pumpreport = new ReportValue("", ((String) mentry.getKey()), cpmValue, "");
						} 
						else if ((mentry.getValue() != null) && (((LdmUri) mentry.getValue()).getUri() != null)
								&& (((LdmUri) mentry.getValue()).getUri()
										.equals("/gep40/sensor_state_obj/pulse_result_flow/value"))) {

							// The pulse resulting-flow text comes from the main screen widget's
							// formatter, not from the display measurement.
							String pulseResultingFlow = gc.getPumpMainScreenWidget().getPulseResultingFlow(pumpLCData);
							pumpreport = new ReportValue("", ((String) mentry.getKey()), pulseResultingFlow, "");
						}

						else if ((mentry.getValue() != null) && (((LdmUri) mentry.getValue()).getUri() != null)
								&& (((LdmUri) mentry.getValue()).getUri()
										.equals("/lclcd/auto_reset_no_flow_config_obj/initial_time_between_resets"))) {
							// Retry times are formatted by getMinuteAndHourValue with unit "min".
							// That method reads the measure again by URI, so 125 seconds becomes
							// "2 min 5 s ".
							pumpreport = new ReportValue("", ((String) mentry.getKey()),
									getMinuteAndHourValue(
											new LdmUriImpl(
													"/lclcd/auto_reset_no_flow_config_obj/initial_time_between_resets"),
											ctx, "min"),
									"");
						}

						else if ((mentry.getValue() != null) && (((LdmUri) mentry.getValue()).getUri() != null)
								&& (((LdmUri) mentry.getValue()).getUri()
										.equals("/lclcd/auto_reset_dry_run_config_obj/initial_time_between_resets"))) {
							pumpreport = new ReportValue("", ((String) mentry.getKey()),
									getMinuteAndHourValue(
											new LdmUriImpl(
													"/lclcd/auto_reset_dry_run_config_obj/initial_time_between_resets"),
											ctx, "min"),
									"");
						}

						else {

							// Every other row keeps the composed value text and passes the
							// measure's unit as the fourth field.
							pumpreport = new ReportValue("", ((String) mentry.getKey()), cpmOutput,
									pumpLCData.getUnit().toString());

						}

					} else {

						pumpreport = new ReportValue("", ((String) mentry.getKey()), "-",
								(pumpLCData.getUnit()).toString());

					}
					operationDatalist.add(pumpreport);

				} else {
					ReportValue pumpreport = new ReportValue("", ((String) mentry.getKey()), "-", "");
					operationDatalist.add(pumpreport);
				}

			}

			/*
			 * Rearrangement of the reports
			 */

			int waterleveltindex = 0;
			// waterleveltindex and alarmindex end at the last row that carries each label. Both
			// keys are put unconditionally, so both rows exist, and the water-level row comes
			// first because its key was put first.
			int alarmindex = 0;
			String waterLevelName = context.getString(R.string.ro_water_level);
			for (int i = 0; i < operationDatalist.size(); i++) {
				if (operationDatalist.get(i).getName().equals(waterLevelName)) {
					waterleveltindex = i;
				} else if (operationDatalist.get(i).getName().equals(strAutoAlarmReset)) {
					alarmindex = i;
				}
			}
			// The block is copied before it is cleared. subList is a view of operationDatalist,
			// and clearing it removes those rows from the backing list.
			List<ReportValue> list = new ArrayList<ReportValue>();

			list.addAll(operationDatalist.subList(waterleveltindex, (alarmindex + 1)));

			operationDatalist.subList(waterleveltindex, (alarmindex + 1)).clear();

			// Example: rows [LevelSensor, IO rows, WaterLevel, Energy, ..., AlarmReset,
			// MainsPower, ...] become [WaterLevel, Energy, ..., AlarmReset, LevelSensor, IO rows,
			// MainsPower, ...].
			operationDatalist.addAll(0, list);

			// The measured water-level row, now at index 0, is dropped. The row built from the
			// caller's value replaces it.
			operationDatalist.remove(0);

			// waterLavel's rows go to the very front.
			operationDatalist.addAll(0, waterLavel);
			if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
				// On SP controllers the module product rows are inserted after the first four rows
				// of the reordered list. An index past the list size would throw and be caught
				// below.
				operationDatalist.addAll(4, iOSPDatalist);
			}

			// Panel and GO Remote lock rows are only reported for LCLCD
			if(LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
				// Inserting at size() appends the lock and service rows at the end.
				operationDatalist.addAll(operationDatalist.size(), goRemoteLock);
			}
			
			

			// Each row is serialised by its own getJSONObject, and the put replaces any earlier
			// "values" entry in report.
			JSONArray valuesArray = new JSONArray();

			for (ReportValue value1 : operationDatalist) {
				valuesArray.put(value1.getJSONObject());
			}
			report.put("values", valuesArray);
		} catch (Exception e) {
			// Any exception, such as one from a missing measure or from the subList bounds, ends
			// the method here. If the failure came before the put, report gets no new "values".
			Log.e("lclcdOperationData", e.toString());
		}
	}

	/**
	 * Appends rows for each IO terminal group to operationDatalist. For each group it builds a
	 * title from the short name and index, a module name from the parent unit family and the
	 * UNIT_TYPE measure, and a type string, then emits rows named "module-gridtitle,label". For
	 * example, index 0 of a DI group under family 49 gives names starting with "IO 241-", the
	 * DI.title text and " 1". SP controllers then get their module rows.
	 */
	private void addPumpIOReport() {

		for (int i = 0; i < tmpAvailableIOTerminalGroups.size(); i++) {
			ctx = gc.getContext();

			// Group indexes are zero-based; titles show index + 1.
			int id = tmpAvailableIOTerminalGroups.get(i).getIndex();

			// These strings start empty. The titles stay empty when the short name matches no
			// branch, and type stays empty unless the preset or the type code sets it.
			String moduleName = "";
			String iotitle = "";
			String gridtitle = "";
			String type = "";
			int shortName = tmpAvailableIOTerminalGroups.get(i).getShortName();

			// A CIO group under family 50 is titled as an analog/digital input; other CIO groups
			// are titled as configurable IO.
			if (shortName == IOEnumValues.SHORT_NAME_CIO) {
				if (tmpAvailableIOTerminalGroups.get(i).getParentUnitFamily() == 50) {
					String ADItitle = GuiWidget.mapStringKeyToString(gc.getContext(),
							"Analog_Digital_input.title");
					iotitle = ADItitle + " " + (id + 1);
					// iotitle uses the long title text and becomes the Name row's value. gridtitle
					// uses the short title text and is part of every row name.
					gridtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "ADI.title")
							+ " " + (id + 1);
				} else {
					String CIOtitle = GuiWidget.mapStringKeyToString(gc.getContext(),
							"Configurable_inputoutput.title");
					iotitle = CIOtitle + " " + (id + 1);
					gridtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "CIO.title")
							+ " " + (id + 1);
				}
			} else if (tmpAvailableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_AI) {
				String AItitle = GuiWidget.mapStringKeyToString(gc.getContext(),
						"Analog_input.title");
				iotitle = AItitle + " " + (id + 1);
				gridtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "AI.title")
						+ " " + (id + 1);
			} else if (tmpAvailableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DI) {
				String DItitle = GuiWidget.mapStringKeyToString(gc.getContext(),
						"Digital_input.title");
				iotitle = DItitle + " " + (id + 1);
				gridtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DI.title") + " "
						+ (id + 1);
				// DI and relay groups preset the type from their short name. The type-code switch
				// below overwrites it only for the codes it lists. Relay output is set only here,
				// so relay rows appear only for relay groups whose type code is not listed.
				type = "Digital input";
			} else if (tmpAvailableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DO) {
				String DOtitle = GuiWidget.mapStringKeyToString(gc.getContext(),
						"Digital_output.title");
				iotitle = DOtitle + " " + (id + 1);
				gridtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DO.title") + " "
						+ (id + 1);

			} else if (tmpAvailableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DIO) {
				String DIOtitle = GuiWidget.mapStringKeyToString(gc.getContext(),
						"Digital_in_output.title");
				iotitle = DIOtitle + " " + (id + 1);
				gridtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "DIO.title") + " "
						+ (id + 1);
			} else if (tmpAvailableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_RELAY) {
				String Relaytitle = GuiWidget.mapStringKeyToString(gc.getContext(),
						"Relay_output.title");
				iotitle = Relaytitle + " " + (id + 1);
				gridtitle = GuiWidget.mapStringKeyToString(gc.getContext(), "Relay_output.title")
						+ " " + (id + 1);
				type = "Relay output";
			}

			// Module name: family 46 needs UNIT_TYPE 2, family 48 picks by UNIT_TYPE 1 or 2, and
			// families 49 and 50 are fixed. Any other case leaves it empty, so row names start
			// with "-".
			LdmMeasure mCard = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);

			switch (tmpAvailableIOTerminalGroups.get(i).getParentUnitFamily()) {
			case 46:
				if (mCard != null) {
					if ((int) mCard.getScaledValue() == 2) {
						moduleName = "IO 232 terminal";
					}
				}
				break;
			case 48:
				if (mCard != null) {
					if ((int) mCard.getScaledValue() == 1) {
						moduleName = "IO 241";
					} else if ((int) mCard.getScaledValue() == 2) {
						moduleName = "IO 231 terminal";

					}
				}
				break;
			case 49:
				moduleName = "IO 241";

				break;
			case 50:
				moduleName = "IO 242";

				break;
			}

			// State, type, function and value are each read from a URI that the group holds.
			LdmMeasure mState = gc.getCurrentMeasurements()
					.getMeasure(new LdmUriImpl(tmpAvailableIOTerminalGroups.get(i).getStateUri()));
			int typ = (int) gc.getCurrentMeasurements()
					.getMeasure(new LdmUriImpl(tmpAvailableIOTerminalGroups.get(i).getTypeUri()))
					.getScaledValue();

			// Codes not listed keep the preset type from the short name. An empty type matches no
			// case in the row switch, so such a group gets no rows except the DI/DIO switch row.
			switch (typ) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5: // Currentinput
				type = "Analog input";
				break;
			case 6: // Atexinput
				type = "Temperature input";
				break;
			case 7: // standardtemperatureinput
				type = "Temperature input";
				break;
			case 29:
			case 30:
				type = "Digital input";
				break;
			case 20: // pulseinput
				type = "Pulse input";
				break;
			case 52:
			case 51: // Digitaloutput
				type = "Digital output";
				break;
			}
			// Analog, temperature and pulse values are re-read and unit-converted from these URIs
			// by setAnalogValue or setPulseValue.
			LdmUri iMSValue = new LdmUriImpl(tmpAvailableIOTerminalGroups.get(i).getValueUri());
			String iMSPunit = tmpAvailableIOTerminalGroups.get(i).getPresentationUnitUri();
			String iMSBunit = tmpAvailableIOTerminalGroups.get(i).getBaseUnitUri();

			int iFunction = (int) gc.getCurrentMeasurements()
					.getMeasure(new LdmUriImpl(tmpAvailableIOTerminalGroups.get(i).getFunctionUri()))
					.getScaledValue();

			// The raw value is truncated to int and drives the True/False and switch rows.
			int iRaw_value = (int) (gc.getCurrentMeasurements()
					.getMeasure(new LdmUriImpl(tmpAvailableIOTerminalGroups.get(i).getValueUri()))
					.getScaledValue());

			// The labels are localized resource strings, each then prefixed by the title.
			String grid = gc.getContext().getResources().getString(R.string.wn_Name);

			String title = moduleName + "-" + gridtitle;

			String Ifunction = gc.getContext().getResources().getString(R.string.wn_Function);

			String IType = gc.getContext().getResources().getString(R.string.wn_Type);

			String value = gc.getContext().getResources().getString(R.string.wn_Value);

			String switchv = gc.getContext().getResources().getString(R.string.wn_switch);

			String Ios = gc.getContext().getResources().getString(R.string.wn_State);

			// Row names join the module title and a label with a bare comma, unlike the ", " used
			// for map keys.
			grid = title + "," + grid;
			Ifunction = title + "," + Ifunction;
			IType = title + "," + IType;

			value = title + "," + value;
			Ios = title + "," + Ios;
			switchv = title + "," + switchv;

			// A group whose short name matched no branch has an empty iotitle, which is shown as
			// "-".
			if (iotitle.length() == 0) {
				iotitle = "-";
			}
			// Each case emits rows in the same order: name, state, type, function, value. Relay
			// output has no type row. The state, function and value helpers add nothing when their
			// code is not mapped.
			switch (type) {
			case "Analog input":
				setTitleName(grid, iotitle);
				setStateValue(Ios, (int) mState.getScaledValue());
				setTypeValue(IType, "Analog input");
				setAnalogInputValue(Ifunction, iFunction);
				setAnalogValue(value, iMSValue, iMSPunit, iMSBunit);
				break;
			case "Digital input":
				setTitleName(grid, iotitle);
				setStateValue(Ios, (int) mState.getScaledValue());
				setTypeValue(IType, "Digital input");
				setDigitalInputValue(Ifunction, iFunction);
				setTrueFalse(value, iRaw_value);
				break;
			case "Relay output":
				setTitleName(grid, iotitle);
				setStateValue(Ios, (int) mState.getScaledValue());
				setRelayValue(Ifunction, iFunction);
				setTrueFalse(value, iRaw_value);
				break;
			case "Digital output":
				setTitleName(grid, iotitle);
				setStateValue(Ios, (int) mState.getScaledValue());
				setTypeValue(IType, "Digital output");
				setDigitalOutputValue(Ifunction, iFunction);
				setTrueFalse(value, iRaw_value);
				break;
			case "Temperature input":
				setTitleName(grid, iotitle);
				setStateValue(Ios, (int) mState.getScaledValue());
				setTypeValue(IType, "Temperature input");
				setTemperatureInputValue(Ifunction, iFunction);
				setAnalogValue(value, iMSValue, iMSPunit, iMSBunit);
				break;

			case "Pulse input":
				setTitleName(grid, iotitle);
				setStateValue(Ios, (int) mState.getScaledValue());
				setTypeValue(IType, "Pulse input");
				setPulseInputValue(Ifunction, iFunction);
				setPulseValue(value, iMSValue, iMSPunit, iMSBunit);
				break;
			}
			// DI and DIO groups also get a switch row: Open when the raw value equals the position
			// from getSlectedItemPosition, Closed when they differ. Value 1 with type code 29
			// (position 1) gives Open, and value 1 with code 30 (position 0) gives Closed. A
			// position of -1, or a value other than 0 or 1, adds no row.
			if ((tmpAvailableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DI)
					|| (tmpAvailableIOTerminalGroups.get(i).getShortName() == IOEnumValues.SHORT_NAME_DIO)) {

				// This re-reads the same value URI used for the raw value above.
				LdmMeasure dimPower = gc.getCurrentMeasurements()
						.getMeasure(new LdmUriImpl(tmpAvailableIOTerminalGroups.get(i).getValueUri()));
				int selectedPosition = getSlectedItemPosition(tmpAvailableIOTerminalGroups.get(i).getTypeUri());
				if (((int) dimPower.getScaledValue() == 1) && (selectedPosition == 1)
						|| ((int) dimPower.getScaledValue() == 0) && (selectedPosition == 0)) {

					setCloseOpen(switchv, 0);
				} else if (((int) dimPower.getScaledValue() == 1) && (selectedPosition == 0)
						|| ((int) dimPower.getScaledValue() == 0) && (selectedPosition == 1)) {
					setCloseOpen(switchv, 1);
				}
			}
		}

		// Module product rows are collected once, after all groups, and only for SP controllers.
		if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
			spFittedModules();
		}

	}

	/**
	 * Appends one value row. The value is converted from the unit coded at digitalUnit to the unit
	 * coded at mippUnit; both URIs hold scaled values that getLCLCDSPUnits turns into unit names.
	 * The result is then rounded for the presented unit. A missing value or unit measure, a null
	 * conversion or NaN gives "-".
	 */
	private void setAnalogValue(String name, LdmUri value, String mippUnit, String digitalUnit) {
		ctx = gc.getContext();
		LdmMeasure pumpMeasInPres = gc.getCurrentMeasurements().getMeasure(value);

		if (pumpMeasInPres != null) {
			DisplayMeasurement disPumpInPres = pumpMeasInPres.getDisplayMeasurement();

			LdmMeasure mdigitalun = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(mippUnit));

			LdmMeasure pumpdigitalUnit = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(digitalUnit));

			if (mdigitalun != null && pumpdigitalUnit != null) {
				String presentedIOPressUnit = UnitConversion
						.getLCLCDSPUnits((int) mdigitalun.getScaledValue());
				// Conversion starts from the display measurement's scaled value in the base unit
				// and targets the presented unit.
				Double convertedValue = UnitConversion.convertValue(
						UnitConversion.getLCLCDSPUnits((int) pumpdigitalUnit.getScaledValue()),
						presentedIOPressUnit, disPumpInPres.scaledValue);

				// get and set the converted value and correct fractionDigits.
				if (convertedValue != null && !Double.isNaN(convertedValue)) {
					DisplayMeasurement iopresDisplay = UnitConversion.roundedLcLcdDisplayMeasure(convertedValue,
							presentedIOPressUnit,
							UnitConversion.getFractionDigit(presentedIOPressUnit));
					// The display is set to two fraction digits after rounding, whatever digit
					// count getFractionDigit passed to the rounding call.
					iopresDisplay.setFractionDigits(2);

					ReportValue report = new ReportValue();
					report.setName(name);

					report.setValue(iopresDisplay.toString());

					operationDatalist.add(report);
				} else {

					ReportValue report = new ReportValue();
					report.setName(name);

					report.setValue("-");

					operationDatalist.add(report);
				}
			} else {
				ReportValue report = new ReportValue();
				report.setName(name);

				report.setValue("-");

				operationDatalist.add(report);
			}
		} else {

			ReportValue report = new ReportValue();
			report.setName(name);

			report.setValue("-");

			operationDatalist.add(report);
		}

	}

	/**
	 * Uses the same conversion and formatting as setAnalogValue, with the null and NaN checks
	 * nested separately. Every failing path adds a "-" row.
	 */
	private void setPulseValue(String name, LdmUri value, String mippUnit, String digitalUnit) {
		ctx = gc.getContext();
		LdmMeasure pumpMeasInPres = gc.getCurrentMeasurements().getMeasure(value);

		if (pumpMeasInPres != null) {
			DisplayMeasurement disPumpInPres = pumpMeasInPres.getDisplayMeasurement();

			LdmMeasure mdigitalun = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(mippUnit));

			LdmMeasure pumpdigitalUnit = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(digitalUnit));

			if (mdigitalun != null && pumpdigitalUnit != null) {
				String presentedIOPressUnit = UnitConversion
						.getLCLCDSPUnits((int) mdigitalun.getScaledValue());
				Double convertedValue = UnitConversion.convertValue(
						UnitConversion.getLCLCDSPUnits((int) pumpdigitalUnit.getScaledValue()),
						presentedIOPressUnit, disPumpInPres.scaledValue);

				// get and set the converted value and correct fractionDigits.
				if (convertedValue != null) {
					if (!Double.isNaN(convertedValue)) {
						DisplayMeasurement iopresDisplay = UnitConversion.roundedLcLcdDisplayMeasure(convertedValue,
								presentedIOPressUnit,
								UnitConversion.getFractionDigit(presentedIOPressUnit));
						iopresDisplay.setFractionDigits(2);

						ReportValue report = new ReportValue();
						report.setName(name);

						report.setValue(iopresDisplay.toString());

						operationDatalist.add(report);
					} else {
						ReportValue report = new ReportValue();
						report.setName(name);

						report.setValue("-");

						operationDatalist.add(report);
					}
				} else {

					ReportValue report = new ReportValue();
					report.setName(name);

					report.setValue("-");

					operationDatalist.add(report);
				}
			} else {
				ReportValue report = new ReportValue();
				report.setName(name);

				report.setValue("-");

				operationDatalist.add(report);
			}
		} else {

			ReportValue report = new ReportValue();
			report.setName(name);

			report.setValue("-");

			operationDatalist.add(report);
		}

	}

	/**
	 * Appends False for 0 and True for 1. Any other code adds no row.
	 */
	protected void setTrueFalse(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";
		switch (mAdc) {

		case 0:
			ReportValue report = new ReportValue();
			report.setName(name);
			// The texts come from "ov." keys through mapStringKeyToString, localized by ctx.
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.False");
			report.setValue(Value);
			operationDatalist.add(report);
			break;
		case 1:
			ReportValue reports = new ReportValue();
			reports.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.True");
			reports.setValue(Value);
			operationDatalist.add(reports);
			break;
		}

	}

	/**
	 * Code 0 gives Open and code 1 gives Closed, matching the comparison in addPumpIOReport. Other
	 * codes add nothing.
	 */
	private void setCloseOpen(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";
		switch (mAdc) {

		case 0:
			ReportValue report = new ReportValue();
			report.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.Open");
			report.setValue(Value);
			operationDatalist.add(report);
			break;
		case 1:
			ReportValue reports = new ReportValue();
			reports.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.Closed");
			reports.setValue(Value);
			operationDatalist.add(reports);
			break;
		}

	}

	/**
	 * State 0 gives the Disabled text and state 1 the "ov.Enable" text. Any other state adds no
	 * row.
	 */
	private void setStateValue(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";
		switch (mAdc) {

		case 0:
			ReportValue report = new ReportValue();
			report.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.Disabled");
			report.setValue(Value);
			operationDatalist.add(report);
			break;
		case 1:
			ReportValue reports = new ReportValue();
			reports.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.Enable");
			reports.setValue(Value);
			operationDatalist.add(reports);
			break;
		}

	}

	/**
	 * Appends the title row as given. Unlike the mapping helpers, it adds a row for any value.
	 */
	public void setTitleName(String name, String title) {
		ctx = gc.getContext();
		ReportValue report = new ReportValue();
		report.setName(name);

		report.setValue(title);

		operationDatalist.add(report);

	}

	/**
	 * Appends the type row. The type strings passed from addPumpIOReport are English literals, not
	 * resource lookups.
	 */
	public void setTypeValue(String name, String type) {
		ctx = gc.getContext();
		ReportValue report = new ReportValue();
		report.setName(name);

		report.setValue(type);

		operationDatalist.add(report);

	}

	/**
	 * Only function codes 514 and 515 produce a row, with the forward or reverse flow-rate text.
	 */
	private void setPulseInputValue(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";
		switch (mAdc) {

		case 514:
			ReportValue report = new ReportValue();
			report.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.flow_rate");
			report.setValue(Value);
			operationDatalist.add(report);
			break;
		case 515:
			ReportValue reports = new ReportValue();
			reports.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.flow_rate_reverse");
			reports.setValue(Value);
			operationDatalist.add(reports);
			break;
		}

	}

	/**
	 * Maps a digital-input function code to the text of an "ov." key. Unlisted codes add no row,
	 * so the group simply has no function row. The codes are specific to this method: 10 gives the
	 * dry-running text here, while setDigitalOutputValue maps 10 to a limit text.
	 */
	private void setDigitalInputValue(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";
		switch (mAdc) {
		case 117:
			ReportValue reportBattery = new ReportValue();
			reportBattery.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.running_on_battery_back_up");
			reportBattery.setValue(Value);
			operationDatalist.add(reportBattery);
			break;
		case 514:
			ReportValue report1 = new ReportValue();
			report1.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.flow_rate");
			report1.setValue(Value);
			operationDatalist.add(report1);
			break;
		case 515:
			ReportValue reports1 = new ReportValue();
			reports1.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.flow_rate_reverse");
			reports1.setValue(Value);
			operationDatalist.add(reports1);
			break;
		case 106:
			ReportValue report = new ReportValue();
			report.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.manual_start_pump_1");
			report.setValue(Value);
			operationDatalist.add(report);
			break;
		case 107:
			ReportValue reports = new ReportValue();
			reports.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.manual_stop_pump_1");
			reports.setValue(Value);
			operationDatalist.add(reports);
			break;
		case 108:
			ReportValue report2 = new ReportValue();
			report2.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.manual_start_pump_2");
			report2.setValue(Value);
			operationDatalist.add(report2);
			break;
		case 109:
			ReportValue reports2 = new ReportValue();
			reports2.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.manual_stop_pump_2");
			reports2.setValue(Value);
			operationDatalist.add(reports2);
			break;
		case 60:
			ReportValue report3 = new ReportValue();
			report3.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.high_level");
			report3.setValue(Value);
			operationDatalist.add(report3);
			break;
		case 61:
			ReportValue reports3 = new ReportValue();
			reports3.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.stop");
			reports3.setValue(Value);
			operationDatalist.add(reports3);
			break;
		case 62:
			ReportValue report4 = new ReportValue();
			report4.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.start_pump_1");
			report4.setValue(Value);
			operationDatalist.add(report4);
			break;
		case 63:
			ReportValue reports4 = new ReportValue();
			reports4.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.start_pump_2");
			reports4.setValue(Value);
			operationDatalist.add(reports4);
			break;
		case 64:
			ReportValue report5 = new ReportValue();
			report5.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.start_pump_1_stop");
			report5.setValue(Value);
			operationDatalist.add(report5);
			break;
		case 100:
			ReportValue reports5 = new ReportValue();
			reports5.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.alarm_reset");
			reports5.setValue(Value);
			operationDatalist.add(reports5);
			break;
		case 101:
			ReportValue report6 = new ReportValue();
			report6.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.external_alarm_input");
			report6.setValue(Value);
			operationDatalist.add(report6);
			break;
		case 102:
			ReportValue reports6 = new ReportValue();
			reports6.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.external_warning_output");
			reports6.setValue(Value);
			operationDatalist.add(reports6);
			break;
		case 103:
			ReportValue report7 = new ReportValue();
			report7.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.cable_theft");
			report7.setValue(Value);
			operationDatalist.add(report7);
			break;
		case 104:
			ReportValue reports7 = new ReportValue();
			reports7.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.intrusion_protection");
			reports7.setValue(Value);
			operationDatalist.add(reports7);
			break;
		case 105:
			ReportValue report8 = new ReportValue();
			report8.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.water_on_pit_floor");
			report8.setValue(Value);
			operationDatalist.add(report8);
			break;
		case 65:
			ReportValue reports8 = new ReportValue();
			reports8.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.overflow");
			reports8.setValue(Value);
			operationDatalist.add(reports8);
			break;
		case 70:
			ReportValue reportss = new ReportValue();
			reportss.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.flow_detection");
			reportss.setValue(Value);
			operationDatalist.add(reportss);
			break;
		case 10:
			ReportValue reports88 = new ReportValue();
			reports88.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.dry_running");
			reports88.setValue(Value);
			operationDatalist.add(reports88);
			break;

		}

	}

	/**
	 * Maps a digital-output function code to an "ov." key text. The code set matches
	 * setRelayValue, which reads three of these texts from R.string resources instead.
	 */
	private void setDigitalOutputValue(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";

		switch (mAdc) {
		case 6:
			ReportValue report = new ReportValue();
			report.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.all_alarms");
			report.setValue(Value);
			operationDatalist.add(report);
			break;
		case 7:
			ReportValue reports = new ReportValue();
			reports.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.all_alarm_warning");
			reports.setValue(Value);
			operationDatalist.add(reports);
			break;
		case 256:
			ReportValue report1 = new ReportValue();
			report1.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.alarm_pump_1");
			report1.setValue(Value);
			operationDatalist.add(report1);
			break;
		case 257:
			ReportValue reports1 = new ReportValue();
			reports1.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.alarm_pump_2");
			reports1.setValue(Value);
			operationDatalist.add(reports1);
			break;
		case 320:
			ReportValue report2 = new ReportValue();
			report2.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.start_pump1");
			report2.setValue(Value);
			operationDatalist.add(report2);
			break;
		case 321:
			ReportValue reports2 = new ReportValue();
			reports2.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.start_pump2");
			reports2.setValue(Value);
			operationDatalist.add(reports2);
			break;
		case 384:
			ReportValue report3 = new ReportValue();
			report3.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.high_level_alarm");
			report3.setValue(Value);
			operationDatalist.add(report3);
			break;
		case 385:
			ReportValue reports3 = new ReportValue();
			reports3.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.dry_running_alarm");
			reports3.setValue(Value);
			operationDatalist.add(reports3);
			break;
		case 9:
			ReportValue report4 = new ReportValue();
			report4.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.limitexceeded1");
			report4.setValue(Value);
			operationDatalist.add(report4);
			break;
		case 10:
			ReportValue reports4 = new ReportValue();
			reports4.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.limitexceeded2");
			reports4.setValue(Value);
			operationDatalist.add(reports4);
			break;
		case 11:
			ReportValue report5 = new ReportValue();
			report5.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.all_alarm_inverted");
			report5.setValue(Value);
			operationDatalist.add(report5);
			break;

		}

	}

	/**
	 * Maps analog-input function codes 1 to 6 and 9 to 11. Codes 7, 8 and any others add no row.
	 */
	private void setAnalogInputValue(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";
		switch (mAdc) {

		case 1:
			ReportValue report = new ReportValue();
			report.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.level");
			report.setValue(Value);
			operationDatalist.add(report);
			break;
		case 2:
			ReportValue reports = new ReportValue();
			reports.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.flow_rate");
			reports.setValue(Value);
			operationDatalist.add(reports);
			break;
		case 3:
			ReportValue report1 = new ReportValue();
			report1.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.pressure");
			report1.setValue(Value);
			operationDatalist.add(report1);
			break;
		case 4:
			ReportValue reports1 = new ReportValue();
			reports1.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.current");
			reports1.setValue(Value);
			operationDatalist.add(reports1);
			break;
		case 5:
			ReportValue report2 = new ReportValue();
			report2.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.percentage");
			report2.setValue(Value);
			operationDatalist.add(report2);
			break;
		case 6:
			ReportValue reports2 = new ReportValue();
			reports2.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.temperature");
			reports2.setValue(Value);
			operationDatalist.add(reports2);
			break;
		case 9:
			ReportValue reports21 = new ReportValue();
			reports21.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.ph");
			reports21.setValue(Value);
			operationDatalist.add(reports21);
			break;
		case 10:
			ReportValue reports211 = new ReportValue();
			reports211.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.conductivity");
			reports211.setValue(Value);
			operationDatalist.add(reports211);
			break;
		case 11:
			ReportValue reports2111 = new ReportValue();
			reports2111.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.Turbidity");
			reports2111.setValue(Value);
			operationDatalist.add(reports2111);
			break;

		}

	}

	/**
	 * Relay function codes share the digital-output mapping. Codes 6, 7 and 11 read their text
	 * from R.string resources, the others through mapStringKeyToString.
	 */
	protected void setRelayValue(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";
		switch (mAdc) {

		case 6:
			ReportValue report = new ReportValue();
			report.setName(name);
			Value = ctx.getResources().getString(R.string.ov_all_alarms);
			report.setValue(Value);
			operationDatalist.add(report);
			break;
		case 7:
			ReportValue reports = new ReportValue();
			reports.setName(name);
			Value = ctx.getResources().getString(R.string.ov_all_alarm_warning);
			reports.setValue(Value);
			operationDatalist.add(reports);
			break;
		case 256:
			ReportValue report1 = new ReportValue();
			report1.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.alarm_pump_1");
			report1.setValue(Value);
			operationDatalist.add(report1);
			break;
		case 257:
			ReportValue reports1 = new ReportValue();
			reports1.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.alarm_pump_2");
			reports1.setValue(Value);
			operationDatalist.add(reports1);
			break;
		case 320:
			ReportValue report2 = new ReportValue();
			report2.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.start_pump1");
			report2.setValue(Value);
			operationDatalist.add(report2);
			break;
		case 321:
			ReportValue reports2 = new ReportValue();
			reports2.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.start_pump2");
			reports2.setValue(Value);
			operationDatalist.add(reports2);
			break;
		case 384:
			ReportValue report3 = new ReportValue();
			report3.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.high_level_alarm");
			report3.setValue(Value);
			operationDatalist.add(report3);
			break;
		case 385:
			ReportValue reports3 = new ReportValue();
			reports3.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.dry_running_alarm");
			reports3.setValue(Value);
			operationDatalist.add(reports3);
			break;
		case 9:
			ReportValue report4 = new ReportValue();
			report4.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.limitexceeded1");
			report4.setValue(Value);
			operationDatalist.add(report4);
			break;
		case 10:
			ReportValue reports4 = new ReportValue();
			reports4.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.limitexceeded2");
			reports4.setValue(Value);
			operationDatalist.add(reports4);
			break;
		case 11:
			ReportValue report5 = new ReportValue();
			report5.setName(name);
			Value = ctx.getResources().getString(R.string.ov_all_alarm_inverted);
			report5.setValue(Value);
			operationDatalist.add(report5);
			break;

		}

	}

	/**
	 * Only function code 6 maps, to the temperature text. Any other code leaves the temperature
	 * group without a function row.
	 */
	private void setTemperatureInputValue(String name, int mAdc) {
		ctx = gc.getContext();
		String Value = "";
		switch (mAdc) {

		case 6:
			ReportValue report = new ReportValue();
			report.setName(name);
			Value = GuiWidget.mapStringKeyToString(ctx, "ov.temperature");
			report.setValue(Value);
			operationDatalist.add(report);
			break;

		}

	}

	/**
	 * Turns the group's type code into the position compared with the raw value: 29 gives 1 and 30
	 * gives 0. Any other code, or a missing measure, gives -1, which makes addPumpIOReport skip
	 * the switch row.
	 */
	protected int getSlectedItemPosition(String typeUri) {

		LdmUriImpl mdimUri = new LdmUriImpl(typeUri);
		LdmMeasure dimUri = gc.getCurrentMeasurements().getMeasure(mdimUri);
		int my = -1;

		if (dimUri != null) {
			switch ((int) dimUri.getScaledValue()) {
			case 29:
				my = 1;
				break;
			case 30:
				my = 0;
				break;
			}
			return my;
		}
		return -1;
	}

	/**
	 * Reads the fitted-module count from a 16-bit field at offset 0 of sub_nodes_overview_obj and
	 * one 8-bit module index per module. It adds product rows for each module whose data block is
	 * present, then the control-unit rows.
	 */
	private void spFittedModules() {
		// Base adress is 26
		int base = 26;
		LdmUri moduleUri = new LdmUriImpl("/lclcd/sub_nodes_overview_obj");

		// Get module count to know how many to read
		int moduleCount = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), moduleUri, 0, 0);

		// A count of 0 or less skips the module loop, but the control-unit rows are still added.
		if (moduleCount > 0) {
			int index = 2;
			// With moduleCount 3 the loop reads bytes 4, 3 and 2, in that order. The URI number is
			// base plus six per index, so index 0 gives fittedmodule_26 and index 2 gives
			// fittedmodule_38.
			for (int i = 0; i < moduleCount; i++) {
				// Module indexes are read from the last byte down to byte 2
				index = 2 + (moduleCount - 1 - i);

				// Get the index of the fitted module
				int fittedModuleIndex = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), moduleUri, index, 0);

				// Calculate the address of the module uri
				String mUri = "/lclcd/fittedmodule_" + String.valueOf(base + 6 * fittedModuleIndex);

				Log.d("FITTED", "Fitted Module" + mUri);

				// Get the byte [] from subscribed objects and add the children
				// if the byte [] is not null
				byte[] valueArray = LCLCDClass10Data.getByteArray(gc.getCurrentMeasurements(), mUri);
				if (valueArray != null) {
					addChildView(valueArray);
				}
			}

		}

		// From the SP-only call in addPumpIOReport this condition holds, so a control-unit block
		// is added. Modular LCLCD units are named CU 241, others CU 242.
		if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
			if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())) {
				addCU241("CU 241");
			} else {
				addCU241("CU 242");
			}
		}

	}

	/**
	 * Parses one fitted module's packed record and adds five rows to iOSPDatalist, each named
	 * "<device name>,<label>". Bytes 1 and 2 give the Y and W numbers and bytes 6 to 9 a
	 * big-endian serial. Four strings follow, each after a two-byte big-endian length: device name
	 * from byte 12, software version, product number, hardware version. Zero bytes inside strings
	 * are dropped. Rows are added only when all four strings fit.
	 */
	private void addChildView(byte[] item) {
		ctx = gc.getContext();
		int packedSize = item.length;
		if (packedSize > 11)// Arrays of 11 bytes or less are skipped
		{
			int ln = 0;

			String title = "";
			switch (item[3] & 0xff) {
			case 0x31:
				title = "IO 241";
				break;
			case 0x32:
				title = "IO 242";
				break;
			}
			new LCLCDFittedModules(gc, title, 2100000);

			// Serial
			int serial = (((item[6] & 0xff) << 24) | ((item[7] & 0xff) << 16) | ((item[8] & 0xff) << 8)
					| (item[9] & 0xff));

			// Example: bytes 6 to 9 of 00 01 E2 40, byte 1 = 21 and byte 2 = 7 give "123456 Y21
			// W07".
			String serialNo = serial + " Y" + String.format("%02d", item[1]) + " W"
					+ String.format("%02d", item[2]);

			StringBuilder deviceName = new StringBuilder();
			// The device-name length is the big-endian 16-bit value of bytes 10 and 11.
			ln = ((((item[10] & 0xff)) << 8) | ((item[11] & 0xff)) & 0xff);

			int indexMax = 12 + ln;

			// A string is read only if its declared end, 12 + ln here, lies within the array, and,
			// unless it is the last string, so does the two-byte length field starting at that end.
			if (indexMax + 2 <= packedSize) {
				// Each string loop copies ln bytes, turning each byte into one char of the same
				// value.
				for (int i = 0; i < ln; i++)
				{

					int ch = (((item[12 + i]) & 0xff));

					if (ch != 0) {
						deviceName.append((char) ch);
					}
				}

				StringBuilder swVersion = new StringBuilder();
				// Example: a name length of 6 puts the name at bytes 12 to 17, the software length
				// at bytes 18 and 19, and the software text from byte 20.
				ln = ((((item[indexMax] & 0xff)) << 8) | ((item[indexMax + 1] & 0xff)));
				int indexHwOff = indexMax + 2;
				indexMax = indexHwOff + ln;
				if (indexMax + 2 <= packedSize) {
					for (int i = 0; i < ln; i++)
					{

						int ch = (((item[indexHwOff + i]) & 0xff));

						if (ch != 0) {
							swVersion.append((char) ch);
						}
					}

					StringBuilder productNo = new StringBuilder();
					ln = ((((item[indexMax] & 0xff)) << 8) | ((item[indexMax + 1] & 0xff)));
					indexHwOff = indexMax + 2;
					indexMax = indexHwOff + ln;
					if (indexMax + 2 <= packedSize) {
						for (int i = 0; i < ln; i++)
						{

							int ch = (((item[indexHwOff + i]) & 0xff));

							if (ch != 0) {
								productNo.append((char) ch);
							}
						}

						StringBuilder hwVersion = new StringBuilder();
						ln = ((((item[indexMax] & 0xff)) << 8) | ((item[indexMax + 1] & 0xff)));
						indexHwOff = indexMax + 2;
						indexMax = indexHwOff + ln;
						// The last string only has to end within the array, because no length
						// field follows it.
						if (indexMax <= packedSize) {
							for (int i = 0; i < ln; i++)
							{

								int ch = (((item[indexHwOff + i]) & 0xff));

								if (ch != 0) {
									hwVersion.append((char) ch);
								}
							}

							// The device name is both the row prefix and the first row's value.
							// Rows are added in the order name, software, hardware, serial,
							// product number.
							spFittedModuleProductInfo(deviceName + ","
									+ ctx.getResources().getString(R.string.productinfo_devicename), deviceName.toString());
							spFittedModuleProductInfo(deviceName + "," + ctx.getResources().getString(
									R.string.wn_SW_Version), swVersion.toString());
							spFittedModuleProductInfo(deviceName + "," + ctx.getResources().getString(
									R.string.wn_HW_version), hwVersion.toString());
							spFittedModuleProductInfo(deviceName + ","
									+ ctx.getResources().getString(R.string.wn_Serial_No), serialNo);
							spFittedModuleProductInfo(deviceName + ","
									+ ctx.getResources().getString(R.string.productinfo_product_no), productNo.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the control-unit rows to iOSPDatalist: a device-name row holding moduleName, software
	 * and hardware rows, serial and product rows parsed from the CU241_ALL display text, and the
	 * CIM rows on SP controllers.
	 */
	private void addCU241(String moduleName) {
		ctx = gc.getContext();

		spFittedModuleProductInfo(moduleName + "," + ctx.getResources().getString(
				R.string.productinfo_devicename), moduleName);

		StringBuilder swversion = new StringBuilder();

		// The software and hardware rows use each measure's display text. An absent measure omits
		// its row rather than showing "-".
		LdmMeasure swVerison = gc.getCurrentMeasurements().getMeasure(LdmUris.CU241_SW_VERSION);

		if (swVerison != null) {
			swversion.append(swVerison.getDisplayMeasurement().displayValue());

			spFittedModuleProductInfo(moduleName + "," + ctx.getResources().getString(
					R.string.wn_SW_Version), swversion.toString());
		}

		StringBuilder hwversion = new StringBuilder();

		LdmMeasure hwVerison = gc.getCurrentMeasurements().getMeasure(LdmUris.CU241_HW_VERSION);

		if (hwVerison != null) {
			hwversion.append(hwVerison.getDisplayMeasurement().displayValue());

			spFittedModuleProductInfo(moduleName + "," + ctx.getResources().getString(
					R.string.wn_HW_version), hwversion.toString());

		}

		StringBuilder allInfo = new StringBuilder();
		LdmMeasure All = gc.getCurrentMeasurements().getMeasure(LdmUris.CU241_ALL);

		if (All != null) {
			allInfo.append((All.getDisplayMeasurement()).displayValue());
			// The parse needs at least 31 characters. Serial is characters 23 to 30, then "Y",
			// characters 17 and 18, " W", and characters 19 and 20; the product number is
			// characters 0 to 7. If characters 17 to 20 are "2107", the serial ends in "Y21 W07".
			if (allInfo.length() >= 31) {
				StringBuilder serialNo = new StringBuilder(
						((((allInfo.substring(21, 21).concat(allInfo.substring(23, 31)).concat("Y")
								.concat(allInfo.substring(17, 19))).concat(" W").concat(allInfo.substring(19, 21))))));

				try {

					spFittedModuleProductInfo(moduleName + "," + ctx.getResources().getString(
							R.string.wn_Serial_No), serialNo.toString());
					
					spFittedModuleProductInfo(moduleName + "," + ctx.getResources().getString(
							R.string.productinfo_product_no), allInfo.substring(0, 8));

				} catch (StringIndexOutOfBoundsException e) {
					Log.e("Show Vales", e.getLocalizedMessage());

				}
			}
		}

		// CIM rows are added when the available measure exists and is non-zero. The name is mapped
		// through the "ov." key built from the measure's string value. Missing name, hardware or
		// software measures give "-".
		if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
			String cimAvailable = "/lclcd/cim_module/available";
			LdmMeasure cimAvailableMeasure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(cimAvailable));

			if (cimAvailableMeasure != null && (int) (cimAvailableMeasure.getScaledValue()) != 0) {
				String cimName = "/lclcd/cim_module/name";
				LdmMeasure cimNameMeasure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(cimName));

				String cimHardware = "/lclcd/cim_module/hardware_version";
				LdmMeasure cimHardwareMeasure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(cimHardware));

				String cimSoftware = "/lclcd/cim_module/software_version";
				LdmMeasure cimSoftwareMeasure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(cimSoftware));

				 String CIM = ctx.getResources().getString(R.string.wn_CIM_module);

				if (cimNameMeasure != null) {
					spFittedModuleProductInfo(CIM + "," + ctx.getResources().getString(
							R.string.productinfo_devicename), GuiWidget.mapStringKeyToString(ctx, "ov." + cimNameMeasure.getStringValue()));
				} else {
					spFittedModuleProductInfo(CIM + "," + ctx.getResources().getString(
							R.string.productinfo_devicename), "-");
				}
				if (cimHardwareMeasure != null) {
					spFittedModuleProductInfo(CIM + "," + ctx.getResources().getString(R.string.wn_Hardware_version),
							cimHardwareMeasure.getStringValue());
				} else {
					spFittedModuleProductInfo(CIM + "," + ctx.getResources().getString(R.string.wn_Hardware_version),
							"-");
				}
				if (cimSoftwareMeasure != null) {
					spFittedModuleProductInfo(CIM + "," + ctx.getResources().getString(R.string.wn_Software_version),
							cimSoftwareMeasure.getStringValue());
				} else {
					spFittedModuleProductInfo(CIM + "," + ctx.getResources().getString(R.string.wn_Software_version),
							"-");
				}
			}
		}

	}

	/**
	 * Appends to iOSPDatalist, which lcGroupOperationData inserts at index 4 on SP controllers.
	 */
	public void spFittedModuleProductInfo(String name, String value) {
		ReportValue report = new ReportValue();
		report.setName(name);

		report.setValue(value);

		iOSPDatalist.add(report);
	}

	// Adds panel lock, GO Remote lock and, for SP controllers, service rows
	public void golockRemote() {
		ctx = gc.getContext();

		// unLock holds the Locked text and becomes the value for any non-zero GO Remote setting.
		String unLock = ctx.getResources().getString(R.string.ov_Locked);
		String panelLockValue = "/lclcd/security_on_settings/hmi_security";
		LdmMeasure mPanelLockMeasure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(panelLockValue));

		// A missing panel-lock measure adds no panel rows.
		if (mPanelLockMeasure != null) {
			updateUI((int) mPanelLockMeasure.getScaledValue());

		}

		String goLockRemoteValue = "/lclcd/security_on_settings/go_security/enabled_disabled";
		LdmMeasure mlockRemoteMeasure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(goLockRemoteValue));

		if (mlockRemoteMeasure != null) {

			// A value of 0 reports Unlocked; any other value reports Locked.
			if ((int) mlockRemoteMeasure.getScaledValue() == 0) {
				lockPanelReport(ctx.getString(R.string.wn_Lock_GO_Remote),
						ctx.getResources().getString(R.string.ov_Unlocked));

			} else {
				lockPanelReport(ctx.getString(R.string.wn_Lock_GO_Remote), unLock);

			}

		}
		
		// SP controllers get service rows: an overall row with the service measure's string value
		// when it is non-empty, and per-pump rows. A pump row needs that pump's motor-present
		// value 1, its minutes measure present and the service-enabled value 1. Minutes become
		// whole hours by integer division, so 150 gives "2 hours" and 59 gives "0 hours".
		if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
			
			String serviceInt = "/lclcd/service_interval_configuration_obj/enabled";
			LdmMeasure sMeasure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(serviceInt));
			
			String p1 = "/lclcd/service_interval_status_obj_pump1/minutes_to_next_service";
			LdmMeasure s1Measure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(p1));
			
			String m1 = "/lclcd/motors_present_obj/pump1";
			LdmMeasure m1Measure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(m1));
			
			String p2 = "/lclcd/service_interval_status_obj_pump2/minutes_to_next_service";
			
			LdmMeasure s2Measure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(p2));
			
			String m2  = "/lclcd/motors_present_obj/pump2";
			
			LdmMeasure m2Measure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(m2));
			
			int s =  (int) sMeasure.getScaledValue();
					
			
			
		
			// An empty string value means no overall service row.
			if(!sMeasure.getStringValue().equals("")) {
				lockPanelReport(ctx.getResources().getString(R.string.wn_Service), sMeasure.getStringValue());
			}
			

			if (((int) m1Measure.getScaledValue() == 1 && s1Measure != null) && s == 1) {
				String seriver = String.valueOf((int) s1Measure.getScaledValue() / 60);

				lockPanelReport(ctx.getResources().getString(R.string.wn_Service) + "," + ctx.getString(R.string.wn_Pump_1),
						 seriver + " hours");

			}

			if (((int) m2Measure.getScaledValue() == 1 && s2Measure != null) && s == 1) {
				String serivera = String.valueOf((int) s2Measure.getScaledValue() / 60);

				lockPanelReport(ctx.getResources().getString(R.string.wn_Service) + "," + ctx.getString(R.string.wn_Pump_2),
						serivera + " hours");

			}

		}
	}

	/**
	 * Maps the panel lock state. State 0 gives one Unlocked row. States 1 and 2 give a Locked row
	 * plus a level row holding the enum constant name Settings_only or Settings_and_operation.
	 * Other states add nothing.
	 */
	public void updateUI(int lockStates) {
		ctx = gc.getContext();
		if (lockStates == 0) {
			lockPanelReport(ctx.getString(R.string.wn_Lock_Panel), ctx.getResources().getString(R.string.ov_Unlocked));

		} else if (lockStates == 1) {
			lockPanelReport(ctx.getString(R.string.wn_Lock_Panel), ctx.getResources().getString(R.string.ov_Locked));
			// The level row's name joins the panel label and the level label with a comma.
			lockPanelReport(ctx.getString(R.string.wn_Lock_Panel) + "," + ctx.getString(R.string.wn_Level),
					CIOClass.SettingsOperaton.Settings_only.name());
		} else if (lockStates == 2) {
			lockPanelReport(ctx.getString(R.string.wn_Lock_Panel), ctx.getResources().getString(R.string.ov_Locked));
			lockPanelReport(ctx.getString(R.string.wn_Lock_Panel) + "," + ctx.getString(R.string.wn_Level),
					CIOClass.SettingsOperaton.Settings_and_operation.name());

		}
	}

	/**
	 * All lock and service rows go to goRemoteLock. That list is appended to the report only for
	 * LCLCD units or written out by removeDuplicateReportRows.
	 */
	public void lockPanelReport(String name, String value) {
		ReportValue report = new ReportValue();
		report.setName(name);

		report.setValue(value);

		goRemoteLock.add(report);
	}

	/**
	 * Appends further rows to report's existing "values" array. getJSONArray returns the array
	 * held by report, so the puts below change report directly; a missing "values" key throws
	 * JSONException. reportvalues is added to value, and the removals below change only that
	 * caller list, not the JSON.
	 */
	public void removeDuplicateReportRows(List<ReportValue> reportvalues, JSONObject report, List<ReportValue> value)
			throws JSONException {
		JSONArray valuesArray = report.getJSONArray("values");

		value.addAll(reportvalues);

		// ctx must already be set before this method runs, by golockRemote during
		// lcGroupOperationData or by another helper.
		String name = ctx.getString(R.string.wn_Auto_alarm_reset);
		String sp = ctx.getString(R.string.ro_water_level);
		String buzzer = ctx.getString(R.string.wn_Buzzer_settings);

		String lockpan1 = ctx.getString(R.string.wn_Lock_Panel);
		String lockRemote = ctx.getString(R.string.wn_Lock_GO_Remote);

		// Each index stays 0 when its label is not found, and otherwise ends at the last row
		// carrying that label.
		int wa = 0;
		int nm = 0;
		int bz = 0;
		for (int i = 0; i < value.size(); i++) {
			if (value.get(i).getName().equals(sp)) {
				wa = i;
			} else if (value.get(i).getName().equals(name)) {
				nm = i;
			} else if (value.get(i).getName().equals(buzzer)) {
				bz = i;
			}
		}
		value.remove(bz);
		value.subList(wa, nm + 1).clear();

		// This loop reads the values field, not the value argument. Rows named with the State,
		// Pump 1 or Pump 2 labels are not copied, and neither are the two lock rows.
		// At the panel-lock row every goRemoteLock row is written instead, so lock and service
		// rows appear only if a panel-lock row exists.
		for (ReportValue value1 : values) {
			if (value1.getName().equals(ctx.getString(R.string.wn_State))
					|| value1.getName().equals(ctx.getString(R.string.wn_Pump_1))
					|| value1.getName().equals(ctx.getString(R.string.wn_Pump_2)) || value1.getName().equals(lockpan1)
					|| (value1.getName().equals(lockRemote))) {
				if (value1.getName().equals(lockpan1)) {
					for (ReportValue value2 : goRemoteLock) {
						valuesArray.put(value2.getJSONObject());
					}
				}

			} else {
				valuesArray.put(value1.getJSONObject());
			}
		}
	}

	/**
	 * Formats a measure, read as seconds, into hour, minute and second parts, each followed by a
	 * space. unit only controls whether minute parts appear: they are added when the
	 * DisplayMeasurement built with it reports "min" as its short unit. A missing measure returns
	 * an empty string. With unit "min": 3725 gives "1 h 2 min ", 125 gives "2 min 5 s ", and 45
	 * gives "0 min 45 s ". The h, min and s words come from mapUnitString.
	 */
	protected String getMinuteAndHourValue(LdmUri uri, Context modle, String unit) {
		LdmMeasure measurements = gc.getCurrentMeasurements().getMeasure(uri);
		// disVolt is built from unit; only its short unit is consulted below, to decide whether
		// minute parts are written.
		DisplayMeasurement disVolt = new DisplayMeasurement(unit, 0);

		StringBuilder builder = new StringBuilder();
		if (measurements != null) {
			double value = measurements.getScaledValue();
			int hr = 0;
			int min = 0;
			double seconds = 0;

			disVolt = new DisplayMeasurement(unit, value);

			// The hour split needs strictly more than 3600 seconds. Exactly 3600 stays in the
			// minute path and gives "60 min 0 s " with unit "min".
			if (value > 3600) {
				hr = (int) Math.floor(value / 3600); // seconds are divided by
														// 3600 (60 x
														// 60)to get hour
				min = (int) Math.floor((value - (hr * 3600)) / 60);
				// Above an hour, the leftover seconds are dropped rather than shown.
				seconds = 0;
			} else {
				min = (int) Math.floor(value / 60); // if value is less then
														// 3600, seconds are
														// divided by 60 to get
														// min.
				seconds = value - (min * 60);
			}

			// The unit words are mapped through mapUnitString with modle, so they follow that
			// context's strings.
			String hrUnit = GuiWidget.mapUnitString(modle, "h");
			String minUnit = GuiWidget.mapUnitString(modle, "min");
			String longSecUnits = GuiWidget.mapUnitString(modle, "s");

			// Hours appear only when the value exceeded 3600 seconds.
			if (hr > 0) {
				builder.append(hr).append(" ").append(hrUnit).append(" ");

			}

			// With a unit other than "min", minute parts are never written, so 125 seconds gives
			// just "5 s " and 3725 gives "1 h ".
			if ("min".equals(disVolt.getShortUnitOrNull()) && min > 0) {
				builder.append(min).append(" ").append(minUnit).append(" ");
			}

			// Seconds appear only below the hour mark. A zero minute count is written before the
			// seconds.
			if (hr == 0) {
				if ("min".equals(disVolt.getShortUnitOrNull()) && min == 0) {
					builder.append(min).append(" ").append(minUnit).append(" ");
				}

				// Seconds use the default-locale NumberFormat with at most one fraction digit,
				// rounded down. In an English locale 125.37 gives "2 min 5.3 s ", and whole
				// seconds print without a fraction.
				NumberFormat fractionFormatter = NumberFormat.getInstance();
				fractionFormatter.setRoundingMode(RoundingMode.DOWN);

				fractionFormatter.setMaximumFractionDigits(1);

				if (seconds >= 0) {
					builder.append(fractionFormatter.format(seconds)).append(" ").append(longSecUnits).append(" ");
				}

			}

			return builder.toString();

		} else {
			return "";
		}
	}

}
