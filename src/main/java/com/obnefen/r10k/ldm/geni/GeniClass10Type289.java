/*
 * Reads a class 10 buffer that holds a UINT16 range count at bytes 0-1 and 32-bit float values
 * packed from byte 2 onward. The constructor creates one stateless RangeValueInfo, which reads
 * data on every call. Range values are converted by sub id: 0 and 20 from m3/s to m3/h, 1 from Pa
 * to m, and 21 left as read. Any other sub id adds nothing to the result lists.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods to read <code>Class10</code> values with <code>Type289</code> format.
 */

@SuppressWarnings("unchecked")
public class GeniClass10Type289 implements GeniClass10Value {

	private final GeniValue mapping;
	private final Class10DataObject data;
	/**
	 * When set, getRangeSize reports one less than the stored count.
	 */
	public final boolean isXconnect;
	RangeValueInfo info;
	GeniDevice geniDevice;

	public GeniClass10Type289(GeniDevice device, GeniValue mapping, Class10DataObject data, boolean xconnect) {
		this.mapping = mapping;
		this.data = data;
		this.isXconnect = xconnect;
		this.geniDevice = device;
		parseData();
	}
	private void parseData() {
		this.makeRangeInfo();
	}
	private RangeValueInfo makeRangeInfo() {
		this.info = new RangeValueInfo();
		return info;
	}
	public  RangeValueInfo getRangeInfo(){
		return info;
	}
	/**
	 * Reinterprets the raw bits as an IEEE 754 float rather than converting the integer value; for
	 * example, 0x3F800000 gives 1.0.
	 */
	public double scaledValue32(int value) {
		float valueFloat = Float.intBitsToFloat(value);
		return (double) valueFloat;
	}
	
	////////////////
	// ToString() //
	////////////////
	
	@Override
	public String toString() {
		return "Class10Type289: " + mapping.getUri();
	}
	
	@Override
	public LdmNode getModelNode() {
		return this.mapping;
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

	public class RangeValueInfo {

		public int getRangeSize() {
			if(isXconnect){
				return data.getUINT16(0) - 1;
			}
			else{
				return data.getUINT16(0);
			}
		}
		public boolean isXconnect() {
			if(isXconnect){
				return true;
			}
			else{
				return false;
			}
		}
		public boolean isQH() {
			// Data id 53 with sub id 0 or 1, the sub ids that the range readers convert to m3/h
			// and to m.
			if(data.getDataId() == 53 && (data.getSubId() == 0 || data.getSubId() == 1)){
				return true;
			}
			else{
				return false;
			}
		}
		public boolean isQP() {
			// Data id 53 with sub id 20 or 21; the range readers convert 20 to m3/h and keep 21 as
			// read.
			if(data.getDataId() == 53 && (data.getSubId() == 20 || data.getSubId() == 21)){
				return true;
			}
			else{
				return false;
			}
		}
		public GeniMeasure getMeasure(int n) {
			return new GeniMeasureInteger(geniDevice, mapping, n);
		}
		/**
		 * The bound is inclusive, so range_size+1 floats are read at bytes 2, 6, 10 and so on; for
		 * example, range_size 2 reads three values. The int cast truncates toward zero, so 12.9
		 * m3/h becomes 12.
		 */
		public List<Integer> getRangeValues(int range_size) {
			List<Integer> list = new ArrayList<Integer>();
			int step = 2;
			for (int i = 0; i <= range_size; i++){
				int value = data.getUINT32(step); 
				if(data.getSubId() == 0 || data.getSubId() == 20){
					Double qhDouble = UnitConversion.convertValue("m3/s", "m3/h",scaledValue32(value));
					int qh = (int) qhDouble.doubleValue();
					list.add(Integer.valueOf(qh));
				}
				if(data.getSubId() == 1 ){
					Double head = UnitConversion.convertValue("Pa", "m",scaledValue32(value));
					list.add(Integer.valueOf((int) head.doubleValue()));
				}
				if(data.getSubId() == 21){
					list.add(Integer.valueOf((int)(scaledValue32(value))));
				}
				step = step + 4;
			}
			return list;
		}
		/**
		 * Same walk as getRangeValues, but keeps the converted doubles without truncation.
		 */
		public List<Double> getRangeValuesDouble(int range_size) {
			List<Double> list = new ArrayList<Double>();
			int step = 2;
			for (int i = 0; i <= range_size; i++){
				int value = data.getUINT32(step); 
				if(data.getSubId() == 0 || data.getSubId() == 20){
					Double qhDouble = UnitConversion.convertValue("m3/s", "m3/h",scaledValue32(value));
					list.add(Double.valueOf(qhDouble.doubleValue()));
				}
				if(data.getSubId() == 1 ){
					Double head = UnitConversion.convertValue("Pa", "m",scaledValue32(value));
					list.add(Double.valueOf(head.doubleValue()));
				}
				if(data.getSubId() == 21){
					list.add(Double.valueOf(scaledValue32(value)));
				}
				step = step + 4;
			}
			return list;
		}
	}

}
