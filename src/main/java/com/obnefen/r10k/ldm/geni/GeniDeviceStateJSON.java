/*
 * Converts a device state to and from JSON. parse reads unit identifiers, a logical-operation
 * flag, data values keyed by class and id, info descriptors, class 7 strings and class 10 objects
 * into a new GeniDeviceState. Comma-separated operation strings are combined with the value held
 * in WriteSelectedPumpProfileWidget.mCurrentDeviceState. toJson and toJsonForBigData walk fixed
 * class and id ranges of a state and write the kept values back under "class,id" keys, filtered by
 * user level, a CSV mapping file and the measurements held by a GuiContext. saveJSONsnapshot
 * serialises a state and writes it to a snapshot file.
 */
package com.obnefen.r10k.ldm.geni;

import android.util.Log;

import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.exception.UnknownDeviceException;
import com.obnefen.r10k.geni.GeniBigDataInfo;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.WriteSelectedPumpProfileWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.impl.LogicalMappingDeviceDescription;
import com.obnefen.r10k.ldm.impl.LogicalMappingParser;
import com.obnefen.r10k.ldm.impl.LogicalMappingParserCSV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeniDeviceStateJSON {
	/**
	 * Holds only static methods; the private constructor stops instances from being made.
	 */
	private GeniDeviceStateJSON() {
	}

	/**
	 * JSON key names shared by parse and the serialisers, so a file written by toJson is read back
	 * by parse under the same keys.
	 */
	private static final String LAST_SUB_ID = "lastSubId";
	private static final String SUB_ID = "subId";
	private static final String DATA_BYTES = "databytes";
	private static final String RAW_BYTES = "rawbytes";
	private static final String OBJECT_LENGTH = "objectLength";
	private static final String OBJECT_VERSION = "objectVersion";
	private static final String OBJECT_TYPE = "objectType";
	private static final String DATA_ID = "dataId";
	private static final String CLASS10 = "class10";
	private static final String STRINGS = "strings";
	private static final String VALUE = "value";
	private static final String UNIT_VERSION = "unitversion";
	private static final String UNIT_TYPE = "unittype";
	private static final String UNIT_FAMILY = "unitfamily";
	/**
	 * Key to check if operation is logical or not
	 */
	private static final String IS_LOGICAL_OPERATION = "isLogicalOperation";

	/**
	 * Wraps the text in a JSONObject, so malformed JSON fails with JSONException before any state
	 * is built.
	 */
	public static GeniDeviceState parse(String jsonInput) throws JSONException {
		JSONObject jo = new JSONObject(jsonInput);
		return parse(jo);
	}

	/**
	 * Splits at the first comma and casts both parts to byte, e.g. "2,37" gives class 2, id 37,
	 * and "300,5" gives class 44 because (byte) 300 is 44. Returns null when there is no comma or
	 * the comma comes first, as in ",5". A non-numeric part throws NumberFormatException, which
	 * callers must catch.
	 */
	private static GeniValueAddress makeGVAFromKey(String key) {
		GeniValueAddress gva = null;

		// Attempting to parse a key that looks like "2,37" to mean class 2 dataid 37.
		int comma_index = key.indexOf(',');
		if (comma_index > 0) {
			String classStr = key.substring(0, comma_index);
			byte dataClass = (byte) Integer.parseInt(classStr);
			String dataIdStr = key.substring(comma_index + 1);
			byte dataId = (byte) Integer.parseInt(dataIdStr);
			gva = new GeniValueAddress(dataClass, dataId);
		}

		return gva;
	}

	/**
	 * Builds the logical mapping description for the connected unit from the family, type and
	 * version in gc's device state, using the "/mobilitygrf" root. gc and its device state must be
	 * non-null. The GeniMappingParser is registered under "GCID" on every call, before the bundled
	 * CSV resource is parsed.
	 */
	public static LogicalMappingDeviceDescription parseCSVMappingfile(GuiContext gc)
			throws IOException {

		LogicalMappingParser.registerMappingParser("GCID", new GeniMappingParser());
		String path = "/csv/";
		String file = "AllLogicalMappings.csv";
		InputStream in = LogicalMappingParser.class.getResourceAsStream(path + file);
		// A missing resource is reported as UnknownDeviceException rather than returning an empty
		// description.
		if (in == null) {
			throw new UnknownDeviceException("Missing file " + "AllLogicalMappings.csv");
		}

		LogicalMappingParserCSV parser = new LogicalMappingParserCSV();
		LogicalMappingDeviceDescription description =
				parser.parse(in, gc.getGeniDeviceState().getUnitFamily(), gc.getGeniDeviceState().getUnitType(), gc.getGeniDeviceState().getUnitVersion(), "/mobilitygrf");
		return description;
	}

	/**
	 * Fills a new state in a fixed order: unit identifiers, logical flag, version and command
	 * strings, data values, then the info, strings and class10 sections. Only databytes is
	 * required, since jo.get throws JSONException when the key is absent. Errors inside the object
	 * form of databytes are logged, not thrown.
	 */
	public static GeniDeviceState parse(JSONObject jo) throws JSONException {
		GeniDeviceState state = new GeniDeviceState();
		double gfpss_version = 0.0;

		// First pass stores numeric unit identifiers as bytes. A non-numeric value makes getInt
		// throw and ends the block, so the identifiers after it are skipped here. For example,
		// unitversion "a" leaves unittype and unitfamily unstored until the logical-mode pass
		// below.
		try {
			if (jo.has(UNIT_VERSION))
				state.addDeviceKindMap(UNIT_VERSION, (byte) jo.getInt(UNIT_VERSION));
			if (jo.has(UNIT_TYPE))
				state.addDeviceKindMap(UNIT_TYPE, (byte) jo.getInt(UNIT_TYPE));
			if (jo.has(UNIT_FAMILY))
				state.addDeviceKindMap(UNIT_FAMILY, (byte) jo.getInt(UNIT_FAMILY));
		} catch (JSONException e) {
			Log.d(IS_LOGICAL_OPERATION,"isLogicalOperation ::: JSONException:"+e.getMessage());
		}

		// Only an explicit true turns on logical mode. The state's flag is set only when the key
		// exists, so a missing key leaves it at its default.
		boolean isLogicalOperation = false;
		if (jo.has(IS_LOGICAL_OPERATION)) {
			boolean isop = jo.getBoolean(IS_LOGICAL_OPERATION);
			if (isop) {
				state.setLogicalOperation(true);
				isLogicalOperation = true;
				Log.d(IS_LOGICAL_OPERATION,"isLogicalOperation ::: TRUE");
			} else {
				state.setLogicalOperation(false);
				isLogicalOperation = false;
				Log.d(IS_LOGICAL_OPERATION,"isLogicalOperation ::: FALSE");
			}
		} else {
			Log.d(IS_LOGICAL_OPERATION,"isLogicalOperation ::: NOT");
		}

		// In logical mode each identifier is read again: an integer is stored as a byte, while the
		// string "a" (trimmed, any case) sets the matching ignore flag instead of storing a value.
		// Outside logical mode these blocks do nothing.
		if (jo.has(UNIT_VERSION)) {
			Object uf = jo.get(UNIT_VERSION);
			if(isLogicalOperation) {
				if (uf instanceof Integer) {
					state.addDeviceKindMap(UNIT_VERSION, (byte) jo.getInt(UNIT_VERSION));
				} else if (uf instanceof String) {
					String value = jo.getString(UNIT_VERSION);
					value = value.trim();
					if (value.equalsIgnoreCase("a")) {
						state.setIgnoreUnitVersion(true);
					}
				}
			}
		}

		// Same handling for the unit type; "a" sets ignore-unit-type.
		if (jo.has(UNIT_TYPE)) {
			Object uf = jo.get(UNIT_TYPE);
			if(isLogicalOperation) {
				if (uf instanceof Integer) {
					state.addDeviceKindMap(UNIT_TYPE, (byte) jo.getInt(UNIT_TYPE));
				} else if (uf instanceof String) {
					String value = jo.getString(UNIT_TYPE);
					value = value.trim();
					if (value.equalsIgnoreCase("a")) {
						state.setIgnoreUnitType(true);
					}
				}
			}
		}

		if (jo.has(UNIT_FAMILY)) {
			Object uf = jo.get(UNIT_FAMILY);
			if(isLogicalOperation) {
				if (uf instanceof Integer) {
					state.addDeviceKindMap(UNIT_FAMILY, (byte) jo.getInt(UNIT_FAMILY));
				} else if (uf instanceof String) {
					String value = jo.getString(UNIT_FAMILY);
					value = value.trim();
					if (value.equalsIgnoreCase("a")) {
						state.setIgnoreUnitFamily(true);
					}
				}
			}
		}

		// Version defaults to 0.0 when absent and is always set on the state.
		if (jo.has("version")) {
			gfpss_version = jo.getDouble("version");
		}

		state.setGFPSSVersion(gfpss_version);

		// Start and end command strings are copied only when present; absent keys leave the
		// state's values as they were.
		if (jo.has("startcommands")) {
			String cmds = jo.getString("startcommands");
			state.setGfpss_start_commands(cmds);
		}

		if (jo.has("endcommands")) {
			String cmds = jo.getString("endcommands");
			state.setGfpss_end_commands(cmds);
		}

		// databytes takes one of two shapes: an array of {c, d, v} objects, each stored with
		// setByte, or an object keyed by "class,id".
		Object obj = jo.get(DATA_BYTES);
		if (obj instanceof JSONArray) {
			JSONArray ja = (JSONArray) obj;
			for (int i = 0; i < ja.length(); i++) {
				// Each array element must be an object with integer c, d and v; otherwise the cast
				// or getInt throws and the exception leaves parse.
				JSONObject item = (JSONObject) ja.get(i);
				GeniValueAddress gva = new GeniValueAddress((byte) item.getInt("c"), (byte) item.getInt("d"));
				state.setByte(gva, (byte) item.getInt("v"));
			}
		} else if (obj instanceof JSONObject) {
			try {
				JSONObject jo_inner = (JSONObject) obj;
				Iterator<String> iterator = jo_inner.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// objValue collects the value as text. It stays empty for booleans, for nested
					// objects without an integer or long "value", and for other types. Text
					// containing a comma is treated as an operation string, anything else as a
					// plain number.
					String objValue = "";

					if (jo_inner.get(key) instanceof Integer) {
						objValue = jo_inner.getString(key);
					}
					else if (jo_inner.get(key) instanceof Long) {
						objValue = jo_inner.getString(key);
					}
					else if (jo_inner.get(key) instanceof String) {
						objValue = jo_inner.getString(key);
					}
					else if (jo_inner.get(key) instanceof JSONObject) {
						if (jo_inner.getJSONObject(key).has(VALUE)) {
							Object value = jo_inner.getJSONObject(key).get(VALUE);
							if (value instanceof Integer)
								objValue = String.valueOf(jo_inner.getJSONObject(key).getInt(VALUE));
							else if(value instanceof Long)
								objValue = String.valueOf(jo_inner.getJSONObject(key).getLong(VALUE));
						}

						if (jo_inner.getJSONObject(key).has("INFO")) {

							if (jo_inner.getJSONObject(key).get("INFO") instanceof JSONArray){

								JSONArray array = jo_inner.getJSONObject(key).optJSONArray("INFO");

								// The low two bits of the first INFO byte select the form. An info
								// unit is made only when bit 1 is set and the array has at least
								// four entries, and bit 0x20 sets min_read. With bit 0 also set,
								// as in [3, b, d, x], the unit has no unit id; with [2, b, d, u]
								// the fourth entry u is the unit id. Any other form adds no info
								// mapping.
								try {
									int format_byte = array.optInt(0);
									int info_length = format_byte & 0x03;
									GeniInfoUnit infoUnit = null;
									if ((info_length & 0x02) == 0x02) {
										if (array.length() >= 4) {
											boolean min_read = (format_byte & 0x20) != 0;
											int beautify_byte = array.optInt(1);
											int nr_of_decimals_byte = array.optInt(2);

											if ((info_length & 0x01) != 0) {

												infoUnit = new GeniInfoUnit(beautify_byte, min_read, nr_of_decimals_byte);
											} else {
												int unitID_Byte = array.optInt(3);

												infoUnit = new GeniInfoUnit(beautify_byte, min_read, nr_of_decimals_byte, unitID_Byte);
											}

										}

									}

									GeniValueAddress gva = makeGVAFromKey(key);
									if (gva != null && infoUnit != null)
										state.addInfoMapping(gva, infoUnit);
								} catch (Exception e) {
									Log.d(TAG_JSON_PARSE, "Array ::: " + e.getMessage());
								}
							}
						}
					}
					// Plain values go to setLong for classes above 7 and to setByte otherwise,
					// reading the number again from the key or its nested "value". An empty
					// objValue also lands here, so a nested object without "value" makes getInt or
					// getLong throw. The outer catch then ends the loop and skips all remaining
					// keys.
					if (objValue != null && !objValue.contains(",")) {
						GeniValueAddress gva = makeGVAFromKey(key);
						if (gva != null) {
							if (gva.getDataClass() > 7){
								if (jo_inner.get(key) instanceof JSONObject)
									state.setLong(gva, jo_inner.getJSONObject(key).getLong(VALUE));
								else
									state.setLong(gva, jo_inner.getLong(key));
							}
							else {
								if (jo_inner.get(key) instanceof JSONObject)
									state.setByte(gva, (byte) jo_inner.getJSONObject(key).getInt(VALUE));
								else
									state.setByte(gva, (byte) jo_inner.getInt(key));
							}
						}
					} else if (objValue != null && objValue.contains(",")) {
						// A comma means a logical operation applied to the current device value.
						try {
							// An operation string such as "OR,h,0F" is applied to the value at the
							// same address in WriteSelectedPumpProfileWidget.mCurrentDeviceState.
							// When that state is null, nothing is stored for the key. Failures,
							// including a key that yields no address, are caught per key, so later
							// keys still parse.
							GeniValueAddress gva = makeGVAFromKey(key);
							int dataClass = gva.getDataClass() & 0xFF;
							int dataId = gva.getDataId() & 0xFF;
							GeniValueAddress currentGva = new GeniValueAddress((byte)dataClass, (byte)dataId);
							if (WriteSelectedPumpProfileWidget.mCurrentDeviceState != null) {
								// Classes below 11 read the current value as an unsigned byte.
								// Higher classes read it as a long masked to 16 bits, or to 32
								// bits for classes 14 and above.
								if (dataClass < 11) {
									// For example, a current byte 0x30 with "OR,h,0F" gives 0x3F.
									// That result is stored by setLong for classes 8 to 10 and by
									// setByte for lower classes.
									int currentValue = WriteSelectedPumpProfileWidget.mCurrentDeviceState.getByte(currentGva) & 0xff;
									int bit = processLogicalOperation(objValue, currentValue);
									if (gva != null) {
										if (gva.getDataClass() > 7){

											state.setLong(gva, bit);
										}
										else{

											state.setByte(gva, (byte) bit);
										}

									}
								} else {
									// Class 11 to 13 values are masked to 16 bits. Class 14 and
									// above are read again and masked to 32 bits, so a stored -1
									// becomes 4294967295 before the operation.
									long currentValue = WriteSelectedPumpProfileWidget.mCurrentDeviceState.getLong(currentGva) & 0xFFFFL;
									if(dataClass >= 14)
									currentValue = WriteSelectedPumpProfileWidget.mCurrentDeviceState.getLong(currentGva) & 0xFFFFFFFFL;

									long bit = processLogicalOperationlong(objValue, currentValue);
									if (gva != null) {
										if (gva.getDataClass() > 7){
											state.setLong(gva, bit);
										}
										else{
											state.setByte(gva, (byte) bit);}

									}
								}
							}
						} catch (Exception e) {
							Log.d(TAG_JSON_PARSE, "JO ::: " + e.getMessage());
						}
					}
				}
			} catch (Exception e) {
				Log.d(TAG_JSON_PARSE, "JO ::: " + e.getMessage());
			}
		}

		// The info section is either an array of {c, d, i} objects or an object keyed by
		// "class,id". Each entry is decoded by GeniInfoUnit.parseFromJson and added after any INFO
		// mappings taken from databytes. In the object form, keys that are not "class,id" are
		// skipped.
		if (jo.has("info")) {
			obj = jo.get("info");
			if (obj instanceof JSONArray) {
				JSONArray ja = (JSONArray) obj;

				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = (JSONObject) ja.get(i);
					GeniValueAddress gva = new GeniValueAddress((byte) item.getInt("c"), (byte) item.getInt("d"));
					state.addInfoMapping(gva, GeniInfoUnit.parseFromJson(item.getJSONObject("i")));
				}
			} else if (obj instanceof JSONObject) {
				JSONObject jo_inner = (JSONObject) obj;
				Iterator<String> iterator = jo_inner.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					GeniValueAddress gva = makeGVAFromKey(key);
					if (gva != null) {
						GeniInfoUnit info = GeniInfoUnit.parseFromJson(jo_inner.getJSONObject(key));
						state.addInfoMapping(gva, info);
					}
				}
			}
		}

		// Each entry's id becomes the class 7 string id. In the object form only the id part of
		// the key is used, so "3,12" and "7,12" both set string 12. optString gives an empty
		// string for a missing "s".
		if (jo.has("strings")) {
			obj = jo.get("strings");
			if (obj instanceof JSONArray) {
				JSONArray ja = (JSONArray) obj;
				for (int i = 0; i < ja.length(); i++) {
					JSONObject obj_string = (JSONObject) ja.get(i);
					state.setClass7String((byte) obj_string.getInt("d"),
							obj_string.optString("s"));
				}
			} else if (obj instanceof JSONObject) {
				JSONObject jo_inner = (JSONObject) obj;
				Iterator<String> iterator = jo_inner.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					GeniValueAddress gva = makeGVAFromKey(key);
					if (gva != null) {
						state.setClass7String(gva.getDataId(),
								jo_inner.optString(key));
					}
				}
			}

		}

		// Only class10 entries with objectLength above 0 are kept. Their rawbytes hex text is
		// decoded into the object's own data buffer, stopping at whichever of the text or the
		// buffer is shorter.
		if (jo.has(CLASS10)) {

			JSONArray jsonArray = jo.optJSONArray(CLASS10);
			if (jsonArray != null) {
				if (jsonArray.length() > 0) {
					for (int n = 0; n < jsonArray.length(); n++) {
						JSONObject object = jsonArray.getJSONObject(n);
						Class10DataObject classB = new Class10DataObject(object
								.getInt(DATA_ID), object.getInt(SUB_ID));
						int objLength = object.getInt(OBJECT_LENGTH);
						if (objLength > 0) {
							classB.setObjectLength(objLength);
							classB.setObjectType(object.getInt(OBJECT_TYPE));
							classB.setObjectVersion(object
									.getInt(OBJECT_VERSION));
							String data = object.getString(RAW_BYTES);
							parseHexStringIntoBytes(classB.getObjectDataBytes(),
									data);
							state.addClass10DataObject(classB);
						}
					}
				}
			}
		}
		return state;
	}

	/**
	 * Long twin of processLogicalOperation, used for classes 11 and up. The string is
	 * "operator,base,operand"; base "b" or "h" parses the operand as binary or hex, anything else
	 * as decimal, always into an int. AND, OR and XOR combine the operand with the value, and NAND
	 * and NOR return the complement of AND or OR. NOT and unknown operators give 0, and "bit" uses
	 * the second field as a bit position or range.
	 */
	public static long processLogicalOperationlong(String objValue, long value) {

		objValue = objValue.trim();
		String[] operators = objValue.split(",");
		String operator = "NA";
		String bitPosition = "NA";
		String deviceBitValue = "NA";
		long bit = 0;
		if (operators.length > 0)
			operator = operators[0].trim();
		if (operators.length >= 1)
			bitPosition = operators[1].trim();
		if (operators.length >= 2)
			deviceBitValue = operators[2].trim();

		if (bitPosition.equalsIgnoreCase("b"))
			bit = Integer.parseInt(deviceBitValue, 2);
		else if (bitPosition.equalsIgnoreCase("h"))
			bit = Integer.parseInt(deviceBitValue, 16);
		else
			bit = Integer.parseInt(deviceBitValue);

		boolean isIgnore = false;
		if (operator.equalsIgnoreCase("AND")) {
			value &= bit;
		} else if (operator.equalsIgnoreCase("NAND")) {
			// For example, value 0x0F with operand 0x03: AND gives 3, while NAND gives ~3 = -4,
			// with every bit set except the lowest two.
			bit = value & bit;
			value = ~bit;
		} else if (operator.equalsIgnoreCase("OR")) {
			value |= bit;
		} else if (operator.equalsIgnoreCase("NOR")) {
			bit = value | bit;
			value = ~bit;
		} else if (operator.equalsIgnoreCase("XOR")) {
			value ^= bit;
		} else if (operator.equalsIgnoreCase("NOT")) {
			isIgnore = true;
		} else if (!operator.equalsIgnoreCase("bit")) {
			// Unknown operators yield 0
			value = 0;
		}

		if (operator.equalsIgnoreCase("bit")) {
			// Bit work uses the value cast to int, as an eight-digit binary string left-padded
			// with zeros, where position 0 is the rightmost digit.
			String currentBinnary = String.format("%8s", Integer.toBinaryString((int) value)).replace(' ', '0');
			Log.d(TAG_JSON_PARSE, "JO :::currentValue:" + value + " currentBinnary>>" + currentBinnary);
			String newBinnarybit = null;
			String resultBinaryValue = null;
			int bitpos = 0;
			if (bitPosition.contains("-")) {
				String[] rangeArray = bitPosition.split("-");
				int start = 8 - Integer.parseInt(rangeArray[0]);
				bitpos = 7 - Integer.parseInt(rangeArray[1]);
				newBinnarybit = currentBinnary.substring(0, bitpos) + deviceBitValue + currentBinnary.substring(start);
				resultBinaryValue = newBinnarybit;
			} else {
				bitpos = 7 - Integer.parseInt(bitPosition);
				newBinnarybit = currentBinnary.substring(0, bitpos) + bit + currentBinnary.substring(bitpos + 1);
				resultBinaryValue = newBinnarybit;
			}
			value = Integer.parseInt(resultBinaryValue, 2);
		}

		if (isIgnore) {
			value = 0;
		}

		return value;
	}

	/**
	 * Applies an operation string to a current byte value; for example, value 10 with "AND,b,1100"
	 * gives 8, and value 0x30 with "OR,h,0F" gives 63. A missing field throws
	 * ArrayIndexOutOfBoundsException and a bad number throws NumberFormatException; parse catches
	 * both per key.
	 */
	public static int processLogicalOperation(String objValue, int value ) {

		objValue = objValue.trim();
		String[] operators = objValue.split(",");
		String operator = "NA";
		String bitPosition = "NA";
		String deviceBitValue = "NA";
		int bit = 0 ;
		if (operators.length > 0)
			operator = operators[0].trim();
		if (operators.length >= 1)
			bitPosition = operators[1].trim();
		if (operators.length >= 2)
			deviceBitValue = operators[2].trim();

		if(bitPosition.equalsIgnoreCase("b"))
			bit = Integer.parseInt(deviceBitValue,2);
		else if(bitPosition.equalsIgnoreCase("h"))
			bit = Integer.parseInt(deviceBitValue,16);
		else
		bit = Integer.parseInt(deviceBitValue);
		boolean isIgnore = false;
		if (operator.equalsIgnoreCase("AND")) {
			value &= bit;
		} else if (operator.equalsIgnoreCase("NAND")) {
			bit = value & bit;
			value = ~bit;
		} else if (operator.equalsIgnoreCase("OR")) {
			value |= bit;
		} else if (operator.equalsIgnoreCase("NOR")) {
			bit = value | bit;
			value =  ~bit;
		} else if (operator.equalsIgnoreCase("XOR")) {
			value ^= bit;
		} else if (operator.equalsIgnoreCase("NOT")) {
			isIgnore = true;
		} else if (!operator.equalsIgnoreCase("bit")) {
			// Unknown operators yield 0
			value = 0;
		}

		// With "bit", the value becomes an eight-digit binary string and part of it is replaced. A
		// single position p writes the decimal operand at index 7-p, so value 0 with "bit,3,1"
		// gives 00001000 = 8. A range "lo-hi" replaces positions hi down to lo, so value 0 with
		// "bit,2-5,1111" gives 00111100 = 60. The operand needs exactly hi-lo+1 digits for the
		// result to keep eight digits.
		if (operator.equalsIgnoreCase("bit")) {
			String currentBinnary = String.format("%8s", Integer.toBinaryString(value)).replace(' ', '0');
			String newBinnarybit = null;
			String resultBinaryValue = null;
			int bitpos =0;
			if(bitPosition.contains("-")){
				String[] rangeArray = bitPosition.split("-");
				int start = 8-Integer.parseInt(rangeArray[0]);
				bitpos = 7-Integer.parseInt(rangeArray[1]);
				newBinnarybit = currentBinnary.substring(0,bitpos)+deviceBitValue+ currentBinnary.substring(start);
				resultBinaryValue = newBinnarybit;
			}

			else{
				bitpos = 7-Integer.parseInt(bitPosition);
				newBinnarybit = currentBinnary.substring(0,bitpos)+bit+ currentBinnary.substring(bitpos+1);
				resultBinaryValue = newBinnarybit;
			}
				value = Integer.parseInt(resultBinaryValue, 2);
		}


		if (isIgnore) {
			value = 0;
		}

		return value;
	}

	/**
	 * Decodes pairs of hex digits into dst from index 0. For example, "0aff1" into a 4-byte buffer
	 * sets 0x0A and 0xFF and leaves the rest untouched. A trailing odd digit is ignored, and a
	 * non-hex pair throws NumberFormatException.
	 */
	public static void parseHexStringIntoBytes(byte[] dst, String src) {
		int j = 0;
		int count = Math.min(src.length() / 2, dst.length);
		for (int i = 0; i < count; i++) {
			int index = j * 2;
			dst[i] = (byte) Integer.parseInt(src.substring(index, index + 2),
					16);
			j++;
		}
	}

	/**
	 * Serialises with no GuiContext and an empty isPdf, so no CSV mapping, product branch or
	 * measurement filtering applies and no placeholder entries are added.
	 */
	public static String toJsonString(GeniDeviceState state)
			throws JSONException {

		return toJson(state, null, "").toString(0);
	}
/**
 * Same null context and empty isPdf as toJsonString, so no address is dropped by getURIMagna.
 */
public static String toJsonStringForBigData(GeniDeviceState state)
			throws JSONException {

		return toJsonForBigData(state, null, "").toString(0);
	}

	/**
	 * Writes classes 0 to 6 as bytes, skipping 255; classes 11 to 13 as longs, skipping 65535; and
	 * classes 14 to 16, skipping 4294967295. Each kept value becomes {"value", "INFO"} under
	 * "class,id". Class 7 appears only as strings and there is no separate info section. A
	 * non-empty isPdf drops addresses that getURIMagna finds in gc's measurements.
	 */
	public static JSONObject toJsonForBigData(GeniDeviceState state, GuiContext gc,
									   String isPdf) throws JSONException {
		JSONObject o = new SortKeysJsonObject();
		JSONObject databytes = new SortKeysJsonObject();
		for (int i = 0; i< 7; i++) {
			for (int j = 0; j < 256; j++) {
				GeniValueAddress gva = new GeniValueAddress((byte) i, (byte) j);
				if(!isPdf.equals("") && getURIMagna(gc, gva))
					continue;
				byte val = state.getByte(gva);
				int value = val & 0x000000FF;
				if (value != 255) {
					JSONObject vAndInfo = new SortKeysJsonObject();
					vAndInfo.put("value", value);

					// Add the INFO array.
					JSONArray info = new JSONArray();
					// INFO starts with the first byte when it is not -1 and carries the other
					// three only when all three are set. Otherwise it holds at most one entry.
					GeniBigDataInfo infoUnit = state.getInfoBigData(gva);
					if (infoUnit != null) {

						// Always add first info byte
						if (infoUnit.getFirstByte() != -1)
							info.put(infoUnit.getFirstByte());

						// If range is given, add the other bytes too.
						if (infoUnit.getSecondByte() != -1 && infoUnit.getThirdByte() != -1 && infoUnit.getFourthByte() != -1) {
							info.put(infoUnit.getSecondByte());
							info.put(infoUnit.getThirdByte());
							info.put(infoUnit.getFourthByte());
						}
						vAndInfo.put("INFO", info);
					}

					databytes.put(i + "," + j, vAndInfo);
				}
			}
		}

		for (int i = 11; i<= 13; i++) {
			for (int j = 0; j < 256; j++) {
				GeniValueAddress gva = new GeniValueAddress((byte) i, (byte) j);
				if(!isPdf.equals("") && getURIMagna(gc, gva))
					continue;
				long val = state.getLong(gva);
				if (val != 65535) {
					JSONObject vAndInfo = new SortKeysJsonObject();
					vAndInfo.put("value", val);

					// Add the INFO array.
					JSONArray info = new JSONArray();
					// Same INFO rule as for classes 0 to 6.
					GeniBigDataInfo infoUnit = state.getInfoBigData(gva);
					if (infoUnit != null) {

						// Always add first info byte
						if (infoUnit.getFirstByte() != -1)
							info.put(infoUnit.getFirstByte());

						// If range is given, add the other bytes too.
						if (infoUnit.getSecondByte() != -1 && infoUnit.getThirdByte() != -1 && infoUnit.getFourthByte() != -1) {
							info.put(infoUnit.getSecondByte());
							info.put(infoUnit.getThirdByte());
							info.put(infoUnit.getFourthByte());
						}
						vAndInfo.put("INFO", info);
					}

					databytes.put(i + "," + j, vAndInfo);
				}
			}
		}

		for (int i = 14; i<= 16; i++) {
			for (int j = 0; j < 256; j++) {
				GeniValueAddress gva = new GeniValueAddress((byte) i, (byte) j);
				if(!isPdf.equals("") && getURIMagna(gc, gva))
					continue;
				long val = state.getLong(gva);
				if (val != 4294967295l) {
					JSONObject vAndInfo = new SortKeysJsonObject();
					vAndInfo.put("value", val);

					// Add the INFO array.
					JSONArray info = new JSONArray();
					// Same INFO rule again for the 32-bit classes.
					GeniBigDataInfo infoUnit = state.getInfoBigData(gva);
					if (infoUnit != null) {

						// Always add first info byte
						if (infoUnit.getFirstByte() != -1)
							info.put(infoUnit.getFirstByte());

						// If range is given, add the other bytes too.
						if (infoUnit.getSecondByte() != -1 && infoUnit.getThirdByte() != -1 && infoUnit.getFourthByte() != -1) {
							info.put(infoUnit.getSecondByte());
							info.put(infoUnit.getThirdByte());
							info.put(infoUnit.getFourthByte());
						}
						vAndInfo.put("INFO", info);
					}

					databytes.put(i + "," + j, vAndInfo);
				}
			}
		}

		// Strings are written only when non-empty, and ids 17 and 18 are left out through
		// restrictStringId17And18ForClass7.
		JSONObject strings = new SortKeysJsonObject();
		for (int i = 0; i < 256; i++) {
			String s = state.getClass7String((byte) i);
			if (s != null && !"".equals(s)) {
				if (restrictStringId17And18ForClass7(i))
					strings.put("7," + i, s);
			}
		}
		o.put(DATA_BYTES, databytes);
		o.put(STRINGS, strings);

		// Add the the CLASSES10.
		JSONArray class10 = new JSONArray();

		// Class 10 objects with length 0 are left out; data bytes are written as lowercase hex.
		for (Class10DataObject b : state.getAllClass10DataObject()) {
			if (b.getObjectLength() > 0) {
				JSONObject item = new SortKeysJsonObject();
				item.put(DATA_ID, b.getDataId());
				item.put(SUB_ID, b.getSubId());
				item.put(LAST_SUB_ID, b.getLastSubId());
				item.put(OBJECT_TYPE, b.getObjectType());
				item.put(OBJECT_VERSION, b.getObjectVersion());
				item.put(OBJECT_LENGTH, b.getObjectLength());
				item.put(RAW_BYTES,
						encodeBytesAsHexString(b.getObjectDataBytes()));
				class10.put(item);
			}
		}

		o.put(CLASS10, class10);

		return o;
	}

	/**
	 * Returns true when any measurement in gc has a GeniValue model node at address gva; every
	 * measurement is scanned, even after a match. A concurrent change to the measurement map or
	 * another runtime error is logged, and the result found so far is returned. Every call writes
	 * its result to the error log under tag "201".
	 */
	public static boolean getURIfromDevice(GuiContext gc, GeniValueAddress gva){
		boolean isAvailable =false;
		try {
			if(gc !=null && gc.getCurrentMeasurements() !=null && gc.getCurrentMeasurements().keySet()!=null) {
				for(LdmUri ldmUri : gc.getCurrentMeasurements().keySet()){
					LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(ldmUri);
					if (measure != null) {
						LdmNode modelNode = measure.getModelNode();

						if (modelNode instanceof GeniValue) {

							GeniValue value=(GeniValue)modelNode;
							if(gva.equals(value.getValueAddress())){
								isAvailable=true;
							}
						}
					}
				}
			}
		}catch (ConcurrentModificationException ex){
			Log.d("201",ex.getMessage());
		}
		catch (RuntimeException ex){
			Log.e("201",ex.getMessage(),ex);
		}
		finally {
			Log.e("201",Boolean.toString(isAvailable));
		}

		return isAvailable;
	}


	/**
	 * Like getURIfromDevice, but counts only URIs containing "/mobilitygrf", and only when
	 * LdmUtils.isMagna1 or LdmUtils.isRedWolfProduct holds for the current measurements. The
	 * serialisers call it once per address when isPdf is non-empty.
	 */
	public static boolean getURIMagna(GuiContext gc, GeniValueAddress gva){
		boolean isAvailable =false;
		try {
			if(gc !=null && gc.getCurrentMeasurements() !=null && gc.getCurrentMeasurements().keySet()!=null) {
				for(LdmUri ldmUri : gc.getCurrentMeasurements().keySet()){
					if(ldmUri.getUri().contains("/mobilitygrf")) {
						if(LdmUtils.isMagna1(gc.getCurrentMeasurements()) || LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())) {
							LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(ldmUri);
							if (measure != null) {
								LdmNode modelNode = measure.getModelNode();

								if (modelNode instanceof GeniValue) {

									GeniValue value = (GeniValue) modelNode;
									if (gva.equals(value.getValueAddress())) {
										isAvailable = true;
									}
								}
							}
						}
					}
				}
			}
		}catch (ConcurrentModificationException ex){
			Log.d("201",ex.getMessage());
		}
		catch (RuntimeException ex){
			Log.e("201",ex.getMessage(),ex);
		}
		finally {
			Log.e("201",Boolean.toString(isAvailable));
		}

		return isAvailable;
	}


	/**
	 * CSV placeholders are enabled only for user level 1000 or above with the report-CSV
	 * preference set.
	 */
	public static boolean isIncludeCSV(){

		if(R10KPreferences.getCurrentUserLevel() >= 1000){
			return R10KPreferences.isReportGeniCSVData();
		}

		return false;
	}

	/**
	 * An address counts as mapped when it is in mVal or any current measurement uses it; without a
	 * GuiContext it never counts.
	 */
	public static boolean isInMappingFiles(GuiContext gc, HashMap<GeniValueAddress, String> mVal, GeniValueAddress gva){
		if(gc == null){
			return false;
		}
		return (mVal.containsKey(gva) || getURIfromDevice(gc, gva));
	}

	/**
	 * Both the user-level and preference check and the mapping check must pass for an address to
	 * get a placeholder.
	 */
	public static boolean isInCSV(GuiContext gc,HashMap<GeniValueAddress, String> mVal, GeniValueAddress gva){
		if(isIncludeCSV()) {
			return isInMappingFiles(gc, mVal, gva);
		}
		return false;
	}


	/**
	 * Builds the full report. mVal is filled from the CSV mapping file, keyed by address, only
	 * when gc is non-null, the user level is at least 1000, the CSV preference is on and isPdf is
	 * empty. A parse failure is logged and leaves mVal empty. Mapped addresses are written even
	 * when they hold the skip value, and the info section and class10 follow the values.
	 */
	public static JSONObject toJson(GeniDeviceState state, GuiContext gc,
									String isPdf) throws JSONException {

		HashMap<GeniValueAddress, String> mVal = new HashMap<GeniValueAddress, String>();

		if(R10KPreferences.getCurrentUserLevel() >= 1000 && R10KPreferences.isReportGeniCSVData() && isPdf.equals("") && gc != null){
			try {
				LogicalMappingDeviceDescription description = parseCSVMappingfile(gc);
				for (LdmNode n : description.getValues()) {
					GeniValue gen = (GeniValue) n;
					mVal.put(gen.getValueAddress(), gen.getUri());
				}
			} catch (IOException ioe){
				Log.e("IOException",ioe.getMessage(),ioe);
			} catch (Exception e){
				Log.e("Exception",e.getMessage(),e);
			}
		}

		// This is a bit painful as we need to iterate first over DATA_BYTES, then
		// CLASSES_STRNIGS, @INFO and finally CLASSES10.
		JSONObject o = new SortKeysJsonObject();
		JSONObject databytes = new SortKeysJsonObject();
		// Magna and Red Wolf products
		if(gc != null && (LdmUtils.isMagna1(gc.getCurrentMeasurements()) || LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()))) {
			int classes[] = {2, 4, 7, 11, 12, 14, 15};
			for (int i = 0; i < 7; i++) {
				if (classes[i] < 7) {
					for (int j = 0; j < 256; j++) {
						GeniValueAddress gva = new GeniValueAddress((byte) classes[i], (byte) j);

						if(!isPdf.equals("") && getURIMagna(gc, gva))
							continue;

						byte val = state.getByte(gva);
						int value = val & 0x000000FF;

						databytes.put(classes[i] + "," + j, value);

						if(isInCSV(gc,mVal,gva)){
							databytes.put(classes[i] + "," + j, value);
						}

					}
				} else if (classes[i] > 7 && classes[i] <= 13) {
					for (int j = 0; j < 256; j++) {
						long val = state.getLong(new GeniValueAddress((byte) classes[i], (byte) j));
						databytes.put(classes[i] + "," + j, val);
					}
				} else if (classes[i] > 13 && classes[i] <= 16) {
					for (int j = 0; j < 256; j++) {
						long val = state.getLong(new GeniValueAddress((byte) classes[i], (byte) j));
						databytes.put(classes[i] + "," + j, val);
					}
				} else if (classes[i] == 7) {
					JSONObject strings = new SortKeysJsonObject();
					for (int j = 0; j < 256; j++) {
						GeniValueAddress gva = new GeniValueAddress((byte) 7, (byte) j);
						if(!isPdf.equals("") && getURIMagna(gc, gva))
							continue;
						String s = state.getClass7String((byte) j);
						if (s != null && !"".equals(s)) {
							Log.d("201", ":201::: Class:7 Id:" + j + " value:" + s);
							strings.put("7," + j, s);
						}
						else if(isInCSV(gc,mVal,new GeniValueAddress((byte) 7, (byte) j))){
							Log.d("201", ":201::: csv Class:7 Id:" + j + " value:-");
							strings.put("7," + j, "-");
						}
					}
					o.put(STRINGS, strings);
				}
			}
		}
		else {

			// Gather classes 0 through 7.
			for (int i = 0; i <= 7; i++) {
				for (int j = 0; j < 256; j++) {
					GeniValueAddress gva = new GeniValueAddress((byte) i, (byte) j);
					if(!isPdf.equals("") && getURIMagna(gc, gva))
						continue;

					byte val = state.getByte(gva);
					int value = val & 0x000000FF;
					if (value != 255) {
						databytes.put(i + "," + j, value);
					}

					if(isInCSV(gc,mVal,gva)){
						databytes.put(i + "," + j, value);
					}

				}
			}

			// Long classes follow the same rule, with 65535 as the skip value for classes 11 to
			// 13.
			for (int i = 11; i <= 13; i++) {
				for (int j = 0; j < 256; j++) {
					GeniValueAddress gva = new GeniValueAddress((byte) i, (byte) j);
					if(!isPdf.equals("") && getURIMagna(gc, gva))
						continue;
					long val = state.getLong(gva);
					if (val != 65535) {
						databytes.put(i + "," + j, val);
					}
					if(isInCSV(gc,mVal,gva)){
						databytes.put(i + "," + j, val);
					}
				}
			}

			// For classes 14 to 16 the skip value is 4294967295.
			for (int i = 14; i <= 16; i++) {
				for (int j = 0; j < 256; j++) {
					GeniValueAddress gva = new GeniValueAddress((byte) i, (byte) j);
					if(!isPdf.equals("") && getURIMagna(gc, gva))
						continue;
					long val = state.getLong(gva);
					if (val != 4294967295l) {
						databytes.put(i + "," + j, val);
					}
					if(isInCSV(gc,mVal,gva)){
						databytes.put(i + "," + j, val);
					}
				}
			}

			// Non-empty strings are written as they are. A null or empty string is written as "-"
			// only when its class 7 address is mapped.
			JSONObject strings = new SortKeysJsonObject();
			for (int i = 0; i < 256; i++) {
				String s = state.getClass7String((byte) i);

				if (s != null && !"".equals(s)) {
					Log.d("201", ":201::: Class:7 Id:" + i + " value:" + s);
					strings.put("7," + i, s);
				}
				else if(isInCSV(gc,mVal,new GeniValueAddress((byte) 7, (byte) i))){
					Log.d("201", ":201::: csv Class:7 Id:" + i + " value:-");
					strings.put("7," + i, "-");
				}
			}
			o.put(STRINGS, strings);

		}

		o.put(DATA_BYTES, databytes);

		// Add the INFO directory.
		JSONObject info = new SortKeysJsonObject();

		// Info is collected for classes 0 to 15, each unit in its own JSON form under "class,id".
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 256; j++) {
				GeniInfoUnit infoUnit = state.getInfo(new GeniValueAddress((byte) i, (byte) j));
				if (infoUnit != null) {
					info.put(i + "," + j, infoUnit.getJsonObject());
				}
			}
		}


		o.put("info", info);

		// Add the the CLASSES10.
		JSONArray class10 = new JSONArray();



		// Objects with data are written in full. When CSV reporting is on, each object of length 0
		// adds an entry of empty strings, marking an object without data.
		for (Class10DataObject b : state.getAllClass10DataObject()) {
			if (b.getObjectLength() > 0) {
				JSONObject item = new SortKeysJsonObject();
				item.put(DATA_ID, b.getDataId());
				item.put(SUB_ID, b.getSubId());
				item.put(LAST_SUB_ID, b.getLastSubId());
				item.put(OBJECT_TYPE, b.getObjectType());
				item.put(OBJECT_VERSION, b.getObjectVersion());
				item.put(OBJECT_LENGTH, b.getObjectLength());
				item.put(RAW_BYTES,
						encodeBytesAsHexString(b.getObjectDataBytes()));
				class10.put(item);
			}
			if(isIncludeCSV()){
				if(b.getObjectLength() == 0) {
					JSONObject item = new SortKeysJsonObject();
					item.put(DATA_ID, "");
					item.put(SUB_ID, "");
					item.put(LAST_SUB_ID, "");
					item.put(OBJECT_TYPE, "");
					item.put(OBJECT_VERSION, "");
					item.put(OBJECT_LENGTH, "");
					item.put(RAW_BYTES,
							"");
					class10.put(item);
				}
			}
		}

		o.put(CLASS10, class10);


		return o;

	}

	/**
	 * Each byte becomes two lowercase hex digits, so {0x0A, (byte) 0xFF} gives "0aff", which
	 * parseHexStringIntoBytes reads back.
	 */
	private static String encodeBytesAsHexString(byte[] buffer) {
		StringBuilder byte_as_hex_str = new StringBuilder();

		for (byte b : buffer) {
			String bs = Integer.toHexString(b & (0x000000ff));
			if (bs.length() == 1) {
				byte_as_hex_str.append("0");
			}
			byte_as_hex_str.append(bs);
		}

		return byte_as_hex_str.toString();
	}

	/**
	 * Names the file from the current local time to the minute plus the unit family, type and
	 * version. It then writes the toJsonString form into the FileManager snapshot directory. Two
	 * snapshots of the same unit within one minute share a name, and the later one replaces the
	 * earlier.
	 */
	public static void saveJSONsnapshot(GuiContext gc, FileManager fileManager,
										GeniDeviceState state) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm",
				Locale.US);
		Date date = new Date();
		String fileName = "pump-" + dateFormat.format(date) + "-type-"
				+ (int) state.getUnitFamily() + "-" + (int) state.getUnitType() + "-"
				+ (int) state.getUnitVersion() + ".json";
		saveJSONSnapshot(gc,state, fileManager.getSnapshotDir(), fileName);
	}

	/**
	 * Creates dir and any parents first, then writes data as ISO-8859-1, where characters outside
	 * that set become '?'. An existing file is overwritten. Any failure, including a null
	 * argument, is logged rather than thrown.
	 */
	public static void writeFile(String data, File dir, String fileName) {
		try {

			dir.mkdirs();

			File file = new File(dir, fileName);
			FileOutputStream f = new FileOutputStream(file);
			try {
				f.write(data.getBytes(StandardCharsets.ISO_8859_1));
			} finally {
				// Closing in finally releases the stream even when the write fails.
				f.close();
			}

		} catch (Exception e) {
			Log.e("Failed to write file", e.getMessage(), e);
		}

	}

	/**
	 * gc is not used: the snapshot always comes from toJsonString, so it has no CSV placeholders
	 * or measurement filtering. A JSON error is logged and no file is written.
	 */
	public static void saveJSONSnapshot(GuiContext gc, GeniDeviceState state,
										File base_folder, String file_name) {
		try {
			String json_snapshot = toJsonString(state);
			writeFile(json_snapshot, base_folder, file_name);

		} catch (JSONException ex) {
			Log.e("makeJSONsnapshot", ex.getMessage(), ex);
		}
	}

	private static final String TAG_JSON_PARSE = "JOSN Parse";

	private static final String INFO = "INFO";

	/**
	 * Returns false for ids 17 and 18 and true for every other id, so toJsonForBigData leaves
	 * those two strings out.
	 */
	private static boolean restrictStringId17And18ForClass7(int i) {
		boolean isNotValid=true;
		switch (i) {
			case 17:
				isNotValid=false;
					break;
			case 18:
				isNotValid=false;
				break;
		}
		return isNotValid;
	}

	/**
	 * JSONObject whose keys() returns the keys in sorted string order, so a caller iterating keys
	 * sees "10,5" before "2,5". The sorted list is rebuilt on each call.
	 */
	public static class SortKeysJsonObject extends JSONObject
	{
		@SuppressWarnings("unchecked")
		@Override
		public Iterator keys() {
			Iterator keys = super.keys();
			List keylist = new ArrayList();
			while (keys.hasNext()) {
				keylist.add(keys.next());
			}
			Collections.sort(keylist);
			Iterator sortedkeys = keylist.iterator();
			return sortedkeys;
		}
	}
}
