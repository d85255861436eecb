/*
 * Static helpers that classify and split the lines of a GSC file: comment lines, code info in
 * angle brackets, segment separators, embedded class 10 and configuration-set XML, GENI
 * "address:data" lines and include lines. Each is* check pairs with a matching get or parse method
 * that expects the same layout, and those methods give an empty string or null when the layout is
 * not met. It also maps a unit's family, type and version to a unit name and runs embedded XML
 * through SAX handlers, reporting only success or failure.
 */
package com.obnefen.r10k.gsc.parser;

import android.util.Log;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GscParserUtil {
	// Allowed hexadecimal digits in GENI data values
	private static final List<Character> DIGITS = Arrays.asList('0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' );

	private GscParserUtil() {
	}

	public static String getGscSupportedUnitName(GuiContext guiContext) {
		LdmValues macroMap = guiContext.getCurrentMeasurements();
		// An absent measurement becomes -1 and a present one is truncated to int; with -1 as
		// family no branch matches, so the name falls back to the default.
		return getGscSupportedUnitName(macroMap.getMeasure(LdmUris.UNIT_FAMILY) != null ? (int) macroMap.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue() : -1,
				macroMap.getMeasure(LdmUris.UNIT_TYPE) != null ? (int) macroMap.getMeasure(LdmUris.UNIT_TYPE).getScaledValue() : -1,
				macroMap.getMeasure(LdmUris.UNIT_VERSION) != null ? (int) macroMap.getMeasure(LdmUris.UNIT_VERSION).getScaledValue() : -1
				);
	}

	/**
	 * Checks run top to bottom and the first match wins, and any combination not listed returns
	 * "MGE 1ph C". Example: family 21, type 1, version 2 skips CU 351, which needs version 0 or 1,
	 * and reaches CU 352, while version 3 matches neither and gets the default.
	 */
	public static String getGscSupportedUnitName(int family, int type, int version) {
	    
		// MGE 1ph C
		if ( family == 2 && type == 2) {
			return "MGE 1ph C";
		}
		// MGE 3ph B
		if ( family == 2 && type == 1) {
			return "MGE 3ph B/C";
		}
		// MGE 3ph D
		if ( family == 2 && type == 3) {
			return "MGE 3ph D";
		}
		// MGE 3ph F
		if ( family == 2 && type == 4) {
			return "MGE 3ph F";
		}
		// CR-monitor
		if ( family == 25 && type == 1) {
			return "CR Monitor";
		}
		// CUE
		if ( family == 2 && type == 5) {
			return "CUE";
		}
		// MGE 3ph G
		if ( family == 2 && type == 6) {
			return "MGE 3ph G";
		}
		// Multi-E
		if ( family == 17 && type == 1) {
			return "Multi-E";
		}
		// Multi-E
		if ( family == 17 && type == 2) {
			return "Multi-E";
		}
		// CU 351
		if ( family == 21 && type == 1 && (version == 0 || version == 1)) {
			return "CU 351";
		}	
		if ( family == 21 && type == 2) {
			return "MGE 1ph C";
		}
		// SaVer1
		if ( family == 2 && type == 7) {
			// Only version 32 gives SaVer2; every other version of family 2, type 7 is SaVer1.
			if ( version == 32) {
				return "SaVer2";
			}
			else {
				return "SaVer1";
			}
			
		}
		// MAGNA3
		if ( family == 01 && type == 10) {
			return "MAGNA3";
		}
		if ( family == 38 && type == 10) {
			return "MAGNA3";
		}
		// SaVer
		if ( family == 21 && type == 4) {
			return "SaVer";
		}
		if ( family == 31 && type == 1) {
			return "MGE 1ph C";
		}	
		// CU 352
		if ( family == 21 && type == 1 && version == 2) {
			return "CU 352";
		}
		if ( family == 21 && type == 3 && version == 0) {
			return "MGE 1ph C";
		}
		// MAGNA1
		if ( family == 01 && type == 11) {
			return "MAGNA1";
		}
		// MAGNA1
		if ( family == 38 && type == 2) {
			return "MAGNA1";
		}	
		// CU 241
		if ( family == 48) {
			if (type == 1) {
				return "CU 241";
			}
			if (type == 2) {
				return "LC 231";
			}
		}	
		// CU 242
		if ( family == 46) {
			if (type == 1) {
				return "CU 242";
			}
			if (type == 2) {
				return "LC 232";
			}
		}
		// default to MGE 1ph C
		return "MGE 1ph C";
	}
	
	// Check whether the file line is a comment
	public static boolean isGscCommentLine( String lineInfo ) {	    
		return lineInfo.startsWith(";");
	}
	
	// Get GSC Description from the file line
	public static String getDescription( String lineInfo ) {
		// The text after the semicolon is returned untrimmed; a line without a leading semicolon
		// gives an empty string.
		if (lineInfo.startsWith(";")) {
			return lineInfo.substring(1);
		}
		return "";
	}
	
	
	// Code Information
	public static boolean isCodeInfoLine( String lineInfo ) {
		// Searching for ">" from index 1 means the closing bracket must follow the opening one;
		// "<>" also counts and gives empty code info.
		return lineInfo.startsWith("<") && lineInfo.indexOf(">", 1) > 0;
	}
	
	public static String getCodeInfo( String lineInfo ) {
		int index1 = lineInfo.indexOf("<");
		int index2 = lineInfo.indexOf(">", 1);
		// Example: "<ABC> rest" gives index1 0 and index2 4, so the result is "ABC".
		if (index1 == 0 && index2 > 0) {
			return lineInfo.substring(index1 + 1, index2);		    
		}
		return "";
	}
	
	// Segment separator
	public static boolean isSegmentSeparatorLine( String lineInfo ) {
		return GscSegmentSeparator.isValidSeparator(lineInfo);		
	}
	
	public static boolean isGSCClass10DataObject( String lineInfo ) {
	    return lineInfo.length() > 0 &&  lineInfo.indexOf("<gsc") == 0;
	}
	
	public static boolean isGscConfigurationSet( String lineInfo ) {
	    return lineInfo.length() > 0 &&  lineInfo.indexOf("<OBJECT") == 0;
	}
	
	/**
	 * The data is the text after the first colon, cut at the first semicolon and trimmed. Class 7
	 * data passes when its UTF-8 form is at most 62 bytes, whatever the characters. Other classes
	 * need hexadecimal digits only, in either case, at most two per byte of
	 * GeniValueAddress.getByteLength(classNumber).
	 */
	public static boolean isGSCGeniDataInfoLine( int classNumber, String lineInfo ) {
		boolean isGSCDataLine = false; 
		int indexOfDataSeparator = lineInfo.indexOf(":");
		// A missing colon, or one at index 0 with no address before it, means the line is not a
		// data line.
		if (indexOfDataSeparator > 0) {
			String geniData = lineInfo.substring(indexOfDataSeparator+1);
			if (geniData.indexOf(";") >= 0) {
				String[] geniDatasegments = geniData.split(";");
				// Data made only of semicolons, such as ";;", splits into an empty array, so the
				// else branch leaves empty data, which is rejected below.
				if (geniDatasegments.length>0) {
					geniData = geniDatasegments[0];
				}
				else {
					geniData = "";
				}
			}
			geniData = geniData.trim();
			if(geniData.equals("")) {
				return false;
			}
			// Validate GENI data based on class Number and data
			if (classNumber == 7) {
			    // An exception here is swallowed, and the method then ends by returning false.
			    try {
			        byte[] data = geniData.getBytes(StandardCharsets.UTF_8);
			        return data.length <= 62 ;
			    }
			    catch(Exception exp) {
			        
			    }
			}			
			else {
			    int numberOfBytes = GeniValueAddress.getByteLength(classNumber);
			    // Example: if getByteLength gives 2, "1a2F" passes with four digits, while "1A2F0"
			    // is too long and "1G" fails the digit check.
			    if (geniData.length()> 2*numberOfBytes ) {
			        return false;
			    }
	            char[] chars = geniData.toUpperCase().toCharArray();
	            for (char ch : chars) {
	                if(!DIGITS.contains(ch)) {
	                    return false;
	                }
	            }
	            return true;			
			}
		}
		return isGSCDataLine;
	}
	
	/**
	 * Splits a line at its first colon into address and data without trimming either, and returns
	 * null when there is no colon or nothing before it.
	 */
	public static GscGeniDataInfo parseGeniDataInfo( int classNumber, String lineInfo ) {
		int indexOfDataSeparator = lineInfo.indexOf(":");
		if (indexOfDataSeparator > 0) {
			String geniAddress = lineInfo.substring(0, indexOfDataSeparator);
			String geniData = lineInfo.substring(indexOfDataSeparator+1);			
			// Unlike isGSCGeniDataInfoLine, the data is cut only when its first semicolon is past
			// index 0, so data starting with ";" is kept whole.
			if (geniData.indexOf(";") > 0) {
				String[] geniDatasegments = geniData.split(";");
				if (geniDatasegments.length>0) {
					geniData = geniDatasegments[0];
				}
				else {
					geniData = "";
				}
			}
			// Every "/0" is removed from class 7 data, so "AB/0" becomes "AB".
			if (classNumber == 7 && geniData.contains("/0")) {
				geniData = geniData.replace("/0", "");
			}

			return new GscGeniDataInfo(classNumber, geniAddress, geniData);
		}
		return null;
	}

	public static boolean isIncludeLine( String lineInfo ) {
		// Matches "#include" anywhere in the line, not only at its start.
		return lineInfo.indexOf("#include") >=0;
	}

	public static String parseIncludeGscFileName( String lineInfo ) {		
		int index = lineInfo.indexOf("#include");
		if (index >=  0) {
			// Skips the 8 characters of "#include" plus one separator, and Math.min keeps the
			// start within the line, so a bare "#include" gives "". Example: #include "a.gsc"
			// yields a.gsc once the quotes are removed.
			String fileName = lineInfo.substring(Math.min(index+8+1, lineInfo.length())).trim();
			fileName  = fileName.replace("\"", ""); 
			return fileName;
		}
		return "";
	}
	
	/**
	 * Parses the XML text with a class 10 handler built around gscDeviceState, and returns true
	 * only if setup and parsing finish without an exception.
	 */
	public static boolean updateClass10DataObject(GscDeviceState gscDeviceState, String class10DataObjectInfo){
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(class10DataObjectInfo.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e1) {			
			return false;
		}
		try{
			SAXParserFactory factory=SAXParserFactory.newInstance();
			SAXParser parser=factory.newSAXParser();

			XMLReader reader=parser.getXMLReader();
			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			GscClass10DataObjectXmlHandler gscCLass10XmlHandler = new GscClass10DataObjectXmlHandler(gscDeviceState);

			reader.setContentHandler(gscCLass10XmlHandler);
			try {
				reader.parse(new InputSource(inputStream));
			}
			catch(Exception parseExp) {
				
				return false;
			}
			finally {
				inputStream.close();
				
			}
		}
		catch(Exception e){
			Log.d("XML", "SAXXMLParser: parse() failed");
			return false;
		}
		return true;
	}

	public static boolean updateConfigurationSet(String gscFileConfigSetData) {
		InputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(gscFileConfigSetData.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e1) {			
			return false;
		}
		try{
			SAXParserFactory factory=SAXParserFactory.newInstance();
			SAXParser parser=factory.newSAXParser();

			XMLReader reader=parser.getXMLReader();
			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// The handler is created here and not returned, so callers learn only whether parsing
			// finished.
			GscConfigurationSetXmlHandler gscConfigSetXmlHandler = new GscConfigurationSetXmlHandler();

			reader.setContentHandler(gscConfigSetXmlHandler);
			try {
				reader.parse(new InputSource(inputStream));
			}
			catch(Exception parseExp) {
				
				return false;
			}
			finally {
				inputStream.close();				
			}
		}
		catch(Exception e){
			Log.d("XML", "SAXXMLParser: parse() failed");
			return false;
		}
		return true;    
	}
	
	


}
