/*
 * Holds what a GSC file parse yields for one device: descriptive strings, configuration sets, a
 * deduplicated list of class-end descriptors, and two GeniDeviceState stores registered under
 * GscClassEndType.Front and Back. AddGSCGeniDataInfo writes a parsed entry into the store chosen
 * by its class end, as a byte, a long or a class-7 string depending on the data class.
 * getGSCGeniDataInfo and getGSCGeniDataInfo0 read an address back into a new GscGeniDataInfo as
 * hex text and return null for undefined values. getDataAsBytes returns the raw bytes instead.
 */
package com.obnefen.r10k.gsc.parser;

import android.util.Log;

import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.BitMathUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GscDeviceState {
	private static final String LOG = "GSCDeviceState";
	
	
	private boolean isConfiguartionSetObjectExists;
	private String productName;
	private GscConfigurationSetXmlHandler.ConfigurationSets configurationSets;
	/**
	 * Kept free of duplicates by addGscFileClassEndInfo, which checks with equals through
	 * contains.
	 */
	ArrayList<GscFileClassEndInfo> gscFileClassEndInfos=new ArrayList<GscFileClassEndInfo>();
	
	private GscFileInfo gscFileInfo=new GscFileInfo();
	private String gscFileName="";
	private String description="";
	private String moduleTypeNumber="";
	private String codeName="";
	private boolean class10DataObjectAvailable = false;
	
	public void setConfigurationSets(GscConfigurationSetXmlHandler.ConfigurationSets configurationSets) {
		this.configurationSets= configurationSets;
	}
	
	public GscConfigurationSetXmlHandler.ConfigurationSets getConfigurationSets() {
		return configurationSets;
	}
	public boolean getIsConfiguartionSetObjectExists() {
		return isConfiguartionSetObjectExists;
	}
	public void setIsConfiguartionSetObjectExists(boolean isConfiguartionSetObjectExist) {
		this.isConfiguartionSetObjectExists = isConfiguartionSetObjectExist;
	}

	public void setProductName(String name) {
		this.productName= name;
	}	

	public String getProductName() {
		return productName;
	}

	private final GeniDeviceState frontEndGeniDeviceState = new GeniDeviceState();
	private final GeniDeviceState backEndGeniDeviceState = new GeniDeviceState();
	
	public GeniDeviceState getFrontEndGeniDeviceState() {
		return frontEndGeniDeviceState;
	}
	
	public GeniDeviceState getBackEndGeniDeviceState() {
		return backEndGeniDeviceState;
	}
	
	
	public void setGscFileName(String name)
	{
		this.gscFileName=name;
	}
	
	public String getGscFileName()
	{
		return gscFileName;
	}
	
	public void setDescription(String description)
	{
		this.description=description;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setModuleTypeNumber(String number)
	{
		this.moduleTypeNumber=number;
	}
	
	public String getModuleTypeNumber()
	{
		return moduleTypeNumber;
	}

	public void setCodeName(String codeName)
	{
		this.codeName=codeName;
	}
	
	public String getCodeName()
	{
		return codeName;
	}
	
	public void setGscFileInfo(GscFileInfo gscFileInfo)
	{
		this.gscFileInfo=gscFileInfo;
	}
	
	public GscFileInfo getGscFileInfo()
	{
		 return gscFileInfo;
	}
	
	
	public void setClass10DataObjectAvailable(boolean isClass10DataObjectAvailable)
	{
		this.class10DataObjectAvailable = isClass10DataObjectAvailable; 
	}
	
	public boolean getClass10DataObjectAvailable()
	{
		return class10DataObjectAvailable;
	}
	

	public void addGscFileClassEndInfo(GscFileClassEndInfo gscFileClassEndInfo)
	{
		if(!gscFileClassEndInfos.contains(gscFileClassEndInfo))
		{
			gscFileClassEndInfos.add(gscFileClassEndInfo);
		}
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<GscFileClassEndInfo> getGscFileClassEndInfos()
	{
		 return  gscFileClassEndInfos;
	}
	
	public boolean isGscFileClassEndInfoExists(GscFileClassEndInfo gscFileClassEndInfo)
	{
		return gscFileClassEndInfos.contains(gscFileClassEndInfo);
	}
	
	private Map<GscClassEndType, GeniDeviceState> geniDeviceStates = new LinkedHashMap<GscClassEndType, GeniDeviceState>();

	
	/**
	 * Returns null for a class end not registered in the constructor.
	 */
	public GeniDeviceState getGeniDeviceStates(GscClassEndType classEndType) {
		return geniDeviceStates.get(classEndType);
	}

	/**
	 * Registers the two final stores so that lookups by Front or Back return them; any type not
	 * put here maps to null.
	 */
	public GscDeviceState() {
		geniDeviceStates.put(GscClassEndType.Front, frontEndGeniDeviceState);
		geniDeviceStates.put(GscClassEndType.Back, backEndGeniDeviceState);
	}
	

	
	/**
	 * The class-end descriptor picks the store and supplies the data class, and the info's decimal
	 * id becomes the data id; both are cut to a byte.
	 */
	public void AddGSCGeniDataInfo(GscFileClassEndInfo gscFileClassEndInfo,GscGeniDataInfo info) {
		
		
		GscClassEndType gscClassEndType=gscFileClassEndInfo.getClassEndType();
		int classId  =gscFileClassEndInfo.getClassId();
		
		
		int id=info.IdToDecimal();
			
		GeniValueAddress gva = new GeniValueAddress((byte)classId,(byte)id);
		
		GeniDeviceState geniDeviceState = geniDeviceStates.get(gscClassEndType);
		
		// Classes below 7 keep one byte, so ValueToInteger is truncated to its low 8 bits. Classes
		// above 7 keep a long, and class 7 keeps a string stored under the data id alone.
		if (gva.getDataClass() < 7) {
			geniDeviceState.setByte(gva, ((byte)info.ValueToInteger()));					
		} else if (gva.getDataClass() > 7)
		{
			geniDeviceState.setLong(gva, info.ValueToLong());
		} else if (gva.getDataClass() == 7) {
			String stringValue=info.getValue();
			geniDeviceState.setClass7String(gva.getDataId(), stringValue);
		}			
	}

	// All-ones values mark an undefined 2- or 4-byte value
	public static long undefinedAndMaskByte2= 0x0000FFFF;
	public static long undefinedAndMaskByte4 = 0xFFFFFFFFL;

	/**
	 * Unlike getGSCGeniDataInfo0, the undefined checks here apply only to the Back store, and
	 * Front always yields hex text. For example, a stored byte 0xFF gives "ff" for Front but null
	 * for Back. Ids and values are lowercase hex without padding.
	 */
	public GscGeniDataInfo getGSCGeniDataInfo(GscClassEndType gscClassEndType,GeniValueAddress gva) {
		
		int dataClassInt=(gva.getDataClass() & 0xFF);
		int idInt=(gva.getDataId() & 0xFF);
		GeniDeviceState geniDeviceState = geniDeviceStates.get(gscClassEndType);
		
		GscGeniDataInfo info=new GscGeniDataInfo();
		
		
		 String Id = Integer.toHexString(idInt);
		info.setId(Id);
		info.setDataClass(dataClassInt);
		
		
		if (gva.getDataClass() < 7) {
			int value = (geniDeviceState.getByte(gva) & 0xFF);					
			if(gscClassEndType==GscClassEndType.Back)
			{
				
				// 0xFF marks an undefined byte value
				if(value== 255)
				{
					return null;
				}
				else
				{
					info.setValue(Integer.toHexString(value));
					
				}
				
			}
			else {
				
				info.setValue(Integer.toHexString(value));
			}
		} else if (gva.getDataClass() > 7) {
			
			Log.d(LOG, " gva.getDataClass() "+gva.getDataClass());
			long undefinedAndMaskByte;
			// Two-byte values are masked with 0xFFFF; any other length uses the 4-byte mask.
			if(gva.getByteLength()==2)
			{
				undefinedAndMaskByte =undefinedAndMaskByte2;
			}
			else 
			{
				undefinedAndMaskByte =undefinedAndMaskByte4;
			}
			long v = geniDeviceState.getLong(gva);
			// Masking drops the bits above the value's width, so a stored 0x1FFFF of length 2
			// becomes 0xFFFF and reads as undefined on Back.
			v=v& undefinedAndMaskByte;
			Log.d(LOG, " v value "+v);
			if(gscClassEndType==GscClassEndType.Back)
			{
				
				if(v==undefinedAndMaskByte)
				{
					return null;
				}
				else
				{
					info.setValue(Long.toHexString(v));
					
				}
				
			}
			else {
				
				info.setValue(Long.toHexString(v));
					
			}
			
		} else if (gva.getDataClass() == 7) {
			
			String value = geniDeviceState.getClass7String(gva.getDataId());
			// A missing string gives null. An empty string still returns the info, just without a
			// value.
			if(value==null)
			{
				
				return null;
				
			}
			if(!value.isEmpty())
			{
				
				info.setValue(value);
			}
			
		}
		return info;
	}
	
	private static final byte[] NO_BYTES = new byte[0];
	/**
	 * Reads the same way as getGSCGeniDataInfo, but treats undefined values as absent for both
	 * class ends and treats an empty class-7 string as absent too. It also fills the info's bytes.
	 */
	public GscGeniDataInfo getGSCGeniDataInfo0(GscClassEndType gscClassEndType,GeniValueAddress gva) {
		
		int dataClassInt=(gva.getDataClass() & 0xFF);
		int idInt=(gva.getDataId() & 0xFF);
		GeniDeviceState geniDeviceState = geniDeviceStates.get(gscClassEndType);
		
		GscGeniDataInfo info=new GscGeniDataInfo();
		
		
		 String Id = Integer.toHexString(idInt);
		info.setId(Id);
		info.setDataClass(dataClassInt);
		
		
		if (gva.getDataClass() < 7) {
			int value = (geniDeviceState.getByte(gva) & 0xFF);
			
			// 0xFF marks an undefined byte value
			if(value== 255)
			{
				return null;
			}
			else
			{
				
				info.setValue(Integer.toHexString(value));
				// The bytes hold the raw stored byte, while the value is its unsigned hex text.
				info.setBytes(new byte[]{geniDeviceState.getByte(gva)});
				
			}
						
		} else if (gva.getDataClass() > 7) {
			Log.d(LOG, " gva.getDataClass() 1 "+gva.getDataClass());
			long undefinedAndMaskByte;
			if(gva.getByteLength()==2)
			{
				undefinedAndMaskByte =undefinedAndMaskByte2;
			}
			else
			{
				undefinedAndMaskByte =undefinedAndMaskByte4;
			}
			long v = geniDeviceState.getLong(gva);
			
			
			v=v& undefinedAndMaskByte;
			Log.d(LOG, " v value  1 "+v);
			if(v==undefinedAndMaskByte)
			{
				
				return null;
				
			}
			else
			{
				info.setValue(Long.toHexString(v));
				// The array is sized to the address's byte length and filled by
				// BitMathUtils.toBytes from the unmasked stored long.
				byte[] buffer = new byte[gva.getByteLength()];
				BitMathUtils.toBytes(geniDeviceState.getLong(gva), buffer);
				info.setBytes(buffer);
			}
			
			
		} else if (gva.getDataClass() == 7) {
			
			String value = geniDeviceState.getClass7String(gva.getDataId());
			if(value==null)
			{
				
				return null;
				
			}
			if(value.isEmpty())
			{
				return null;
			}
			else
			{
				
				info.setValue(value);
				
				byte[] values;
				// The charset-name overload declares UnsupportedEncodingException, so a failure
				// falls back to an empty array.
				try {
					values = value.getBytes("UTF-8");
					
					
				} catch (Exception e) {
					values=NO_BYTES;
					
				}
	              
				info.setBytes(values);
			}
			
		}
		return info;
	}
	
	/**
	 * Returns raw bytes with no undefined check. Classes 11 and above give the long as
	 * getByteLength bytes, and class 7 gives its UTF-8 text. Every other class, 8 to 10 included,
	 * gives one byte from getByte.
	 */
	public byte[] getDataAsBytes(GscClassEndType type, GeniValueAddress value) {
		GeniDeviceState values = this.geniDeviceStates.get(type);
		
		int dataClass = value.getDataClass() & 0xFF;
		
		if (dataClass >= 11) {
			byte[] buffer = new byte[value.getByteLength()];
			BitMathUtils.toBytes(values.getLong(value), buffer);
			return buffer;
		} 
		else if (dataClass == 7) {
			String string = values.getClass7String(value.getDataId());
			
			// A missing string yields an empty array rather than null.
			if (string == null) return NO_BYTES;
			
			try {
				return string.getBytes("UTF-8");
			} catch (Exception e) {
				return NO_BYTES;
			}
		} 
		
		return new byte[] { values.getByte(value) };
	}}
