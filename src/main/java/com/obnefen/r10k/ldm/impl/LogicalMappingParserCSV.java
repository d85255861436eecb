package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.exception.UnknownDeviceException;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.ldm.LdmMappingParser;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.geni.GeniValue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class LogicalMappingParserCSV {

    private static final String LOG = "LogicalMappingParserCSV";
    private static final Pattern fieldSep = Pattern.compile( ";" );
    
	private Map<String,LdmNodeImpl> nodes;
	private LogicalMappingDeviceDescription deviceDesc;

	// This needs refactoring - please use only locally and pass to nodes being created in the
	// parse method
	private GeniInfoUnit staticInfo;

	private int lineNo = 0;

	private LdmNodeImpl parseMappingString(LdmNodeImpl parent, String uri,
			String mappingString) {
		LdmMappingParser mappingParser = LogicalMappingParser
				.getMappingParser(mappingString);
		if (mappingParser != null) {
			// Remaining text is stored as an expression only when the parser produced a node and
			// the text is not empty.
			LdmNodeImpl node = mappingParser.map(parent, uri, mappingString);
			if (node != null) {
				String expr = mappingParser.getUnmappedPart(mappingString);
				if ((expr != null) && (expr.length() > 0)) {
					deviceDesc.putExpression(node, expr);
				}
			}
			return node;
		}

		// Tried only when no registered parser matched. "Const///12.3456" becomes a constant
		// 12.3456; non-numeric text throws NumberFormatException and aborts the parse.
		if (mappingString.startsWith("Const///")) {
			// Const///12.3456
			double d = Double.parseDouble( mappingString.substring(8) );
			return new LdmNodeConstImpl(parent, uri, d);
		}

		// An empty mapping yields null silently; only non-empty unknown mappings are logged.
		if (mappingString.length() > 0) {
			Log.w(LOG, "Ignoring mapping for " + uri + ": " + mappingString);
		}
		return null;
	}

	public LogicalMappingDeviceDescription parse(InputStream is,
			int expectedUnitFamily, int expectedUnitType, int expectedChecksum,
			String ldmUriPrefix) throws UnknownDeviceException, IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));
		String columnHeaders = in.readLine();
		String[] split = fieldSep.split( columnHeaders );

		// Find the column with expected version
		int matchIdx = 0;
		// Index 0 means "not found" for both, so column 0 (the uri column) is never chosen. The
		// last matching column wins; the fallback is the first one with family 255.
		int fallbackIdx = 0;
		for (int idx = 0; idx < split.length; idx++) {
			String str = split[idx];
            if (str.startsWith("Device=")) {
                String firmwareSpec = str.substring(7);
                String[] firmwareSpecSplit = firmwareSpec.split(",");
                // Header format is "Device=family[,type[,checksum]]"; omitted parts match
                // anything, e.g. "Device=28,1" matches family 28, type 1, any checksum. Only a
                // three-part spec checks the checksum. Non-numeric parts throw
                // NumberFormatException.
                boolean matches = firmwareSpecSplit.length >= 1;

                if (firmwareSpecSplit.length >= 1) {
                    int famId = Integer.parseInt(firmwareSpecSplit[0]);
                    matches = matches && (famId == expectedUnitFamily);

                    // If no fallback specified already, and famId is 255, then this is the fallback.
                    if (fallbackIdx == 0 && famId == 255) {
                        fallbackIdx = idx;
                    }
                }
                if (firmwareSpecSplit.length >= 2) {
                    matches = matches && (Integer.parseInt(firmwareSpecSplit[1]) == expectedUnitType);
                }
                if (firmwareSpecSplit.length == 3) {
                    matches = matches && (Integer.parseInt(firmwareSpecSplit[2]) == expectedChecksum);
                }
                if (matches) {
                    matchIdx = idx;
                }
            }
        }

		// Fall back to fallback column if match not found
		if (matchIdx == 0) {
			if (fallbackIdx != 0) {
				matchIdx = fallbackIdx;
			} else {
				throw new UnknownDeviceException("No support for model "
						+ expectedUnitFamily + "," + expectedUnitType + ","
						+ expectedChecksum + " in mapping file");
			}
		}

		deviceDesc = new LogicalMappingDeviceDescription();

		// First find all options and put them in maps
		nodes = new HashMap<String, LdmNodeImpl>();
		Map<String, LdmNodeImpl> placeholders = new HashMap<String, LdmNodeImpl>();
		Map<String, String> copyUris = new HashMap<String, String>();

		// One buffer reused for every row: [0] uri, [1] mapping from the chosen column.
		final String[] split3 = new String[2];
		lineNo = 1;
		in.readLine();
		lineNo++;
		in.readLine();
		lineNo++;
		in.readLine();
		lineNo++;

		while ((columnHeaders = in.readLine()) != null) {
			lineNo++;
			fastSplit(matchIdx, columnHeaders, split3);

			String uri = split3[0].trim();
			String mapping = split3[1].trim();

			Log.d("LogicalMapping", "Line No : " + lineNo + " uri : "+uri+"  mapping : "+mapping);
			
			if (uri.contains("#")) {
				String option = uri.substring(uri.indexOf('#'));
				String realUri = uri.substring(0, uri.indexOf('#'));
				LdmNodeImpl p = nodes.get(realUri);

				// If # is found, but OPTION is specified, then the options of dest (i.e. left side) are
				// overwritten with a copy of the options from the value indicated in column mainUri.
				// this must be done after all the column mapping have been processed simply because
				// the order of columns cannot be guaranteed.
				if (option.startsWith("#OPTIONS-ARE-EXACTLY-AS-NODE")) {
					// Recorded now and applied after all rows, because the source row may come
					// later in the file.
					if (mapping.length()>0) {
						copyUris.put(realUri, mapping);
					}
					continue;
				}
				
				
				if (p == null) {
					// We cannot be sure that the main uri comes before the
					// options in the mapping file.
					// If this is the case, we will store the option with an
					// empty placehole node,
					// and set the option right later when we encounter the
					// real node.
					p = placeholders.get(realUri);
					if (p == null) {
						p = new LdmValueBase(null, realUri);
						placeholders.put(realUri, p);
					}
				}
				if (p instanceof LdmValueBase) {
					LdmValueBase vb = ((LdmValueBase) p);

					try {
						LdmOptionValue value = new LdmOptionValue(option
								.substring(1), Integer.parseInt(mapping));
						vb.addOptionValue(value);
					} catch (NumberFormatException ex) {
						// Non-numeric option values are ignored
					}

				}
			} else if (uri.startsWith(ldmUriPrefix)) {
				// Strips an INFO(...) prefix before the mapping parser sees the rest; staticInfo
				// is reset on every row, so rows without INFO leave it null.
				mapping = this.parsePpiPrefixAndSetStaticInfo(mapping);
				LdmNodeImpl node = parseMappingString(null, uri, mapping);
				
				if (node != null) {
					addNode(node);
					LdmNodeImpl placeholder = placeholders.get(uri);
					if (node instanceof LdmValueBase && placeholder instanceof LdmValueBase
							&& !((LdmValueBase) placeholder).getOptions().isEmpty()) {
						((LdmValueBase) node).setOptions(((LdmValueBase) placeholder).getOptions());
					}
					// Static info is attached only to GeniValue nodes.
					if (node instanceof GeniValue) {
						GeniValue gval = (GeniValue) node;
						gval.setStaticInfo(staticInfo);
						Log.d("LogicalMapping,", "StaticInfo: node="+gval.getUri()+", staticInfo="+staticInfo);
					}
				}
				
			} else {
				Log.w("", "At line " + lineNo
						+ ": Did not parse column A: '" + uri + "' PREFIX:"
						+ ldmUriPrefix + ":");
			}
		}

		// Apply the copy
		for (Map.Entry<String, String> e : copyUris.entrySet()) {
			LdmNodeImpl dest = nodes.get(e.getKey());
			String source = e.getValue();
			// The source is looked up among real nodes first, then among placeholders.
			LdmNodeImpl src = nodes.get(source);
			if ( src == null ) {
				src = placeholders.get(source);
			}
			if ( dest instanceof LdmValueBase && src instanceof LdmValueBase) {
				((LdmValueBase) dest).setOptions(((LdmValueBase) src).getOptions());
			} else {
				Log.w("", "Copying options from unknown node: " + source + " to dest:" + dest + " (may just be that that uri does nor exist on this pump)");
			}
		}

		// Sort options, except for unit family 47, type 2
		if (( expectedUnitFamily != 47) || expectedUnitType != 2 ) {
	        for ( LdmNodeImpl node : nodes.values() ) {
	        	if ( node instanceof LdmValueBase ) {
	        		((LdmValueBase) node).sortOptionsByName();
	        	}
	        }			
		}
		
		return deviceDesc;
	}

	// Extracts column 0 and column columnIdx of a ';'-separated line into split[0] and split[1].
	public static void fastSplit(int columnIdx, String input, String[] split) {
		try {
			int length = input.length();

			int i = input.indexOf(';');
			split[0] = input.substring(0, i);

			// Find column
			int cnt = 1;
			while ( i > 0 && cnt < columnIdx ) {
				int t = i + 1;
				if ( t < length ) {
					i = input.indexOf(';', t);
					cnt++;
				} else {
					break;
				}
			}

			if ( i > 0 && i + 1 < length ) {
				int j = input.indexOf(';', i + 1);
				if (j > 0) {
					split[1] = input.substring(i + 1, j);
				} else {
					split[1] = input.substring(i + 1);
				}
			} else {
				split[1] = "";
			}
		} catch (RuntimeException e) { // Log exception before throwing it. In case underlying mechanisms suppresses it.
			Log.e(LOG, "fastSplit failed on idx=" + columnIdx + ", input '" + input + "'", e);
			throw e;
		}
	}

	String parsePpiPrefixAndSetStaticInfo(String mapping) {
		
		//TODO staticInfo should probably be a local variable - but it is also
		// used when getting static info
		
		staticInfo = null;
		if ((mapping != null) && mapping.startsWith("INFO(")) { //$NON-NLS-1$
			// The first ')' ends the block, so nested parentheses are not supported; without a ')'
			// substring throws.
			int closeParen = mapping.indexOf(')', 5);	
			String mods = mapping.substring(5, closeParen);
			String[] mod = mods.split(",");

			// Fields in INFO
			int valueInfo = 0;
			int sifInfo = 0;

            // Scaled type fields
			int unitInfo = 0;
			int zeroInfo = 0;
			int rangeInfo = 0;

            // String type fields
            boolean isStringInfo = false;

			for (int x = 0; x < mod.length; x++) {
				String p = mod[x];
				// Each entry must be KEY=integer, STRING included (e.g. "STRING=1"); a missing '='
				// or a non-integer value throws.
				int i = p.indexOf('=');
				String key = p.substring(0,i);
				int val = Integer.parseInt(p.substring(i+1));

				if ("VI".equals(key)) {
					valueInfo = val;
				} else if ("SIF".equals(key)) {
					sifInfo = val;
				} else if ("UNIT".equals(key)) {
					unitInfo = val;
				} else if ("ZERO".equals(key)) {
					zeroInfo = val;
				} else if ("RANGE".equals(key)) {
					rangeInfo = val;
				} else if ("STRING".equals(key)) {
					isStringInfo = true;
				} else {
					Log.d("CSV INFO PROBLEM", "Unknown Info: '" + key + "'");
				}
			}

			// STRING wins over SIF. SIF values other than 2 or 3 leave staticInfo null; only VI=1
			// sets the flag.
			if (isStringInfo) {
				staticInfo = GeniInfoUnit.STRING;
			} else if (sifInfo == 2) { // scaled
				// A zero range gives GeniInfoUnit.INVALID instead of a scaled unit.
				if (rangeInfo == 0) {
					staticInfo = GeniInfoUnit.INVALID;
					Log.e("UnitInfo",
							"Got a range of 0 - not making scaled info");
				} else {
					staticInfo = new GeniInfoUnit(unitInfo, valueInfo == 1,
							zeroInfo, rangeInfo); // scaled
				}
			} else if (sifInfo == 3) { // unscaled
				staticInfo = new GeniInfoUnit(unitInfo, valueInfo == 1, zeroInfo);
			}
			mapping = mapping.substring(closeParen + 1);
			
		}
		return mapping;
	}

	private void addNode(LdmNodeImpl n) {
		// A later node with the same uri replaces the earlier one in the map, but both stay in the
		// description's list.
		nodes.put(n.getUri(), n);
		deviceDesc.addValue(n);
	}


	/* This method will return true if the non-existing dummy URI for reading SEG errors is given 
	 *  They are just added to prevent conflicts between interpretation of SEG columns.
	 * */
	public boolean isSEGDummyURI(String uri){
		if(("/ciuxx2/pump1/new_version_alarm_log".equals(uri)) || 
				("/ciuxx2/pump2/new_version_alarm_log".equals(uri)) || 
				("/ciuxx2/pump3/new_version_alarm_log".equals(uri)) ||
				("/ciuxx2/pump4/new_version_alarm_log".equals(uri))){
			return true;
		}
	  else return false; 
	}
	
	/** these class 10 objects will be retrieved only from PMP addresses with SW version != 4
	 * Sw version 4 addresses that will be used to get new class 10 URIs are removed from NGS import file */
	public boolean isRemovedClass10UriWhenSEGVersionNotEqual4(String uri){
		if(("/ciuxx2/pumpX/new_version_alarm_log".equals(uri))){
			return true;
		} else return false;
	}

	public boolean isRemovedClass10UrisBasedOnSEGVersion(
			int unitFamily, int unitType, int checkSum, LdmNodeImpl node) {
		// true means the node is excluded. For family 28, type 1, checksum 4 only the four dummy
		// URIs are kept; for any other device pumpX and the dummy URIs are kept and everything
		// else is excluded.
		if ((unitFamily == 28)
				&& (unitType == 1) && (checkSum == 4)) { // if SW4 then class 10 won't be allowed to be retrieved
			if (isSEGDummyURI(node.getUri())) {
				return false;
			} else
				return true;
		}

		if (isRemovedClass10UriWhenSEGVersionNotEqual4(node.getUri())
				|| isSEGDummyURI(node.getUri())) {
			return false; // these class 10 objects will be used only with SEG
							// software equal to 4, so they are allowed to be
							// read
		} else
			return true;
	}
	
}
