/*
 * Caches a device's data values, addressed by data class and id. Classes 0 to 6 are kept as bytes,
 * class 7 as one string per id, classes 11 to 13 as 16-bit words, classes 14 to 16 as 32-bit
 * words, and class 10 as objects built from several sub-id telegrams. Alongside the values it
 * keeps info units per address with validity sets, plus device-kind overrides that take precedence
 * over the identity bytes in class 2. After clear(), unset values read as -1 (all bits set).
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBigDataInfo;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.ldm.impl.BitMathUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GeniDeviceState {
	private static final String LOG = "GeniDeviceState";
	
	/* Data Byte values of the Pump */
	private final byte[] byteState = new byte[1792];
	/* Class 7 data values of the Pump */
	private final String[] class7State = new String[256];
	/* Data Word values of the Pump */
	private final short[] state16bit = new short[768];
	/* Data DWord values of the Pump */
	private final int[] state32bit = new int[768];

	private final Date createdAt = new Date();
	/** map GeniValueAddress -> info in form of a string like the one provided by GENIUS */
	private final Map<GeniValueAddress, GeniInfoUnit> infos = new HashMap<GeniValueAddress, GeniInfoUnit>();
	/**
	 * Cleared by clear() and not carried over by cloneStateFrom, unlike infos.
	 */
	private final Map<GeniValueAddress, GeniBigDataInfo> infosBigData = new HashMap<GeniValueAddress, GeniBigDataInfo>();

	// These info entries are (still) valid; thus, if a request is registered they do not need to be (re-)polled 
	private final Set<GeniValueAddress> infoOkay = new HashSet<GeniValueAddress>();
	/**
	 * Marks here survive flushInfoMapping(), which clears only infoOkay.
	 */
	private final Set<GeniValueAddress> staticInfoOkay = new HashSet<GeniValueAddress>();


	/**
	 * Each object is stored as both key and value, so a lookup by a Class10DataAddress depends on
	 * the object's address equality; insertion order decides which object findClass10DataObject
	 * meets first.
	 */
	private final LinkedHashMap<Class10DataAddress, Class10DataObject> class10DataMap = new LinkedHashMap<Class10DataAddress, Class10DataObject>();
	/**
	 * When the key unitfamily, unittype or unitversion is present, the matching getter ignores the
	 * class 2 byte.
	 */
	private final Map<String, Byte> DeviceKindMap = new HashMap<String, Byte>();
	/* DeviceKind of Pump. Supply pump can be either physical or logical in nature */
	
	private boolean isLogicalOperation = false;
	private double gfpss_version = 0 ;
	private String gfpss_start_commands = null;
	private String gfpss_end_commands = null;
	
	
	private boolean isIgnoreUnitFamily = false;
	private boolean isIgnoreUnitVersion = false;
	private boolean isIgnoreUnitType = false;

	public GeniDeviceState() {
		clear();
	}

	/**
	 * cloneStateFrom overwrites each array in full, so no -1 fill is needed here; createdAt gets
	 * the time of this copy.
	 */
	public GeniDeviceState(final GeniDeviceState cloneFrom) {
		cloneStateFrom(cloneFrom);
	}
	
	
	public String getGfpss_start_commands() {
		return gfpss_start_commands;
	}

	public void setGfpss_start_commands(String gfpss_start_commands) {
		this.gfpss_start_commands = gfpss_start_commands;
	}

	public String getGfpss_end_commands() {
		return gfpss_end_commands;
	}

	public void setGfpss_end_commands(String gfpss_end_commands) {
		this.gfpss_end_commands = gfpss_end_commands;
	}

	/**
	 * Copies the four value tables in full and adds the other state's info units (the same
	 * objects, through putAll). Class 10 objects with a positive length go through the
	 * Class10DataObject copy constructor. Big-data infos, validity sets, overrides and flags are
	 * not copied.
	 */
	public void cloneStateFrom(final GeniDeviceState cloneFrom) {
		System.arraycopy(cloneFrom.byteState, 0, byteState, 0, byteState.length);
		System.arraycopy(cloneFrom.class7State, 0, class7State, 0, class7State.length);
		System.arraycopy(cloneFrom.state16bit, 0, state16bit, 0, state16bit.length);
		System.arraycopy(cloneFrom.state32bit, 0, state32bit, 0, state32bit.length);
		infos.putAll(cloneFrom.infos);
		for (final Class10DataObject tmpClassObj32 : cloneFrom.class10DataMap
				.values()) {
			if (tmpClassObj32.getObjectLength()>0){
				Class10DataObject tmpClassObj = new Class10DataObject(tmpClassObj32);
				class10DataMap.put(tmpClassObj, tmpClassObj);
			}
		}
	}
	/**
	 * Class 7 strings, info units, validity sets and overrides are kept.
	 */
	public final void clear() {
		/* Set pump state to NONE */
		for (int i = 0; i < byteState.length; i++) {
			byteState[i] = -1;
		}
		/* Set pump state to NONE on 16 bits*/
		for (int i = 0; i < state16bit.length; i++) {
			state16bit[i] = -1;
		}
		/* Set pump state to NONE on 32 bits*/
		for (int i = 0; i < state32bit.length; i++) {
			state32bit[i] = -1;
		}
		class10DataMap.clear();
		infosBigData.clear();
	}

	/**
	 * There is no class check: class 7 or above gives an offset past the 1792 entries and throws
	 * ArrayIndexOutOfBoundsException. Each call also writes a log line.
	 */
	public byte getByte(byte dataClass, byte whichByte) {
		Log.d("", byteOffset(dataClass,whichByte) +"::::::"+ byteState);
		return byteState[byteOffset(dataClass, whichByte)];
	}

	private int byteOffset(final GeniValueAddress gva) {
		return byteOffset(gva.getDataClass(), gva.getDataId());
	}

	/**
	 * Returns the value of a given byte.
	 * 
	 * @param gva
	 *            the address of the byte
	 * @return the value read, or -1 in case of an invalid byte.
	 */
	public byte getByte(GeniValueAddress gva) {
		// Classes 7 and above live in other tables; -1 is the same value an unset byte reads as.
		if (gva == null || (gva.getDataClass() >= 7)) {
			return -1;
		}
		return byteState[byteOffset(gva)];
	}

	/**
	 * Sets the value of a byte.
	 * 
	 * @param gva
	 *            the address of the byte
	 * @param val
	 *            The value to set
	 * */
	public void setByte(GeniValueAddress gva, byte val) {
		byteState[byteOffset(gva)] = val;
	}
	
	public void setClass7String(byte id, String value) {
		int dataId = id & 0xff;
		class7State[dataId] = value;
	}
	
	public String getClass7String(byte id) {
		int dataId = id & 0xff;
		return class7State[dataId];
	}

	/**
	 * The caller's array must be large enough: classes 11 to 16 go through BitMathUtils.toBytes,
	 * and other classes need one byte plus one per further data id.
	 */
	public void getBytes(GeniValueAddress gva, byte[] bytes)  {
		final int dataClass = gva.getDataClass() & 0xff;
		final int dataId = gva.getDataId()&0xff;

		if (11 <= dataClass && dataClass <= 13) {
			// The row is the class minus 11 and the column is the id: class 12, id 5 reads index
			// 261.
			final int word = state16bit[((dataClass - 11) << 8) | dataId]&0xffff;
			BitMathUtils.toBytes(word, bytes);
		}
		else if (14 <= dataClass && dataClass <= 16) {
			final int word = state32bit[((dataClass - 14) << 8) | dataId];
			BitMathUtils.toBytes(word, bytes);
		} else {
			final byte b = getByte(gva);
			bytes[0] = b;
			if (gva instanceof GeniValueAddressMultiDataIds) {
				final byte[] furtherBytes = ((GeniValueAddressMultiDataIds) gva).getFurtherBytes();
				for (int i = 0; i < furtherBytes.length; ++i) {
					final byte dataId2 = furtherBytes[i];
					bytes[i + 1] = getByte(gva.getDataClass(), dataId2);
				}
			}
		}
	}
	
	public GeniInfoUnit getInfo(GeniValueAddress gva) {
		return infos.get(gva);
	}

	public GeniBigDataInfo getInfoBigData(GeniValueAddress gva) {
		return infosBigData.get(gva);
	}
	
	/**
	 * A new info is also marked okay, so it counts as valid until a flush.
	 */
	public void addInfoMapping(GeniValueAddress gva, GeniInfoUnit info) {
		infos.put(gva, info);
		infoOkay.add(gva);
	}

	public void addBigDataInfoMapping(GeniValueAddress gva, GeniBigDataInfo info) {
		infosBigData.put(gva, info);
	}

	public void markInfoOkay(final GeniValueAddress gva) {
		infoOkay.add(gva);
	}

	public void markStaticInfoOkay(final GeniValueAddress gva) {
		staticInfoOkay.add(gva);
	}
	
	public boolean isInfoOkay(GeniValueAddress gva) {
		return (infoOkay.contains(gva) || staticInfoOkay.contains(gva));
	}

	/**
	 * Info units and static marks remain, so addresses marked static still report okay.
	 */
	public void flushInfoMapping() {
		infoOkay.clear();
	}

	/**
	 * A static mark for this address stays.
	 */
	public void flushInfoMapping(final GeniValueAddress gva) {
		infos.remove(gva);
		infoOkay.remove(gva);
	}
	
	public void addDeviceKindMap(String key, byte value){
		DeviceKindMap.put(key, value);
	}

	public byte getUnitFamily() {
		return  DeviceKindMap.containsKey("unitfamily") ?
				DeviceKindMap.get("unitfamily") :
				getByte((byte) 2, (byte) 0x94); 
	}

	public byte getUnitType() {
		return DeviceKindMap.containsKey("unittype") ? 
			   DeviceKindMap.get("unittype") : 
			   getByte((byte) 2, (byte) 0x95);
	}

	public boolean isLogicalOperation(){
		return isLogicalOperation;
	}

	public double getGFPSSVersion() {
		return gfpss_version;
	}
	
	/**
	 * Family 28 with type 1 keeps the version in the low nibble of class 2 id 0x96; other devices
	 * keep it in the high nibble. For the byte 0xA7 (-89), shifting gives -6 and masking with 0x0F
	 * gives 10, while the low nibble would be 7.
	 */
	public byte getUnitVersion() {
		if(DeviceKindMap.containsKey("unitversion")){
			return DeviceKindMap.get("unitversion");
		} else {
			if((getUnitFamily() & 0xff) == 28
			&& (getUnitType() & 0xff) == 1) {
				return (byte) (0x0F & getByte((byte) 2, (byte) 0x96));
			} else {
				return (byte) (0x0F & (getByte((byte) 2, (byte) 0x96) >> 4));
			}
		}
	}
	

	/**
	 * Hex digits have no zero padding, so bytes 0x05 and 0x12 give "512". Class 7 yields an empty
	 * string, and classes above 7 outside 11 to 16 throw from getLong.
	 */
	public String getBytesAsString(final GeniValueAddress gva) {
		final StringBuilder sb = new StringBuilder();
		if ((gva.getDataClass()&0xff) < 7) {
			sb.append(Integer.toHexString(getByte(gva)&0xff));
			if (gva instanceof GeniValueAddressMultiDataIds) {
				final byte[] furtherBytes = ((GeniValueAddressMultiDataIds) gva).getFurtherBytes();
				for (int i = 0; i < furtherBytes.length; ++i) {
					final byte dataId2 = furtherBytes[i];
					sb.append(Integer.toHexString(getByte(gva.getDataClass(),dataId2)&0xff));
				}
			}
		}
		if ((gva.getDataClass()&0xff) > 7) {
			sb.append(Long.toHexString(getLong(gva)));
		}
		return sb.toString();
	}
	
	/**
	 * Values come back unsigned: an unset 16-bit entry reads 65535 and an unset 32-bit entry reads
	 * 4294967295.
	 */
	public long getLong(GeniValueAddress gva) {
		final int dataClass = gva.getDataClass()&0xff;
		final int dataId = gva.getDataId();
		if (11 <= dataClass && dataClass <= 13) {
			return (state16bit[((dataClass - 11) << 8) | dataId&0xff]&0x0000ffff);
		}
		else if (14 <= dataClass && dataClass <= 16) {
			return (state32bit[((dataClass - 14) << 8) | dataId&0xff]&0xffffffffL);
		} else {
			throw new IllegalArgumentException("Illegal class for multibyte: " + dataClass);
		}
	}

	public void setLogicalOperation(boolean state){
		this.isLogicalOperation = state;
	}
	
	public void setGFPSSVersion(double currentVersion){
		this.gfpss_version  = currentVersion;
	}
	
	public void setLong(GeniValueAddress gva, long val) {
		final int dataClass = gva.getDataClass()&0xff;
		final int dataId = gva.getDataId()&0xff;
		if (11 <= dataClass && dataClass <= 13) {
			final short word = (short) val;
			state16bit[((dataClass - 11) << 8) | dataId] = word;
		}
		else if (14 <= dataClass && dataClass <= 16) {
			state32bit[((dataClass - 14) << 8) | dataId] = (int) val;
		} else {
			throw new IllegalArgumentException("Illegal class for multibyte: " + dataClass);
		}
	}
	
	public Date getCreatedAt() {
		return createdAt;
	}

	/**
	 * The telegram for an object's first sub id initialises it, and the object is removed if its
	 * length is then zero or less. Later sub ids copy their data, minus the first byte, to the
	 * computed offset. Copy exceptions and replies with no matching object are only logged.
	 */
	public void setClass10Bytes(int dataId, int subId, GeniAPDU apdu) {
		Class10DataObject clObj = findClass10DataObject(dataId, subId);
		if (clObj != null) {
			if (clObj.getSubId()==subId) {
				clObj.initializeFromApdu(apdu);
				int newLength = clObj.getObjectLength();
				Log.d(LOG, "Class10: Got objectLength=" + newLength);
				if (newLength <= 0) {
					class10DataMap.remove(clObj); 
				}
			} else {
				final int bytesToCopy = apdu.getDataLength()-1;
				final byte[] data = clObj.getObjectDataBytes();
				final int offs = calcClass10DataOffset(clObj.getSubId(), subId);
				try {
				apdu.copyDataBytesTo(data, 1, offs, bytesToCopy);
				} catch (Exception exe){
					Log.e("", "Exception:::::::::::::"+exe);
				}
			}
		} else {
			Log.e(LOG, "Got Class 10 reply but did not have state for it");
		}
	}

	/**
	 * Scans in insertion order and returns the first object with this data id whose sub-id range,
	 * inclusive at both ends, holds anySubId; returns null if none does.
	 */
	public Class10DataObject findClass10DataObject(int dataId, int anySubId) {
		for (Class10DataObject clObj : class10DataMap.values()) {
			final int startId = clObj.getDataId();
			if (startId!=dataId) continue;
			final int begin = clObj.getSubId();
			final int last = clObj.getLastSubId();
			if (begin <= anySubId && anySubId <= last) {
				return clObj;
			}
		}
		return null;
	}

	/**
	 * First sub id 0 gives offset 46 for sub id 1 and 98 for sub id 2.
	 */
	private int calcClass10DataOffset(int firstSubId, int curSubId) {
		if (firstSubId==curSubId) return 0;
		return (curSubId - firstSubId)*52 - 6;
	}

	/**
	 * Returns anySubId itself when no object covers it; getClassFirstSubId does the same.
	 */
	public int getClassLastSubId(int dataId, int anySubId) {
		final Class10DataObject clObj = findClass10DataObject(dataId, anySubId);
		if (clObj!=null) return clObj.getLastSubId();
		return anySubId;
	}

	public int getClassFirstSubId(int dataId, int anySubId) {
		final Class10DataObject clObj = findClass10DataObject(dataId, anySubId);
		if (clObj!=null) return clObj.getSubId();
		return anySubId;
	}

	/**
	 * Does nothing if an object is already keyed at this first sub id.
	 */
	public void setClass10InitialTelegramSent(int dataId, int initialSubId) {
		Class10DataAddress key = new Class10DataAddress(dataId, initialSubId);
		if (!class10DataMap.containsKey(key)) {
			Class10DataObject clObj = new Class10DataObject(dataId, initialSubId);
			class10DataMap.put(clObj, clObj);
		}
	}

	/**
	 * Removes the object by its first sub id, since that is the key it was stored under.
	 */
	public void removeClass10DataObject(int dataId, int subId) {
		Class10DataObject clObj = findClass10DataObject(dataId, subId);
		if (clObj!=null) {
			Class10DataAddress key = new Class10DataAddress(dataId, clObj.getSubId());
			class10DataMap.remove(key);
		}
	}

	public Collection<Class10DataObject> getAllClass10DataObject() {
		// The read-only view still shows later changes to the map.
		return Collections.unmodifiableCollection(class10DataMap.values());
	}

	public void addClass10DataObject(Class10DataObject obj) {
		class10DataMap.put(obj, obj);
	}

	/**
	 * Bytes are printed as signed decimals, so a family byte of 0x9C shows as -100.
	 */
	public String getPumpFamilyTypeVersion() {
		return getUnitFamily() + "-" + getUnitType() + "-" + getUnitVersion();
	}
	
	public boolean isIgnoreUnitFamily() {
		return isIgnoreUnitFamily;
	}

	public void setIgnoreUnitFamily(boolean isIgnoreUnitFamily) {
		this.isIgnoreUnitFamily = isIgnoreUnitFamily;
	}

	public boolean isIgnoreUnitVersion() {
		return isIgnoreUnitVersion;
	}

	public void setIgnoreUnitVersion(boolean isIgnoreUnitVersion) {
		this.isIgnoreUnitVersion = isIgnoreUnitVersion;
	}

	public boolean isIgnoreUnitType() {
		return isIgnoreUnitType;
	}

	public void setIgnoreUnitType(boolean isIgnoreUnitType) {
		this.isIgnoreUnitType = isIgnoreUnitType;
	}

	/**
	 * Each class owns a 256-entry row: class 2 id 0x94 maps to 0x294 = 660.
	 */
	private int byteOffset(byte dataClass, byte whichByte) {
		return (dataClass & 0xff) << 8
				| (whichByte & 0xff);
	}

}
