/*
 * Turns mapping ids of the form "GCID///<class>/<params><rest>" into GENI addresses and value
 * nodes. Data class 10 takes "id:index" parameters. Other classes take a comma list whose first
 * item is the data id and whose remaining items are extra bytes. An id that does not match or
 * parse yields null and a warning, and map then returns null so the caller skips that entry.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMappingParser;
import com.obnefen.r10k.ldm.LdmValueAddress;
import com.obnefen.r10k.ldm.impl.LdmNodeImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeniMappingParser implements LdmMappingParser {

	private static final String LOG = "GeniMappingParser";
	/**
	 * Group 1 is the decimal class, group 2 the digits, commas and colons, and group 3 the tail
	 * that getUnmappedPart returns. For example "GCID///2/30,31/x" gives class 2, params "30,31"
	 * and rest "/x".
	 */
	private static final Pattern ADDR_REST=Pattern.compile("^GCID///(\\d+)/([0-9,:]+)(.*)$");
	private static final Pattern COMMA=Pattern.compile(",");
	private static final Pattern COLON=Pattern.compile(":");

	
	public LdmNodeImpl map(LdmNodeImpl parent, String name, String id) {
		GeniValueAddress address=calculateGeniAddress(id);
		if(address!=null){
			GeniValue valueNode = new GeniValue(parent,name, address);
			return  valueNode; // ok
		}
		return null; // skip
	}

	public String getUnmappedPart(String id) {
		Matcher matcher = ADDR_REST.matcher(id);
		if(matcher.matches()){
			 return matcher.group(3);
		}
		return null;
		
	}

	public LdmValueAddress calculateAddress(String id) {
		return calculateGeniAddress(id);
	}
	private GeniValueAddress calculateGeniAddress(String id) {
		Matcher matcher = ADDR_REST.matcher(id);
		if(matcher.matches()){
			byte dataClass=(byte)Integer.parseInt(matcher.group(1));
			String GCIDParameters = matcher.group(2);
			// For class 10, "5:3" gives id 5 and index 3. "5" alone throws
			// ArrayIndexOutOfBoundsException, which is logged and ends in null.
			if(dataClass==0x0A){
                try {
                	String[] arr=COLON.split(GCIDParameters);
					byte dataId=(byte)Integer.parseInt(arr[0]);
					int dataIndex = Integer.parseInt(arr[1]);
					return new GeniValueAddressClass10(dataClass, dataId, dataIndex);
                } catch(ArrayIndexOutOfBoundsException e){
                    Log.e("GeniValueAddress", "ArrayIndexOutOfBoundsException : "+e.getMessage());
                } catch(NumberFormatException e){
                    Log.e("GeniValueAddress", "NumberFormatException : "+e.getMessage());
                }
            } else {
              try {
            	// "30,31,32" gives id 30 with extra bytes {31,32}. The byte casts wrap values
            	// above 127, for example 200 becomes -56.
            	String[] arr=COMMA.split(GCIDParameters);
			    byte dataId=(byte)Integer.parseInt(arr[0]);
				if(arr.length>1){
					byte[] pollExtra=new byte[arr.length-1];
					for(int i=0;i< arr.length-1;i++){
						pollExtra[i]=(byte)Integer.parseInt(arr[i+1]);
					}
					return new GeniValueAddressMultiDataIds(dataClass,dataId, pollExtra);
				}else{
					return	new GeniValueAddress(dataClass,dataId);
				}
              } catch(NumberFormatException e){
                  Log.e("GeniValueAddress", "NumberFormatException : "+e.getMessage());
              }
            }
		}
		// Reached when the id does not match the pattern or when either caught exception occurred.
		Log.w(LOG, "Unable to parse mapping '"+id+"'");
		return null;
		
	}

}
