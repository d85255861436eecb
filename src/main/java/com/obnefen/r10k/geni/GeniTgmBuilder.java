/*
 * Packs GENI value addresses into telegrams for info (3), get (0) and set (2) operations; the
 * operation code is stored in operationSpecifier and handed to each new APDU. The builder holds
 * one open telegram buffer and one open APDU. ensureApdu decides when an address needs a fresh
 * APDU or telegram. flushApdu writes the APDU into the buffer, and flushTelegram closes the buffer
 * into the completed list. Class 7 and class 10 addresses always start a fresh APDU and telegram.
 * Long class 10 objects are cut into separate telegrams that carry consecutive object ids.
 */
package com.obnefen.r10k.geni;

import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.geni.GeniValueAddressClass10;
import com.obnefen.r10k.ldm.geni.GeniValueAddressMultiDataIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeniTgmBuilder {
	private static final int MAX_CLASS = 20;

	private final byte source, dest;
	private final GeniTelegramLimits telegramLimits;
	
	private APDUBuilder apdu;
	private GeniBuilder buffer;
	private List<GeniTelegram> completed = new ArrayList<GeniTelegram>();
	private boolean onlyOneInfoAtATime = false;
	/**
	 * Per-data-class count of items written into the current telegram, reset by newTelegram; its
	 * 21 slots cover classes 0 to 20.
	 */
	private int[] itemsWrittenCount;
	/**
	 * Set by each append method before any APDU is created, so ensureApdu sizes room and newApdu
	 * tags APDUs for the right operation.
	 */
	private int operationSpecifier;

	public GeniTgmBuilder(byte source, byte dest, GeniTelegramLimits telegramLimits) {
		this.source = source;
		this.dest = dest;
		this.telegramLimits = telegramLimits;

		// Defaults to 48 without limits; trackItemsWritten compares the combined APDU and buffer
		// size against it.
		maxWriteLength = telegramLimits != null ? telegramLimits.getMaxTelegramLengthSpecififer() : 48;
		// Opens an empty buffer so appends have a target; flushTelegram ignores the still-null
		// buffer.
		newTelegram();
	}

	public void setOnlyOneInfoAtATime() {
		onlyOneInfoAtATime = true;
	}

	public List<GeniTelegram> getTelegrams() {
		// Closes any pending buffer into the list and leaves buffer null.
		flushTelegram();
		return completed;
	}

	public void appendInfoApdus(List<GeniValueAddress> addrs) {
		operationSpecifier = 3;
		// Sorting puts equal addresses next to each other, so comparing with prev is enough to
		// drop duplicates.
		Collections.sort(addrs);
		newTelegram();
		GeniValueAddress prev = null;
		for (GeniValueAddress addr : addrs) {
			if (addr.equals(prev))
				continue;
			if (addr.getDataClass() == 6 || addr.getDataClass() == 7 || addr.getDataClass() == 10)
				continue;
			ensureApdu(addr);
			apdu.addByte(addr.getDataId());
			// In one-at-a-time mode each data id is closed into its own telegram.
			if (onlyOneInfoAtATime) {
				flushApdu();
				newTelegram();
			}
			prev = addr;
		}
		flushApdu();
	}

	/**
	 * This function used for writing Class10 objects, Longer than 46+1 size.
	 * 
	 *
	 */
	public List<GeniTelegram> createSetRequestClass10(byte src, byte dst, byte dataClass, int objId, int objType, int objVersion, int objLength, byte[] objData) {
		// Cuts objData into blocks of up to 52 bytes, each prefixed by dataClass and a big-endian
		// object id that rises by one per block, and sends each block as its own class 10 set
		// telegram built with the given src and dst.
		List<GeniTelegram> telgrams = new ArrayList<>();

		try {
			int maxClass10DataLength = 52;

			int blocks = objLength / maxClass10DataLength;

			// Rounds up, e.g. objLength 120 gives 2 full blocks plus one of 16 bytes, so 3 blocks
			// with ids objId to objId+2.
			if ((objLength % maxClass10DataLength) != 0) {
				blocks = blocks + 1;
			}

			int remainigByteOffset = 0;// Offset into objData of the next block

			for (int i = 0; i < blocks; i++) {
				int bytesToassign = objLength - (maxClass10DataLength * i);

				if (bytesToassign > maxClass10DataLength)
					bytesToassign = maxClass10DataLength;

				byte[] objectData;

				objectData = new byte[3 + bytesToassign];

				objectData[0] = dataClass; // DataID
				objectData[1] = (byte) (objId >> 8); // objID -MSB
				objectData[2] = (byte) objId; // objID

				try {
					if (objData != null) {
						// With null objData, or if the copy fails and is logged, the block keeps
						// zero bytes after its header.
						System.arraycopy(objData, remainigByteOffset, objectData, 3, bytesToassign);
					}
				} catch (Exception e) {
					Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
					Log.e("createSetRequestClass10", "Exception:::::" + e);
				}

				GeniBuilder builder = new GeniBuilder((byte) 39, src, dst);

				builder.addAPDU(10, 2, objectData);

				GeniTelegram gt = builder.close().asTelegram();
				telgrams.add(gt);

				objId++;
				remainigByteOffset = remainigByteOffset + bytesToassign;

			}

		} catch (Exception e) {
			Logger.INSTANCE.logFMUFailMessage("Exception in splitClass10Telegrams", e.getCause());
			Log.e("createSetRequestClass10", "Exception in splitClass10Telegrams:::::" + e.getMessage());
		} finally {
			Log.e("createSetRequestClass10", "TelegramSize: " + telgrams.size());
		}

		return telgrams;
	}

	public void appendGetApdus(List<GeniValueAddress> addrs) {
		operationSpecifier = 0;
		Collections.sort(addrs);
		GeniValueAddress prev = null;
		for (GeniValueAddress addr : addrs) {
			ensureApdu(addr);
			// Duplicates still run ensureApdu and their extra bytes, but the data id is written
			// once.
			if(!addr.equals(prev))
			{
				apdu.addByte(addr.getDataId());
			}

			if (addr instanceof GeniValueAddressMultiDataIds) {
				GeniValueAddressMultiDataIds mgva = (GeniValueAddressMultiDataIds) addr;
				if (mgva.isMultiByte())
					apdu.addBytes(mgva.getFurtherBytes());
				byte[] vec = mgva.getPollExtraBytes();
				if (vec != null)
					apdu.addBytes(vec);
			} else if (addr instanceof GeniValueAddressClass10) {
				// Class 10 items need the sub-id to filter the parameter
				int subID = ((GeniValueAddressClass10) addr).getFirstSubId();
				// Class 10 get requests carry the sub id big-endian and are closed into a telegram
				// of their own.
				apdu.addByte((byte) (subID >>> 8)); // MSB
				apdu.addByte((byte) subID); // LSB
				flushApdu();
				newTelegram();
			}

			if (addr.getDataClass() == 7) {
				flushApdu();
				newTelegram();
			}

			prev = addr;
		}

		flushApdu();
	}

	public void appendSetApdus(Map<GeniValueAddress, byte[]> addrs) {
		ArrayList<GeniValueAddress> list = new ArrayList<GeniValueAddress>(
				addrs.keySet());

		operationSpecifier = 2;

		Collections.sort(list);
		for (GeniValueAddress addr : list) {
			byte[] data = addrs.get(addr);
			ensureApdu(addr);
			boolean isClass10 = addr instanceof GeniValueAddressClass10;
			// Class 10 keys get neither data id nor value here; the APDU ensureApdu opened stays
			// empty and is skipped by flushApdu.
			if (!isClass10) {
				apdu.addByte(addr.getDataId());
			}
			// Text values are zero-terminated unless already so, e.g. 41 42 becomes 41 42 00;
			// empty data adds nothing.
			if (addr.getDataClass() == 7) {
				apdu.addBytes(data);
				if (data.length != 0 && data[data.length - 1] != 0)
					apdu.addByte((byte) 0);
			} else {
				if (isClass10) {
					continue; // Class 10 values are not written here
				}
				if (data.length > 0) {
					// Copies up to byteLength bytes but never past the end of data, e.g.
					// byteLength 3 with 2 data bytes writes both and stops.
					int remains = addr.getByteLength() - 1;
					apdu.addByte(data[0]);

					if (addr instanceof GeniValueAddressMultiDataIds) {
						byte[] bytes = ((GeniValueAddressMultiDataIds) addr)
								.getFurtherBytes();
						// Interleaves the further data ids with the remaining value bytes:
						// data[0], id1, data[1], id2, data[2]; data must hold one byte more than
						// getFurtherBytes.
						for (int i = 0, j = 1; i < bytes.length; i++) {
							apdu.addByte(bytes[i]);
							apdu.addByte(data[j++]);
						}
					} else {
						for (int i = 0, j = 1; i < remains; i++) {
							if (data.length >= j + 1)
								apdu.addByte(data[j++]);
						}
					}
				}
			}
			trackItemsWritten(addr.getDataClass());
		}
		flushApdu();
		newTelegram();
	}

	// Also writes class 10 objects; long ones are split by recallCreateSetRequestClass10
	public void appendSetApdus(Map<GeniValueAddress, byte[]> addrs, boolean isSingleValue) {
		ArrayList<GeniValueAddress> list = new ArrayList<GeniValueAddress>(
				addrs.keySet());

		operationSpecifier = 2;

		Collections.sort(list);
		for (GeniValueAddress addr : list) {
			byte[] data = addrs.get(addr);
			ensureApdu(addr);
			// Unlike the other overload, the data id is written for class 10 keys too.
			apdu.addByte(addr.getDataId());
			if (addr.getDataClass() == 7) {
				apdu.addBytes(data);
				if (data.length != 0 && data[data.length - 1] != 0)
					apdu.addByte((byte) 0);
			} else {
				if (addr instanceof GeniValueAddressClass10) {
					GeniValueAddressClass10 addrClass10 = (GeniValueAddressClass10) addr;
					int firstSubId = addrClass10.getFirstSubId();
                    int typeValue = addrClass10.getTypeValue();
                    int versionValue = addrClass10.getVersionValue();
                    int lengthValue = addrClass10.getLengthValue();
					
                    int classSingleValueIteration = addrClass10.getLengthValue();
					// Objects longer than 46 bytes bypass the open buffer: their telegrams go
					// straight into completed and the pending APDU is dropped.
					if (classSingleValueIteration > 46) {
						// too long for one telegram, so split into several
						byte recallSrc = R10KApplication.bleConnectionStatus ? (byte) 0xf8 : 1;

						completed.addAll(recallCreateSetRequestClass10(
								recallSrc, dest, addrClass10.getDataId(),
								firstSubId,
								addrClass10.getTypeValue(), addrClass10.getVersionValue(),
								data.length, data));
						apdu = null;
					}
					else
					{
                        Log.e("WriteLogic", firstSubId+":"+addrClass10.getDataId());

                        // Header after the data id: sub id (2 bytes), type (2), version (1),
                        // length (3), all big-endian, then the data; e.g. sub id 0x0102 and length
                        // 30 give 01 02 .. .. .. 00 00 1E.
                        apdu.addByte((byte) (firstSubId >>> 8)); // MSB
                        apdu.addByte((byte) firstSubId); // LSB
                        apdu.addByte((byte) (typeValue >>> 8)); //MSB
                        apdu.addByte((byte) typeValue); //LSB
                        apdu.addByte((byte) versionValue);
                        apdu.addByte((byte) (lengthValue >>> 16)); // MSB
                        apdu.addByte((byte) (lengthValue >>> 8));
                        apdu.addByte((byte) lengthValue); // LSB
                        apdu.addBytes(data);

                        flushApdu();
                        newTelegram();
					}
				} else if (data.length > 0) {
					
					int remains = addr.getByteLength() - 1;
					apdu.addByte(data[0]);
	
					if (addr instanceof GeniValueAddressMultiDataIds) {
						byte[] bytes = ((GeniValueAddressMultiDataIds) addr).getFurtherBytes();
						for (int i = 0, j = 1; i < bytes.length; i++) {
							apdu.addByte(bytes[i]);
							apdu.addByte(data[j++]);
						}
					} else {
						for (int i = 0, j = 1; i < remains; i++) {
							if (data.length >= j + 1)
								apdu.addByte(data[j++]);
						}
					}
				}
			}
			
			// Exceptions from tracking are logged so the loop goes on with the next address.
			try
			{
				trackItemsWritten(addr.getDataClass());
			}
			catch (Exception e)
			{
				Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
				Log.e("GeniTelegram", e.toString());					
			}
		}
		flushApdu();
		newTelegram();
	}
	
	public void appendCustomApdu(APDUBuilder apduBuilder) {
		// The custom APDU is written straight into a fresh buffer, and the second newTelegram
		// closes it off.
		newTelegram();
		apduBuilder.writeTo(buffer);
		newTelegram();
	}
	
	public void appendCustomApdu(GeniAPDU apduBuilder) {
		newTelegram();
		apduBuilder.writeTo(buffer);
		newTelegram();
	}

	private int maxWriteLength;

	/**
	 * Helper function for creating set-telegrams
	 * 
	 * @param dataClass
	 */
	private void trackItemsWritten(byte dataClass) {

		// The per-class count is checked against the class limit first; only when that does not
		// trigger is the size threshold checked. E.g. with a class limit of 4, the fourth item
		// closes the telegram.
		int mwl = dataClass & 0xff;
		itemsWrittenCount[mwl]++;
		int itemsWritten = itemsWrittenCount[mwl];

		if (telegramLimits != null && itemsWritten >= telegramLimits.getMaxItemWrite(mwl)) {
			flushApdu();
			newTelegram();
		} else if (apdu != null && apdu.top + buffer.top >= maxWriteLength) {
			flushApdu();
			newTelegram();
		}
	}

	/**
	 * 
	 * HELPER
	 */
	private void flushApdu() {
		try {
			// Empty APDUs are not written; apdu is nulled so the next ensureApdu builds a new one.
			if (apdu != null && !apdu.isEmpty())
				apdu.writeTo(buffer);
			apdu = null;
		} catch (Exception e) {
			Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
			Log.e("GeniTelegram", e.toString());
		}
	}

	private void ensureApdu(GeniValueAddress addr) {
		// Class 7 and class 10 addresses never share an APDU or telegram with other items.
		if (addr.getDataClass() == 7 || addr.getDataClass() == 10) {
			newApdu(addr);
			newTelegram();
			return;
		}

		// Create new APDU?
		if (apdu == null || apdu.getDataClass() != addr.getDataClass())
			newApdu(addr);

		// compute room that this address will need
		int sendRoomNeed = 1, replyRoomNeed = 0;
		// Info: 1 byte sent, 4 replied. Set: values are sized by trackItemsWritten, so nothing
		// counted here. Get: multi-id addresses send their full length, and the reply is
		// byteLength.
		if (operationSpecifier == 3) {
			replyRoomNeed = 4;
		} else if (operationSpecifier == 2) {
			sendRoomNeed = 0;
		} else {
			if (addr instanceof GeniValueAddressMultiDataIds) {
				GeniValueAddressMultiDataIds mgva = (GeniValueAddressMultiDataIds) addr;
				sendRoomNeed = mgva.getByteLength() + mgva.getExtraByteLength();
			}
			replyRoomNeed = addr.getByteLength();
		}

		// If too little room, create new APDU
		int maxRoom = apdu.getRoomLeft();
		if (sendRoomNeed > maxRoom || replyRoomNeed > maxRoom) {
			newApdu(addr);
		}

		// If too little room, create new Telegram
		int needed = max(sendRoomNeed, replyRoomNeed) + apdu.top + 2;
		if (buffer.getRoomLeft() < needed) {
			newApdu(addr);
			newTelegram();
		}

		// Upgrade mix APDUs
		if (replyRoomNeed > sendRoomNeed) {
			apdu.reserveReplyRoom(replyRoomNeed - sendRoomNeed);
			buffer.reserveReplyRoom(replyRoomNeed - sendRoomNeed);
		}
	}

	/**
	 * 
	 * HELPER
	 */
	private void newTelegram() {
		// The old buffer must be closed before being replaced, or its contents would be lost.
		flushTelegram();
		buffer = new GeniBuilder((byte) 39, source, dest);
		buffer.setMaxTelegramLengthSpecififer(telegramLimits != null ? telegramLimits.getMaxTelegramLengthSpecififer() : 48);
		itemsWrittenCount = new int[21];
	}

	/**
	 * 
	 * HELPER
	 */
	private void flushTelegram() {
		// Empty buffers are dropped, so repeated newTelegram calls add no empty telegrams.
		if (buffer != null && !buffer.isEmpty()) {
			completed.add(buffer.close().asTelegram());
		}
		buffer = null;
	}

	private void newApdu(GeniValueAddress addr) {
		// Flushing first writes pending bytes into the current buffer before the APDU is replaced.
		flushApdu();
		apdu = new APDUBuilder(addr.getDataClass(), operationSpecifier);
	}

	public void setMaxWriteLength(int maxWriteLength) {
		this.maxWriteLength = maxWriteLength;
	}

	// Like createSetRequestClass10, but the first block also carries the object header
	public List<GeniTelegram> recallCreateSetRequestClass10(byte src, byte dst, byte dataClass, int objId, int objType, int objVersion, int objLength, byte[] objData) {
		List<GeniTelegram> telgrams = new ArrayList<>();

		int maxClass10DataLength = 52;

		// The first block holds 6 fewer data bytes, so count as if objLength were 6 longer
		int blocks = (objLength + 6) / maxClass10DataLength;
		byte[] objectData;

		if (((objLength + 6) % maxClass10DataLength) != 0)
			blocks = blocks + 1;

		int remainigByteOffset = 0;

		for (int i = 0; i < blocks; i++) {
			int bytesToassign;
			int objOffset = 3;

			// The first block also carries objType (2 bytes), objVersion
			// (1 byte) and objLength (3 bytes), leaving room for 46 data bytes
			if (i == 0) {
				objectData = new byte[55];
				objOffset = 9;
				// The first block always copies exactly 46 bytes, so objData needs at least that
				// many or the copy is logged and zeros remain.
				bytesToassign = 46;
			} else {
				bytesToassign = Math.min(objLength - remainigByteOffset, 52);
				objectData = new byte[bytesToassign + 3];
				objOffset = 3;
			}

			objectData[0] = dataClass; // DataID
			objectData[1] = (byte) (objId >>> 8); // objID -MSB
			objectData[2] = (byte) objId; // objID
			if (i == 0) {
				objectData[3] = (byte) (objType >>> 8); // objType -MSB
				objectData[4] = (byte) objType; // objType
				objectData[5] = (byte) objVersion; // objVersion
				objectData[6] = (byte) (objLength >>> 16); // objLength -MSB
				objectData[7] = (byte) (objLength >>> 8);
				objectData[8] = (byte) objLength; // objLength
			}

			try {
				if (objData != null) {
					System.arraycopy(objData, remainigByteOffset, objectData,
							objOffset, bytesToassign);
				}
			} catch (IndexOutOfBoundsException | ArrayStoreException
					| NullPointerException e) {
				Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
				Log.e("createSetRequestClass10", "Exception:::::" + e);
			}

			GeniBuilder builder = new GeniBuilder((byte) 39, src, dst);
			builder.addAPDU(10, 2, objectData);
			GeniTelegram gt = builder.close().asTelegram();

			telgrams.add(gt);
			objId++;
			remainigByteOffset = remainigByteOffset + bytesToassign;
		}

		return telgrams;
	}

	private int max(int a, int b) {
		return a > b ? a : b;
	}
}
