/*
 * Narrows the options shown for a setting to those the device's DCD permits. The constructor picks
 * the DCD value out of the current values, if one is present. filterOptionValueSet then looks up
 * the setting's DCD entry id in GeniOptionValueDCDConfig and copies out only the options listed in
 * that entry. Operating mode on MGE H and duplicate control-mode names get extra handling. Static
 * helpers load a DCD from a classpath text file, one byte per line.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeniOptionValueDCDFilter {
	private final static String TAG = "GeniOptionValueDCDFilter";
	private final GeniDevice device;

	/**
	 * Stays null when the values map has no DCD of the expected type; usesDCD reports this.
	 */
	private GeniClass10ValueType190 dcd;

	/** Maps option URIs to their DCD entry ids */
	private static final GeniOptionValueDCDConfig dcdConfig = new GeniOptionValueDCDConfig();

	/**
	 * Indexed by controller version, so versions outside 0..8 throw
	 * ArrayIndexOutOfBoundsException. Example: version 1 maps to 8, which selects
	 * "dcd_saver_pump_oldno_8.txt".
	 */
	private static int unitVersionToOldProductNumber[] =
	{ 0, 8, 6, 5, 1, 2, 3, 4, 7 };

	public GeniOptionValueDCDFilter(LdmValues map, GeniDevice device) {
		this.device = device;
		LdmValue value = map.getValue(LdmUris.DCD_URI);
		if(value instanceof GeniClass10ValueType190) {
			dcd = (GeniClass10ValueType190) value;
		}
	}

	public boolean usesDCD() {
		return dcd != null;
	}

	/**
	 * With no options, or with the menu override preference on, the mapping's own list is returned
	 * unchanged. Any mapping with a DCD id reaches dcd.getParsed, so this path requires usesDCD()
	 * to be true.
	 */
	public List<LdmOptionValue> filterOptionValueSet(GeniValue mapping) {
		List<LdmOptionValue> options = mapping.getOptions();
		if (options.isEmpty()) {
			return options;
		}else if(R10KPreferences.getMenuOverride()){
			return options;
		} else {
			// The mapping itself is used as the lookup URI, so it must equal one of the config's
			// keys.
			int uri2DCD = dcdConfig.getUri2DCD(mapping);
			
			// On MGE H the operating mode option 4 is dropped unless the DCD allows it
			if (LdmUtils.isMGE_H(device.getCurrentMeasures()) && LdmUris.OPERATINGMODE.equals(mapping)) {
				options = mapping.getOptions();
				
				// Option 4 survives only if entry 108 is parsed and contains 4. A missing entry,
				// or any other id, drops it.
				if (uri2DCD >= 0 && uri2DCD == 108) {
					DCDValues ctrlVals = dcd.getParsed(uri2DCD);
					if(ctrlVals != null) {
						if(!ctrlVals.hasEntry(4)) {
							options = filterOptionsofOperatingMode(options);
						}
					} else {
						options = filterOptionsofOperatingMode(options);
					}					
				} else {
					options = filterOptionsofOperatingMode(options);
				}
			}
			
			// Id 108 is left out here, because it only controls the operating-mode rule above. For
			// other ids, the result is a new list in DCD order.
			if (uri2DCD >= 0 && uri2DCD != 108) {
				DCDValues mgeDCDSet = dcd.getParsed(uri2DCD);
				if(mgeDCDSet != null){
					options = filterOptionsIntoCopy(options, mgeDCDSet);					

					if (LdmUris.CONTROLMODE.equals(mapping)) {
						// This prunes the fresh copy in place, so the mapping's own option list is
						// not altered.
						filterControlModeDuplicates(options);
					}
				}
			}
		}
		return options;
	}
	
	private void removeAll(List<LdmOptionValue> options){
		for(Iterator<LdmOptionValue> iter = options.iterator(); iter.hasNext(); ){
			final LdmOptionValue option = iter.next();
			iter.remove();
		}
	}

	private List<LdmOptionValue> workaroundTempInfulance() {
		List<LdmOptionValue> gen = new ArrayList<LdmOptionValue>();
		gen.add(new LdmOptionValue("Disabled", 0));
		gen.add(new LdmOptionValue("tmax50", 1));
		gen.add(new LdmOptionValue("tmax80", 2));
		return gen;
	}

	/**
	 * Removes every option named OpenLoop or ClosedLoop from the list in place, so the list must
	 * support iterator removal.
	 */
	private void filterControlModeDuplicates(List<LdmOptionValue> options) {
		device.getUnit_version();
		pruneOptionsRemoving(options, XXX_OpenLoop);
		pruneOptionsRemoving(options, XXX_ClosedLoop);
	}
	
	private final static String XXX_OpenLoop = "OpenLoop";
	private final static String XXX_ClosedLoop = "ClosedLoop";

	/** Generic function that removes all options that has name=remove */
	private static void pruneOptionsRemoving(List<LdmOptionValue> input, String remove) {
		for (Iterator<LdmOptionValue> iter = input.iterator(); iter.hasNext();) {
			final LdmOptionValue option = iter.next();
			if (remove.equals(option.getName())) {
				iter.remove();
			}
		}

	}

	public static GeniClass10ValueType190 loadSaverDCDfromTextFile(GeniValue mapping, int controller_version) {
		int saverVersion = unitVersionToOldProductNumber[controller_version];
		String fileName = "dcd_saver_pump_oldno_" + saverVersion + ".txt";
		return loadDCDfromTextFile(mapping, fileName);
	}

	/**
	 * Loads a DCD from a text resource under /dcd/. Lines starting with #
	 * are skipped, every other line holds one byte value as an int.
	 * 
	 * @param fileName
	 *            name of a txt file includeing a dcd
	 * @return the parsed DCD, or null if parsing fails
	 */
	public static GeniClass10ValueType190 loadDCDfromTextFile(GeniValue mapping, String fileName) {
		// The leading "/" resolves the path from the classpath root. ByteArrayOutputStream.write
		// keeps only the low 8 bits of each value, so 255 is stored as byte -1 and 256 as 0. A
		// blank or non-numeric line throws NumberFormatException.
		String filepath = "/dcd/" + fileName;
		Log.d(TAG, "Trying to load DCD from file " + filepath);
		InputStream is = GeniClass10Factory.class.getResourceAsStream(filepath);
		BufferedReader theBufferedReader = new BufferedReader(new InputStreamReader(is));
		ByteArrayOutputStream bops = new ByteArrayOutputStream(2000);
		try {
			String curLineString;
			while ((curLineString = theBufferedReader.readLine()) != null) {
				if (!curLineString.startsWith("#")) {
					int dataPoint = Integer.parseInt(curLineString.trim());
					bops.write(dataPoint);
				}
			}
		} catch (Exception e) {
			// Read and parse failures become unchecked and propagate. Only a failure while
			// building the DCD value is logged and turned into null.
			throw new RuntimeException(e);
		} finally {
			try {
				theBufferedReader.close();
			} catch (Exception ignored) {
			}
		}
		byte[] mapped = bops.toByteArray();

		try {
			return new GeniClass10ValueType190(mapping, mapped, mapped.length);
		} catch (Exception e) {
			Log.e(TAG, "Failed parsing DCD file " + filepath, e);
		}
		return null;
	}

	/**
	 * 
	 * @param input
	 *            set of options from something to be filtered
	 * @param dcdValues
	 *            that is the filter
	 * @return the filtered list of options
	 */
	private List<LdmOptionValue> filterOptionsIntoCopy(List<LdmOptionValue> input, DCDValues dcdValues) {
		List<LdmOptionValue> retbuilder = new ArrayList<LdmOptionValue>();
		boolean stringFound;
		for (int pumpOption = 0; pumpOption < dcdValues.getSize(); pumpOption++) {
			int DCDOption = dcdValues.getDataAt(pumpOption);
			// Search and add
			for (LdmOptionValue optionValue : input) {
				if (optionValue.getValue() == DCDOption) {
					stringFound = false;
					for (Iterator<LdmOptionValue> ret = retbuilder.iterator(); ret.hasNext();) {
						LdmOptionValue go = ret.next();
						if (go.equals(optionValue)) {
							stringFound = true;
							break;
						}
					}
					if (!stringFound) {
						Log.d(TAG, "Found DCD config allowing to keep " + optionValue);
						retbuilder.add(optionValue);
					}
				}
			}
		}
		return retbuilder;
		}
	
	/**
	 * Returns a new list without options of value 4, with duplicates removed and input order kept.
	 * The outer loop repeats the scan input.size() times, but later passes add nothing because
	 * every option is already present.
	 */
	private List<LdmOptionValue> filterOptionsofOperatingMode(List<LdmOptionValue> input) {
		List<LdmOptionValue> retbuilder = new ArrayList<LdmOptionValue>();
		boolean stringFound;
		for (int pumpOption = 0; pumpOption < input.size(); pumpOption++) {				
			for (LdmOptionValue optionValue : input) {					
				if (optionValue.getValue() != 4) {
					stringFound = false;
					for (Iterator<LdmOptionValue> ret = retbuilder.iterator(); ret
							.hasNext();) {
						LdmOptionValue go = ret.next();
						if (go.equals(optionValue)) {
							stringFound = true;
							break;
						}
					}
					if (!stringFound) {
						retbuilder.add(optionValue);
					}					
				}
			}
		}
		// Reassigning the parameter has no effect on the caller's list; callers must use the
		// returned value.
		input = retbuilder;
		
		return input;
	}
	
	private void removeUserDefinedOption(List<LdmOptionValue> options){
		pruneOptionsRemoving(options, "UserDefinedSpeed");
	}	
}
