/*
 * Reads a class 10 counter buffer whose counters are all UINT32 and whose logging interval is
 * fixed at 1. The constructor fixes that interval and places a counter block at byte 2.
 * CounterInfo290 reads the block's UINT16 count at the block start. Because the interval is 1,
 * getCounterMillis returns the raw counter unchanged.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.UnitClass;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUris;

/**
 * Methods to read <code>Class10</code> values with <code>Type290</code> format.
 */

@SuppressWarnings("unchecked")
public class GeniClass10Type290 implements GeniClass10Value {

	private final GeniValue mapping;
	public final Class10DataObject data;
	public final boolean isXconnect;
	private long loggingInterval;
	private CounterInfo290 counterInfo;
	GeniDevice geniDevice;

	public GeniClass10Type290(GeniDevice device, GeniValue mapping, Class10DataObject data, boolean xconnect) {
		this.mapping = mapping;
		this.data = data;
		this.isXconnect = xconnect;
		this.geniDevice = device;
		parseData();
	}
	private void parseData() {
		this.loggingInterval = makeLogIntervalMillis();
		this.counterInfo = makeCounterInfo();
		// The count is read here and its value discarded.
		getCounterInfo().getNumberOfCounters();
	}
	
	////////////////
	// ToString() //
	////////////////
	
	@Override
	public String toString() {
		return "Class10Type290: " + mapping.getUri();
	}
	
	@Override
	public LdmNode getModelNode() {
		return this.mapping;
	}
	
	
	//////////////////////
	// LogIntervalMilis //
	//////////////////////
	
	public long getLogIntervalMillis() {
		return this.loggingInterval;
	}
	/**
	 * Returning 1 makes getCounterMillis equal to getCounterRaw.
	 */
	private long makeLogIntervalMillis() {
		// The interval field is read, but the interval is always one unit.
		data.getUINT16(0);
		return 1;
	}
	

	////////////////
	// CounterArr //
	////////////////
	
	public CounterInfo290 getCounterInfo() {
		return this.counterInfo;
	}
	private CounterInfo290 makeCounterInfo() {
		int offset = 2;
		return new CounterInfo290(offset);
	}
	
	/////////////////
	// writeAsByte //
	/////////////////
	
	@Override
	public byte[] writeAsBytes() {
		return null;
	}
	
	
	//////////////////////////
	// Inner Helper Classes //
	//////////////////////////
	
	public int getNumberOfParameters() {
		// Fixed at 2, whatever the buffer contents.
		return 2;
	}
	public class CounterInfo290 {
		private final int baseOffset;
		protected CounterInfo290(int baseOffset) {
			this.baseOffset = baseOffset;
		}
		public int getNumberOfCounters() {
			return data.getUINT16(baseOffset+0);
		}
		public int getDataType() {
			// Fixed type, so every counter is four bytes wide.
			return UINT32;
		}
		/**
		 * Looks up the device's unit family measure and passes it, with the unit class and device,
		 * to the preferences lookup.
		 */
		public String getPreferUnit(UnitClass unitClass){
			LdmMeasure familyNode = geniDevice.getCurrentMeasures().getMeasure(LdmUris.UNIT_FAMILY);
			return R10KPreferences.getPreferredUnit(familyNode, unitClass, geniDevice);
		}
		public long getCounterMillis(int n) {
			long millis = 0;
			millis = getCounterRaw(n) * loggingInterval;
			return millis;
		}
		/**
		 * Counter n is read at baseOffset + n*4; getDataType always returns UINT32, so the default
		 * branch is not reached.
		 */
		public long getCounterRaw(int n) {
			switch(getDataType()) {
			case UINT32:
				return data.getUINT32(baseOffset+n*4);
			default:
				throw new IllegalStateException("getLimitDataType()="+getDataType()+" is unknown");
			}
		}
	}
	
	
	///////////////
	// Constants //
	///////////////
	
	private static final int UINT32 = 4;

}
