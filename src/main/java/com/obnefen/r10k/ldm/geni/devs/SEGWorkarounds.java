package com.obnefen.r10k.ldm.geni.devs;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueBase;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SEGWorkarounds extends GeniDeviceModelWorkarounds {

	private static final String LOG = "SEGWorkarounds";
	
	int unitFamily, unitType, unitVersion;

	private static final LdmUriImpl PUMP_NO_IN_LOG = new LdmUriImpl("/ciuxx2/pumpX/alarm_log/pump_no");
	/**
	 * Prepare command for each pump, indexed by pump index 0–3 like handledPrefixes and isPresent;
	 * replayLogIgnoreCommand also matches these ids.
	 */
	private static final byte[] PREPARE_CMDS = new byte[]{(byte)0x54, (byte)0x55, (byte)0x56, (byte)0x57};
	
	private static final String[] handledPrefixes = new String[]{
		"/ciuxx2/pump1/alarm_log/",
		"/ciuxx2/pump2/alarm_log/",
		"/ciuxx2/pump3/alarm_log/",
		"/ciuxx2/pump4/alarm_log/",	
	};
	
	private static final String[] handledPrefixesUri = new String[]{
		"/ciuxx2/pump1/new_version_alarm_log",
		"/ciuxx2/pump2/new_version_alarm_log",
		"/ciuxx2/pump3/new_version_alarm_log",
		"/ciuxx2/pump4/new_version_alarm_log",
		
	};
	
	private static final String[] isPresent = new String[]{
		"/ciuxx2/pit_pumps_present/p1_is_present",
		"/ciuxx2/pit_pumps_present/p2_is_present",
		"/ciuxx2/pit_pumps_present/p3_is_present",
		"/ciuxx2/pit_pumps_present/p4_is_present",
	};
	
	public SEGWorkarounds(int unitFamily, int unitType, int unitVersion) {
		super(unitFamily, unitType, unitVersion);
		this.unitFamily = unitFamily;
		this.unitType = unitType;
		this.unitVersion = unitVersion;
	}
	
	@Override
	protected void setupPrecision() {
		super.setupPrecision();
		// Runs after the base setup so the SEG precision settings are applied last.
		UnitConversion.setupSEGAutoadaptPrecision();
	}
	
	@Override
	public boolean replayLogIgnoreCommand(int dataId) { 
		for (int i=0; i< PREPARE_CMDS.length; i++) {
			// Mask to the unsigned value so the byte compares equal to the int data id.
			if ((PREPARE_CMDS[i] & 0xFF) == dataId) return true;
		}
		return false; 
	}
	
	@Override
	public boolean handlePollWorkaround(GeniDevice device, LdmUri ldmUri, Map<GeniDevice, List<GeniTelegram>> devTgm) {
		for (int pi=0;pi<handledPrefixes.length;pi++) {
			String ldmUriStr = ldmUri.getUri();
			if (ldmUriStr.startsWith(handledPrefixes[pi])) {
				// Only the 1_code URI triggers a poll, so a pump's log is requested once per pass;
				// other URIs under the prefix are still claimed as handled without sending a
				// request.
				if (ldmUriStr.endsWith("/1_code")) {
					LdmValues currMeasurements = device.getCurrentMeasures();
					LdmMeasure ism = currMeasurements.getMeasure(new LdmUriImpl(isPresent[pi]));
					// A missing presence measure does not skip the poll; only a known value other
					// than 1.0 does.
					if (ism != null && ism.getScaledValue() != 1.0) {
						Log.d(LOG,"handlePollWorkaround: Polling for pumpidx " + pi+", skipping as not present.");
					} else {
						Log.d(LOG,"handlePollWorkaround: Polling for pumpidx " + pi);
						pollPumpAlarmLog(device, devTgm, pi);
					}
				}
				
				Log.d(LOG,"handlePollWorkaround: Handled uri " + ldmUriStr);
				return true;
			}
		}
		
		return false;
	}
	
	// Insert (before other stuff) telegram so logged data has the chance to 
	// be replayed. 
	//
	// Format is a GENI structure:
	// 2 GENI TK_StructBegin
	// 0 
	// A3 GENI TK_GroupByte 56 (DiBase)
	// FF = max nr entries to read
	// [Optional: EA,EB,EC,ED,EE,EF,F0,F1,F2,F3,F4,F5,F6,F7,F8,F9,FA,FB,FC,FD,FE . 255 big endian]
	// B0 GENI TK_StructEnd
	//
	// And finally:
	// 3 GENI TK_StoreStruct
	// 61 00 GENI TK_Tagbyte (structure data id)

	// Reply for NEW_VERSION:
	// A3 GENI TK_GroupByte 56
	// A5 GENI Alarm Log DataBlock
	// B1 GENI/APDU tk StructEnd
	
	// Reply for OLD_VERSION:
	// A3 GENI TK_GroupByte 56
	// A2 GENI Alarm Log DataBlock
	// B1 GENI/APDU tk StructEnd
	// Datablock payload starts here:
	// 1st byte status:
	//		Bit 0 = 1, battery backup failed
	//   	Bit 1 = 1, internal serial number has been reset
	// 	 	Bit 4 = 1, External communication has been interrupted
	//  	Bit 6 = 1, Communication with the devices has been interrupted 
	//   	Bit 7 = 1, Output functions OFF 
	//    	"any other bit = future reserved"
	// Byte8 - last EB - version qualifier byte
	// 1-2Serial No. HiLow UINT16
	// 3 Event Qualifier UINT8
	// 4-5 Event Code HiLow UINT16
	// 6 CIU mode 
	// 7 System mode 
	// 8 Warning counter //
	// If SVS1 is installed, the additions = 8 + 31 = 39 bytes will be received.
	// 9 Daily Alarm State (Daly of the month) 
	// 10-11 Running hours highlow UINT16  
	// 12-13  hours since last fail highlow UINT16
	// 14 analog signals for db57 (32), 0x50 byte of db11 + ...
	// 15 - XX Digital signals
	
	protected void pollPumpAlarmLog(GeniDevice device, Map<GeniDevice, List<GeniTelegram>> devTgm, int pumpIdx) {
		
		List<GeniTelegram> tgmList = devTgm.get(device);
		// Append to any telegrams already queued for this device, creating the list on first use.
		if (tgmList == null) {
			tgmList = new ArrayList<GeniTelegram>();
			devTgm.put(device, tgmList);
		}
		
		APDUBuilder apdu = null;

		// Telegram - start of structure + prepare for dibase read for all pumps
		
		apdu = new APDUBuilder(3, 0x02);
		// Selects the pump by its prepare command; this telegram is queued ahead of the read
		// telegram below.
		apdu.addByte(PREPARE_CMDS[pumpIdx]);
		GeniBuilder gb = new GeniBuilder((byte) 39, (byte) 1, device.getAddress().getDeviceHandle());
		apdu.writeTo(gb);
		GeniTelegram tgm = gb.close().asTelegram();
		Log.d(LOG,"Telegram: " + tgm);
		tgmList.add(tgm);
		

		// Telegram - read 255 (with max) lines for the specific pump
		
		apdu = new APDUBuilder(2, 0x00);
		apdu.addByte((byte) 0xFF);
		// Bytes are signed, so 0xEA is -22 and 0xFF is -1; the loop adds EA through FE, 21 ids,
		// and stops before FF.
		for (byte senLong = (byte) 0xEA;senLong<(byte)0xFF;senLong++) {
			apdu.addByte(senLong); // EA - FE has to be added as generic DataIds
		}
		gb = new GeniBuilder((byte) 39, (byte) 1, device.getAddress().getDeviceHandle());
		apdu.writeTo(gb);
		tgm = gb.close().asTelegram();
		Log.d(LOG,"Telegram: " + tgm);
		tgmList.add(tgm);

	}
	
	@Override
	public void receivedTelegram(GeniDevice device, GeniTelegram request, GeniTelegram reply, LdmValues newMeasures, LdmValues previousMeasures) {

		super.receivedTelegram(device, request, reply, newMeasures, previousMeasures);
		
		// If we do know the pump number from the reply, we just copy to the right place in newMeasures
		
		LdmMeasure pumpNoMeasure = newMeasures.getMeasure(PUMP_NO_IN_LOG);
		
		if (pumpNoMeasure != null) {
		
			Log.d(LOG,"receivedTelegram: Copying state for alarm log for pump " + pumpNoMeasure.getScaledValue());
			
			int fmqFoundScaledValue = (int) pumpNoMeasure.getScaledValue(); // pump nr
			
			// iterate over a copy of the keys, as newMeasures is modified in the loop
			
			List<LdmUri> ldmUris = new ArrayList<LdmUri>(newMeasures.keySet());
			for (LdmUri ldmUri : ldmUris) {
				String ldmUriStr = ldmUri.getUri();
				if (ldmUriStr.startsWith("/ciuxx2/pumpX/alarm_log/")) {
					LdmValue currentLdmValue = newMeasures.getValue(ldmUri);

					// Every 'X' is replaced with the pump digit, e.g. pump 3 turns
					// /ciuxx2/pumpX/alarm_log/1_code into /ciuxx2/pump3/alarm_log/1_code; only
					// pump numbers 0–9 yield a digit.
					ldmUriStr = ldmUriStr.replace('X', (char)('0'+fmqFoundScaledValue));
					LdmUri newUri = new LdmUriImpl(ldmUriStr);
					newMeasures.put(newUri, currentLdmValue);

					Log.d(LOG,"receivedTelegram: Copied to " + ldmUriStr + ": " + currentLdmValue);
				}
			}
		}
	}
	
	@Override
	public boolean skipMappingOfUri(LdmValueBase ldmValue) {
		// returns true if mapping is to be skipped 
		
		String ldmUriStr = ldmValue.getUri();

		for (int pi=0;pi<handledPrefixes.length;pi++) {
			// Per-pump alarm log URIs are left out of the normal mapping; receivedTelegram fills
			// them by copying the pumpX values.
			if (ldmUriStr.startsWith(handledPrefixes[pi])) { // Skip all per-pump alarm items
				return true;
			}
		}
		return false;
	}
}
