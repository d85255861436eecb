package com.obnefen.r10k.ldm.geni;

import android.util.SparseBooleanArray;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.geni.GeniTgmBuilder;
import com.obnefen.r10k.gui.ControlModeWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.OperatingModeWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.devs.GeniDeviceModelWorkarounds;
import com.obnefen.r10k.ldm.impl.BitMathUtils;
import com.obnefen.r10k.ldm.impl.LdmValuesImpl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the difference between a device's current state and a target state into GENI set APDUs.
 * The result map is per instance and cleared at the start of each request, so one instance must
 * not build two requests at once.
 */
public class GeniDeviceTransition {

	private static final String LOG = "GeniDeviceTransition";

	/**
	 * STATE_CLASS2_DUTY and STATE_CLASS4_CONF share bit 0x01, so selecting either one selects both
	 * class 4 and duty/standby handling.
	 */
	public static final int STATE_CLASS2_DUTY = 0x01;
	public static final int STATE_CLASS4_CONF = 0x01;
	public static final int STATE_CLASS5_REF = 0x02;
	public static final int STATE_CLASS7_ASCII = 0x04;
	public static final int STATE_CLASS12_16BIT_CONF = 0x08;
	public static final int STATE_CLASS13_16BIT_REF = 0x10;
	public static final int STATE_CLASS15_32BIT_CONF = 0x20;
	public static final int STATE_CLASS16_32BIT_REF = 0x40;

	public static final int STATE_OPERATING_MODE = 0x100;
	public static final int STATE_CONTROL_MODE = 0x200;
	public static final int STATE_SETPOINT = 0x400;

	/**
	 * Equals -1 as an int. The "(states & X) > 0" tests still work because every flag is positive.
	 */
	public static final int STATE_ALL = 0xFFFFFFFF;

	// The current device and the device to be transformed into values.
	private GeniDevice device;
	private GeniDeviceState currentState;
	private GeniDeviceState targetState;

	// Empty payload used for command APDUs
	private static final byte[] NO_BYTES = {};
	CloneManager.ProfileInfo pi;
	HashMap<Integer,ArrayList<String>> allowedDataRange;
	HashMap<Integer,ArrayList<Integer>> allowedData;
	GuiContext gc;
	ArrayList<GeniValueAddress> addedGvaAddress;

	private String logResult = "Result :";
	// Set results
	private Map<GeniValueAddress, byte[]> result = new HashMap<GeniValueAddress, byte[]>();
	
	
	
	
	public GeniDeviceTransition(GeniDevice device) {
		this.device = device;
	}


	/**
	 * Writes the given raw values as they are, with no comparison against the current state, and
	 * then adds the mode and setpoint changes chosen by the states bits.
	 */
	public LdmRequestSet prepareTransitionToRequest(Map<GeniValueAddress, Integer> geniValueAddresses, GeniDeviceState targetState, int states, LdmValueGroup uriFilter) {

		result.clear();
		addNewValues(geniValueAddresses, states, targetState);

		GeniTgmBuilder builder;
		
		if(R10KApplication.bleConnectionStatus){
			builder = new GeniTgmBuilder((byte) -8, device.getAddress().getDeviceHandle(), device.getTelegramLimits());
		} else{
			builder = new GeniTgmBuilder((byte) 0x01, device.getAddress().getDeviceHandle(), device.getTelegramLimits());
		}
		GeniDeviceModelWorkarounds workarounds = device.getWorkarounds();
		if (workarounds != null) {
			workarounds.configureGeniTgmBuilder(builder);
		}
		
		// The filter runs before the unit address is taken out, so the unit address is only
		// reported when the filter maps class 4, id 46.
		filterResultByUriAndModelExistance(uriFilter);
		
		// The unit address is kept out of the set APDUs and reported through UNITADDRESS instead.
		// For example, a stored byte of 0x20 (32) gives 1.0.
		byte[] unitAddress = result.remove(BUSADDR);

		try {
			builder.appendSetApdus(result);					
		} catch (Exception e) {
			// Failures are logged and passed on to the caller, so no partial request is built.
			com.obnefen.r10k.Log.e("GeniDeviceTransi", e.toString());
			throw new RuntimeException(e);
		}
		
		List<GeniTelegram> telegrams = builder.getTelegrams();
		LdmRequestSet request = new LdmRequestSet();
		for (GeniTelegram telegram : telegrams) {
			for (GeniAPDU apdu : telegram.parseAsApduList()) {
				request.setGeniApdu(apdu);
			}
		}
		
		if (unitAddress != null ) {
			request.setScaled(LdmUris.UNITADDRESS, (unitAddress[0] & 0xff) - 31.0);
		}
		com.obnefen.r10k.Log.d(LOG, logResult + request);

		return request;
	}

	/**
	 * The profile fields set here stay on the instance. addedGvaAddress keeps filtering later
	 * calls on this instance until it is set again.
	 */
	public LdmRequestSet prepareTransitionToRequest(final GuiContext guiContext, final CloneManager.ProfileInfo currentProfile, HashMap<Integer, ArrayList<String>> allowedDataRange, HashMap<Integer, ArrayList<Integer>> allowedData, GeniDeviceState targetState,int states,final LdmValueGroup uriFilter,ArrayList<GeniValueAddress> filterdGvaAddress) {
		result.clear();
		this.gc = guiContext;
		this.pi = currentProfile;
		this.allowedDataRange = allowedDataRange;
		this.allowedData = allowedData;
		this.addedGvaAddress = filterdGvaAddress;
		prepareTransition(targetState, states);
		
		GeniTgmBuilder builder;
		if(R10KApplication.bleConnectionStatus){
			builder = new GeniTgmBuilder((byte) -8, device.getAddress().getDeviceHandle(), device.getTelegramLimits());
		} else {
			builder = new GeniTgmBuilder((byte) 0x01, device.getAddress().getDeviceHandle(), device.getTelegramLimits());
		}
		
		GeniDeviceModelWorkarounds workarounds = device.getWorkarounds();
		if (workarounds != null) {
			workarounds.configureGeniTgmBuilder(builder);
		}
		
		// Filteret class 10 data-points
		// Der findes en URI for alle Voltronic data klasser.
		// Hvis modellen af R10K devicen ikke har denne klasse defineret i sin
		// admin fil
		// skal data fjernes, da dataen skal ind i apdu strengen med direkte
		// specifikation af udvalgte id.
		filterResultByUriAndModelExistance(uriFilter);
		// This must run after the URI filter, because class 10 entries are added straight from the
		// profile and would otherwise be removed by it.
		handleClass10Object();
		
		byte[] u = result.remove(BUSADDR); // Removes unit address from result
		builder.appendSetApdus(result,true);
		
		List<GeniTelegram> telegrams = builder.getTelegrams();
		LdmRequestSet request = new LdmRequestSet();
		for (GeniTelegram telegram : telegrams) {
			for (GeniAPDU apdu : telegram.parseAsApduList()) {
				request.setGeniApdu(apdu);
			}
		}

		if (u != null ) {
			request.setScaled(LdmUris.UNITADDRESS, (u[0] & 0xff) - 31.0);
		}
		com.obnefen.r10k.Log.d(LOG, logResult + request);
		return request;
	}

	public LdmRequestSet prepareTransitionToRequest(GeniDeviceState targetState,int states, LdmValueGroup uriFilter) {
		// Force results to start empty. Other wise previous results are reused.
		result.clear();
		prepareTransition(targetState, states);
		
		GeniTgmBuilder builder;
		if(R10KApplication.bleConnectionStatus){
			builder = new GeniTgmBuilder((byte) -8, device.getAddress().getDeviceHandle(), device.getTelegramLimits());
		} else {
			builder = new GeniTgmBuilder((byte) 0x01, device.getAddress().getDeviceHandle(), device.getTelegramLimits());
		}
		
		GeniDeviceModelWorkarounds workarounds = device.getWorkarounds();
		if (workarounds != null) {
			workarounds.configureGeniTgmBuilder(builder);
		}
		// Filteret class 10 data-points
		// Der findes en URI for alle Voltronic data klasser.
		// Hvis modellen af R10K devicen ikke har denne klasse defineret i sin
		// admin fil
		// skal data fjernes, da dataen skal ind i apdu strengen med direkte
		// specifikation af udvalgte id.
		filterResultByUriAndModelExistance(uriFilter);
		byte[] u = result.remove(BUSADDR); // Removes unit address from result
		builder.appendSetApdus(result);
		
		List<GeniTelegram> telegrams = builder.getTelegrams();
		LdmRequestSet request = new LdmRequestSet();
		for (GeniTelegram telegram : telegrams) {
			for (GeniAPDU apdu : telegram.parseAsApduList()) {
				request.setGeniApdu(apdu);
			}
		}

		if (u != null ) {
			request.setScaled(LdmUris.UNITADDRESS, (u[0] & 0xff) - 31.0);
		}
		com.obnefen.r10k.Log.d(LOG, logResult + request);
		return request;
	}

	private void addNewValues(Map<GeniValueAddress, Integer> geniValueAddresses, int states, GeniDeviceState targetState) {
		this.targetState = targetState;
		this.currentState = device.getDeviceState();

		// Values are encoded by class. Classes up to 11 take one byte. Classes 15 and 16 take four
		// big-endian bytes, so 0x12345678 becomes 12 34 56 78. Every other class takes two bytes.
		// A null map value throws on unboxing.
		for (GeniValueAddress gva : geniValueAddresses.keySet()) {
			int value = geniValueAddresses.get(gva);
			if (gva.getDataClass() > 0x07) {
				if (gva.getDataClass() < 0x0C) { // 8 bit data (8 bit unsigned and 8 bit signed)
					result.put(gva, new byte[] { (byte) (0xFF & ((byte) value)) });
				} else if(gva.getDataClass() == 15 ||  gva.getDataClass() == 16){ // 32 bit
					result.put(gva, new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value });
				}else{ // 16 bit (16 bit unsigned and 16 bit signed)
					result.put(gva, new byte[] { (byte) (value >>> 8), (byte) value });
				}
			} else { // 8 bit (class 0x07 and below)
				result.put(gva, new byte[] { (byte) value });
			}
		}

		if ((states & STATE_OPERATING_MODE) > 0) {
			handleOperatingMode();
		}
		if ((states & STATE_CONTROL_MODE) > 0) {
			handleControlMode();
		}
		if ((states & STATE_CLASS2_DUTY) > 0) {
			handleDutyStandBy();
		}
		if ((states & STATE_SETPOINT) > 0) {
			handleSetpoint();
		}
	}

	/**
	 * Removes every result whose address is not mapped by one of the URIs in
	 * the filter, as well as null addresses.
	 */
	private void filterResultByUriAndModelExistance(LdmValueGroup uriFilter) {
		// Keyed by class * 256 + data id
		SparseBooleanArray m = new SparseBooleanArray(4096); 

		for (LdmUri filteredUri : uriFilter.getChildren()) {
			GeniValueAddress gva = device.getGeniLogicalMappingRegistry().get(filteredUri);
			if (gva != null) {
				int dataClass = (gva.getDataClass() & 0xff) * 256;
				m.put(dataClass + (gva.getDataId() & 0xff), true);
				// Multi-id addresses mark every further id in the same class, so their values
				// survive the filter.
				if (gva instanceof GeniValueAddressMultiDataIds) {
					GeniValueAddressMultiDataIds t = (GeniValueAddressMultiDataIds) gva;
					byte[] furhterIds = t.getFurtherBytes();
					for (byte b : furhterIds) {
						m.put(dataClass + (b & 0xff), true);
					}
				}
			}
		}

		for (Iterator<GeniValueAddress> i = result.keySet().iterator(); i.hasNext();) {
			GeniValueAddress gva = i.next();
			if (gva != null && !m.get((gva.getDataClass() & 0xff) * 256 + (gva.getDataId() & 0xff))) {
				i.remove();
			} else if (gva == null) {
				// This also drops command addresses that were not found in the registry.
				i.remove(); // null addresses are thrown away
			}
		}
	}

	/**
	 * Collects into the result the values that differ between the current
	 * and the target state, for the data classes and modes selected by the
	 * filter bits.
	 * 
	 * @param states
	 */
	public void prepareTransition(GeniDeviceState targetState, int states) {
		this.targetState = targetState;
		this.currentState = device.getDeviceState();

		// Class handling runs before the modes and the setpoint, so a mode command or setpoint
		// written to an address that was already collected replaces that value.
		if ((states & STATE_CLASS2_DUTY) > 0) {
			handleClass(4);
		}
		if ((states & STATE_CLASS5_REF) > 0) {
			handleClass(5);
		}
		if ((states & STATE_CLASS7_ASCII) > 0) {
			handleClass(7);
		}
		if ((states & STATE_CLASS12_16BIT_CONF) > 0 ) {
			handleClass(12);
		}
		if ((states & STATE_CLASS13_16BIT_REF) > 0 ) {
			handleClass(13);
		}
		if ((states & STATE_CLASS15_32BIT_CONF) > 0 ) {
			handleClass(15);
		}
		if ((states & STATE_CLASS16_32BIT_REF) > 0 ) {
			handleClass(16);
		}
		if ((states & STATE_OPERATING_MODE) > 0) {
			handleOperatingMode();
		}
		if ((states & STATE_CONTROL_MODE) > 0) {
			handleControlMode();
		}
		if ((states & STATE_CLASS2_DUTY) > 0) {
			handleDutyStandBy();
		}
		if ((states & STATE_SETPOINT) > 0) {
			handleSetpoint();
		}
	}

	/**
	 * Checks data ids 1 to 254. Ids 0 and 255 are never compared. An empty address list means no
	 * filtering.
	 */
	private void handleClass(int classId) {
		GeniValueAddress gva;
		// When an address filter is given, only the addresses in it are handled.
		for (int i = 0x01; i < 0xff; i++) {
			gva = new GeniValueAddress(classId, (byte) i);
			
			if (addedGvaAddress != null && addedGvaAddress.size() > 0) {
				if (addedGvaAddress.contains(gva)) {
					handleSingleAddress(gva);
				}
			} else {
				handleSingleAddress(gva);
			}
		}
	}

	private void handleClass10Object() {		
		GeniValueAddressClass10 gva;
		for (CloneManager.Class10DataPoint entry : gc.getCloneManager().getClass10DataPoints(pi)) {
			// An entry can be written twice, once through its allowed sub-ids and once through a
			// matching range.
			if (allowedData.size() > 0 && allowedData.containsKey(entry.id)) {
				ArrayList<Integer> myVal = allowedData.get(entry.id);				
				if (myVal.contains(entry.subId)) {
					gva = new GeniValueAddressClass10((byte) 10, (byte)entry.id, entry.subId, entry.type, entry.version, entry.length);
					handleClass10Address(entry, gva);		    		
				}
			}
			
			ArrayList<String> dataRange = allowedDataRange.get(entry.id);
			if (allowedDataRange.size() > 0) {
				if (dataRange != null) {
					// Each range is written as "lower-upper"
					for (String strRange : dataRange) {
		    			// Range bounds are inclusive. A range with no '-' or a bound that is not a
		    			// number throws out of this method.
		    			String[] myRange = strRange.split("-");
		    			String lower = myRange[0];
		    			String upper = myRange[1];		    	
		    			if (entry.subId >= Integer.parseInt(lower) && entry.subId <= Integer.parseInt(upper)) {
		    				gva = new GeniValueAddressClass10((byte) 10, (byte)entry.id, entry.subId, entry.type, entry.version, entry.length);
		    				handleClass10Address(entry, gva);
		    			}
		    		}
				}
	    	}
		}
	}

	/**
	 * Writes the profile data only when the current state holds the object and its bytes are
	 * missing or differ. Any exception skips the entry.
	 */
	protected void handleClass10Address(CloneManager.Class10DataPoint entry, GeniValueAddressClass10 gva) {
		try {
			Class10DataObject obj = currentState.findClass10DataObject(gva.getDataId(), gva.getFirstSubId());
			if (obj != null) {
				byte[] curData = obj.getObjectDataBytes();
				byte[] oldData = entry.data;
				
				if(curData == null){
					android.util.Log.e("HandleSingleAddress","NotSameValuesnull:::::");
					result.put(gva, entry.data);
				} else if (!isSameBytes(oldData, curData)) {
					android.util.Log.e("HandleSingleAddress","NotSameValues"+ gva +"OLDdata" +Arrays.toString(oldData) + "currentData" +Arrays.toString(curData));
					result.put(gva, entry.data);
				}
			}
		} catch (Exception e) {
			com.obnefen.r10k.Log.e("Exception", "Exception : " +e.getMessage());
		}
	}

	/**
	 * Only addresses whose target bytes differ from the current bytes are written. If reading
	 * either state throws, the address is skipped.
	 */
	protected void handleSingleAddress(GeniValueAddress gva) {
		try {
			byte[] writing = getDataAsBytes(gva, targetState);
			byte[] current = getDataAsBytes(gva, currentState);
			
			if (!isSameBytes(writing, current)) {
				result.put(gva, writing);
			}
		} catch (Exception e) {
			android.util.Log.e("Error", e.getMessage());
		}

	}

	/**
	 * Arrays of different lengths never count as equal.
	 */
	private boolean isSameBytes(byte[] oldData, byte[] curData) {
		boolean same = false;

		if (oldData.length == curData.length) {
			same = true;
			for (int i = 0; i < curData.length; i++) {
				if (oldData[i] != curData[i]) {
					same = false;
					break;
				}
			}
		}
		return same;
	}

	/**
	 * @return - the value of the address in the given state, with a byte length depending on the dataClass id.
	 */
	private byte[] getDataAsBytes(GeniValueAddress gva, GeniDeviceState state) {
		if (gva != null) {
			int dataClass = (gva.getDataClass() & 0xff);
			// Wide classes take their length from the address. The long is written into that many
			// bytes.
			if (dataClass >= 0x0B) { // 16/32 bit (class 0x0B and up)
				byte[] ret = new byte[gva.getByteLength()];
				BitMathUtils.toBytes(state.getLong(gva), ret);
				return ret;
			} else if (dataClass == 0x07) { // ASCII (class 0x07)
				String val = state.getClass7String(gva.getDataId());
				if (val == null) {
					// A missing string becomes an empty array, so it equals an empty current
					// string and nothing is written.
					return NO_BYTES;
				} else {
					try {
						return val.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						return NO_BYTES;
					}
				}
			} else {
				// 8 bit value
				return new byte[] { state.getByte(gva) };
			}
		} else {
			return new byte[] { state.getByte(gva) };
		}
	}

	private boolean isDataDifferent(GeniValueAddress gva) {
		byte[] writing = getDataAsBytes(gva, targetState);
		byte[] current = getDataAsBytes(gva, currentState);
		return !isSameBytes(writing, current);

	}

	/**
	 * Handles setpoints. If the reference steps lie between 0 and 254 the
	 * local reference is scaled to the steps, otherwise the actual reference
	 * is written. Both go to the current reference address.
	 */
	private void handleSetpoint() {
		LdmMeasure scaledRefSteps = device.getCurrentMeasures().getMeasure(LdmUris.REF_STEPS);

		// When REF_STEPS is absent the default of 254 selects the actual-reference path. Only
		// values from 1 to 253 use steps.
		int refStepsMax = 254;
		if (scaledRefSteps != null) {
			refStepsMax = (int) scaledRefSteps.getScaledValue();
		}

		boolean useAllReferenceSteps = refStepsMax > 0 && refStepsMax < 254;
		
		
		if (useAllReferenceSteps) {
			GeniValueAddress refLocGv = device.getGeniLogicalMappingRegistry().get(LdmUris.REF_LOC);
			
			if (addedGvaAddress != null && addedGvaAddress.size() > 0) {
				if (!addedGvaAddress.contains(refLocGv)) {
					return;
				}
			}
			
			if (isDataDifferent(refLocGv)) {
				GeniValueAddress currentRefGv = device.getGeniLogicalMappingRegistry().get(LdmUris.getCurrentRef(device.getCurrentMeasures()));
				long value = targetState.getByte(refLocGv) & 0xff;
				// Example: a local reference of 127 with 100 steps gives round(127*100/254) = 50,
				// written as one byte.
				value = Math.round((value * refStepsMax) / 254d);
				result.put(currentRefGv, new byte[] { (byte) value });
			}
		} else {
			GeniValueAddress refActGv = device.getGeniLogicalMappingRegistry().get(LdmUris.REF_ACT);
			if (addedGvaAddress != null && addedGvaAddress.size() > 0) {
				if (!addedGvaAddress.contains(refActGv)) {
					return;
				}
			}
			
			if (isDataDifferent(refActGv)) {
				GeniValueAddress refLocGv = device.getGeniLogicalMappingRegistry().get(LdmUris.getCurrentRef(device.getCurrentMeasures()));
				result.put(refLocGv, getDataAsBytes(refActGv, targetState));
			}
		}
	}

	/**
	 * Converting the byte array into hex equivalent string
	 * @param a - data
	 * @return - hex data
	 */
	public static String byteArrayToHex(byte[] a) {
		// Two lower-case hex digits per byte, so {0x0A, 0xFF} gives "0aff".
		StringBuilder sb = new StringBuilder(a.length * 2);
		for (byte b : a)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	/**
	 * Add the selected operating mode except it is the active operating mode.
	 */
	private void handleOperatingMode() {
		LdmUri opModeUri = LdmUris.OPERATINGMODE;
		GeniValueAddress opModeGva = device.getGeniLogicalMappingRegistry().get(opModeUri);
		
		if (addedGvaAddress != null && addedGvaAddress.size() > 0) {
			if (!addedGvaAddress.contains(opModeGva)) {
				return;
			}
		}
		
		if (opModeGva != null) {
			LdmValues targetUriValues = new LdmValuesImpl();
			LdmValues currentUriValues = new LdmValuesImpl();

			// We ask LDM for the values in question. The names returned tells
			// us what the device options are.
			device.makeMeasuresFromDeviceStateSingleAddress(targetState, opModeGva, targetUriValues);

			LdmMeasure targetOperatingMode = targetUriValues.getMeasure(opModeUri);

			device.makeMeasuresFromDeviceStateSingleAddress(currentState, opModeGva, currentUriValues);

			LdmMeasure currentOperatingMode = currentUriValues.getMeasure(opModeUri);

			// Creates a geni specific command based on the label values by
			// looking up on header definitions
			if (targetOperatingMode != null && targetOperatingMode.getLdmOptionValue() != null) {
				LdmOptionValue ldmOptionValue =  targetOperatingMode.getLdmOptionValue();
				
				if(ldmOptionValue != null && ldmOptionValue.getName() != null){
					if (currentOperatingMode == null || currentOperatingMode.getLdmOptionValue() == null
							|| !ldmOptionValue.getName().equals(currentOperatingMode.getLdmOptionValue().getName())) {
						LdmUri cmd = OperatingModeWidget.operatingModeToCommand(targetOperatingMode);
						if (cmd != null) {
							GeniValueAddress cmdGva = device.getGeniLogicalMappingRegistry().get(cmd);
							result.put(cmdGva, NO_BYTES);
						}
					}
				}
			}
		}

	}

	private void handleControlMode() {
		LdmUri controlModeUri = LdmUris.CONTROLMODE;
		GeniValueAddress controlModeGva = device.getGeniLogicalMappingRegistry().get(controlModeUri);
		
		if (addedGvaAddress != null && addedGvaAddress.size() > 0) {
			if (!addedGvaAddress.contains(controlModeGva)) {
				return;
			}
		}
		
		if (controlModeGva != null) {
			LdmValues targetUriValues = new LdmValuesImpl();
			LdmValues currentUriValues = new LdmValuesImpl();

			// We ask LDM for the values in question. The names returned tells
			// us what the device options are.
			device.makeMeasuresFromDeviceStateSingleAddress(targetState, controlModeGva, targetUriValues);

			LdmMeasure targetControlMode = targetUriValues.getMeasure(controlModeUri);

			device.makeMeasuresFromDeviceStateSingleAddress(currentState, controlModeGva, currentUriValues);
			LdmMeasure currentControlMode = currentUriValues.getMeasure(controlModeUri);

			// Creates a geni specific comand based on the label values by
			// looking up on header definitions
			if (targetControlMode != null && targetControlMode.getLdmOptionValue() != null) {
				LdmOptionValue ldmOptionValue =  targetControlMode.getLdmOptionValue();
				
				// The current measure and its option value must be present, or this throws.
				if (!ldmOptionValue.getName().equals(currentControlMode.getLdmOptionValue().getName())) {
					LdmUri cmd = ControlModeWidget.controlModeToCommand(targetControlMode);
					if (cmd != null) {
						GeniValueAddress cmdGva = device.getGeniLogicalMappingRegistry().get(cmd);
						result.put(cmdGva, NO_BYTES);
					}
				}
			}
		}
	}

	private void handleDutyStandBy() {
		LdmUri dutyStandbyUri = LdmUris.DUTY_STANDBY;
		GeniValueAddress dutyStandbyGva = device.getGeniLogicalMappingRegistry().get(dutyStandbyUri);
		
		if (addedGvaAddress != null && addedGvaAddress.size() > 0) {
			if (!addedGvaAddress.contains(dutyStandbyGva)) {
				return;
			}
		}
		
		if (dutyStandbyGva != null) {
			LdmValues targetUriValues = new LdmValuesImpl();
			LdmValues currentUriValues = new LdmValuesImpl();

			// We ask LDM for the target and current duty/standby values.
			device.makeMeasuresFromDeviceStateSingleAddress(targetState, dutyStandbyGva, targetUriValues);

			LdmMeasure targetDutyStandby = targetUriValues.getMeasure(dutyStandbyUri);

			device.makeMeasuresFromDeviceStateSingleAddress(currentState, dutyStandbyGva, currentUriValues);
			LdmMeasure currentDutyStandby = currentUriValues.getMeasure(dutyStandbyUri);

			// Creates a geni specific comand based on the label values by
			// looking up on header definitions
			if (targetDutyStandby != null && targetDutyStandby.getLdmOptionValue() != null) {
				LdmOptionValue ldmOptionValue =  targetDutyStandby.getLdmOptionValue();
				
				if (!ldmOptionValue.getName().equals(currentDutyStandby.getLdmOptionValue().getName())) {
					LdmUri cmd = dutyToCommand(targetDutyStandby);
					com.obnefen.r10k.Log.d("commabd","duty command" + cmd);
					if (cmd != null) {
						GeniValueAddress cmdGva = device.getGeniLogicalMappingRegistry().get(cmd);
						com.obnefen.r10k.Log.d("commabd","duty command send: " + cmdGva);
						result.put(cmdGva, NO_BYTES);
					}
				}
			}
		}
	}

	/**
	 * Kept parallel to duty_mode. Index i of one matches index i of the other.
	 */
	private static final String[] duty_stand_options = { "Active", "NotActive" };
	private static final LdmUri[] duty_mode = { LdmUris.DUTY_STANDBY_ENABLE, LdmUris.DUTY_STANDBY_DISABLE };

	private static final GeniValueAddress BUSADDR = new GeniValueAddress(4, 46);

	/**
	 * Trimmed, case-insensitive match. Any other option name gives null, and then no command is
	 * sent.
	 */
	public static LdmUri dutyToCommand(LdmMeasure origDutyStand) {
		String op = origDutyStand.getLdmOptionValue().getName();
		for (int i = 0; i < duty_stand_options.length; i++) {
			if (duty_stand_options[i].trim().equalsIgnoreCase(op.toString().trim()))
				return duty_mode[i];
		}
		return null;
	}
}
