/*
 * Dashboard widget for a motor protector. It adds three configurable warning-bit URIs to the root
 * request, reports a warning when any masked bit in them is set, and writes readings with their
 * alarm and warning limits into a report. addValuesToReport first loads the norm measure into
 * domainNormValue and normUnit, which domainPercentageToLimit then uses to turn voltage limits
 * given in percent into absolute numbers. It then branches on the MP204_IS1PHASE measure to pick
 * labels and which helper sections to add. Each helper adds a value row, shown as "-" when the
 * value is missing, followed by only those limit rows whose measures are present.
 */
package com.obnefen.r10k.gui;

import android.content.Context;

import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

public class MP204HomeScreenTopWidget extends MotorProtectorDashboardWidget {

	/**
	 * Set only through addParam and null until then; addUrisForRootWidget and hasWarning both read
	 * them, so the params must be applied before either runs.
	 */
	private LdmUri MP204_WARNING_BITS1_URI;
	private LdmUri MP204_WARNING_BITS2_URI;
	private LdmUri MP204_WARNING_BITS3_URI;

	public MP204HomeScreenTopWidget(GuiContext context, String uri, int id) {
		super(context, uri, id);
	}

	/**
	 * Shared state written by addValuesToReport and read by domainPercentageToLimit; the values
	 * persist between calls, so a report without a norm measure reuses the previous norm, starting
	 * from 0 and a null unit.
	 */
	private float domainNormValue = 0.0f;
	private float absRange;
	private float maxvalue = 0;
	private float minvalue = 0;
	private String normUnit = null;

	@Override
	public void addParam(String name, String value) {

		// The key names are matched exactly as written, including "warnings_2_bit" in the
		// singular; any other name falls through to the superclass.
		if ("warnings_1_bits".equals(name)) {
			MP204_WARNING_BITS1_URI = new LdmUriImpl(value);
		} else if ("warnings_2_bit".equals(name)) {
			MP204_WARNING_BITS2_URI = new LdmUriImpl(value);
		} else if ("warnings_3_bits".equals(name)) {
			MP204_WARNING_BITS3_URI = new LdmUriImpl(value);
		} else {
			super.addParam(name, value);
		}
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup rootRequestGroup) {
		// The superclass URIs are added first, then the three warning-bit URIs, which hasWarning
		// later looks up in the returned measurements.
		super.addUrisForRootWidget(rootRequestGroup);
		rootRequestGroup.addChild(MP204_WARNING_BITS1_URI);
		rootRequestGroup.addChild(MP204_WARNING_BITS2_URI);
		rootRequestGroup.addChild(MP204_WARNING_BITS3_URI);

	}

	/**
	 * True only for a non-null measure whose scaled value truncates to 0: 0.7 gives (int) 0 and
	 * true, 1.0 gives false, and -0.5 also truncates to 0 and gives true. A null measure gives
	 * false.
	 */
	public static boolean isItphase(LdmMeasure p) {
		boolean istpase = false;
		if (p != null) {
			int passedP = (int) p.getScaledValue();
			if (passedP == 0) {
				istpase = true;
			}

		}
		return istpase;
	}

	public void pt_sensorToReport(Report report, LdmValues device, String sectionTitle,
									 Context context) {

		// PT sensor readings and limits use setValueWithConvertedUnits, so they carry the mapped
		// display unit rather than getStringValue text.
		LdmMeasure ptsensor = device.getMeasure(LdmUris.MP204_PT_SENSOR);
		LdmMeasure maxalarm =  device.getMeasure(LdmUris.MP204_TPT_SENSOR_MAX_ALARM);
		LdmMeasure maxwarn =  device.getMeasure(LdmUris.MP204_TPT_SENSOR_MAX_WARN);


		// The value row is always added, with "-" when the measure is missing, while limit rows
		// appear only when their measure exists; the other section helpers follow the same
		// pattern.
		if (ptsensor != null) {
			ReportValue rvPT=new ReportValue("","PT sensor temp",""+setValueWithConvertedUnits(context, ptsensor),sectionTitle);
			report.addReportValue(rvPT,context);
		} else {

			ReportValue dv1=new ReportValue("","PT sensor temp ","-",sectionTitle);
			report.addReportValue(dv1,context);
		}
		if(maxalarm!=null){
			ReportValue rv=new ReportValue("","Max Alarm",""+setValueWithConvertedUnits(context, maxalarm),sectionTitle);
			report.addReportValue(rv,context);
		}
		if(maxwarn!=null){
			ReportValue rv=new ReportValue("","Max Warn",""+setValueWithConvertedUnits(context, maxwarn),sectionTitle);
			report.addReportValue(rv,context);
		}

	}

	public void current_unbalanceToReport(Report report, LdmValues device, String sectionTitle, Context context) {
		LdmMeasure p1 = device.getMeasure(LdmUris.MP204_CURRENT_UNBALANCE);
		LdmMeasure maxalarm = device.getMeasure(LdmUris.MP204_CURRENT_UNBALANCE_MAX_ALARM);
		LdmMeasure maxwarn = device.getMeasure(LdmUris.MP204_CURRENT_UNBALANCE_MAX_WARN);
		if (p1 != null) {
			ReportValue rv=new ReportValue("","Current unbalance",""+p1.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		} else {
			ReportValue rv=new ReportValue("","Current unbalance","-",sectionTitle);
			report.addReportValue(rv,context);
		}
		if(maxalarm!=null){
			ReportValue rv=new ReportValue("","Max Alarm",""+maxalarm.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
		if(maxwarn!=null){
			ReportValue rv=new ReportValue("","Max Warn",""+maxwarn.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
	}

	public void start_capacitorToReport(Report report, LdmValues device, String sectionTitle,
									 Context context) {

		// The limit rows here are read from the MIN_ALARM and MIN_WARN URIs but labelled as in the
		// other sections.
		LdmMeasure scapacitor = device.getMeasure(LdmUris.MP204_START_CAPACITOR);
		LdmMeasure maxalarm =  device.getMeasure(LdmUris.MP204_START_CAPACITOR_MIN_ALARM);
		LdmMeasure maxwarn =  device.getMeasure( LdmUris.MP204_START_CAPACITOR_MIN_WARN);


		if (scapacitor != null) {
			ReportValue scapasitor=new ReportValue("","Start capacitor",""+scapacitor.getStringValue(),sectionTitle);
			report.addReportValue(scapasitor,context);
		} else {

			ReportValue dv1=new ReportValue("","Start capacitor","-",sectionTitle);
			report.addReportValue(dv1,context);

		}
		if(maxalarm!=null){
			ReportValue rv=new ReportValue("","Max Alarm",""+maxalarm.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
		if(maxwarn!=null){
			ReportValue rv=new ReportValue("","Max Warn",""+maxwarn.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}

	}

	public void run_capacitorToReport(Report report, LdmValues device, String sectionTitle,
									Context context) {

		LdmMeasure rcapacitor = device.getMeasure(LdmUris.MP204_RUN_CAPACITOR);
		LdmMeasure maxalarm =  device.getMeasure(LdmUris.MP204_RUN_CAPACITOR_MIN_ALARM);
		LdmMeasure maxwarn =  device.getMeasure( LdmUris.MP204_RUN_CAPACITOR_MIN_WARN);


		if (rcapacitor != null) {
			ReportValue scapasitor=new ReportValue("","Run capacitor",""+rcapacitor.getStringValue(),sectionTitle);
			report.addReportValue(scapasitor,context);
		} else {

			ReportValue dv1=new ReportValue("","Run capacitor","-",sectionTitle);
			report.addReportValue(dv1,context);

		}
		if(maxalarm!=null){
			ReportValue rv=new ReportValue("","Max Alarm",""+maxalarm.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
		if(maxwarn!=null){
			ReportValue rv=new ReportValue("","Max Warn",""+maxwarn.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
	}

	public void cosphiToReport(Report report, LdmValues device, String sectionTitle, Context context) {

		LdmMeasure cosphi = device.getMeasure(LdmUris.MP204_COSPHI);
		LdmMeasure maxalarm =  device.getMeasure(LdmUris.MP204_COSPHI_MAX_ALARM);
		LdmMeasure maxwarn =  device.getMeasure( LdmUris.MP204_COSPHI_MAX_WARN);
		// Up to five rows result, in the order value, max alarm, max warning, min alarm, min
		// warning.
		LdmMeasure malarm = device.getMeasure(LdmUris.MP204_COSPHI_MIN_ALARM);
		LdmMeasure mwarn = device.getMeasure(LdmUris.MP204_COSPHI_MIN_WARN);

		if (cosphi != null) {
			ReportValue cosph=new ReportValue("","Cos phi",""+cosphi.getStringValue(),sectionTitle);
			report.addReportValue(cosph,context);
		} else {

			ReportValue dv1=new ReportValue("","Cos phi","-",sectionTitle);
			report.addReportValue(dv1,context);

		}
		if(maxalarm!=null){
			ReportValue rv=new ReportValue("","Max Alarm",""+maxalarm.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
		if(maxwarn!=null){
			ReportValue rv=new ReportValue("","Max Warn",""+maxwarn.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
		if(malarm!=null){
			ReportValue rv=new ReportValue("","Min Alarm",""+malarm.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
		if(mwarn!=null){
			ReportValue rv=new ReportValue("","Min Warn",""+mwarn.getStringValue(),sectionTitle);
			report.addReportValue(rv,context);
		}
	}

	public void insulation_resistance(Report report, LdmValues device, String sectionTitle, Context context) {
		// Only reported when the device is 3-phase with FE
		LdmMeasure p2 = device.getMeasure(LdmUris.MP204_IS3PHASEWITHFE);
		// With no MP204_IS3PHASEWITHFE measure, or a value that does not truncate to exactly 1,
		// the section adds nothing, not even a "-" row.
		if (p2 != null) {
			int p2phase = (int) p2.getScaledValue();

			if (p2phase == 1) {
				LdmMeasure p = device.getMeasure(LdmUris.MP204_INSULATION_RESISTANCE);
				LdmMeasure maxalarm =  device.getMeasure(LdmUris.MP204_INSULATION_RESISTANCE_MIN_ALARM);
				LdmMeasure maxwarn =  device.getMeasure( LdmUris.MP204_INSULATION_RESISTANCE_MIN_WARN);

				if (p != null) {
					ReportValue insisRe=new ReportValue("","Insulation resistance",""+p.getStringValue(),sectionTitle);
					report.addReportValue(insisRe,context);
				} else {
					ReportValue dv1=new ReportValue("","Insulation resistance","-",sectionTitle);
					report.addReportValue(dv1,context);

				}
				if(maxalarm!=null){
					ReportValue rv=new ReportValue("","Max Alarm",""+maxalarm.getStringValue(),sectionTitle);
					report.addReportValue(rv,context);
				}
				if(maxwarn!=null){
					ReportValue rv=new ReportValue("","Max Warn",""+maxwarn.getStringValue(),sectionTitle);
					report.addReportValue(rv,context);
				}
			}
		}
	}


	/**
	 * Turns a percentage offset into an absolute limit around domainNormValue: types 0 and 1
	 * subtract, types 2 and above add. With a norm of 200 and percent 25, types 2 and 3 give 1.25
	 * * 200 = 250, and types 0 and 1 give 0.75 * 200 = 150. The division is done in float, so
	 * non-exact percentages can land a hair below the whole number and then truncate when callers
	 * cast to int.
	 */
	private double domainPercentageToLimit(int type, float percent) {
		double perc = percent / 100;

		double displayValue = 0.0;

		if (type < 2) {
			// it is a negative displayValue
			displayValue = (1 - perc) * domainNormValue;
		} else {
			displayValue = (1 + perc) * domainNormValue;
		}
		return displayValue;
	}

	@Override
	public void addValuesToReport(Report report, Context context,String sectionTitle) {
		// The norm is read before anything else because the voltage limit rows in the first branch
		// depend on domainNormValue and normUnit.
		LdmValues device = gc.getCurrentMeasurements();
		LdmMeasure measureNorm = device.getMeasure(LdmUris.MP204_NORM);
		if (measureNorm != null) {
			float value = (float) measureNorm.getScaledValue();
			domainNormValue = value;
			normUnit = measureNorm.getDisplayMeasurement().displayUnit();
		}

		// Band of 65 % to 135 % around the norm: a norm of 200 gives minvalue 130, maxvalue 270
		// and absRange 140.
		minvalue = (float) (domainNormValue * 0.65);
		maxvalue = (float) (domainNormValue * 1.35);
		absRange = maxvalue - minvalue;

		LdmMeasure p = device.getMeasure(LdmUris.MP204_IS1PHASE);
		LdmMeasure phase1current = device.getMeasure(LdmUris.MP204_AVG_CURRENT);
		LdmMeasure p2maxAlarm = device.getMeasure(LdmUris.MP204_MAX_ALARM);
		LdmMeasure p2maxWarn = device.getMeasure(LdmUris.MP204_MAX_WARN);
		LdmMeasure p2minAlarm = device.getMeasure(LdmUris.MP204_MIN_ALARM);
		LdmMeasure p2minWarn = device.getMeasure(LdmUris.MP204_MIN_WARN);
		LdmMeasure voltage = device.getMeasure(LdmUris.MP204_AVG_VOLTAGE);
		LdmMeasure voltage3phase = device.getMeasure(LdmUris.MP204_VOLTAGE);

		LdmMeasure voltagemaxAlarm = device.getMeasure(LdmUris.MP204_VOLTAGE_MAX_ALARM);
		LdmMeasure voltagemaxWarn = device.getMeasure(LdmUris.MP204_VOLTAGE_MAX_WARN);
		LdmMeasure voltageminAlarm = device.getMeasure(LdmUris.MP204_VOLTAGE_MIN_ALARM);
		LdmMeasure voltageminWarn = device.getMeasure(LdmUris.MP204_VOLTAGE_MIN_WARN);

		LdmMeasure tempcon = device.getMeasure(LdmUris.MP204_TEMPCON);
		LdmMeasure tempconmaxalarm = device.getMeasure(LdmUris.MP204_TEMPCON_MAX_ALARM);
		LdmMeasure tempconmaxwarn = device.getMeasure(LdmUris.MP204_TEMPCON_MAX_WARN);

		// Without the MP204_IS1PHASE measure no rows are added at all; a value truncating to 0
		// takes the first branch, and any other value takes the second.
		if (p != null) {
			if (isItphase(p)) {

				if (phase1current != null) {
					ReportValue rvPhaseCurrent=new ReportValue("","Average current",""+phase1current.getStringValue(),sectionTitle);
					report.addReportValue(rvPhaseCurrent,context);
				}
				if (p2maxAlarm != null) {
					ReportValue rvMaxAlm=new ReportValue("","Max alarm",""+p2maxAlarm.getStringValue(),sectionTitle);
					report.addReportValue(rvMaxAlm,context);
				}
				if (p2maxWarn != null) {
					ReportValue rvMaxWrn=new ReportValue("","Max warning",""+p2maxWarn.getStringValue(),sectionTitle);
					report.addReportValue(rvMaxWrn,context);
				}
				if (p2minAlarm != null) {
					ReportValue rvMinAlm=new ReportValue("","Min alarm",""+p2minAlarm.getStringValue(),sectionTitle);
					report.addReportValue(rvMinAlm,context);
				}
				if (p2minWarn != null) {
					ReportValue rvMinWrn=new ReportValue("","Min warning",""+p2minWarn.getStringValue(),sectionTitle);
					report.addReportValue(rvMinWrn,context);
				}
				if (voltage != null) {
					ReportValue rvvoltage=new ReportValue("","Average voltage",""+voltage.getStringValue(),sectionTitle);
					report.addReportValue(rvvoltage,context);
				}

				// Voltage limits are given as percentages of the nominal value
				if (voltagemaxAlarm != null) {
					// The device value is taken as a percentage and turned into an absolute limit,
					// then truncated to int with normUnit appended: a norm of 200 with a max alarm
					// of 25 shows "250" plus the unit.
					float maxalarm = (float) voltagemaxAlarm.getScaledValue();
					int percentageMaxalarm = (int) domainPercentageToLimit(3, maxalarm);
					ReportValue rvvoltagemaxalarm=new ReportValue("","Max alarm",percentageMaxalarm+normUnit,sectionTitle);
					report.addReportValue(rvvoltagemaxalarm,context);
				}
				if (voltagemaxWarn != null) {
					float maxwarn2 = (float) voltagemaxWarn.getScaledValue();
					int percentageMaxwarn = (int) domainPercentageToLimit(2, maxwarn2);
					ReportValue rvmaxwarn=new ReportValue("","Max warning",percentageMaxwarn+normUnit,sectionTitle);
					report.addReportValue(rvmaxwarn,context);
				}
				if (voltageminAlarm != null) {
					float minalarm = (float) voltageminAlarm.getScaledValue();
					int percentageminalarm = (int) domainPercentageToLimit(1, minalarm);
					ReportValue rvminalarm=new ReportValue("","Min alarm",percentageminalarm+normUnit,sectionTitle);
					report.addReportValue(rvminalarm,context);
				}
				if (voltageminWarn != null) {
					float minwarn = (float) voltageminWarn.getScaledValue();
					int percentageminwarn = (int) domainPercentageToLimit(0, minwarn);
					ReportValue rvminwarn=new ReportValue("","Min warning",percentageminwarn+normUnit,sectionTitle);
					report.addReportValue(rvminwarn,context);
				}
				if (tempcon != null) {
					ReportValue rvtemp=new ReportValue("","Tempcon temperature ",""+setValueWithConvertedUnits(context, tempcon),sectionTitle);
					report.addReportValue(rvtemp,context);

				}else{
					ReportValue rvtemp=new ReportValue("","Tempcon temperature ","-",sectionTitle);
					report.addReportValue(rvtemp,context);
				}
				if (tempconmaxalarm != null) {
					ReportValue rvtempconmaxalarm=new ReportValue("","Max alarm",""+setValueWithConvertedUnits(context, tempconmaxalarm),sectionTitle);
					report.addReportValue(rvtempconmaxalarm,context);
				}
				if (tempconmaxwarn != null) {
					ReportValue rvtempconmaxwarn=new ReportValue("","Max warning",""+ setValueWithConvertedUnits(context, tempconmaxwarn),sectionTitle);
					report.addReportValue(rvtempconmaxwarn,context);
				}

				// This branch adds current unbalance, while the other adds start and run capacitor
				// sections instead; the sections are appended in the order shown.
				pt_sensorToReport(report, device, sectionTitle, context);
				current_unbalanceToReport(report, device, sectionTitle, context);
				insulation_resistance(report, device, sectionTitle, context);
				cosphiToReport(report, device, sectionTitle, context);

			} else {
				if (phase1current != null) {
					ReportValue rvcurrent=new ReportValue("","Current",""+phase1current.getStringValue(),sectionTitle);
					report.addReportValue(rvcurrent,context);
				}
				if (p2maxAlarm != null) {
					ReportValue rvMaxAlm=new ReportValue("","Max alarm",""+p2maxAlarm.getStringValue(),sectionTitle);
					report.addReportValue(rvMaxAlm,context);
				}
				if (p2maxWarn != null) {
					ReportValue rvMaxWrn=new ReportValue("","Max warning",""+p2maxWarn.getStringValue(),sectionTitle);
					report.addReportValue(rvMaxWrn,context);
				}
				if (p2minAlarm != null) {
					ReportValue rvMinAlm=new ReportValue("","Min alarm",""+p2minAlarm.getStringValue(),sectionTitle);
					report.addReportValue(rvMinAlm,context);
				}
				if (p2minWarn != null) {
					ReportValue rvMinWrn=new ReportValue("","Min warning",""+p2minWarn.getStringValue(),sectionTitle);
					report.addReportValue(rvMinWrn,context);
				}
				if (voltage3phase != null) {
					ReportValue rvvoltage=new ReportValue("","Voltage",""+voltage3phase.getStringValue(),sectionTitle);
					report.addReportValue(rvvoltage,context);
				}
				// In this branch the voltage limits appear as the device's own string values, not
				// converted against the norm.
				if (voltagemaxAlarm != null) {
					domainPercentageToLimit(1, (float) voltagemaxAlarm.getScaledValue());
					ReportValue rvvoltagemaxalarm=new ReportValue("","Max alarm",""+voltagemaxAlarm.getStringValue(),sectionTitle);
					report.addReportValue(rvvoltagemaxalarm,context);
				}
				if (voltagemaxWarn != null) {
					ReportValue rvmaxwarn=new ReportValue("","Max warning",""+voltagemaxWarn.getStringValue(),sectionTitle);
					report.addReportValue(rvmaxwarn,context);
				}
				if (voltageminAlarm != null) {
					ReportValue rvminalarm=new ReportValue("","Min alarm",""+voltageminAlarm.getStringValue(),sectionTitle);
					report.addReportValue(rvminalarm,context);
				}
				if (voltageminWarn != null) {
					ReportValue rvminwarn=new ReportValue("","Min warning",""+voltageminWarn.getStringValue(),sectionTitle);
					report.addReportValue(rvminwarn,context);
				}

				pt_sensorToReport(report, device, sectionTitle, context);
				start_capacitorToReport(report, device, sectionTitle, context);
				run_capacitorToReport(report, device, sectionTitle, context);
				insulation_resistance(report, device, sectionTitle, context);
				cosphiToReport(report, device, sectionTitle, context);
			}
		}
	}

	/**
	 * Uses the display value with the unit from mapUnitString appended when that returns non-null,
	 * otherwise only the display value.
	 */
	private String setValueWithConvertedUnits(Context con, LdmMeasure i) {
		String displayUnit = mapUnitString(con,
				i.getDisplayMeasurement().displayUnit());
		if (displayUnit != null) {
			return i.getDisplayMeasurement().displayValue() + displayUnit;
		} else {
			return i.getDisplayMeasurement().displayValue();
		}
	}


	/**
	 * Each measure's scaled value is truncated to int and masked before the three are ORed
	 * together: bits 0 to 4 of the first, bits 0 to 2 and 4 to 6 of the second, and bits 0 to 6 of
	 * the third. For example, a second value of 8 (bit 3) masks to 0 and raises nothing, while 16
	 * stays 16 and raises a warning. A missing measure counts as 0.
	 */
	@Override
	protected boolean hasWarning(LdmValues measurements) {
		LdmMeasure m1 = measurements.getMeasure(MP204_WARNING_BITS1_URI);
		LdmMeasure m2 = measurements.getMeasure(MP204_WARNING_BITS2_URI);
		LdmMeasure m3 = measurements.getMeasure(MP204_WARNING_BITS3_URI);
		long mask = 0x0000001F;
		long v1 = m1 != null ? mask & (int) m1.getScaledValue() : 0x00000000;
		mask = 0x00000077;
		long v2 = m2 != null ? mask & (int) m2.getScaledValue() : 0x00000000;
		mask = 0x0000007F;
		long v3 = m3 != null ? mask & (int) m3.getScaledValue() : 0x00000000;

		return (v1 | v2 | v3) != 0x00000000;

	}

}
