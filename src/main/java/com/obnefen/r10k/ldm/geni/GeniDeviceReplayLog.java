/*
 * Records a device's confirmed data changes as a list of entries, each holding the data class, the
 * data id, and old and new values (numbers, or strings for class 7). updateReplayLog splits the
 * request and the reply telegram into APDUs and pairs them by position. For each acknowledged
 * request APDU with operation specifier 2, it decodes the request payload by data class and reads
 * the old values from the device's current state. Entries are kept in call order until clear() is
 * called.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeniDeviceReplayLog {

	/**
	 * Both numeric values are -1 when an entry carries no numeric change, which happens for class
	 * 3 commands and for class 7 strings; the string fields are set only for class 7.
	 */
	public static class ReplayLogEntry {
		
		private int dataClass;
		private int dataId;
		private int oldValue;
		private int newValue;
		private String oldString;
		private String newString;
		
		/**
		 * Writes the same field as setDataClass.
		 */
		public void setClass(int dataClass) {
			this.dataClass = dataClass;
		}
		public void setId(int dataId) {
			this.dataId = dataId;
		}
		public void setOldValue(int oldValue) {
			this.oldValue = oldValue;
		}
		public void setNewValue(int newValue) {
			this.newValue = newValue;
		}
		public int getDataClass() {
			return dataClass;
		}
		public void setDataClass(int dataClass) {
			this.dataClass = dataClass;
		}
		public int getDataId() {
			return dataId;
		}
		public void setDataId(int dataId) {
			this.dataId = dataId;
		}
		public int getOldValue() {
			return oldValue;
		}
		public int getNewValue() {
			return newValue;
		}
		public String getOldString() {
			return oldString;
		}
		public void setOldString(String oldString) {
			this.oldString = oldString;
		}
		public String getNewString() {
			return newString;
		}
		public void setNewString(String newString) {
			this.newString = newString;
		}
	}
	
	private final List<ReplayLogEntry> log = new ArrayList<ReplayLogEntry>();
	
	
	public void add(ReplayLogEntry rle) {
		log.add(rle);
	}
	
	/**
	 * Returns the backing list itself, so changes the caller makes alter this log.
	 */
	public List<ReplayLogEntry> getLog() {
		return log;
	}

	
	public void clear() {
		log.clear();
	}
	
	public void updateReplayLog(GeniTelegram request,GeniTelegram reply, GeniDevice device){
		final GeniDeviceState state = device.getDeviceState();
		List<GeniAPDU> requests = request.parseAsApduList();
		List<GeniAPDU> replies = reply.parseAsApduList();
		GeniAPDU replyApdu;

		// The nth request APDU is judged by the nth reply APDU's acknowledge code; if the reply
		// has fewer APDUs than the request, next() throws NoSuchElementException.
		Iterator<GeniAPDU> it = replies.iterator();
		for (GeniAPDU reqApdu : requests) {
			replyApdu = it.next();
			// Only register operations with operation specifier 2 that have been acknowledged (ack code zero) 
			if(replyApdu.getAcknowledgeCode()==0 && reqApdu.getOperationSpecifier()==2){
	
				// Data classes not listed below add no entries.
				switch(reqApdu.getDataClass()){
					case 3: {
						// Each data byte is an id with no value; ids that the device workarounds
						// ask to skip are left out.
						for (int i = 0; i < reqApdu.getDataLength(); ++i) {
							int dataId = reqApdu.getDataByte(i)&0xFF;
							if(!device.getWorkarounds().replayLogIgnoreCommand(dataId)){
								ReplayLogEntry rle = new ReplayLogEntry();
	
								rle.setDataClass(reqApdu.getDataClass());
								rle.setDataId(dataId);
								rle.setOldValue(-1);
								rle.setNewValue(-1);
								add(rle);
							}
						}
						break;
					}
					case 4:
					case 5: {
						// The payload is (id, value) pairs. The old value is whatever the state
						// holds for that byte when this runs, so it is the prior value only if the
						// state has not yet been written from this reply.
						for (int i = 0; i < reqApdu.getDataLength(); i += 2) {
							ReplayLogEntry rle = new ReplayLogEntry();
	
							rle.setDataClass(reqApdu.getDataClass());
							
							byte dataId = reqApdu.getDataByte(i);
							
							rle.setDataId(reqApdu.getDataByte(i)&0xFF);
							rle.setOldValue(state.getByte((byte) reqApdu.getDataClass(), dataId)&0xFF);
							rle.setNewValue(reqApdu.getDataByte(i + 1)&0xFF);
							add(rle);
						}
						break;
					}
					case 12:
					case 13: {
						// Triples of an id and a big-endian 16-bit value: bytes 05 01 2C give id 5
						// and new value 0x012C = 300.
						for (int i = 0; i < reqApdu.getDataLength(); i += 3) {
							ReplayLogEntry rle = new ReplayLogEntry();
	
							rle.setDataClass(reqApdu.getDataClass());
	
							byte dataId = reqApdu.getDataByte(i);
							
							rle.setDataId(reqApdu.getDataByte(i)&0xFF);
							rle.setOldValue((int) state.getLong(new GeniValueAddress(reqApdu.getDataClass(), dataId)));
							rle.setNewValue(((reqApdu.getDataByte(i + 1)&0xFF) << 8) |
							(reqApdu.getDataByte(i + 2)&0xFF));
							add(rle);
						}
						break;
					}
					case 15:
					case 16: {
						// Five-byte groups of an id and a big-endian 32-bit value; both values are
						// stored as int, so anything at or above 0x80000000 comes out negative.
						for (int i = 0; i < reqApdu.getDataLength(); i += 5) {
							ReplayLogEntry rle = new ReplayLogEntry();
	
							rle.setDataClass(reqApdu.getDataClass());
	
							byte dataId = reqApdu.getDataByte(i);
							
							
							rle.setDataId(reqApdu.getDataByte(i)&0xFF);
							rle.setOldValue((int) state.getLong(new GeniValueAddress(reqApdu.getDataClass(), dataId)));
							rle.setNewValue(((reqApdu.getDataByte(i + 1)&0xFF) << 24) |
							((reqApdu.getDataByte(i + 2)&0xFF) << 16) |
							((reqApdu.getDataByte(i + 3)&0xFF) << 8) |
							 (reqApdu.getDataByte(i + 4)&0xFF));
							add(rle);
						}
						break;
					}
					// The whole APDU is one entry: the first byte is the id and the remaining
					// bytes make up the new string.
					case 7: {
						ReplayLogEntry rle = new ReplayLogEntry();
	
						rle.setDataClass(reqApdu.getDataClass());
	
						byte dataId = reqApdu.getDataByte(0);
						int bytesLeft = reqApdu.getDataLength() - 1;
						byte[] data = new byte[bytesLeft];
						reqApdu.copyDataBytesTo(data, 1, 0, bytesLeft);
						String newValue = GeniMeasureString.makeString(data);
						rle.setDataId(dataId&0xFF);
						rle.setOldString(state.getClass7String(dataId));
						rle.setNewString(newValue);
						rle.setOldValue(-1);
						rle.setNewValue(-1);
						add(rle);
						break;
					}
				}
			}
		}
	}	
}
