/*
 * Turns GEP40 pump setpoint measurements into a display range for editing, and turns an edited
 * value back into a write request; the control mode picks the scale. update reads the control mode
 * and the three setpoint measures from the shared measurements and resolves the mode, preferring
 * the initial-setup delegate's choice. It then fills displayMin, displayMax, displayCurVal,
 * stepSize, the range fractions and fractionDigits. Constant curve is shown as a percent of
 * maximum speed, and both pressure modes as the Pa-to-m conversion times 10.
 * prepareSetpointRequest reverses that scaling, and makeDisplayValue and getActualValue read the
 * fields that update stores.
 */
package com.obnefen.r10k.ldm.geni.sl;

import java.util.List;

import android.content.Context;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.initialsetup.xconnect.InitialSetupGuiContextDelegateXconnect;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class GEP40SetpointLogic extends SetpointLogic {

	/**
	 * Refreshed on every update from the constant-speed, constant-pressure and
	 * proportional-pressure setpoint URIs; null when the measurements lack them.
	 */
	protected LdmMeasure setpointValue;
	protected LdmMeasure setpointValueCp;
	protected LdmMeasure setpointValuePp;
	/**
	 * Resolved mode key, normally "ConstantCurve", "ConstantPressure" or "ProportionalPressure"; a
	 * delegate label outside the three constants is kept unchanged and then matches no setpoint
	 * branch.
	 */
	protected String controlModeValue;
	/**
	 * Labels the initial-setup delegate reports; being compile-time constants, they can serve as
	 * switch case labels.
	 */
	private final String C_MODE_CONSTANT_CURVE = "Constant curve";
	private final String C_MODE_CONSTANT_PRESSURE = "Constant pressure";
	private final String C_MODE_PROPORTIONAL_PRESSURE = "Proportional pressure";
	
	private GuiContext gc;
	
	public GEP40SetpointLogic(GuiContext gc) {
		this.gc = gc;
	}
	
	protected LdmMeasure controlMode;
	
	/**
	 * pollKnownUris adds all of these to every poll, so each measure this class reads is
	 * requested.
	 */
	protected static final LdmUri[] uris = new LdmUri[] {
		LdmUris.XCONNECT_OPERATION_MODE,
		LdmUris.XCONNECT_CONTROLMODE, 
		LdmUris.GEP40_CONSTANT_SPEED_SETPOINT, 
		LdmUris.GEP40_CONSTANT_SPEED_MAX,
		LdmUris.GEP40_CONSTANT_SPEED_MiN,
		LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT,
		LdmUris.GEP40_CONSTANT_PRESURE_MAX,
		LdmUris.GEP40_CONSTANT_PRESURE_MiN,
		LdmUris.GEP40_PROPOTIONAL_PRESURE_SETPOINT,
		LdmUris.GEP40_PROPOTIONAL_PRESURE_MAX,
		LdmUris.GEP40_PROPOTIONAL_PRESURE_MiN
	};

	@Override
	public boolean update(LdmValues measurements) {
		
		// The steps below read the inherited measurements field, not this parameter.
		super.update(measurements);
		
		// On false, the display fields keep whatever an earlier update left in them.
		if(!isSetpointConditions()) {
			return false;
		}
		// Without a mode option, the display range is not recomputed and the old values are
		// clamped again.
		if(null != controlMode && controlMode.getLdmOptionValue() != null) {
			setInitialSetupControlMode();
			setControlModeSp();
		}
		
		// targetValue keeps the unclamped value and only displayCurVal is clamped: a curve
		// setpoint at 110% of max gives targetValue 110 and displayCurVal 100.
		targetValue = displayCurVal;
		
		if(this.displayCurVal > displayMax) {
			this.displayCurVal = displayMax;
		}
		if(this.displayCurVal < displayMin) {
			this.displayCurVal = displayMin;
		}
		return true;
	}
	
	private boolean isSetpointConditions() {
		controlMode = measurements.getMeasure(LdmUris.XCONNECT_CONTROLMODE);
		setpointValue = measurements.getMeasure(LdmUris.GEP40_CONSTANT_SPEED_SETPOINT);
		setpointValueCp = measurements.getMeasure(LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT);
		setpointValuePp = measurements.getMeasure(LdmUris.GEP40_PROPOTIONAL_PRESURE_SETPOINT);
		
		// All three setpoints must be present, even though each mode uses only one of them.
		boolean validSetpoint = (setpointValue == null || setpointValueCp == null || (setpointValuePp == null)) ? false : true;
		
		// A unit whose text trims to "()" marks that setpoint as unusable; the same test is
		// repeated for each of the three measures.
		if(null != setpointValue && null != setpointValue.getUnit()
				&& setpointValue.getUnit().toString().trim().equalsIgnoreCase("()")) {
			validSetpoint = false;
		}
		
		if(null != setpointValueCp && null != setpointValueCp.getUnit()
				&& setpointValueCp.getUnit().toString().trim().equalsIgnoreCase("()")) {
			validSetpoint = false;
		}
		
		if(null != setpointValuePp && null != setpointValuePp.getUnit()
				&& setpointValuePp.getUnit().toString().trim().equalsIgnoreCase("()")) {
			validSetpoint = false;
		}
		return validSetpoint;
	}
	
	private void setInitialSetupControlMode() {
		if(gc != null) {
			// The first delegate of this type in the list wins; with none, the device's option
			// name is used instead.
			InitialSetupGuiContextDelegateXconnect m_delegate = null;
			List<GuiContextDelegate> list = gc.getListDelegate();
			for (GuiContextDelegate d : list) {
				if(d instanceof InitialSetupGuiContextDelegateXconnect) {
					m_delegate = (InitialSetupGuiContextDelegateXconnect) d;
					break;
				}
			}
			if(null != m_delegate) {
				controlModeValue = m_delegate.getControlMode();
				// Maps each delegate label to the key that setControlModeSp switches on.
				switch(controlModeValue) {
					case C_MODE_CONSTANT_CURVE :
						controlModeValue = "ConstantCurve";
						break;
					case C_MODE_CONSTANT_PRESSURE :
						controlModeValue = "ConstantPressure";
						break;
					case C_MODE_PROPORTIONAL_PRESSURE :
						controlModeValue = "ProportionalPressure";
						break;
				}
			} else {
				controlModeValue = controlMode.getLdmOptionValue().getName();
			}
		}
	}
	
	private void setControlModeSp() {
		if(controlModeValue != null) {
			// An unrecognised key leaves all display fields as they were.
			switch(controlModeValue) {
				case "ConstantCurve" :
					setConsantCurveSp();
					break;
				case "ConstantPressure" :
					setConstantPressureSp();
					break;
				case "ProportionalPressure" :
					setProportionalPressureSp();
					break;
			}
		}
	}
	
	private void setConsantCurveSp() {
		LdmMeasure max = measurements.getMeasure(LdmUris.GEP40_CONSTANT_SPEED_MAX);
		LdmMeasure min = measurements.getMeasure(LdmUris.GEP40_CONSTANT_SPEED_MiN);
		
		// Example: min 300 and max 3000 give displayMin 10; a setpoint of 1500 gives displayCurVal
		// 50, range fractions 0.1 and 1.0.
		this.displayMin = (min.getScaledValue() / max.getScaledValue()) * 100 ;
		this.displayMax = 100;
		this.displayCurVal = (setpointValue.getScaledValue() / max.getScaledValue()) * 100;
		this.stepSize = 1;
		this.rangeMinFraction = this.displayMin / 100;
		this.rangeMaxFraction = this.displayMax / 100;
		this.fractionDigits = 1;
	}

	private void setConstantPressureSp() {
		LdmMeasure max = measurements.getMeasure(LdmUris.GEP40_CONSTANT_PRESURE_MAX);
		LdmMeasure min = measurements.getMeasure(LdmUris.GEP40_CONSTANT_PRESURE_MiN);
		
		// Pressure bounds are converted from Pa to m and multiplied by 10. If the conversion of
		// min yields 2.5, displayMin is 25.
		this.displayMin = (UnitConversion.convertValue("Pa", "m", min.getScaledValue())) * 10 ;
		this.displayMax = (UnitConversion.convertValue("Pa", "m", max.getScaledValue())) * 10;
		this.displayCurVal = (UnitConversion.convertValue("Pa", "m", setpointValueCp.getScaledValue())) * 10;
		// A displayed span over 100 steps by 1; a narrower span steps by 0.1.
		if((this.displayMax - this.displayMin) > 100) {
			this.stepSize = 1;
		} else {
			this.stepSize = 0.1;
		}
		// Fractions use the raw scaled values against the maximum measure's own upper limit, not
		// the displayed numbers.
		this.rangeMinFraction = min.getScaledValue() / max.getMaxScaledValue();
		this.rangeMaxFraction = max.getScaledValue() / max.getMaxScaledValue();
		// Decimal places follow the setpoint unit's short name.
		this.fractionDigits = UnitConversion.getFractionDigitRule(setpointValueCp.getUnit().getShortName());
	}
	
	/**
	 * Same scaling as setConstantPressureSp, applied to the proportional-pressure URIs and
	 * setpoint.
	 */
	private void setProportionalPressureSp() {
		LdmMeasure max = measurements.getMeasure(LdmUris.GEP40_PROPOTIONAL_PRESURE_MAX);
		LdmMeasure min = measurements.getMeasure(LdmUris.GEP40_PROPOTIONAL_PRESURE_MiN);

		this.displayMin = (UnitConversion.convertValue("Pa", "m", min.getScaledValue())) * 10 ;
		this.displayMax = (UnitConversion.convertValue("Pa", "m", max.getScaledValue())) * 10;
		this.displayCurVal = (UnitConversion.convertValue("Pa", "m", setpointValuePp.getScaledValue())) * 10;
		if((this.displayMax - this.displayMin) > 100) {
			this.stepSize = 1;
		} else {
			this.stepSize = 0.1;
		}
		this.rangeMinFraction = min.getScaledValue() / max.getMaxScaledValue();
		this.rangeMaxFraction = max.getScaledValue() / max.getMaxScaledValue();
		this.fractionDigits = UnitConversion.getFractionDigitRule(setpointValuePp.getUnit().getShortName());
	}
	
	@Override
	protected LdmRequestSet prepareSetpointRequest(LdmValues measurements,
			double desiredValue) {
		
		// Here the mode always comes from the device's option name, not from the delegate label.
		if(controlMode != null && controlMode.getLdmOptionValue() != null) {
			controlModeValue = controlMode.getLdmOptionValue().getName();
			switch(controlModeValue) {
				case "ConstantCurve" :
					LdmMeasure max = measurements.getMeasure(LdmUris.GEP40_CONSTANT_SPEED_MAX);
					// Percent back to speed: 50 with a maximum of 3000 gives 1500.
					desiredValue = (desiredValue * max.getScaledValue()) / 100;
					break;
				case "ConstantPressure" :
					// The m-to-Pa result is rounded to a whole number before dividing by 10, so
					// the value sent keeps one decimal place.
					desiredValue = (Math.round((UnitConversion.convertValue("m", "Pa", desiredValue)))) / 10.0;
					break;
				case "ProportionalPressure" :
					desiredValue = (Math.round((UnitConversion.convertValue("m", "Pa", desiredValue)))) / 10.0;
					break;
			}
		}
		
		LdmRequestSet data = new LdmRequestSet();
		
		// The value is written only when the current reference is a GeniClass10ValueType;
		// otherwise an empty request set is returned.
		LdmUri curRef = LdmUris.getXconnectCurrentRef(measurements);
		LdmValue value = measurements.getValue(curRef);
		
		if(value instanceof GeniClass10ValueType) {
			GeniClass10ValueType ref = (GeniClass10ValueType)value;
			// The new value goes through the reference's own expression into its parent URI.
			ref.updateValueInParentUri(desiredValue, ref.getExpression());
			data.setObject(curRef, ref);
			data.setNoPiggyBackPoll(true);
		}
		
		return data;
	}

	
	@Override
	public void pollKnownUris(LdmValues measurements, LdmValueGroup allUris) {
		allUris.addChildren(uris);		
	}
	
	/**
	 * Static, so every instance shares it; the first makeDisplayValue call in the process returns
	 * currentDM directly and clears it.
	 */
	public static boolean isFirstLoadControlMode = true;
	/**
	 * These fields carry the last computed display and unit between calls; oldUnit starts empty,
	 * so it differs from any unit key.
	 */
	DisplayMeasurement currentDM = null;
    String currentUnit = "-";
    DisplayMeasurement oldDM = null;
    String oldUnit = "";
    
	/**
	 * A pressure value comes as metres times 10 (setConstantPressureSp); its measure is shown from
	 * Pa, so it is taken back to Pa as prepareSetpointRequest writes it.
	 */
	@Override
	public DisplayMeasurement makeDisplayValue(double scaledValue) {
		if(gc != null) {
			try {
				// Uses the current delegate only, unlike update, which searches the whole delegate
				// list.
				Object currentDelegate = gc.getDelegate();
				InitialSetupGuiContextDelegateXconnect delegate = (currentDelegate instanceof InitialSetupGuiContextDelegateXconnect)
						? (InitialSetupGuiContextDelegateXconnect) currentDelegate : null;
				if(null != delegate) {
					final String controlModeFrmDelegate = delegate.getControlMode();
					if(controlModeFrmDelegate.equals(C_MODE_CONSTANT_PRESSURE)) {
						currentDM = setpointValueCp.getDisplayMeasurement(UnitConversion.convertValue("m", "Pa", scaledValue) / 10);
						// The unit key is then set to "m" for pressure and "%" for curve, and the
						// return logic below compares it with oldUnit.
						currentUnit = setpointValueCp.getUnit().getShortName().trim();
						if(currentUnit != null)  {
							currentUnit = "m";
						}
					} else if(controlModeFrmDelegate.equals(C_MODE_PROPORTIONAL_PRESSURE)) {
						currentDM = setpointValuePp.getDisplayMeasurement(UnitConversion.convertValue("m", "Pa", scaledValue) / 10);
						currentUnit = setpointValuePp.getUnit().getShortName().trim();
						if(currentUnit != null) {
							currentUnit = "m";
						}
					} else if(controlModeFrmDelegate.equals(C_MODE_CONSTANT_CURVE)) {
						currentDM = setpointValue.getDisplayMeasurement(scaledValue);
						// Rewraps the curve value with a "%" label, keeping its scaled value and
						// fraction digits.
						currentDM = new DisplayMeasurement("%", currentDM.scaledValue, currentDM.getMaximumFractionDigits());
						currentUnit = setpointValue.getUnit().getShortName().trim();
						if(currentUnit != null) {
							currentUnit = "%";
						}
					}
				} else {
					// Without the setup delegate, the device's reported control mode decides.
					setDisplayMeasureUnit(scaledValue);
				}
				
			} catch (Exception e) {
				Log.d("Error", e.getMessage());
			}
		}
		
		
		// After the first call, a unit change returns oldDM and records the new unit, but only
		// when oldDM is set; otherwise currentDM is returned.
		if(isFirstLoadControlMode) {
			isFirstLoadControlMode = false;
			return currentDM;
		}else if(!oldUnit.equalsIgnoreCase(currentUnit)) {
			if(oldDM != null) {
				isFirstLoadControlMode = false;
				oldUnit = currentUnit;
				return oldDM;
			}	
		}
		 isFirstLoadControlMode = false;
		 return currentDM;
	}
	
	private void setDisplayMeasureUnit(double scaledValue) {
		if (LdmUtils.isConstantCurveMode(controlMode) && setpointValue != null) {
			currentDM = setpointValue.getDisplayMeasurement(scaledValue);
			currentUnit = setpointValue.getUnit().getShortName().trim();
			currentDM = new DisplayMeasurement("%", currentDM.scaledValue, currentDM.getMaximumFractionDigits());
			if (currentUnit != null) {
				currentUnit = "%";
			}
		} else if (LdmUtils.isConstantPressureMode(controlMode) && setpointValueCp != null) {
			currentDM = setpointValueCp.getDisplayMeasurement(UnitConversion.convertValue("m", "Pa", scaledValue) / 10);
			currentUnit = setpointValueCp.getUnit().getShortName().trim();
			if (currentUnit != null) {
				currentUnit = "m";
			}
		} else if (LdmUtils.isProportionalPressureMode(controlMode) && setpointValuePp != null) {
			currentDM = setpointValuePp.getDisplayMeasurement(UnitConversion.convertValue("m", "Pa", scaledValue) / 10);
			currentUnit = setpointValuePp.getUnit().getShortName().trim();
			if (currentUnit != null) {
				currentUnit = "m";
			}
		} else {
			// An unknown mode or a missing setpoint yields the invalid display measurement and the
			// same "-" unit the field starts with.
			currentDM = DisplayMeasurement.INVALID_DISPLAYMEASUREMENT;
			currentUnit = "-"; 
		}
	}
	
	@Override
	public DisplayMeasurement getActualValue(Context context){
				// Returns the measure's own display value; null when the mode is unknown or its
				// setpoint was not present at the last update.
				if (LdmUtils.isConstantCurveMode(controlMode) && setpointValue != null) {
					return setpointValue.getDisplayMeasurement();
				} else if (LdmUtils.isConstantPressureMode(controlMode) && setpointValueCp != null) {
					return setpointValueCp.getDisplayMeasurement();
				} else if (LdmUtils.isProportionalPressureMode(controlMode) && setpointValuePp != null) {
					return setpointValuePp.getDisplayMeasurement();
				} else {
					return null;
				}
	}

	@Override
	public Double getControlledMeasure(LdmValues measurements) {
		return super.getControlledMeasure(measurements);
	}
	
}
