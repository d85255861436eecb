/*
 * Adjusts outgoing request sets and incoming measures for one device family, so that the values a
 * user sets and the values the device holds line up. On send, choosing a limit-exceeded source
 * also sets the matching enable option, an alternation time in minutes is re-encoded as hours
 * times 100 plus minutes, and a limit action code becomes an event action setup option. On
 * receive, the same conversions run in reverse, each after the superclass has handled the
 * telegram. After the first poll, a DCD (device capability data) is loaded from a text file and
 * trimmed to match the reported functional module.
 */
package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.DCDValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniMeasureInteger;
import com.obnefen.r10k.ldm.geni.GeniOptionValueDCDFilter;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;

import java.util.List;

public class SaVerFamilyModelWorkarounds extends MGEFamilyModelWorkarounds{

	/**
	 * The four arrays are parallel: index 0 addresses limit_exc/1 and index 1 addresses
	 * limit_exc/2. The handlers use one index across several arrays, so the arrays must keep the
	 * same length and order.
	 */
	private static LdmUri [] leSource = {new LdmUriImpl("/Operation/limit_exc/1/source"),new LdmUriImpl("/Operation/limit_exc/2/source")};
	private static LdmUri [] leFunction =  {new LdmUriImpl("/Operation/limit_exc/1/setup/enable"),new LdmUriImpl("/Operation/limit_exc/2/setup/enable")};
	private static LdmUri[] leAdditionalAction = {new LdmUriImpl("/Operation/limit_exc/1/action"),new LdmUriImpl("/Operation/limit_exc/2/action")};
	private static LdmUri[] leEventActionSetup = {new LdmUriImpl("/Operation/limit_exc/1/action/EventActionSetup"),new LdmUriImpl("/Operation/limit_exc/2/action/EventActionSetup")};

	public SaVerFamilyModelWorkarounds( int unitFamily, int unitType, int unitVersion) {
		super(unitFamily, unitType, unitVersion);
	}

	@Override
	public void sendRequestSetBeforeMapping(GeniDevice geniDevice,LdmRequestSet lrs2Send) {
		// The superclass adjusts the request set first, then the three handlers edit it in place.
		super.sendRequestSetBeforeMapping(geniDevice, lrs2Send);
		handleLimitExceededFunctionSend(geniDevice, lrs2Send);
		handleAlternationTimeFunctionSend(geniDevice, lrs2Send);
		handleLimitExceededActionSend(geniDevice,lrs2Send);
	}

	/**
	 * For each limit source in the to-do list whose parameter is an option value, sets the
	 * matching enable option to "Active" or "NotActive". The option is looked up by name in the
	 * device's current measures.
	 */
	private void handleLimitExceededFunctionSend(GeniDevice geniDevice,
			LdmRequestSet lrs2Send) {
		for(int index=0;index<leSource.length;index++){
			LdmUri uri = leSource[index] ;
			List<Object> desiredUriList = lrs2Send.getToDoList();
			for (int i = 0; i < desiredUriList.size(); i++) {
				if (uri.equals(desiredUriList.get(i))) {
					Object gSet = lrs2Send.getParameterMap().get(desiredUriList.get(i));
					if(gSet instanceof LdmOptionValue){
						LdmOptionValue source = (LdmOptionValue) gSet;
						// Any source name other than "NotActive", including an unknown one, counts
						// as active.
						boolean isSourceActive = !"NotActive".equals(source.getName());
						LdmOptionValue ldmOptionValue = LdmUtils.getOptionValueByName(geniDevice.getCurrentMeasures() ,leFunction[index], (isSourceActive)?"Active":"NotActive");
						// set the Function parameter to match the Source parameter
						lrs2Send.setOption(leFunction[index], ldmOptionValue);
					}
				}
			}
		}
	}
	
	/**
	 * Maps a requested action code from 6 to 10 to an event action setup option by name. For
	 * example, 8 selects "EventMin". When a code matches, the action itself is then sent as 1. Any
	 * other code leaves the request set unchanged, because ldmOptionValue stays null.
	 */
	private void handleLimitExceededActionSend(GeniDevice geniDevice,
			LdmRequestSet lrs2Send) {
		for(int index=0;index<leAdditionalAction.length;index++){
			LdmUri uri = leAdditionalAction[index] ;
			List<Object> desiredUriList = lrs2Send.getToDoList();
			for (int i = 0; i < desiredUriList.size(); i++) {
				if (uri.equals(desiredUriList.get(i))) {
					Object gSet = lrs2Send.getParameterMap().get(desiredUriList.get(i));
					if(gSet instanceof LdmOptionValue){
						int intValueShort = ((LdmOptionValue) gSet).getValue();
						LdmOptionValue ldmOptionValue = null;
						switch (intValueShort){
						case(6):
							ldmOptionValue = LdmUtils.getOptionValueByName(geniDevice.getCurrentMeasures() ,leEventActionSetup[index], "Warning");
							break;
						case(7):
							ldmOptionValue = LdmUtils.getOptionValueByName(geniDevice.getCurrentMeasures() ,leEventActionSetup[index], "EventStop");
							break;
						case(8):
							ldmOptionValue = LdmUtils.getOptionValueByName(geniDevice.getCurrentMeasures() ,leEventActionSetup[index], "EventMin");
							break;
						case(9):
							ldmOptionValue = LdmUtils.getOptionValueByName(geniDevice.getCurrentMeasures() ,leEventActionSetup[index], "EventMax");
							break;
						case(10):
							ldmOptionValue = LdmUtils.getOptionValueByName(geniDevice.getCurrentMeasures() ,leEventActionSetup[index], "EvenUserDefined");
							break;
						default :{
							Log.d("SAVERWorkAround", "Default ");
						}
						}
						if(null!=ldmOptionValue){
							// Overwrites the requested action code with 1.0 in the parameter map,
							// so the device receives the choice only through the EventActionSetup
							// option.
							lrs2Send.getParameterMap().put(leAdditionalAction[index], 1D);
							lrs2Send.setOption(leEventActionSetup[index], ldmOptionValue);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Converts a requested alternation time in minutes into the device form, with hours in the
	 * hundreds and minutes in the last two digits. Values that are not a Number are left as they
	 * are.
	 */
	private void handleAlternationTimeFunctionSend(GeniDevice geniDevice,
			LdmRequestSet lrs2Send) {

			LdmUri preset_uri = new LdmUriImpl("/Pump/multi/tp_switch_time");
			List<Object> desiredUriList = lrs2Send.getToDoList();
			for (int i = 0; i < desiredUriList.size(); i++) {
				if (preset_uri.equals(desiredUriList.get(i))) {
						Object gSet = lrs2Send.getParameterMap().get(desiredUriList.get(i));
						if(gSet instanceof Number){
							Number number = (Number) gSet; 
							int scaledValueMinutes= number.intValue();
							// Despite the variable name, the result is not seconds. For example,
							// 90 minutes gives (90/60)*100 = 100, plus 90%60 = 30, which makes
							// 130.
							int scaledValueseconds =  (scaledValueMinutes/60)*100;
							scaledValueseconds = scaledValueseconds + (scaledValueMinutes%60);
							lrs2Send.getParameterMap().put(preset_uri, (double) scaledValueseconds);
						}

				}
			}
	}
	
	/**
	 * Reverses the send conversion: a device value of 130 gives 1 hour and 30 minutes, which is 90
	 * minutes. The received measure is then replaced by an integer measure built on the same
	 * registry node.
	 */
	private void handleAlternationTimeFunctionRecv(GeniDevice geniDevice,
			LdmValues newMeasures, LdmValues previousMeasures){
		
		LdmUriImpl preset_uri = new LdmUriImpl("/Pump/multi/tp_switch_time");
		LdmMeasure ldmMeasure = newMeasures.getMeasure(preset_uri);
		if(ldmMeasure!=null){
			int scaledValue =  (int) ldmMeasure.getScaledValue(); // hours * 100 + minutes
			Integer hours = scaledValue/100;
			int minutes = scaledValue%100;
			// Reduces a minute part above 59. For example, 175 gives 1 hour and 75%60 = 15
			// minutes, which is 75 minutes in total.
			minutes = minutes%60;
			minutes = hours*60 + minutes;
			GeniValue geniValue = (GeniValue) geniDevice.getGeniLogicalMappingRegistry().getNode(preset_uri);
			GeniMeasureInteger geniMeasureInt = new GeniMeasureInteger(geniDevice, geniValue,minutes);
			newMeasures.put(preset_uri, geniMeasureInt);	
		}
		
	}

	/**
	 * Reads the DCD from the inherited currentMeasures, not from newMeasures. If that DCD is
	 * absent or does not parse, falls back to the text-file DCD for the unit version. Only when
	 * the DCD has no entry 1 does it rewrite each enabled action back into a code from 6 to 10.
	 */
	private void handleLimitExceededActionRecv(GeniDevice geniDevice,
			LdmValues newMeasures, LdmValues previousMeasures){
		
		LdmUriImpl preset_uri = LdmUris.DCD_URI;
		LdmValue dcdLdmValue = currentMeasures.getValue(preset_uri);
		DCDValues dcdValues=null;

		if(dcdLdmValue instanceof GeniClass10ValueType190 ){
			dcdValues = ((GeniClass10ValueType190)dcdLdmValue).getParsed(51);
		}else dcdValues = null;
		
		if(dcdValues==null ){
			// Masks the version to its unsigned 0 to 255 range before it is used to pick the text
			// file.
			int unit_version = geniDevice.getUnit_version()&0xFF;
			GeniClass10ValueType190 dcd = GeniOptionValueDCDFilter.loadSaverDCDfromTextFile((GeniValue) geniDevice.getGeniLogicalMappingRegistry().getNode(leAdditionalAction[0]),unit_version);
			dcdValues = dcd.getParsed(51);
		}
		if(null!=dcdValues && !dcdValues.hasEntry(1)){ //If It is New product SAVer product having entry for ID=0001. here it should not change the received value for Action.
			
			for(int index=0;index<leAdditionalAction.length;index++){
				LdmMeasure ldmMeasure = newMeasures.getMeasure(leAdditionalAction[index]);
				if(ldmMeasure!=null && (int)ldmMeasure.getScaledValue()==1){ // Send only when is already limitations enabled else no need to do this workaround.
					
					ldmMeasure = getLastestMeasure(newMeasures, previousMeasures, leEventActionSetup[index]);
					// Stays 0 when no setup measure exists or its value lies outside 0 to 4, so
					// the action is rewritten to 0. The reverse mapping is 0→6, 1→7, 2→9, 3→8 and
					// 4→10.
					int intValueFactor = 0;
					if(null!=ldmMeasure){
						int intValueShort =(int) ldmMeasure.getScaledValue();
						switch (intValueShort){
						case(0):
							intValueFactor = 6;
							break;
						case(1):
							intValueFactor = 7;
							break;
						case(2):
							intValueFactor = 9;
							break;
						case(3):
							intValueFactor = 8;
							break;
						case(4):
							intValueFactor = 10;
							break;
						default :{
							Log.d("SAVERWorkAround", "Default ");
						}
						}
					}

					GeniValue geniValue = (GeniValue) geniDevice.getGeniLogicalMappingRegistry().getNode(leAdditionalAction[index]);
					GeniMeasureInteger geniMeasureInt = new GeniMeasureInteger(geniDevice, geniValue,intValueFactor );
					newMeasures.put(leAdditionalAction[index], geniMeasureInt);	
				}
			}

		}else Log.d("SAVERWorkAround", " Noting to change for old SAVER product ");
	}
	
	/**
	 * Whenever a limit function's enable is reported "NotActive", forces the reported source to
	 * "NotActive" as well. The source is left alone only if the latest source measure, taken from
	 * the new and previous measures, is already "NotActive".
	 */
	private void handleLimitExceededFunctionRecv(GeniDevice geniDevice,
			LdmValues newMeasures, LdmValues previousMeasures) {

		for(int index=0;index<leSource.length;index++){
			LdmMeasure functionEnable = newMeasures.getMeasure(leFunction[index]);
			if (functionEnable != null && functionEnable.getLdmOptionValue() != null && "NotActive".equals(functionEnable.getLdmOptionValue().getName())) {
				LdmMeasure source = getLastestMeasure(newMeasures, previousMeasures, leSource[index]);
				if (source == null || source.getLdmOptionValue() == null || !"NotActive".equals(source.getLdmOptionValue().getName())) {

					GeniValue geniValue = (GeniValue) geniDevice.getGeniLogicalMappingRegistry().getNode(leSource[index]);
					// Stores the numeric value of the "NotActive" option, found by name in the
					// device's current measures.
					GeniMeasureInteger geniMeasureInt = new GeniMeasureInteger(geniDevice, geniValue, LdmUtils.getOptionValueByName(geniDevice.getCurrentMeasures(),leSource[index],"NotActive").getValue());
					
					newMeasures.put(leSource[index], geniMeasureInt);
				}
			}
		}

	}
	
	@Override
	public void receivedTelegram(GeniDevice geniDevice, GeniTelegram request,
			GeniTelegram reply, LdmValues newMeasures, LdmValues previousMeasures) {
		// The superclass runs first, then the three receive handlers rewrite newMeasures in place.
		super.receivedTelegram(geniDevice, request, reply, newMeasures, previousMeasures);
		handleLimitExceededFunctionRecv(geniDevice, newMeasures, previousMeasures);
		handleAlternationTimeFunctionRecv(geniDevice, newMeasures, previousMeasures);
		handleLimitExceededActionRecv(geniDevice,newMeasures, previousMeasures);
	}
	
	/**
	 * Returns a new map holding only a DCD from the text file when the polled DCD is missing or
	 * has zero entries. Otherwise it returns null.
	 */
	@Override
	public LdmValues onInitialPollCompleted(GeniDevice geniDevice,LdmValues ldmValues) {
		LdmUriImpl dcdUri = LdmUris.DCD_URI;
		LdmValue dcdLdmValue = ldmValues.getValue(dcdUri);

		boolean isFirstDCDResponseProcessed = false;
		if (dcdLdmValue == null)
			isFirstDCDResponseProcessed = true;
		else {
			// A DCD value of any other type leaves the flag false, so the method returns null.
			if (dcdLdmValue != null&& dcdLdmValue instanceof GeniClass10ValueType190){
				isFirstDCDResponseProcessed = (((GeniClass10ValueType190) dcdLdmValue).getNumberOfDCDEntries() == 0) ? true: false;
			}
		} 
		
		if (isFirstDCDResponseProcessed) {

			int unit_version = geniDevice.getUnit_version() & 0xFF;
			GeniValue dcdValue = (GeniValue) geniDevice.getGeniLogicalMappingRegistry().getNode(dcdUri) ;
			
			LdmValues map = new LdmValuesImpl();
			GeniClass10ValueType190 dcd = GeniOptionValueDCDFilter.loadSaverDCDfromTextFile(dcdValue, unit_version);
			
			// The "fm_basic" or "fm_standard" module removes eight entries. "fm_basic" matches
			// both this test and the one below, so it loses eleven entries in total.
			boolean isBasicOrStandardSet =LdmUtils.hasValue(ldmValues, new LdmUriImpl("/mgpe/functional_module"), "fm_basic")
					|| LdmUtils.hasValue(ldmValues,	new LdmUriImpl("/mgpe/functional_module"), "fm_standard");
			
			if(isBasicOrStandardSet){
				// If basic or standard FM set, Remove IDs from DCD that shall not be used in SAVer basic and Standard
				dcd.removeEntry(0x0E,0x03);
				dcd.removeEntry(0x14,0x01);
				dcd.removeEntry(0x14,0x02);
				dcd.removeEntry(0x18,0x02);
				dcd.removeEntry(0x1A,0x01);
				dcd.removeEntry(0x1A,0x02);
				dcd.removeEntry(0x21,0x02);
				dcd.removeEntry(0x4C,0x01);
			
			}
			
			if(LdmUtils.hasValue(ldmValues, new LdmUriImpl("/mgpe/functional_module"),"fm_basic")){
				//If basic FM set, Remove IDs from DCD that shall onlY be used in SAVer standard and Extended
				dcd.removeEntry(0x0E,0x02);
				dcd.removeEntry(0x1F,0x01);
				dcd.removeEntry(0x1F,0x02);
			}
			
			// The map holds only the DCD, not the other polled values.
			map.put(dcdUri, dcd);
			
			return map;
		}
		else{
			return null;
		}
	}	
}
