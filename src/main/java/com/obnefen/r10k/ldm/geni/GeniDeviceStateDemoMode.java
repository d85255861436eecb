package com.obnefen.r10k.ldm.geni;

import android.os.SystemClock;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Answers GENI telegrams in demo mode from the values held in a GeniDeviceState.
 * </p>
 */
public class GeniDeviceStateDemoMode {

	private GeniDeviceState deviceState = null;
	private long timeOffset = 0;

	private static final String LOG = "GeniDeviceStateDemoMode";


	/**
	 * constructor
	 * 
	 * @param demoDeviceState
	 */
	public GeniDeviceStateDemoMode(GeniDeviceState demoDeviceState) {
		this.deviceState = demoDeviceState;
		// The demo clock in 14.30 counts from construction until 16.0 is written.
		this.timeOffset = SystemClock.elapsedRealtime();
	}

	private void reflectNewSetpointRedwolf(){
		GeniInfoUnit setpointValueType = deviceState.getInfo(new GeniValueAddress((byte)11, (byte)42));
		// This test reads the info installed just before by the redwolf*Info methods. So the info
		// must be set before this call, or the setpoints follow the previous mode.
		if (setpointValueType!=null && setpointValueType.getUnitIndex()==107){
			deviceState.setLong(new GeniValueAddress((byte)11, (byte)42), 6500L);
			deviceState.setLong(new GeniValueAddress((byte)11, (byte)44), 6500L);
		} else {
			deviceState.setLong(new GeniValueAddress((byte)11, (byte)42), 32767L); 	// 0x7fff
			deviceState.setLong(new GeniValueAddress((byte)11, (byte)44), 32767L);	// 0x7fff
		}		
	}
	
	/**
	 * Setup of GeniDeviceStateDemoMode Mode for Redwolf as open loop
	 */
	protected void redwolfOpenLoopInfo() {
		setInfo(11, 40, new GeniInfoUnit(107, false, 0));
		setInfo(11, 42, new GeniInfoUnit(107, false, 0));
		setInfo(11, 44, new GeniInfoUnit(107, false, 0));
		reflectNewSetpointRedwolf();
	}
	
	
	/**
	 * Setup of GeniDeviceStateDemoMode Mode for Redwolf as closed loop.
	 */
	protected void redwolfClosedLoopInfo() {
		setInfo(11, 40, new GeniInfoUnit(107, false, 0));
		setInfo(11, 42, new GeniInfoUnit(25, false, 0, 20));
		setInfo(11, 44, new GeniInfoUnit(25, false, 0, 20));

		setInfo(11, 47, new GeniInfoUnit(61, false, 0));
		deviceState.setLong(new GeniValueAddress((byte)11, (byte)47), 10L); 
		setInfo(11, 46, new GeniInfoUnit(61, false, 0));
		deviceState.setLong(new GeniValueAddress((byte)11, (byte)46), 98L); 
		reflectNewSetpointRedwolf();
	}

	/**
	 * Setup of GeniDeviceStateDemoMode Mode for Redwolf with constant flow.
	 */
	protected void redwolfConstantFlowInfo() {
		setInfo(11, 40, new GeniInfoUnit(107, false, 0));
		setInfo(11, 42, new GeniInfoUnit(22, false, 0, 20));
		setInfo(11, 44, new GeniInfoUnit(22, false, 0, 20));

		setInfo(11, 47, new GeniInfoUnit(22, false, 0));
		deviceState.setLong(new GeniValueAddress((byte)11, (byte)47), 10L); 
		setInfo(11, 46, new GeniInfoUnit(22, false, 0));
		deviceState.setLong(new GeniValueAddress((byte)11, (byte)46), 98L); 
		reflectNewSetpointRedwolf();
	}

	/**
	 * Setup of GeniDeviceStateDemoMode Mode for Redwolf with constant temperature.
	 */
	protected void redwolfConstTempInfo() {
		setInfo(11, 40, new GeniInfoUnit(107, false, 0));
		setInfo(11, 42, new GeniInfoUnit(21, false, -10, 140));
		setInfo(11, 44, new GeniInfoUnit(21, false, -10, 140));

		setInfo(11, 47, new GeniInfoUnit(21, false, -10));
		deviceState.setLong(new GeniValueAddress((byte)11, (byte)47), 0L); 
		setInfo(11, 46, new GeniInfoUnit(21, false, -10));
		deviceState.setLong(new GeniValueAddress((byte)11, (byte)46), 140L); 
		reflectNewSetpointRedwolf();
	}

	
	/**
	 * set the info of GeniDeviceStateDemoMode object
	 */
	private void setInfo(int dataClass, int dataId, GeniInfoUnit info) {
		GeniValueAddress address = new GeniValueAddress((byte) dataClass, (byte) dataId);
		this.deviceState.addInfoMapping(address, info);
	}
	
	/**
	 * set the value of GeniDeviceStateDemoMode object
	 */
	private void setRawValue(int dataClass, int dataId, int value) {
		GeniValueAddress address = new GeniValueAddress((byte) dataClass, (byte) dataId);
		// Classes 11-16 hold wide values. All other classes keep only the low 8 bits of value.
		if (11<=dataClass && dataClass<=16){
			deviceState.setLong(address, value);
		} else {
			deviceState.setByte(address, (byte) value);
		}
	}


	/**
	 * get information from the telegram
	 * @param tgm GeniTelegram
	 */
	public GeniTelegram handleDemoModeTelegram(GeniTelegram tgm) {
		int i, j;
		int requestd_class;
		int requestd_length;

		updateDataLogs();
		List<GeniAPDU> list = tgm.parseAsApduList();
		// Source and destination are swapped so that the answer goes back to the sender.
		GeniBuilder builder = new GeniBuilder((byte) 36, tgm.getDestinationAddress(), tgm.getSourceAddress());

		// analyze the data request telegram
		for (GeniAPDU apdu : list) {
			// Log that we have received an request
			Log.d(LOG, "REQ: " + apdu.toString());

			// get the request type
			requestd_class = apdu.getDataClass();
			requestd_length = apdu.getDataLength();

			// Depending on the operation specifier, make an action
			switch (apdu.getOperationSpecifier()) {
			// Operation 2 writes values. Each request APDU gets one acknowledge APDU, whatever its
			// content: empty, or for class 10 its status byte (0, done), which the class 10 writers read.
			case 2:

				// add answer header to builder
				builder.addAPDU(requestd_class, (byte) 0x00, requestd_class == 10 ? new byte[1] : new byte[0]);

				byte unitFamily =  deviceState.getUnitFamily();
				byte unitType = deviceState.getUnitType();
				
				if (requestd_class == 10) {
					storeClass10Block(apdu);
				}
				// if data-class is not string class (class 7 is string)
				else if (requestd_class != 7) {

					byte currentAddress;

					// read addresses from received telegram
					for (j = 0; j < requestd_length; j++) {
						currentAddress = apdu.getDataByte(j);

						// Class 3 entries are bare command ids with no value bytes, so j advances
						// by one per command.
						if ( requestd_class== 3){
							boolean handlesRedwolfCommands=false;
							// Class 3 commands change state only for these unit family/type pairs.
							// Other devices just get the empty reply.
							handlesRedwolfCommands = handlesRedwolfCommands || (unitFamily == (byte) 1 && unitType==(byte)0x0a);
							handlesRedwolfCommands = handlesRedwolfCommands || unitFamily == (byte) 0x26;
							handlesRedwolfCommands = handlesRedwolfCommands || (unitFamily == (byte) 0x02 && unitType==(byte)0x07);
							handlesRedwolfCommands = handlesRedwolfCommands || unitFamily == (byte) 0x27;
							handlesRedwolfCommands = handlesRedwolfCommands || (unitFamily == (byte) 0x34 && unitType==(byte)0x01);
							handlesRedwolfCommands = handlesRedwolfCommands || (unitFamily == (byte) 0x39 && unitType==(byte)0x01);
							if (handlesRedwolfCommands){
								handleRedwolfCommands(currentAddress);
							}
							// For family 0x1c, commands 0x54-0x57 select setlist 1-4 in 2.255.
							if (unitFamily==(byte)0x1c){
								// SEG autoadaption calls. Sets a setlist in 2.255
								handleSEGAutoAdaptCommands(currentAddress);								
							}
							// Every pump takes the alarm reset and the event log's reset.
							handleAlarmCommands(currentAddress);

						} else if (11<=requestd_class  && requestd_class<=13){
							// Each class 11-13 entry is an address byte followed by a big-endian
							// 16-bit value. j+=2 below skips those value bytes.
							int val = (0xff&apdu.getDataByte(j+1))<<8;
							val = val|(0xff&apdu.getDataByte(j+1+1));
							deviceState.setLong(new GeniValueAddress((byte) requestd_class, currentAddress), val); 

							// The 16-bit setpoint's high byte goes to 2.48. For example, 25600
							// stores 100.
							if (requestd_class== 13 && (currentAddress==0x01 || currentAddress==0x02)){
								// mirror the setpoint into 2.48
								deviceState.setByte(new GeniValueAddress((byte) 2, (byte)0x30), (byte) (val / 256));

								// and into 11.40
								deviceState.setLong(new GeniValueAddress((byte) 11, (byte)0x28), (long)val);
								// and change the setpoint appropriately on redwolf
								reflectNewSetpointRedwolf();
							}
							j+=2 ; // for this 16-bit value, we used 2 bytes

						} else if (14<=requestd_class  && requestd_class<=16){
							int val=0;
							// Each class 14-16 entry is an address byte followed by a big-endian
							// 32-bit value.
							for (i=0; i<4; i++) val = (val<<8)|(0xff&apdu.getDataByte(j+1+i));
							j+=4; // for this 32-bit value, we used 4 bytes
							deviceState.setLong(new GeniValueAddress((byte) requestd_class, currentAddress), val); 
							
							// Update timer stored in 14.30 and set back the clock to 0 - the telegram timer.
							GeniValueAddress adr = new GeniValueAddress((byte) requestd_class, currentAddress);
							// Writing 16.0 sets the clock held in 14.30 and restarts the
							// elapsed-time base. Reads of 14.30 then count up from the written
							// value.
							if (adr.getDataClass()==16 && adr.getDataId()==0){
								deviceState.setLong(new GeniValueAddress(14,30), val);
								this.timeOffset = SystemClock.elapsedRealtime();
							}

						} else if (requestd_class <= 6) {
							j++;
							byte val = apdu.getDataByte(j);
							deviceState.setByte(new GeniValueAddress((byte) requestd_class, currentAddress), val); 
							// A byte setpoint is copied to 2.48 and 2.62 as is, and scaled by 256
							// into 11.40. For example, 100 becomes 25600, so the 16-bit view
							// matches the 8-bit one.
							if (requestd_class== 5 && (currentAddress==0x01 || currentAddress==0x02)){
								// mirror the setpoint into 2.48
								deviceState.setByte(new GeniValueAddress((byte) 2, (byte)0x30), val);
								
								// and into 2.62
								deviceState.setByte(new GeniValueAddress((byte) 2, (byte)0x3e), val);
								
								// and into 11.40
								deviceState.setLong(new GeniValueAddress((byte) 11, (byte)0x28), ((int)val)*256);
								// and change the setpoint appropriately on redwolf
								reflectNewSetpointRedwolf();
							}
						}
					}
				}
				
				// string class: store the received string in GeniDeviceState
				else {
					// The first data byte is the string address and the rest is the text, decoded
					// with the platform default charset.
					byte[] tmpStr = new byte[requestd_length - 1];
					byte tmpStrAddress;

					tmpStrAddress = apdu.getDataByte(0); // read address

					for (i = 1; i < requestd_length; i++) {
						// copy rest of string into tmp byte array
						tmpStr[i - 1] = apdu.getDataByte(i);
					}

					final String strToSend = new String(tmpStr);
					deviceState.setClass7String(tmpStrAddress, strToSend);
					// An LC's production data (7.20: product number, version, production code, serial number) gives the
					// product number, production code and serial number it tells (7.8-7.10).
					if (tmpStrAddress == 20 && strToSend.length() >= 39) {
						deviceState.setClass7String((byte) 8, strToSend.substring(0, 8));
						deviceState.setClass7String((byte) 9, strToSend.substring(17, 21));
						deviceState.setClass7String((byte) 10, strToSend.substring(23, 31));
					}
				}

				break;

			case 0:
				
				if ((11 <= requestd_class) && (requestd_class <= 13)) {
					// Two bytes per requested id, high byte first. Only the low 16 bits of the
					// stored value are sent.
					byte[] response = new byte[2 * requestd_length];
					for (int k = 0; k < requestd_length; k++) {
						final byte id = apdu.getDataByte(k);
						final GeniValueAddress address= new GeniValueAddress((byte) requestd_class, id);
						final long value = deviceState.getLong(address);

						response[2 * k + 0] = (byte) ((value >>>  8) & 0xff);
						response[2 * k + 1] = (byte) ((value >>>  0) & 0xff);
						
					}
					builder.addAPDU(requestd_class, 0, response);
				} else if ((14 <= requestd_class) && (requestd_class <= 16)) {
					// Four bytes per requested id, high byte first.
					byte[] response = new byte[4 * requestd_length];
					for (int k = 0; k < requestd_length; k++) {
						final byte id = apdu.getDataByte(k);
						final GeniValueAddress address= new GeniValueAddress((byte) requestd_class, id);
						long value = deviceState.getLong(address);
						// Exception for clock 14.30 
						if (requestd_class==14&& id==30){
							final long now = SystemClock.elapsedRealtime();
							// Elapsed whole seconds since the last clock set are added. For
							// example, a stored 1000 read 90500 ms later returns 1090.
							value += (now - timeOffset) / 1000L;
						} 

						response[4 * k + 0] = (byte) ((value >>> 24) & 0xff);
						response[4 * k + 1] = (byte) ((value >>> 16) & 0xff);
						response[4 * k + 2] = (byte) ((value >>>  8) & 0xff);
						response[4 * k + 3] = (byte) ((value >>>  0) & 0xff);
					}
					builder.addAPDU(requestd_class, 0, response);

				} else if (requestd_class == 10) {
					/* 
					 * The requested subId selects a data object; if it is not the object's first
					 * subId, the data is read from the matching offset.
					 */
					int device_type = apdu.getDataByte(0)&0xff;
					int sub_id = apdu.getDataByte(1)&0xff;
					int lsb = apdu.getDataByte(2)&0xff;
					// Bytes 1 and 2 form a 16-bit sub-id, high byte first. For example, 0x01 and
					// 0x02 give 258.
					int val = (sub_id<<8)|lsb;
					sub_id = firmwareBoardSubId(device_type, val);
					
					if (deviceState != null){
						// Find the requested object in the list of objects:
						Class10DataObject do_response = deviceState.findClass10DataObject(device_type, sub_id);
					
						if (do_response != null){
							final int objectLength = do_response.getObjectLength();
							
							// test if we want header or not
							final int actualSubId = do_response.getSubId();
							// Only a request for the object's own first sub-id gets the header.
							// Any other sub-id gets raw data from the computed offset.
							if (actualSubId==sub_id) {
								
								// We build the response, starting with a status byte and 6 bytes of header.
								int length = Math.min( objectLength, 46);
								
								// The status byte and the 6 header bytes are always present, so
								// the reply is at least 7 bytes.
								byte[] response = new byte[Math.max(6+1+length, 7)];
								response[0] = 0;
								//  2-byte object type
								response[1] = (byte) (do_response.getObjectType() >> 8);
								response[2] = (byte) (do_response.getObjectType());
								//  object version
								response[3] = (byte) do_response.getObjectVersion(); 
								//  3-byte objectlength
								response[4] = (byte) (do_response.getObjectLength() >> 16);
								response[5] = (byte) (do_response.getObjectLength() >> 8);
								response[6] = (byte) (do_response.getObjectLength());
								System.arraycopy(do_response.getObjectDataBytes(), 0, response, 7, length);
								
								builder.addAPDU(requestd_class, 0, response);	
							} else {
								// with request for sub-objects, calculate offset into the object data.
								int offset = calcClass10DataOffset(do_response.getSubId(),sub_id);
								
								// We build the response, starting with a status byte.
								int length = Math.min( objectLength-offset, 52);
								
								// A continuation reply is one status byte followed by up to 52
								// data bytes.
								byte[] response = new byte[1+length];
								response[0] = 0;

								System.arraycopy(do_response.getObjectDataBytes(), offset, response, 1, length);
								builder.addAPDU(requestd_class, 0, response);
							}
						} else {
							// Status 4 is returned when no class 10 object matches the device type
							// and sub-id.
							builder.addAPDU(requestd_class, 0, new byte[] { 4 });
						}
					} else {
						builder.addAPDU(requestd_class, 0, new byte[] { 4 });						
					}

				} else if (requestd_class == 7) {
					byte dataAddress = apdu.getDataByte(0);

					// add answer to builder
					builder.addAPDU(requestd_class, 0, deviceState.getClass7String(dataAddress));

				} else {
					byte[] response = new byte[requestd_length];
					for (int k = 0; k < requestd_length; k++) {
						final byte id = apdu.getDataByte(k);
						final GeniValueAddress address = new GeniValueAddress((byte) requestd_class, id);

						final byte value = deviceState.getByte(address);
						response[k] = value;
					}
					builder.addAPDU(requestd_class, 0, response);
				}
				break;
				
			case 3: {
				// Handling info requests
				GeniValueAddress inf_address;
				// At most 4 bytes per id are needed. Unknown ids use only 1 byte, so only
				// info_response_length bytes are sent.
				byte[] info_response = new byte[4*requestd_length];
				int info_response_length = 0;
				
				for (i = 0; i < requestd_length; i++) {
					byte inf_id = apdu.getDataByte(i);
					inf_address = new GeniValueAddress((byte) requestd_class, inf_id);

					GeniInfoUnit infoElement = deviceState.getInfo(inf_address);
					
					// If address is not known, return client error
					if (infoElement == null){
						// A lone 0x80 byte marks an unknown address, and the other ids in the
						// request are still answered.
						info_response[info_response_length++]=(byte) 0x80;
					} else {

						// Getting current info value and adding it to the response:
						// First the 'normal' minimum 2-byte element
						info_response[info_response_length++] = (byte) (0x80 + 
								 //length
								 (  ((infoElement != null) && (infoElement.isExtended()) ? 0x03 : 0x02)  ) +
								 //VI bit
								 (infoElement.isVi() ? 0x20: 0));
						
						// Then the units, which is encoded as Unit index plus sign
						info_response[info_response_length++] =  (byte) (infoElement.getUnitIndex()+((infoElement.getZero()>=0) ? 0 : 128)); 
						
						//Then indices and range
						int indexOrRange = (infoElement.getZero()<0) ? -infoElement.getZero() : infoElement.getZero();
						// Extended info sends indexOrRange as 16 bits. Otherwise the magnitude of
						// zero is followed by the range byte. The sign of zero travels in bit 7 of
						// the unit byte.
						if (infoElement.isExtended()){
							// 3-byte info: write highbyte of index here
							info_response[info_response_length++] =  (byte) (indexOrRange >> 8); 
							info_response[info_response_length++] =  (byte) (indexOrRange); 									
						} else {
							// zero followed by range
							info_response[info_response_length++] =  (byte) (indexOrRange); 
							info_response[info_response_length++] =  (byte) infoElement.getRange(); 
						}
					}
				}
				
				// put the used part of the info data into the response telegram
				builder.addAPDU(requestd_class, 0, info_response, 0, info_response_length);
				break;
			}
				
			// Other operation specifiers add nothing to the answer.
			default:
				break;
			}
		}

		// get the new GENI telegram
		GeniTelegram result = builder.close().asTelegram();
		Log.d(LOG, "ANS: " + result.toString());
		return result;
	}

	
	/**
	 * A class 10 set: data id, 2-byte sub-id, then the block. The object's first sub-id carries its 6-byte header before
	 * the data; a later sub-id carries data from its offset. What the object holds is kept, as for the other classes.
	 */
	private void storeClass10Block(GeniAPDU apdu) {
		int dataId = apdu.getDataByte(0) & 0xff;
		int subId = (apdu.getDataByte(1) & 0xff) << 8 | (apdu.getDataByte(2) & 0xff);
		Class10DataObject object = deviceState.findClass10DataObject(dataId, subId);
		if (object != null) {
			int written = apdu.getDataLength() >= 9 ? (apdu.getDataByte(6) & 0xff) << 16 | (apdu.getDataByte(7) & 0xff) << 8 | (apdu.getDataByte(8) & 0xff) : -1;
			if (object.getSubId() == subId && written > 0 && written != object.getObjectLength()) {
				// A header with another length (a log's name) resizes the object, as the pump does.
				object.setObjectLength(written);
			}
			int from = object.getSubId() == subId ? 3 + 6 : 3;
			int offset = calcClass10DataOffset(object.getSubId(), subId);
			int count = Math.min(apdu.getDataLength() - from, object.getObjectLength() - offset);
			if (count > 0) {
				apdu.copyDataBytesTo(object.getObjectDataBytes(), from, offset, count);
			}
		}
		handleProtectedMotorConfiguration(dataId, subId, object, apdu);
		if (dataId == 202 && subId == 99 && object != null) {
			// The focus by a board's number (202.99) goes to the board whose overview starts with that number.
			Class10DataObject focus = deviceState.findClass10DataObject(202, 9);
			Class10DataObject overview;
			for (int board = 0; focus != null && (overview = deviceState.findClass10DataObject(202, 100 | board << 12)) != null; board++) {
				if (overview.getUINT32(0) == object.getUINT32(0)) {
					focus.getObjectDataBytes()[3] = (byte) board;
				}
			}
		}
	}

	/**
	 * The firmware manager (class 10, data id 202) answers for the board in focus (its index in 202.9, as set by index
	 * or by number): a board's overview (sub-id 100) and details (10) stand in the snapshot with the board's index in
	 * the sub-id's top four bits.
	 */
	private int firmwareBoardSubId(int dataId, int subId) {
		Class10DataObject focus = deviceState == null || dataId != 202 ? null : deviceState.findClass10DataObject(202, 9);
		return focus != null && (subId == 10 || subId == 100) ? subId | focus.getUINT32(0) << 12 : subId;
	}

	/**
	 * An LC controller's protected motor configuration (87.117 motor 1, 87.181 motor 2; byte 0 its secure programming
	 * state): a written configuration (bytes 2-14) is read back into the read-back copy (overheat function in byte 1,
	 * the others from byte 17) and waits for its commit (state 4, read-back ready); the commit object (87.118, bit 0 set)
	 * makes the waiting configurations valid (state 12, in sync after a successful commit).
	 */
	private void handleProtectedMotorConfiguration(int dataId, int subId, Class10DataObject written, GeniAPDU apdu) {
		if (dataId != 87) {
			return;
		}
		if ((subId == 117 || subId == 181) && written != null && written.getObjectLength() >= 30) {
			byte[] b = written.getObjectDataBytes();
			b[0] = 4;
			b[1] = b[5];
			b[17] = b[2];
			b[18] = b[3];
			b[19] = b[4];
			System.arraycopy(b, 6, b, 20, 8);
			b[28] = b[14];
		} else if (subId == 118 && apdu.getDataLength() > 9 && (apdu.getDataByte(9) & 1) == 1) {
			for (int motor : new int[] { 117, 181 }) {
				Class10DataObject configuration = deviceState.findClass10DataObject(dataId, motor);
				if (configuration != null && configuration.getObjectDataBytes()[0] == 4) {
					configuration.getObjectDataBytes()[0] = 12;
				}
			}
		}
	}

	/**
	 * The pump's user-configurable logs (class 10, data id 53) as their written configurations (sub-id 1159 + log: flags
	 * allocated/enabled, source, measurement type, interval in s, size) leave them: the overview (sub-id 1) counts the
	 * allocated logs and samples and lists the logs; an enabled log samples its source's value (data id 83 at the source:
	 * base unit at 3, value at 5) each interval from its start (by the clock), into its status (logged count at 12) and
	 * its sampled data (2000 + 1232 * log: unit, interval, start time in s, count, the samples).
	 */
	private void updateDataLogs() {
		Class10DataObject overview = deviceState.findClass10DataObject(53, 1);
		if (overview == null || overview.getObjectLength() < 13) {
			return;
		}
		byte[] ov = overview.getObjectDataBytes();
		int allocatedLogs = 0;
		long allocatedSamples = 0;
		for (int log = 0; log < (ov[10] & 0xff); log++) {
			Class10DataObject config = deviceState.findClass10DataObject(53, 1159 + log);
			if (config == null || (config.getUINT8(0) & 1) == 0) {
				deviceState.removeClass10DataObject(53, 2000 + 1232 * log);
				continue;
			}
			if (13 + allocatedLogs < ov.length) {
				ov[13 + allocatedLogs] = (byte) log;
			}
			allocatedLogs++;
			allocatedSamples += config.getUINT16(7);
			if ((config.getUINT8(0) & 2) != 0) {
				sampleDataLog(log, config);
			}
		}
		putBytes(ov, 4, allocatedSamples, 4);
		putBytes(ov, 11, allocatedLogs, 2);
	}

	private void sampleDataLog(int log, Class10DataObject config) {
		long now = System.currentTimeMillis() / 1000;
		Class10DataObject samples = deviceState.findClass10DataObject(53, 2000 + 1232 * log);
		long start = samples != null && samples.getUINT32(8) != 0 ? samples.getUINT32(8) & 0xffffffffL : now;
		int interval = Math.max(1, config.getUINT16(5));
		int count = (int) Math.min(config.getUINT16(7), 1 + (now - start) / interval);
		Class10DataObject source = deviceState.findClass10DataObject(83, config.getUINT16(1));
		Class10DataObject status = deviceState.findClass10DataObject(53, 1287 + log);
		if (status != null) {
			putBytes(status.getObjectDataBytes(), 12, count, 2);
		}
		byte[] data = new byte[14 + 4 * count];
		putBytes(data, 4, source != null ? source.getUINT16(3) : 0, 2);
		putBytes(data, 6, interval, 2);
		putBytes(data, 8, start, 4);
		putBytes(data, 12, count, 2);
		for (int i = 0; i < count; i++) {
			putBytes(data, 14 + 4 * i, source != null ? source.getUINT32(5) : 0, 4);
		}
		if (samples == null) {
			samples = new Class10DataObject(53, 2000 + 1232 * log);
			samples.setObjectType(config.getObjectType());
			samples.setObjectVersion(config.getObjectVersion());
			deviceState.addClass10DataObject(samples);
		}
		samples.setObjectLength(data.length);
		System.arraycopy(data, 0, samples.getObjectDataBytes(), 0, data.length);
	}

	/** Writes the low bytes of value big-endian at offset. */
	private static void putBytes(byte[] bytes, int offset, long value, int count) {
		for (int i = 0; i < count && offset + i < bytes.length; i++) {
			bytes[offset + i] = (byte) (value >>> (8 * (count - 1 - i)));
		}
	}

	/* 
	 * Computes the offset into the object data for a sub-id relative to the object's first sub-id.
	 */
	private int calcClass10DataOffset(int firstSubId, int curSubId) {
		if (firstSubId==curSubId) {
			return 0;
		} else {
			// The first sub-id's reply carries 6 header bytes plus 46 data bytes, 52 in all, and
			// each later sub-id carries 52 data bytes. So the offset is 52 per step minus the 6
			// header bytes: first+1 gives 46 and first+2 gives 98.
			return (curSubId - firstSubId)*52 - 6;
		}
	}
	
	/**
	 * The alarm reset (command 2) clears the active alarm (2.158); the event log's reset (0x52) empties the log
	 * (class 10, 87.300 its header, 87.301-340 its slots) where the pump holds one.
	 */
	private void handleAlarmCommands(byte currentAddress) {
		if (currentAddress == 0x02) {
			setRawValue(2, 158, 0);
		} else if (currentAddress == 0x52) {
			for (int subId = 300; subId <= 340; subId++) {
				Class10DataObject log = deviceState.findClass10DataObject(87, subId);
				if (log != null) {
					Arrays.fill(log.getObjectDataBytes(), (byte) 0);
				}
			}
		}
	}

	/**
	 * @param currentAddress
	 */
	private void handleSEGAutoAdaptCommands(byte currentAddress) {
		switch (currentAddress){
		case (byte)0x54: setRawValue(2, 255, 0x01); // SEG autoadaption takes one of 4 setlists.
		break;
		case (byte)0x55: setRawValue(2, 255, 0x02);
		break;
		case (byte)0x56: setRawValue(2, 255, 0x03);
		break;
		case (byte)0x57: setRawValue(2, 255, 0x04);
		break;
		}
	}
	
	/**
	 * @param currentAddress
	 */
	private void handleRedwolfCommands(byte currentAddress) {
		// Mode commands store the mode in 2.112 and then reinstall the setpoint info for that
		// mode. Unlisted commands change nothing.
		switch (currentAddress){
		case (byte)0x18: setRawValue(2, 112, 0x00);
		redwolfClosedLoopInfo();
		break;
		case (byte)0x17: setRawValue(2, 112, 0x01);
		redwolfClosedLoopInfo();
		break;
		case (byte)0x16: setRawValue(2, 112, 0x02);
		redwolfOpenLoopInfo();
		break;
		case (byte)0x19: setRawValue(2, 81, 0x02);
		                   setRawValue(2,6, 0x02);
		break;
		case (byte)0x1a: setRawValue(2, 81, 0x03);
		                   setRawValue(2,6, 0x03);
		break;
		case (byte)0x34: setRawValue(2, 112, 0x05);
		redwolfClosedLoopInfo();
		break;

		case (byte)0x05: setRawValue(2, 81, 0x01);
                           setRawValue(2,6, 0x01);
		break;
		case (byte)0x06: setRawValue(2, 81, 0x00);
		                   setRawValue(2,6, 0x00);
		break;
		case (byte)0x4b: setRawValue(2, 6, 0x07);
		break;
		case (byte)0x04: setRawValue(2,112, 0x05);	// reset to factory settings: AutoAdapt, started
		                   setRawValue(2, 81, 0x00);
		                   setRawValue(2,6, 0x00);
		redwolfClosedLoopInfo();
		break;

		case (byte)0x61: setRawValue(2,112, 0xc);
		redwolfConstTempInfo();
		break;
		case (byte)0x60: setRawValue(2,112, 0xb);
		redwolfClosedLoopInfo();
		break;

		case (byte)0x3d: setRawValue(2,112, 0x6);
		redwolfConstTempInfo();
		break;
		case (byte)0x3e: setRawValue(2,112, 0x7);
		redwolfClosedLoopInfo();
		break;
		case (byte)0x3f: setRawValue(2,112, 0x8);
		redwolfConstantFlowInfo();
		break;
		case (byte)0x40: setRawValue(2,112, 0x9);
		redwolfClosedLoopInfo();
		break;
		case (byte)0x41: setRawValue(2,112, 0xa);
		redwolfClosedLoopInfo();
		break;
		}
	}

}
