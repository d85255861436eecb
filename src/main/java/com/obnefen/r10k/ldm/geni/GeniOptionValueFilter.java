/*
 * Trims the option list of a menu setting down to what the connected device can use.
 * filterOptionValueSet takes the options from the GeniValue mapping and returns them unchanged
 * when the list is empty or the menu override preference is on. Otherwise it dispatches on the
 * family and type bytes to one of three family filters. Each filter matches the mapping against
 * LdmUris constants and reads boolean flags from currentMeasures. It then drops single names with
 * removeOption or keeps a fixed whitelist with filterOptions. makedefaultOptionValue separately
 * picks a default option for the relay 1 setup.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Static class used for filtering the MenuOptions
 * 		 that are listet in the menu system. Is only intended to be used to trim 
 * 		 / filter pr device/value combination.
 * 
 * 
 * 		 In a sense this could be handled elsewhere, but it is cleaner to process the dynamic
 * 		 information about what is settable and what is not
 * 		 here - close to the actual settings.
 * 
 */
public class GeniOptionValueFilter {

	/**
	 * These are whitelists passed to filterOptions for digital inputs. The order of each array
	 * sets the order of the resulting menu, and names the device does not offer are skipped.
	 */
	private static final String[] mge_digital1_epump_4 = { "Minimum",
			"Maximum", "NotActive", "DryRunDectection" };
	
	/**
	 * This list is used instead of the four-entry list when the device reports that its digital
	 * input can be an error or flow switch.
	 */
	private static final String[] mge_digital1_epump_6 = { "Minimum",
			"Maximum", "NotActive", "DryRunDectection", "ExternalFlowSwitch", "ExternalFault" };

	
	private static final String[] mge_digital1_mge = { "Minimum",
		"Maximum", "AlarmReset", "ExternalFault", "ReverseRotation", "Stop" };

	
	private static final String[] mge_digital234_mge = { "AlarmReset",
			"DryRunDectection", "EmergencyMode", "ExternalFault",
			"ExternalFlowSwitch", "Minimum", "Maximum", "NotActive",
			"Pre-definedSpeed", "RampSelection", "ReverseRotation", "Stop" };

	
	/**
	 * Filter optionmenus - return a shorter list of the options
	 * 		 depending on the device family and type.
	 * 
	 * @param mapping
	 * @param currentMeasures
	 * @param family
	 * @param type
	 * @param version
	 * @return the filtered options
	 */
	public static List<LdmOptionValue> filterOptionValueSet(GeniValue mapping,
			LdmValues currentMeasures, byte family, byte type, byte version) {

		// The constand optionlist. can be filtered further.
		List<LdmOptionValue> options = mapping.getOptions();

		// With nothing to trim, the list is returned before the preference or any measure is read.
		if (options.isEmpty()) {
			return options;
		}

		// When the menu override preference is on, every option the mapping defines is shown
		// unfiltered.
		if( R10KPreferences.getMenuOverride() ){
			return options;
		}
	
		// Family 2 with type below 7 (a signed byte, so negative types too) goes to filter_MGE.
		// Family 1 type 10 and family 38 go to filter_Magna3, and other family 1 types and family
		// 5 go to filter_UPE_and_UPS. Family 2 with type 7 or more, and any other family, falls
		// through to the unfiltered list.
		if (family == 2) {
			if ( type  < 7) {
				return filter_MGE(mapping, options, currentMeasures);
			}
		}

		if (family == 1) {
			// Magna3
			if (type == 10) {
				return filter_Magna3(mapping, options, currentMeasures);
			}
			
			return filter_UPE_and_UPS(mapping, options, currentMeasures);
		}

		if ( family == 5) {
			return filter_UPE_and_UPS(mapping, options, currentMeasures);
		}
	
		if ( family == 38) {
			return filter_Magna3(mapping, options, currentMeasures);
		}
		
		
		return options;
	}

	/**
	 * Acts as a whitelist: it keeps only options with one of the four names. They stay in the
	 * order they appear in choices, not the order of the checks, and a name present twice in
	 * choices is kept twice.
	 */
	public static List<LdmOptionValue> removeOptionMagna(List<LdmOptionValue> choices){
		List<LdmOptionValue> result = new ArrayList<LdmOptionValue>();

	    for (LdmOptionValue option:choices) {
	    	if( "RemoteDifferentialPressure".equals( option.getName() ) ) { result.add( option); continue;}
	    	if( "RemoteMediumTemperature2".equals( option.getName() ) ) { result.add( option); continue;}
	    	if( "ReturnTemperature".equals( option.getName() ) ) { result.add( option); continue;}
	    	if( "NotActive".equals( option.getName() ) ) { result.add( option); continue;}

	    }

	    return result;

	}

	
	/**
	 * The checks run in sequence on the same list, so each removal narrows the result of the
	 * previous one.
	 */
	private static List<LdmOptionValue> filter_Magna3( GeniValue mapping, 
			List<LdmOptionValue> options, LdmValues currentMeasures) {
		
		//CONTROL MODE
		if (LdmUris.CONTROLMODE.equals(mapping)) {

			// Is constant DT supported by this pump?
			if (!LdmUtils.isTrue(currentMeasures, new LdmUriImpl("/magna3/supports_delta_t"))) {
			    options = removeOption(options, "ConstantDiffTemperature");
			}

			// Is constanrt flow supported by this pump?
			if (!LdmUtils.isTrue(currentMeasures, LdmUris.CONSTANT_FLOW_CONTROL_MODE)) {
			    options = removeOption(options, "ConstantFlow");
			}
			
		}
		
			
		// Both analog source menus are reduced to the fixed removeOptionMagna whitelist, whatever
		// the current measures say.
		if (LdmUris.ANALOG_SOURCE1.equals(mapping) || LdmUris.ANALOG_SOURCE2.equals(mapping) ) {
			options = removeOptionMagna(options);
		}

		if (LdmUris.LINEAR_WITH_STOP_PRESENT_REFF_ATT_MODE.equals(mapping)) {
			// Linear with stop is only offered if the pump reports it as present
			if (!LdmUtils.isTrue(currentMeasures, LdmUris.LINEAR_WITH_STOP_PRESENT)) {
				options = removeOption(options, "ref_att_liniear_stop");
			}
		}

		return options;

	}
	
	
	/**
	 * Setup byte 4 is read only when setup byte 2 is enabled, because of the short-circuit below.
	 * A device without the setup2 flag is therefore treated as not UPE and loses every optional
	 * entry handled here.
	 */
	private static List<LdmOptionValue> filter_UPE_and_UPS(GeniValue mapping,
			List<LdmOptionValue> options, LdmValues currentMeasures) {
		
		/* common for UPE */
		boolean enabledUpeSetup2 = LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_UPE_Enablesetup2);
		boolean enabledUpeSetup4 = enabledUpeSetup2 && LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_UPE_Enablesetup4);
		boolean isUpe = enabledUpeSetup2;

		// UPE: RELAYS
		if (LdmUris.Relay1Setup.equals(mapping)) {

			// ReadyRelay survives only when setup2, setup4 and the three-relay-options flag are
			// all true.
			boolean enableRelayOptions = enabledUpeSetup4
					&& LdmUtils.isTrue(currentMeasures,LdmUris.MENUITEM_UPE_RelayHas3Options);

			if (!enableRelayOptions) {
				options = removeOption(options, "ReadyRelay");
			}
		}


		// UPE: CONTROL MODE
		else if (LdmUris.CONTROLMODE.equals(mapping)) {
			boolean automaticUpe = isUpe
					&& LdmUtils.isTrue(currentMeasures,
							LdmUris.MENUITEM_UPE_AutomaticMode);
			boolean automaticOnUpeDcModels = isUpe
					&& LdmUtils.isTrue(currentMeasures,
							LdmUris.MENUITEM_UPE_AutomaticMode_new);
			// Either the old or the new automatic flag is enough, but both require isUpe. Example:
			// setup2 true, AutomaticMode false and AutomaticMode_new true give automaticOnUpe
			// true, so Automatic and AutoAdapt stay.
			boolean automaticOnUpe = automaticUpe || automaticOnUpeDcModels;

			boolean enabledUPEorUPS = isUpe;

			// enabledUPEorUPS equals isUpe, so Automatic and AutoAdapt are removed whenever isUpe
			// is false or neither automatic flag is set.
			if (!automaticOnUpe || !enabledUPEorUPS) {
				options = removeOption(options, "Automatic");
				options = removeOption(options, "AutoAdapt");
			}
		}

		/*
		 * UPE: OPERATING MODE
		 */
		else if (LdmUris.OPERATINGMODE.equals(mapping)
				|| LdmUris.OPERATINGMODESETUP.equals(mapping)) {
			// The operating mode menu shrinks to Stop then Normal only when both setup3 and the
			// stop-and-normal-only flag are true. Otherwise it is left intact.
			if (LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_UPE_Enablesetup3)) {
				if( LdmUtils.isTrue(currentMeasures,LdmUris.MENUITEM_UPE_OperationOnlyStopAndNormal) ) {
					options = filterOptions(options, new String[] { "Stop", "Normal" });

				}
			}
		}

		return options;
	}
	
	/**
	 * Filters control mode, digital input and setpoint type options
	 * for family 2 devices.
	 */
	private static List<LdmOptionValue> filter_MGE(GeniValue mapping,
			List<LdmOptionValue> options, LdmValues currentMeasures) {

		// Removing Automatic lasts only on the epump branch where neither epump flag is set; the
		// whitelists on the other branches never list Automatic.
		if (LdmUris.CONTROLMODE.equals(mapping)) {
			if (!LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_MGE_AutomaticMode)) {
				options = removeOption(options, "Automatic");
			}
			if (LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_UseEpumpMenuStructure)) {
				if (LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_epump_ControlModeControlledOrUncontrolled)) {
					// If both epump flags are set, the controlled/uncontrolled choice wins over
					// the constant curve/pressure choice.
					options = filterOptions(options, new String[] { "Uncontrolled", "Controlled" });
				} else if (LdmUtils.isTrue(currentMeasures,
						LdmUris.MENUITEM_epump_ModeConstCurvOrConstPress)) {
					if (LdmUtils.isTrue(currentMeasures,LdmUris.MENUITEM_epump_ControlModeCanBePropPressure)) {
						options = filterOptions(options, new String[] {  "ConstantCurve","ConstantPressure","ProportionalPressure" });
					} else {
						options = filterOptions(options, new String[] { "ConstantCurve", "ConstantPressure" });
					}
				}
			} else {
				/* above does not apply to MGE, so we use this */					
				options = filterOptions(options, new String[] { 	"OpenLoop",	"ClosedLoop" });
			}
	    } else {			
			// The digital input branches return directly with a whitelist. Only the external
			// setpoint check below falls through to the final return.
			if (LdmUris.DIGITAL_INPUT_1_SETUP.equals(mapping)) {
    			if (LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_UseEpumpMenuStructure)) {
    				return epump_digital_inputs(currentMeasures, options);
    			} 
    			return filterOptions(options, mge_digital1_mge);
    		}
    		if (LdmUris.DIGITAL_INPUT_2_SETUP.equals(mapping) 
    				|| LdmUris.DIGITAL_INPUT_3_SETUP.equals(mapping)
    				|| LdmUris.DIGITAL_INPUT_4_SETUP.equals(mapping) ) {
    			if (LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_UseEpumpMenuStructure)) {
    				return epump_digital_inputs(currentMeasures, options);
    			} 
    			return filterOptions(options, mge_digital234_mge);
    		}
    		
    		if (LdmUris.EXTERNAL_SETPOINT_TYPE.equals(mapping) || LdmUris.Sensor1InputType.equals(mapping)) {
    			// The 0-5V entry is removed only when setup byte 4 and the Show0_5V flag are both
    			// true.
    			if (LdmUtils.isTrue(currentMeasures,LdmUris.MENUITEM_EnableSetupByte4) && LdmUtils.isTrue(currentMeasures,LdmUris.MENUITEM_Show0_5VinExternalSetpoint)) {
    				options = removeOption(options, "0-5V");
    			}
    		}
	    } 

		return options;
	
	}

	/**
	 * Builds a new list holding every option whose name differs from optionName, in input order.
	 * Every duplicate of the name is removed, and an option with a null name is kept because
	 * equals is called on optionName.
	 */
	private static List<LdmOptionValue> removeOption(List<LdmOptionValue> options, String optionName) {
		List<LdmOptionValue> filtered = new ArrayList<LdmOptionValue>();
		
		for (LdmOptionValue o : options) {
			if (!(optionName.equals(o.getName()))) {
				filtered.add(o);
			}
		}
		return filtered;
	}
	
	private static List<LdmOptionValue> epump_digital_inputs( LdmValues currentMeasures, List<LdmOptionValue> options){
		if (LdmUtils.isTrue(currentMeasures, LdmUris.MENUITEM_Epump_DigitalInputCanBeErrorOrFlowSwitch)) {
			return filterOptions( options, mge_digital1_epump_6 ); 
		} 
		return filterOptions( options, mge_digital1_epump_4);
	}
	
	/**
	 * The result follows the order of optionList, not of options. For each wanted name only the
	 * first matching option is taken, and unmatched names are skipped. Example: options [Stop,
	 * Normal, Max] with list {Normal, Stop} gives [Normal, Stop].
	 */
	private static List<LdmOptionValue> filterOptions(List<LdmOptionValue> options, String[] optionList) {
		List<LdmOptionValue> filteredOptions = new ArrayList<LdmOptionValue>();

		for (int ii = 0; ii < optionList.length; ii++) {
			String option = optionList[ii];
			
			for (LdmOptionValue  opt : options) {
				if (option.equals(opt.getName())) {
					filteredOptions.add(opt);
					break;
				}
			}
		}

		return filteredOptions;
	}

	/**
	 * FaultRelay is returned only for the relay 1 setup, and only when isTrueOrNotMapped reports
	 * false for the three-option flag. Every other case gives null, as does a list without
	 * FaultRelay.
	 */
	public static LdmOptionValue makedefaultOptionValue( LdmValues currentMeasures,
			GeniValue mapping, List<LdmOptionValue> options, int dataByteCount) {

		if (LdmUris.Relay1Setup.equals(mapping)) {
			if (!LdmUtils.isTrueOrNotMapped(currentMeasures, LdmUris.MENUITEM_UPE_RelayHas3Options)) {

				return selectOption(options, "FaultRelay");
			}
		}

		return null;
	}
	
	/**
	 * Linear search that returns the first option with that name, or null.
	 */
	private static LdmOptionValue selectOption( List<LdmOptionValue> list, String name ){
	    for( LdmOptionValue opt: list ){
	      if( name.equals( opt.getName() ) ){
	        return opt;
	      }
	    }
	    return null;
	}	
}
