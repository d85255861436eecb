/*
 * Writes a CSV report of a device's GENI data from a JSON snapshot, doing all its work in the
 * constructor. Numeric entries from "databytes" and text entries from "strings" are grouped into
 * per-class row lists in a TreeMap. The rows are then written class by class in the order of
 * classValidClasses, with each class's rows sorted by numeric id. A scaled value comes from the
 * device state's info for the address, or else from a matching current measurement in the GUI
 * context. JSON errors are rethrown as IOException.
 */
package com.obnefen.r10k.geni;

import android.util.Log;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeniCSVReport {

	private final String TAG = "GeniCSVReport";

	/**
	 * Classes written to the report, in output order; entries of any other class are grouped but
	 * never written.
	 */
	private final int[] classValidClasses = new int[] { 0x00, 0x02, 0x04, 0x05,
			0x07, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10 };

	public GeniCSVReport(GuiContext ctx, File file, JSONObject data,
			GeniDeviceState state) throws IOException {
		// Declared outside the try so the finally block can close the writer on any failure.
		FileWriter fw = null;

		try {
			LdmValues currentMeasurements = ctx.getCurrentMeasurements();
			Log.d(TAG, "inside  :::GeniCSVReport");
			JSONObject geniData = data.getJSONObject("GeniState");
			JSONObject data1 = geniData.getJSONObject("databytes");
			JSONObject strings = geniData.getJSONObject("strings");

			JSONArray class10Array = geniData.getJSONArray("class10");

			fw = new FileWriter(file);
			fw.append("Class");
			fw.append(',');
			fw.append("ID");
			fw.append(',');
			fw.append("Scaled value");
			fw.append(',');
			fw.append("Raw value (Decimal)");
			fw.append(',');
			fw.append("Raw value (Hex)");
			fw.append(',');
			fw.append("Raw value (Binary)");
			fw.append(',');
			// Every name is followed by a comma, so each row ends with a trailing separator; the
			// rows below keep the same pattern.
			fw.append('\n');

			TreeMap<String, ArrayList<JSONObject>> treeMap = new TreeMap<String, ArrayList<JSONObject>>();
			
			// Keys have the form "class,id"
			Iterator<String> itr = data1.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				if (data1.has(key)) {
					int u = data1.getInt(key);
					// A key such as "2,17" splits into class "2" and id "17".
					int iIndex =  key.indexOf(",");
					String class1 = key.substring(0, iIndex);
					String id1 = key.substring(iIndex+1);
					String str_dec = Integer.toString(u);
					// The binary text is padded to at least 8 digits and then split after the
					// fourth character, so 5 becomes "00000101" and then "0000 0101".
					String str_binary = bitgroup(zero_pad_to(8,Integer.toBinaryString(u)));
					String str_hex = zero_pad_to(2,Integer.toHexString(u));
					String strHex = "0x"+str_hex;
					
					// Hex width depends on the data class
					int intClass = Integer.parseInt(class1);
					// Classes below 7 get two hex digits, classes 8 to 13 get four, and classes 14
					// to 16 get eight. Class 7 and classes above 16 keep the two-digit default.
					// For example, class 11 with u=300 gives "0x012c".
					if (intClass < 7) {
						strHex = "0x"+zero_pad_to(2,Integer.toHexString(u));
					} else if (intClass == 7) {
					}  else if (intClass <= 13) {
						strHex = "0x"+zero_pad_to(4,Integer.toHexString(u));
					}  else if (intClass <= 16) {
						strHex = "0x"+zero_pad_to(8,Integer.toHexString(u));
					} 
					
					JSONObject joHm = new JSONObject().put("id", id1).put("dec", str_dec)
							.put("hex",strHex).put("bin", str_binary);
					ArrayList<JSONObject> jsonobjArrayList = getOrCreateListInMap(treeMap,class1);
					jsonobjArrayList.add(joHm);
				}else{
					Log.d(TAG, "key :"+key+" value:"+null);
				}
			}
			
			Iterator <String> itrS = strings.keys();
			while (itrS.hasNext()) {
				String key = itrS.next();
				if (strings.has(key)) {
					int iIndex = key.indexOf(",");
					String class1 = key.substring(0, iIndex);
					String id1 = key.substring(iIndex+1);
					String strValue = strings.getString(key);
					JSONObject joStr = new JSONObject().put("id", id1).put("value", strValue);
					getOrCreateListInMap(treeMap,class1).add(joStr);
				}
			}
			
			// Walking the fixed array rather than the TreeMap gives numeric class order, because
			// the map's String keys would sort "10" before "2".
			for (int i = 0; i < classValidClasses.length; i++) {
				String strClass = classValidClasses[i]+"";
				Integer classIndx = Integer.parseInt(strClass);
				ArrayList<JSONObject> jsonListObj = treeMap.get(strClass);
				if (jsonListObj == null) {
					// Class 10 rows come from class10Array only when no databytes or strings entry
					// has class "10". Only elements whose dataId is "53" are written, with their
					// rawbytes expanded into decimal byte columns.
					if(classIndx == 10){
						if (class10Array == null) {
							continue;
						}
						if (class10Array.length()>0) {
							try {
								// Loop through all the class10 array elements.
								for (int k = 0; k < class10Array.length(); k++) {
									JSONObject geniObjectData = class10Array.getJSONObject(k);
									if (geniObjectData != null
											&& geniObjectData.getString("dataId") != null
											&& geniObjectData.getString("dataId").equals("53")) {
										
										fw.append(strClass);
										fw.append(',');
										fw.append(geniObjectData.getString("dataId"));
										fw.append(',');
										fw.append(geniObjectData.getString("subId"));
										fw.append(',');
										fw.append(geniObjectData.getString("lastSubId"));
										fw.append(',');
										fw.append(geniObjectData.getString("objectType"));
										fw.append(',');
										fw.append(geniObjectData.getString("objectVersion"));
										fw.append(',');
										fw.append(geniObjectData.getString("objectLength"));
										fw.append(',');
										fw.append(convertHexToDecimal(geniObjectData.getString("rawbytes")));
										fw.append(',');
										fw.append('\n');
									}
								}
							} catch (JSONException e) {
								Log.e("Error", e.getMessage());
							}
						}
						continue;
					}else{
						continue;
					}
				}
				
				// The sort is numeric by id, so id "9" comes before "10".
				Collections.sort(jsonListObj, classRowComparator);
				
				Iterator<JSONObject> it = jsonListObj.iterator();
				while (it.hasNext()) {
					
					JSONObject next = it.next();
					
					// Class 7 rows are text rows, with the string in the third column and the
					// raw-value columns left empty.
					if (classIndx == 7) {
						fw.append(strClass);
						fw.append(',');
						fw.append(next.getString("id"));
						fw.append(',');
						if (next.has("value")) {
							fw.append(next.getString("value"));
							fw.append(',');
						}
						fw.append(',');
						fw.append(',');
						fw.append(',');
						fw.append('\n');						
						continue;
					}
					
					Integer id1 = Integer.parseInt(next.getString("id"));
					
					// Class and id are narrowed to bytes to form the address that both the info
					// lookup and the measurement match use.
					GeniValueAddress geniValueAddress = new GeniValueAddress((byte)classIndx.intValue(),(byte)id1.intValue());
					Integer rawValue = Integer.parseInt(next.getString("dec"));
					String strValue="";
					GeniInfoUnit gInfo = state.getInfo(geniValueAddress);
					
					DecimalFormat df= new DecimalFormat("#.##");
					
					// This fallback scans every current measurement, and the last one whose
					// GeniValue address matches supplies the value. If none matches, the
					// scaled-value column stays empty.
					if (gInfo == null) {
						// Fall back to the current measurement with the same address
						Iterator<LdmUri> keys = currentMeasurements.keySet().iterator();
	                    
	                    while( keys.hasNext() ) {
	                    	LdmUri next2 = keys.next();
	                      
	                        LdmMeasure measure = currentMeasurements.getMeasure( next2 );
	                          
	                        if ( measure != null) {
	                          
	                        	LdmNode node = measure.getModelNode();
	                            
	                            if ( node instanceof GeniValue ) {
	                              
	                                GeniValue geniValue = (GeniValue) node;
	                          
	                            if (geniValueAddress.equals(geniValue.getValueAddress())) {
	                            
								strValue = df.format(measure.getScaledValue())+" "+measure.getUnit().getShortName();
								}
	                                
			                   }
			                 }
			                }
					} else {
						// The raw value is scaled using the address's byte length and data class,
						// formatted to at most two decimals, and followed by the unit's short
						// name. For example, 12.5 becomes "12.5 " plus the unit.
						strValue = df.format(gInfo.asValue(rawValue, geniValueAddress.getByteLength(), geniValueAddress.getDataClass()))+" "+
								GeniUnitTable.getLdmMeasureUnit(gInfo.getUnitIndex()).getShortName();
					}
					
					fw.append(strClass);
					fw.append(',');
					fw.append(next.getString("id"));
					fw.append(',');
					fw.append(strValue);
					fw.append(',');
					fw.append(next.getString("dec"));
					fw.append(',');
					fw.append(next.getString("hex"));
					fw.append(',');
					fw.append(next.getString("bin"));
					fw.append(',');
					fw.append('\n');

				}
			}
			Log.d(TAG, "fw :" + file.getAbsolutePath());

			fw.close();

		}catch (JSONException e0) {
			Log.d(TAG, "CSV error :" + e0.getMessage());
			// The JSON error is wrapped so callers handle a single exception type.
			throw new IOException("CSV error :" + e0.getMessage(), e0);

		} catch (IOException e1) {
			Log.d(TAG,"IO error :" + e1.getMessage());
			throw e1;
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
	}
	
	
	/**
	 * Orders rows by their id parsed as an integer. Because compare cannot throw a checked
	 * exception, a missing id is rethrown as RuntimeException.
	 */
	private final Comparator<JSONObject> classRowComparator = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject arg0, JSONObject arg1) {

			Integer indx1 = null;
			Integer indx2 = null;
			try {
				indx1 = Integer.parseInt(arg0.getString("id"));
				indx2 = Integer.parseInt(arg1.getString("id"));
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			
			return (indx1 - indx2);
		}
	};
	
	/**
	 * Parses each pair of hex characters as a byte and writes it as a decimal followed by a comma,
	 * so "0aff" gives "10,255,". A trailing odd character is parsed on its own. The embedded
	 * commas spread the bytes over several CSV columns.
	 */
	private String convertHexToDecimal(String rawbytes) {
		StringBuilder strBuild = new StringBuilder();
		for (int hexIndex = 0; hexIndex < rawbytes.length(); hexIndex += 2) {
			strBuild
					.append(Integer.parseInt(rawbytes.substring(hexIndex,Math.min(rawbytes.length(), hexIndex + 2)), 16));
			strBuild.append(",");
		}
		return strBuild.toString();
	}

	/**
	 * Prepends zeros until the length reaches w; a string already w or longer is returned
	 * unchanged.
	 */
	private static String zero_pad_to(int w, String s) {
		while (s.length() < w) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * Needs at least four characters; the caller passes strings of eight or more.
	 */
	private static String bitgroup(String s) {
		return s.substring(0, 4) + " " + s.substring(4);
	}
	
	/**
	 * Creates and stores an empty list on first use of a class, so the numeric and text loops
	 * append to the same list.
	 */
	private static ArrayList<JSONObject> getOrCreateListInMap(TreeMap<String, ArrayList<JSONObject>> map,String key){
		ArrayList<JSONObject> reportDataPoints = map.get(key);
		if( reportDataPoints == null ) {
			reportDataPoints = new ArrayList<JSONObject>();
			map.put(key, reportDataPoints);
		}
		return reportDataPoints;
	}
	
}
