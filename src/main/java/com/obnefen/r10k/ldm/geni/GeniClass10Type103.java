/*
 * Decodes a logged class 10 buffer. Byte 0 is an interval count, byte 1 an interval unit code and
 * byte 2 the number of parameter records; those variable-length records follow, then one counter
 * block. The constructor walks the buffer once to fix the logging interval in milliseconds and the
 * start offset of every parameter record and of the counter block. ParameterInfo and CounterInfo
 * keep only those offsets and read each field from data on every call. Counter values become
 * milliseconds by multiplying by the logging interval, with an extra factor chosen from a device
 * measure when the redwolf flag is set.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.gui.ProductUtil;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmUris;

/**
 * If isRedWolf=true the constructor needs a GeniDevice object for the product
 * to work properly.
 */

@SuppressWarnings("unchecked")
public class GeniClass10Type103 implements GeniClass10Value {
	
	/**
	 * Filled once by parseData; an unknown unit code throws there, so no instance exists without a
	 * valid interval.
	 */
	private long loggingInterval;
	/**
	 * Start offsets of the parameter records, indexed the same way as getParameterInfo(n).
	 */
	private ParameterInfo[] parameterInfo;
	private CounterInfo counterInfo;
	private final String UNKNOWTEXT = " is unknown";
	private final Class10DataObject data;
	private final GeniValue mapping;
	/**
	 * Used by getGeniInfo, by the limit measures and by the redwolf branch of getCounterMillis.
	 */
	private final GeniDevice geniDevice;
	private final boolean isRedwolf;

	public GeniClass10Type103(GeniDevice device, GeniValue mapping, Class10DataObject data, boolean redwolf) {
		this.geniDevice = device;
		this.mapping = mapping;
		this.data = data;
		this.isRedwolf = redwolf;
		parseData();
	}
	private void parseData() {
		this.loggingInterval = makeLogIntervalMillis();
		int numParameters = getNumberOfParameters();
		this.parameterInfo = new ParameterInfo[numParameters];
		for (int i = 0; i < numParameters; i++) {
			this.parameterInfo[i] = makeParameterInfo(i);
		}
		this.counterInfo = makeCounterInfo();
	}
	@Override
	public LdmNode getModelNode() {
		return this.mapping;
	}
	public long getLogIntervalMillis() {
		return this.loggingInterval;
	}
	/**
	 * Example: a count byte of 5 with unit code 4 gives 5 * 60000 = 300000 ms; a count byte of 0
	 * gives 0.
	 */
	private long makeLogIntervalMillis() {
		long count = data.getUINT8(0);
		long unitPeriod = 0;
		int intervalType = data.getUINT8(1);
		switch(intervalType) {
		case 1: // Units of 100ms
			unitPeriod = 100;
			break;
		case 2: // Units of seconds.
			unitPeriod = 1000;
			break;
		case 4: // Units of minutes.
			unitPeriod = 60000;
			break;
		case 8: // Units of hours.
			unitPeriod = 3600000;
			break;
		default:
			String msg = "intervalType="+intervalType+UNKNOWTEXT;
			throw new IllegalStateException(msg);
		}
		return count*unitPeriod;
	}
	public int getNumberOfParameters() {
		return this.data.getUINT8(2);
	}
	public ParameterInfo getParameterInfo(int n) {
		return this.parameterInfo[n];
	}
	/**
	 * Each record has 5 header bytes (type, class, id, limit count, limit type) plus limitCount
	 * limits of limitType bytes each, so record n starts after the sizes of the first n records
	 * are summed. Example: record 0 at offset 3 with 2 UINT16 limits takes 5 + 2*2 = 9 bytes, so
	 * record 1 starts at 12.
	 */
	private ParameterInfo makeParameterInfo(int n) {
		int offset = 2 + 1;
		for (int i = 0; i < n; i++) {
			int limitCount = this.data.getUINT8(offset+3);
			int dataType = this.data.getUINT8(offset+4);
			// Limit data types 1-4 equal their size in bytes.
			offset += 3 + 2 + limitCount * dataType;
		}
		return new ParameterInfo(offset);
	}
	public CounterInfo getCounterInfo() {
		return this.counterInfo;
	}
	/**
	 * Same walk as makeParameterInfo but over every record, so the counter block starts right
	 * after the last record; with zero parameters it starts at byte 3.
	 */
	private CounterInfo makeCounterInfo() {
		int offset = 2 + 1;
		for (int i = 0; i < getNumberOfParameters(); i++) {
			int limitCount = this.data.getUINT8(offset+3);
			int dataType = this.data.getUINT8(offset+4);
			// Limit data types 1-4 equal their size in bytes.
			offset += 3 + 2 + limitCount * dataType;
		}
		return new CounterInfo(offset);
	}
	@Override
	public String toString() {
		return "Class10Type103: " + mapping.getUri();
	}
	@Override
	public byte[] writeAsBytes() {
		return null;
	}
	
	
	
	//////////////////////////
	// Inner Helper Classes //
	//////////////////////////
	
	public class ParameterInfo {
		
		private final int baseOffset;
		
		protected ParameterInfo(int baseOffset) {
			this.baseOffset = baseOffset;
		}
		/**
		 * The record's class and id bytes form the address used to ask the device for its unit
		 * info.
		 */
		public GeniInfoUnit getGeniInfo() {
			GeniValueAddress valueAdr =
				new GeniValueAddress(getDataClass(), getDataId());
			return geniDevice.getInfo(valueAdr);
		}
		public int getDataType() {
			return data.getUINT8(baseOffset+0);
		}
		public int getDataClass() {
			return data.getUINT8(baseOffset+1);
		}
		public int getDataId() {
			return data.getUINT8(baseOffset+2);
		}
		public int getNumberOfLimits() {
			return data.getUINT8(baseOffset+3);
		}
		public int getLimitDataType() {
			return data.getUINT8(baseOffset+4);
		}
		/**
		 * Falls back to the unscaled unit when the device has no info for this parameter.
		 */
		public GeniMeasure getLimitMeasure(int n) {
			// Use the same unit as the parameter.
			GeniInfoUnit unit = getGeniInfo();
			if(unit==null) unit = GeniInfoUnit.UNSCALED_VI_0;
			return new GeniMeasureInteger(geniDevice, mapping, unit, getLimit(n));
		}
		public GeniMeasure getLimitMeasureZero() {
			// Use the same unit as the parameter.
			GeniInfoUnit unit = getGeniInfo();
			if(unit==null) unit = GeniInfoUnit.UNSCALED_VI_0;
			return new GeniMeasureInteger(geniDevice, mapping, unit, 0L);
		}

		/**
		 * Limits start at baseOffset+5, with a stride equal to the byte width of the limit type;
		 * for example, limit 1 of a UINT16 record is at baseOffset+7. Signed types are not
		 * accepted here and throw.
		 */
		public int getLimit(int n) {
			switch(getLimitDataType()) {
			case UINT8:
				return data.getUINT8(baseOffset+5+n*1);
			case UINT16:
				return data.getUINT16(baseOffset+5+n*2);
			case UINT24:
				return data.getUINT24(baseOffset+5+n*3);
			case UINT32:
				return data.getUINT32(baseOffset+5+n*4);
			default:
				throw new IllegalStateException("getLimitDataType()="+getLimitDataType()+UNKNOWTEXT);
			}
		}

	}
	/**
	 * Block layout: UINT16 counter count at +0, value type byte at +2, counter values from +3.
	 */
	public class CounterInfo {
		
		private final int baseOffset;
		
		protected CounterInfo(int baseOffset) {
			this.baseOffset = baseOffset;
		}
		public int getNumberOfCounters() {
			return data.getUINT16(baseOffset+0);
		}
		public int getDataType() {
			return data.getUINT8(baseOffset+2);
		}	
		/**
		 * The default result is the raw count times the logging interval. With the redwolf flag
		 * and a non-null measure, the measure's display text is checked against the ProductUtil
		 * rules in order. Example: raw 10 with an interval of 60000 ms gives 10 * 60000 * 4 =
		 * 2400000 ms when the by-4 rule matches, and 18000000 ms when the by-30 rule matches.
		 */
		public long getCounterMillis(int n) {
			long millis = 0;
			String unitFamily;
			LdmMeasure productType;
			long byfactor = 1;
			if(isRedwolf){
				 productType = geniDevice.getCurrentMeasures().getMeasure(LdmUris.REDWOLF_FE_SOFTVER);
				 if(productType != null){
					 unitFamily = productType.getDisplayMeasurement().displayValue();
					 ProductUtil productu = new ProductUtil();
					 if ( productu.isMultifiledBy4(unitFamily)){
						 millis = getCounterRaw(n);
						 byfactor = 4;
						 millis = millis * loggingInterval * byfactor;
					 } else if (productu.isMultifiledBy30(unitFamily)){
						 millis = getCounterRaw(n);
						 byfactor = 30;
						 millis = millis * loggingInterval * byfactor;
					 } else if (productu.isVersionGreater(unitFamily)){
						 // This branch yields the same product as the default path.
						 millis = getCounterRaw(n) * loggingInterval;
						 byfactor = 1;
						 millis = millis * byfactor;
					 } else {
						 millis = getCounterRaw(n);
						 byfactor = loggingInterval;
						 millis = millis * byfactor;
					 }
				 } else {
					 // Without the measure, the result falls back to the plain raw-times-interval
					 // product.
					 millis = getCounterRaw(n);
					 byfactor = loggingInterval;
					 millis = millis * byfactor;
				 }
			} else {
			 millis = getCounterRaw(n);
			 byfactor = loggingInterval;
			 millis = millis * byfactor;
			}
			return millis;
		}
		/**
		 * Values start at baseOffset+3, with a stride of the type width; SINT8 and SINT16 use
		 * strides 1 and 2, like their unsigned counterparts.
		 */
		public long getCounterRaw(int n) {
			switch(getDataType()) {
			case UINT8:
				return data.getUINT8(baseOffset+3+n*1);
			case UINT16:
				return data.getUINT16(baseOffset+3+n*2);
			case UINT24:
				return data.getUINT24(baseOffset+3+n*3);
			case UINT32:
				return data.getUINT32(baseOffset+3+n*4);
			case SINT8:
				return data.getSINT8(baseOffset+3+n*1);
			case SINT16:
				return data.getSINT16(baseOffset+3+n*2);
			default:
				throw new IllegalStateException("getLimitDataType()="+getDataType()+UNKNOWTEXT);
			}
		}
	}
	
	
	///////////////
	// Constants //
	///////////////
	
	private static final int UINT8 = 1;
	/**
	 * Codes 1 to 4 equal their byte widths, and the offset walks rely on that.
	 */
	private static final int UINT16 = 2;
	private static final int UINT24 = 3;
	private static final int UINT32 = 4;
	
	/**
	 * Signed codes are accepted only for counter values, not for limits.
	 */
	private static final int SINT8 = 5;
	private static final int SINT16 = 6;

}
