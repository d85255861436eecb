/*
 * Decides how a pump setpoint is shown and sent to the device. The static create picks a concrete
 * subclass from the unit family and unit type measures, stores the device and value set on it,
 * then runs update, which reads control and operating modes from either the XConnect URIs or the
 * standard ones. Subclasses fill the display range, current and target values, step settings and
 * fraction digits, and build display values and setpoint requests. The base class clamps values to
 * that range, formats them as text with Max and Min overrides, and answers mode questions from the
 * stored modes. The GUI context and last control mode are static, shared by all instances.
 */
package com.obnefen.r10k.ldm.geni.sl;

import android.content.Context;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public abstract class SetpointLogic {

	/** Log tag. */
    protected static final String LOG = "SetpointLogic";
    
    /**
     * Set once at creation; isAutoAdaptMode reads from these, not from a value set passed to a
     * later update, because update never reassigns this field.
     */
    protected LdmValues measurements;
	
	protected LdmDevice device;
	
	/**
	 * Not assigned in this class, so it stays 0 until a subclass sets it; returned raw by
	 * getDomain_cur_val and wrapped by getDisplayMeasurement_cur_val.
	 */
	protected double displayCurVal;
	
	protected double targetValue;
	
	protected LdmMeasureUnit displayUnit;
	
	/**
	 * Control mode of this instance, set by update.
	 */
	protected LdmMeasure controlMode;
	
	/**
	 * Control mode stored by the most recent update of any instance; isConstantDiffTemp reads it.
	 */
	private static LdmMeasure lastControlMode;
	
	protected int fractionDigits;
	
	protected LdmMeasure unitFamily;
	
	/**
	 * Re-read on each update from the XConnect or standard operating-mode URI; may be null, in
	 * which case operatingMode falls back to Normal.
	 */
	private LdmMeasure operatingModeMeasure;
	
	/**
	 * Compared by name in isStopped, isMinMode, isMaxMode, isHandMode and isNormalMode; a name
	 * other than those five makes all five false.
	 */
	protected String operatingMode;
	
	protected double rangeMaxFraction;

	protected double rangeMinFraction;
	
	
	/**
	 * Whether the slider works in discrete steps.
	 */
	protected boolean stepsMode = false;
	
	/**
	 * This variable holds the maximum amount of steps in the slider range.
	 */
	protected int stepsMax = 1;
	
	/**
	 * This variable holds the distance between two steps. 
	 */
	protected double stepSize = 1d;
	
	/**
	 * Lower clamp bound for getMaxMinValue and the string formatters, set by subclasses;
	 * displayMax is the matching upper bound.
	 */
	protected double displayMin;
	
	protected double displayMax;
	
	/**
	 * Values at or beyond these show the localized Max or Min text instead of a number; the
	 * infinite defaults never trigger until setMaxModeValue or setMinModeValue changes them.
	 */
	protected float overshootTopValue = Float.POSITIVE_INFINITY;
	
	protected float overshootBottomValue = Float.NEGATIVE_INFINITY;
	
	private boolean isTurnOnHeating;
	
	// Whether the context is heating rather than cooling
  	private boolean isAppTypeHeating;
  	
  	/**
  	 * Only the three-argument create assigns this, and the private create passes it to
  	 * GEP40SetpointLogic, so the two-argument create reuses whatever context an earlier call
  	 * stored, or null if none did.
  	 */
  	private static GuiContext guiContext;
	
	public static SetpointLogic create(LdmDevice device, LdmValues values, GuiContext gc) {
		guiContext = gc;
		
		SetpointLogic setpointLogic = create(values);
		
		setpointLogic.device = device;
		
		setpointLogic.measurements = values;
		
		setpointLogic.update(values);
		
		return setpointLogic;
	}
	
	public static SetpointLogic create(LdmDevice device, LdmValues values) {
		SetpointLogic setpointLogic = create(values);
		
		setpointLogic.device = device;
		
		setpointLogic.measurements = values;
		
		setpointLogic.update(values);
		
		return setpointLogic;
	}
	
	/**
	 * A missing family or type measure leaves 0xFF, which matches no branch and yields the default
	 * implementation. Scaled values are truncated by the int cast. Example: family 1 with type 11
	 * gives SLRedwolf, while family 1 with type 12 matches nothing and falls through to
	 * SLDefaultImplementation.
	 */
	private static SetpointLogic create(LdmValues values) {
		// Choose the implementation by unit family and unit type

		int pumpFamiliy = 0xFF;
		
		LdmMeasure unitFamily = values.getMeasure(LdmUris.UNIT_FAMILY);
		if (unitFamily != null) {
			pumpFamiliy = (int)unitFamily.getScaledValue();
		}
		
		int pumpType = 0xFF;
		LdmMeasure type = values.getMeasure(LdmUris.UNIT_TYPE);
		if (type != null) {
			pumpType = (int)type.getScaledValue();
		}

		if(pumpFamiliy == 1 
				&& (pumpType == 10 || pumpType == 11)) { 
			return new SLRedwolf();
		}
		
		else if (pumpFamiliy == 2 && pumpType == 7) {
			return new SLRedwolf();
		}
		
		else if(pumpFamiliy == 38) { 
			return new SLRedwolf();
		}
		else if(pumpFamiliy == 39) { 
			return new SLRedwolf();
		}
		else if(pumpFamiliy == 6) { // CU 30x
			return new SLCU30x();
		}
		else if(pumpFamiliy == 52) { // GEP40
			return new GEP40SetpointLogic(guiContext);
		}
		else {
			return new SLDefaultImplementation();
		}
	}
	
	protected SetpointLogic() {
		
	}
	
	/**
	 * Update setpoint logic with new values.
	 * 
	 * @param values
	 * @return true if update was successful.
	 */
	public boolean update(LdmValues values) {
		// XConnect value sets keep control and operating modes under their own URIs, so the source
		// is chosen on every call.
		if (LdmUtils.isXConnect(values)){
			
			controlMode = values.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
			
			operatingModeMeasure = values.getMeasure(LdmUris.XCONNECT_OPERATION_MODE);
			
		}else{
			controlMode = values.getMeasure(LdmUris.CONTROLMODE);
			
			operatingModeMeasure =  values.getMeasure(LdmUris.OPERATINGMODE);
		}
		lastControlMode = controlMode;
		
		
		
		unitFamily = values.getMeasure(LdmUris.UNIT_FAMILY);
		
		// operating mode
		
		if(operatingModeMeasure != null && operatingModeMeasure.getLdmOptionValue() != null) {
			operatingMode = operatingModeMeasure.getLdmOptionValue().getName();
		}else{
			operatingMode = "Normal";
		}
		// Always returns true, so a caller cannot detect missing mode measures from the result.
		return true;
	}
	
	// HELPER FUNCTIONS

	protected double getValueInOtherUnit(LdmMeasure oldMeasure, LdmMeasure newUnit) {
      // Converts the scaled value of oldMeasure to the unit named by newUnit's short name. Falls
      // back to the unconverted value when newUnit is null or the conversion returns null, and
      // returns 0 when oldMeasure is null.
      if (   oldMeasure != null ) {
        LdmMeasureUnit old_unit = oldMeasure.getUnit();
        
        if( newUnit != null ){
          
          Double new_value = 
                UnitConversion.convertValue(old_unit,
                    newUnit.getUnit().getShortName(), oldMeasure.getScaledValue());
          
          if(new_value == null) {
        	Log.d(LOG, "getValueInOtherUnit: failed to convert value.");
            return oldMeasure.getScaledValue();
          } else {
            return new_value.doubleValue();
          }
        } else {
          return oldMeasure.getScaledValue();
        }
      }
      return 0.;
    }
	
	/** Perform any fetching or updating as needed for this logic.
	 */
	public abstract void pollKnownUris(LdmValues values, LdmValueGroup valueGroup);
	
	
	public LdmRequestSet PrepareRequestForPump(LdmValues values, double new_value) {
		// Delegates to the subclass hook, which builds the request that sends the new setpoint.
		return prepareSetpointRequest(values, new_value);
	}
	
	public double getDisplay_min(){
		return displayMin; 
	}
	
	public double getDisplay_max(){
		return displayMax;
	}
	
	public DisplayMeasurement getDisplayMeasurement_cur_val(){
		return getDisplayValue(displayCurVal);
	}
	
	public double getDomain_cur_val(){
		return displayCurVal;
	}
	
	public double getTargetValue(){
		return targetValue;
	}
	
	
	public LdmMeasure getControlMode() {
		return controlMode;
	}

	public boolean isStepsMode() {
		return stepsMode;
	}
	
	public int getStepsMax() {
		return stepsMax;
	}
	
	public double getStepSize() {
		return stepSize;
	}
	
	public DisplayMeasurement getDisplayValue(double aValue){
		 return makeDisplayValue(aValue);
	}
	
	/**
	 * Creates a new DisplayMeasurement for the device.
	 * @param aValue The value.
	 * @return The created display measurement.
	 */
	public abstract DisplayMeasurement makeDisplayValue(double aValue);
	
	public String getYAxisUnit(){
		// Formats zero only to learn which unit the subclass attaches; the numeric part is
		// discarded.
		return makeDisplayValue(0).getShortUnitOrNull();
	}
	
	protected boolean isUnit(LdmMeasure aMeasure, String aUnitName){
		if(aMeasure != null){
			LdmMeasureUnit unit = aMeasure.getUnit();
			if(unit != null){
				return aUnitName.equals(unit.getShortName());
			}
		}
		return false;
	}
	
	public double getMaxMinValue(double value) {
		// Clamps into the display range; with a range of 0 to 10, 12 gives 10, -1 gives 0 and 4
		// stays 4.
		if(value > displayMax) return displayMax; else if(value < displayMin) return displayMin; else return value;
	}
	
	public String getLocalizedValueString(Context ctx, double value) {
		// Overshoot thresholds are tested before clamping, so a value at or past them shows Max or
		// Min text rather than the clamped number.
		if(value >= overshootTopValue) {
			return GuiWidget.mapOptionValueToString(ctx, "Max");
		}
		else if(value <= overshootBottomValue) {
			return GuiWidget.mapOptionValueToString(ctx, "Min");
		}
		
		if(value > displayMax) value = displayMax;
		else if(value < displayMin) value = displayMin;
		
		DisplayMeasurement dm = getDisplayValue(value);
	
		
		// A subclass may return null for the display value, which is shown as a dash.
		return dm == null ? "-" : dm.displayValue();
	
	}
	
	public String getLocalizedValueUnitString(Context ctx, double value) {
		// Strict comparisons here mean a value exactly at a threshold is clamped and formatted
		// with its unit, whereas getLocalizedValueString shows Max or Min for that same value.
		if(value > overshootTopValue) {
			return GuiWidget.mapOptionValueToString(ctx, "Max");
		}
		else if(value < overshootBottomValue) {
			return GuiWidget.mapOptionValueToString(ctx, "Min");
		}
		
		if(value > displayMax) value = displayMax;
		else if(value < displayMin) value = displayMin;
		
		DisplayMeasurement dm = getDisplayValue(value);
		// The mapped unit text is appended directly after the number with no separator added here.
		String unitStr = GuiWidget.mapUnitString(ctx, dm.displayUnit());
		
		return dm.displayValue() + unitStr;	
	}
	
	public String getLocalizedValueStringSaver(Context ctx, double value) {

		if(value >= overshootTopValue) {
			return GuiWidget.mapOptionValueToString(ctx, "Max");
		}
		else if(value <= overshootBottomValue) {
			return GuiWidget.mapOptionValueToString(ctx, "Min");
		}
		
		if(value > displayMax) value = displayMax;
		else if(value < displayMin) value = displayMin;

		DisplayMeasurement dm = getDisplayValue(value);
		// Parses the formatted display text back into a number, then formats it again with two
		// decimals below 10 and one decimal otherwise; for example 7.456 becomes 7.46 and 12.34
		// becomes 12.3.
		double rawValue = UnitConversion.getDolubleValue(ctx, dm.displayValue());

		String vStr = null;
		if(rawValue < 10) {
			vStr = String.format("%3.2f", rawValue);
		} else {
			vStr = String.format("%3.1f", rawValue);
		}		
		return vStr;		
	}
	
	public String getLocalizedValueStringCU300(Context ctx, double value) {
	
		if(value >= overshootTopValue) {
			return GuiWidget.mapOptionValueToString(ctx, "Max");
		}
		else if(value <= overshootBottomValue) {
			return GuiWidget.mapOptionValueToString(ctx, "Min");
		}
		
		if(value > displayMax) value = displayMax;
		else if(value < displayMin) value = displayMin;

		DisplayMeasurement dm = getDisplayValue(value);
		
		// Returns only the formatted number, without unit text.
		return dm.displayValue();	
	}
	
	public double getRangeMinFraction() {
		return rangeMinFraction;
	}
	
	public double getRangeMaxFraction() {
		return rangeMaxFraction;
	}
	
	protected abstract LdmRequestSet prepareSetpointRequest(final LdmValues values, final double new_value);

	public abstract DisplayMeasurement getActualValue(Context aContext);


	public boolean isAnyClosedMode() {
		// Hand operating mode counts as open loop, so it makes this false even when the control
		// mode is closed loop.
		return !isAnyOpenLoopMode();
	}

	public boolean isAnyOpenLoopMode() {
		return LdmUtils.isAnyOpenLoopMode(controlMode) || isHandMode();
	}

	public boolean isProportionalPressureMode() {
		return LdmUtils.isProportionalPressureMode(controlMode);
	}

	public boolean isConstantPressureOrClosedLoop() {
		return LdmUtils.isConstantPressureMode(controlMode) || LdmUtils.isConstantDiffPressureMode(controlMode) || LdmUtils.isClosedLoopMode(controlMode);
	}
	
	public boolean isTurnOnHeating() {
		return isTurnOnHeating;
	}

	public void setTurnOnHeating(boolean isTurnOnHeating) {
		this.isTurnOnHeating = isTurnOnHeating;
	}
	
	public boolean isConstantOtherValue() {
		return LdmUtils.isConstantOtherValueMode(controlMode);
	}

	public boolean isAutoAdaptMode() {
		
		// For XConnect values, a raw control-mode value of 3 or more counts as auto adapt
		// outright; lower values, and a missing measure treated as 0, defer to LdmUtils with the
		// stored controlMode.
		if (LdmUtils.isXConnect(measurements)){
			LdmMeasure controlModeMeasure = measurements.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
			
			int ctrlMode = 0;
			
			if(controlModeMeasure != null) {
				ctrlMode = (int)controlModeMeasure.getScaledValue();
			}
			if (ctrlMode < 3){
				return LdmUtils.isAutoAdaptMode(controlMode);
			}else{
				return true;
			}
		}else{
			return LdmUtils.isAutoAdaptMode(controlMode);
		}
	}

	public boolean isFlowAdaptMode() {
		return LdmUtils.isFlowAdaptMode(controlMode);
	}

	public boolean isConstantFlowMode() {
		return LdmUtils.isConstantFlowMode(controlMode);
	}

	public boolean isConstantTemperatureMode() {
		// Constant differential temperature also counts as a constant temperature mode here.
		return LdmUtils.isConstantTemperatureMode(controlMode) || LdmUtils.isConstantDiffTemperatureMode(controlMode);
	}
	
	public void setMaxModeValue(float value) {
		this.overshootTopValue = value;
	}
	
	public void setMinModeValue(float value) {
		this.overshootBottomValue = value;
	}

	public float getOvershootBottomValue() {
		return overshootBottomValue;
	}

	public float getOvershootTopValue() {
		return overshootTopValue;
	}
	
	public boolean isStopped() {
		// Compares against the operating-mode option name stored by update; a null name from
		// update is impossible because it defaults to Normal.
		return "Stop".equals(operatingMode);
	}
	
	public boolean isMinMode() {
		return "Min".equals(operatingMode);
	}

	public boolean isMaxMode() {
		return "Max".equals(operatingMode);
	}

	public boolean isHandMode() {
		return "Hand".equals(operatingMode);
	}

	
	public boolean isNormalMode() {
		return "Normal".equals(operatingMode);
	}

	public int getFractionDigits() {
		return fractionDigits;
	}
	
	
	public Double getControlledMeasure(final LdmValues values) {
		LdmMeasure headMeasure;
		// Reads pump head from the XConnect or standard URI and returns null, not 0, when the
		// measure is absent.
		if (LdmUtils.isXConnect(values)){
			headMeasure = values.getMeasure(LdmUris.XCONNECT_HEAD);
		}else{
			headMeasure = values.getMeasure(LdmUris.PUMP_H);
		}
		
		
		if (headMeasure != null){
			return headMeasure.getScaledValue();	
		}else{
			return null;
		}
		
	}
	
	/**
	 * Whether the current control mode is constant differential temperature.
	 */
	public static boolean isConstantDiffTemp() {
		// Reads the static mode stored by the most recent update of any instance, so it needs no
		// instance and returns false before any update has run.
		return LdmUtils.isConstantDiffTemperatureMode(lastControlMode);
	}
	
	// Set explicitly, not derived from the control mode
	public void setHeatingTypeStatus(boolean status) {
		isAppTypeHeating = status;
	}
	
	public boolean isAppTypeHeating() {
		return isAppTypeHeating;
	}
	
	public boolean isMagna() {
		// Casts the device to GeniDevice, so a non-null device of another type throws
		// ClassCastException here.
		return LdmUtils.isMagna((GeniDevice) device);
	}
	
}
