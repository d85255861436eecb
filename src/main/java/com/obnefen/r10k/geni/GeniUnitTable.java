package com.obnefen.r10k.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.geni.geniMeasureUnit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * Unit lookup tables filled once from a classpath CSV when the class loads. A load failure makes
 * the class unusable.
 */
public class GeniUnitTable {

	private static final int UNIT_INDEX_TOP = 210;
	private static int unit_max = 0;
	private static String[] physicalEntities 	= new String[UNIT_INDEX_TOP];
	private static String[] unitShort 			= new String[UNIT_INDEX_TOP];
	private static double[] unitDoubleScale 	= new double[UNIT_INDEX_TOP];
	private static geniMeasureUnit[] ldmUnits 	= new geniMeasureUnit[UNIT_INDEX_TOP];

	static{
		try{
			parseUnitTableFile("/csv/unitTable.csv");
		}
		catch(Exception e){
			throw new RuntimeException("Failed reading unitTable",e);
		}
	}
	
	/**
	 * Each non-# line is index;scale;short name;entity. An index of 210 or more, or a blank or
	 * non-numeric line, fails the whole load.
	 */
	private static void parseUnitTableFile(String resName) throws NumberFormatException, IOException{
		InputStream inputStream = GeniUnitTable.class.getResourceAsStream(resName);
		try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
		String line;
		Pattern p = Pattern.compile(";");
		while ((line = br.readLine()) != null ){
			if(!line.startsWith("#")){
				String[] terms = p.split(line);
				int idx = Integer.parseInt(terms[0]);
				unitDoubleScale[idx] = Double.parseDouble(terms[1]);

				if (idx == 115 && terms[2].contains("183"))
				{
					// For unit 115 the text 183 in the short name is replaced by the character
					// with code 183.
					unitShort[idx] = terms[2].replace("183", Character.toString((char) 183));
				}else{
					unitShort[idx] = terms[2];
				}
				
				physicalEntities[idx]= terms[3];
				
				//Store directly the LdmMeasureUnit.
				ldmUnits[idx] = new geniMeasureUnit(idx, unitShort[idx], physicalEntities[idx]);
				
				//Find table top
				if(idx> unit_max)
					unit_max = idx;
			}
		}
		}
		// Runs after parsing, so index 0 is always the unitless fallback with scale 1, whatever
		// the CSV says.
		unitDoubleScale[0] = 1;
		ldmUnits[0] = new geniMeasureUnit(0,"","");		
	}
	
	/**
	 * Look up unitIndex for a unit short name
	 * @param shortName
	 * @return index fitting the short name or -1 if unit index was not found in lookup table.
	 */
    public static int getUnitIndex(String shortName) {
        int unitIndex = -1;
    	// Null, blank and "-" mean no unit and return -1.
    	if(shortName == null || "".equalsIgnoreCase(shortName.trim()) || "-".equalsIgnoreCase(shortName.trim())){
    		return unitIndex;
    	}
        // Trimmed and case-insensitive. With no break, the highest matching index wins.
        for (int i = 0; i < unitShort.length; ++i) {
        	if (unitShort[i] != null && unitShort[i].trim().equalsIgnoreCase(shortName.trim()))
        		unitIndex = i;
        }
        return unitIndex;
    }

    /**
     * Look up physical entity for a unit index
     * @param unitIndex
     * @return the physical entity metadata for the unit index. Fallsback to unitless if unitIndex is out of bounds.
     */
	public static String getPhysicalEntity(int unitIndex) {
		unitIndex = ensurevalidUnitIdx(unitIndex);
        return physicalEntities[unitIndex];
	}

	/**
	 * 
	 * @param unitIndex
	 * @return short name for the unit for the unit index. Fallsback to unitless if unitIndex is out of bounds.
	 */
	public static String getUnitShortName(int unitIndex) {
		unitIndex = ensurevalidUnitIdx(unitIndex);
        return unitShort[unitIndex];
	}
	
	
	/**
	 * 
	 * @param unitIndex
	 * @return The LdmMeasureUnit for this unit. Fallback to unitless if unitIndex is out of bounds.
	 */
	public static LdmMeasureUnit getLdmMeasureUnit(int unitIndex) {
		unitIndex = ensurevalidUnitIdx(unitIndex);
        return ldmUnits[unitIndex];
	}


	public static double getUnitDoubleScale(int unitIndex) {
		unitIndex = ensurevalidUnitIdx(unitIndex);
		return unitDoubleScale[unitIndex & 0xFF];
	}
	
	private static int ensurevalidUnitIdx(int unitIndex){
		// Only the range is checked. An index inside 0..unit_max with no CSV row yields null names
		// and scale 0.0.
		if(unitIndex < 0 || unitIndex > unit_max){
			Log.e("GeniUnitTable","unitIndex " + unitIndex+ " is out of bounds!");
			unitIndex = 0; //return unitless
		}
		return unitIndex;
	}
	
	public static boolean isValidUnitIndex(int unitIndex){
		return (unitIndex < 0 || unitIndex > unit_max)? false:true;
	}	
}
