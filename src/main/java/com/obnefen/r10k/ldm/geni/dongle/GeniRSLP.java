/*
 * Builds the dongle-link telegrams that query and configure the radio dongle, and recognises the
 * matching incoming replies. Every factory follows the same order: it sizes a DongleLinkBuilder,
 * appends a request-type byte and then a subtype byte, appends any payload, and closes the builder
 * into a GeniTelegram. Reads use 0x02 and commands use 0x03, except the cancel message, which sets
 * its type through setRequestTypeByte. The predicates read bytes 4 and 5 of a telegram addressed
 * to 0x00 to match the same type/subtype pairs the factories send. The class keeps no state of its
 * own; only the name setter reads R10KPreferences.
 */
package com.obnefen.r10k.ldm.geni.dongle;

import com.obnefen.r10k.geni.DongleLinkBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.R10KPreferences;

public class GeniRSLP {
	/**
	 * The exact byte count handed to addBytes for a key and counted into that builder's size, so
	 * callers should supply a key sequence of at least this many bytes.
	 */
	public static final int KEY_LEN = 16;

	/**
	 * Asks the dongle for its battery level.
	 */
	static GeniTelegram createDongleGetBatteryLevel() {
		// The builder size here is the body length plus six, as in most factories below: two body
		// bytes give 8, three give 9 and four give 10.
		DongleLinkBuilder builder = new DongleLinkBuilder(8);

		builder.addByte(0x02); // request
		builder.addByte(0x0C); // GET_BATTERY_LEVEL

		return builder.close().asTelegram();
	}

	/**
	 * Asks the dongle its name.
	 */
	static GeniTelegram createDongleGetBatteryName() {
		DongleLinkBuilder builder = new DongleLinkBuilder(8);

		builder.addByte(0x02); // request byte
		builder.addByte(0x69); // dongle name

		return builder.close().asTelegram();
	}

	public static GeniTelegram createDongleSetBatteryName(byte[] name) {
		// Non-BLE dongles get a fixed 11-byte name field; the bytes left after the copied name
		// stay zero.
		byte[] temp = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		int n = temp.length;

		// BLE dongles take a longer, zero-padded name field
		if (R10KPreferences.isBleDongle()) {
			temp = new byte[18];
			n = temp.length;
		}

		// Two header bytes plus six gives n + 8, so for example a non-BLE field gives 11 + 8 = 19.
		DongleLinkBuilder builder = new DongleLinkBuilder(n + 8);

		builder.addByte(0x03); // protocol type
		builder.addByte(0x15); // RSLP tcp message codes

		// A name longer than the field (11, or 18 for BLE) makes System.arraycopy throw
		// IndexOutOfBoundsException, and a null name throws NullPointerException. A 5-byte name
		// leaves 6 trailing zeros in the 11-byte field.
		System.arraycopy(name, 0, temp, 0, name.length);

		// The whole padded field is sent, not just the name's own length, so the message length
		// depends only on the dongle type.
		builder.addBytes(temp, temp.length);

		return builder.close().asTelegram();
	}

	static GeniTelegram createConnectViaRFToDevice(int slotNumber) {
		DongleLinkBuilder builder = new DongleLinkBuilder(9);

		builder.addByte(0x03); // Protocol type
		builder.addByte(0x11); // CONNECT_VIA_RADIO_TO_DEVICE
		builder.addByte(slotNumber);

		return builder.close().asTelegram();
	}

	static GeniTelegram createConnectViaRFToDeviceStatus(int destinationAddress) {
		DongleLinkBuilder builder = new DongleLinkBuilder(9);

		builder.addByte(0x02); // request
		builder.addByte(0x35); // CONNECT_VIA_RADIO_TO_DEVICE_STATUS
		builder.addByte(destinationAddress);

		return builder.close().asTelegram();
	}

	static GeniTelegram createSetRadioScanChannelMask(int channel) {
		DongleLinkBuilder builder = new DongleLinkBuilder(12);

		builder.addByte(0x03); // Protocol type
		builder.addByte(0x06); // SET_RADIO_SCAN_CHANNEL_MASK

		// Only the chosen channel's bit is cleared: for channel 3, 1 << 3 is 0x00000008, and its
		// complement 0xFFFFFFF7 has every other bit set. Java shifts an int by only the low five
		// bits of the count, so channel 35 behaves like 3. The all-channel variant below sends 0,
		// with every bit clear.
		builder.addInt32Bit(~(1 << channel));

		return builder.close().asTelegram();
	}

	static GeniTelegram createSetRadioScanChannelAllMask() {
		DongleLinkBuilder builder = new DongleLinkBuilder(12);

		builder.addByte(0x03); // Protocol type
		builder.addByte(0x06); // SET_RADIO_SCAN_CHANNEL_MASK

		builder.addInt32Bit(0);

		return builder.close().asTelegram();
	}

	static GeniTelegram createDongleClearArtRow(int destinationAddress) {
		DongleLinkBuilder builder = new DongleLinkBuilder(9);
		builder.addByte(0x03); // protocol type
		builder.addByte(0x04); // CLEAR_ARTROW

		builder.addByte(destinationAddress);

		return builder.close().asTelegram();
	}

	static GeniTelegram createUpdateArtRowGeniAddr(byte slotNumber, byte geniAddress) {
		DongleLinkBuilder builder = new DongleLinkBuilder(10);

		builder.addByte(0x03); // Protocol type
		builder.addByte(0x10); // UPDATE_ARTROW_GENIADDR (0x10)

		builder.addByte(slotNumber);
		builder.addByte(geniAddress);

		return builder.close().asTelegram();
	}

	/**
	 * Initiates a scan for nearby LDM devices via the radio. The dongle
	 * response is the <code>SCAN_RADIO_STATUS</code> which is a list of LDM addresses
	 */
	static GeniTelegram createDongleProtocolScanRadio() {
		DongleLinkBuilder builder = new DongleLinkBuilder(8);

		builder.addByte(0x03); // protocol type
		builder.addByte(0x05); // SCAN_RADIO

		return builder.close().asTelegram();
	}

	static GeniTelegram createDongleProtocolScanRadioStatus(int scanRadioRequestNumber) {
		DongleLinkBuilder builder = new DongleLinkBuilder(9);

		builder.addByte(0x02); // request byte
		builder.addByte(0x32); // SCAN_RADIO_STATUS
		builder.addByte(scanRadioRequestNumber);

		return builder.close().asTelegram();
	}

	static GeniTelegram createDongleGetArtTableRow(int row) {
		DongleLinkBuilder builder = new DongleLinkBuilder(9);

		builder.addByte(0x02); // request byte
		builder.addByte(0x0D); // ART_TABLE_SLOT

		builder.addByte(row);

		return builder.close().asTelegram();
	}

	static GeniTelegram createCancelRequest() {
		DongleLinkBuilder builder = new DongleLinkBuilder(8);

		// Unlike the other factories, this one sets the type byte through setRequestTypeByte, and
		// the two body bytes 0x06, 0x01 are the pair that isCancelTelegram looks for at offsets 4
		// and 5.
		builder.setRequestTypeByte(0x30); // RSLP_MESSAGE_REQUEST
		builder.addByte(0x06);
		builder.addByte(0x01);

		return builder.close().asTelegram();
	}

	/**
	 * Predicates used for testing incoming telegrams.
	 * The telegram has to be addressed to destination 0x00, have a supported request type byte and
	 * a supported subtype byte.
	 * These predicates should be tested on incoming telegrams.
	 */
	static boolean isRadioConnectStatusTelegram(GeniTelegram tgm) {
		// Replies must be addressed to 0x00 to be considered.
		if (tgm == null || tgm.getDestinationAddress() != 0x00 || tgm.getLength() < 4) {
			return false;
		}

		// Masking with 0xff turns the signed Java byte into 0–255, so that values of 0x80 and
		// above still compare equal to their hex constants.
		int requestTypeByte = tgm.getByteAt(4) & 0xff;
		int subtypeByte = tgm.getByteAt(5) & 0xff;

		boolean requestTypeIsValid = (requestTypeByte == 0x02);
		// These subtypes are the three status reads built here: 0x35 for the connect-via-radio
		// status, 0x32 for the scan-radio status and 0x36 for the direct-connect status.
		boolean subtypeByteValid =
						(subtypeByte == 0x35) ||
						(subtypeByte == 0x32) ||
						(subtypeByte == 0x36);

		if (requestTypeIsValid && subtypeByteValid) {
			return true;
		}
		else {
			return false;
		}
	}

	static boolean isRadioConnectTelegram(GeniTelegram tgm) {
		if (tgm == null || tgm.getDestinationAddress() != 0x00 || tgm.getLength() < 4) {
			return false;
		}

		int requestTypeByte = tgm.getByteAt(4) & 0xff;
		int subtypeByte = tgm.getByteAt(5) & 0xff;

		boolean requestTypeIsValid = (requestTypeByte == 0x03);
		// These are the command subtypes built above: 0x04 clear ART row, 0x05 scan radio, 0x11
		// connect via radio to a slot, and 0x14 connect on the current channel.
		boolean subtypeByteValid =
						(subtypeByte == 0x04) ||
						(subtypeByte == 0x05) ||
						(subtypeByte == 0x11) ||
						(subtypeByte == 0x14);

		if (requestTypeIsValid && subtypeByteValid) {
			return true;
		}
		else {
			return false;
		}
	}

	static boolean isGetBatteryLevelTelegram(GeniTelegram tgm) {
		if (tgm == null || tgm.getDestinationAddress() != 0x00 || tgm.getLength() < 4) {

			return false;
		}

		int requestTypeByte = tgm.getByteAt(4) & 0xff;
		int subtypeByte = tgm.getByteAt(5) & 0xff;

		boolean requestTypeIsValid = (requestTypeByte == 0x02);
		// This matches replies to createDongleGetBatteryLevel, which sends the same 0x02/0x0C
		// pair.
		boolean subtypeByteValid = (subtypeByte == 0x0C);

		if (requestTypeIsValid && subtypeByteValid) {
			return true;
		}
		else {
			return false;
		}
	}

	static boolean isDongleNameTelegram(GeniTelegram tgm) {
		if (tgm == null || tgm.getDestinationAddress() != 0x00 || tgm.getLength() < 4) {
			return false;
		}

		int requestTypeByte = tgm.getByteAt(4) & 0xff;
		int subtypeByte = tgm.getByteAt(5) & 0xff;

		boolean requestTypeIsValid = (requestTypeByte == 0x02);
		// This matches replies to the name request built by createDongleGetBatteryName.
		boolean subtypeByteValid = (subtypeByte == 0x69);

		if (requestTypeIsValid && subtypeByteValid) {
			return true;
		}
		else {
			return false;
		}
	}

	static boolean isDongleNameSetTelegram(GeniTelegram tgm) {
		if (tgm == null || tgm.getDestinationAddress() != 0x00 || tgm.getLength() < 4) {
			return false;
		}

		int requestTypeByte = tgm.getByteAt(4) & 0xff;
		int subtypeByte = tgm.getByteAt(5) & 0xff;

		boolean requestTypeIsValid = (requestTypeByte == 0x03);
		// This matches the 0x03/0x15 pair sent by createDongleSetBatteryName.
		boolean subtypeByteValid = (subtypeByte == 0x15);

		if (requestTypeIsValid && subtypeByteValid) {
			return true;
		}
		else {
			return false;
		}
	}

	static boolean isCancelTelegram(GeniTelegram tgm) {
		if (tgm == null || tgm.getDestinationAddress() != 0x00 || tgm.getLength() < 4) {
			return false;
		}

		int requestTypeByte = tgm.getByteAt(4) & 0xff;
		int subtypeByte = tgm.getByteAt(5) & 0xff;

		boolean requestTypeIsValid = (requestTypeByte == 0x06);
		// The subtype check together with the type check on the line above matches the 0x06, 0x01
		// body written by createCancelRequest.
		boolean subtypeByteValid = (subtypeByte == 0x01);

		if (requestTypeIsValid && subtypeByteValid) {
			return true;
		}
		else {
			return false;
		}
	}

	public static GeniTelegram createRadioDirectConnect() {

		DongleLinkBuilder builder = new DongleLinkBuilder(8);

		builder.addByte(0x03); // Protocol type
		builder.addByte(0x14); // RSLP_RADIO_CONNECT_ON_CURRENT_CHANNEL

		return builder.close().asTelegram();
	}

	public static GeniTelegram createRadioDirectConnectStatus(int destinationGeniAddress) {
		DongleLinkBuilder builder = new DongleLinkBuilder(9);

		builder.addByte(0x02); // request
		// Subtype 0x36 is the third status code accepted by isRadioConnectStatusTelegram.
		builder.addByte(0x36);
		builder.addByte(destinationGeniAddress);

		return builder.close().asTelegram();
	}

	public static GeniTelegram createWinkCommand(byte deviceAddress, boolean isOn) {
		DongleLinkBuilder builder = new DongleLinkBuilder(10);

		builder.addByte(0x03); // protocol type
		builder.addByte(0x09); // DuroLED
		builder.addByte(deviceAddress);
		// The boolean is encoded as a single byte, 1 for on and 0 for off.
		builder.addByte(isOn ? 0x01 : 0x00);

		return builder.close().asTelegram();
	}

	public static GeniTelegram setDongleGeniAddress(byte newGeniAddress) {
		DongleLinkBuilder builder = new DongleLinkBuilder(10);

		builder.addByte(0x03); // Protocol type
		// This reuses the UPDATE_ARTROW_GENIADDR command with slot 0, so it sends the same bytes
		// as createUpdateArtRowGeniAddr((byte) 0, newGeniAddress).
		builder.addByte(0x10); // UPDATE_ARTROW_GENIADDR

		builder.addByte(0x00); // LDM_SLOT_LOCAL
		builder.addByte(newGeniAddress); // new geni address

		return builder.close().asTelegram();
	}

	public static GeniTelegram createDongleGetDeviceKey(byte slotNumber) {
		DongleLinkBuilder builder = new DongleLinkBuilder(9);

		builder.addByte(0x02); // REQUEST
		builder.addByte(0x0E); // 	KEY
		builder.addByte(slotNumber);

		return builder.close().asTelegram();
	}

	public static GeniTelegram createDongleSetDeviceKey(int slotNumber, byte[] keySequence) {
		// The size is three body bytes (type, subtype, slot) plus the 16 key bytes plus six, which
		// gives 25.
		DongleLinkBuilder builder = new DongleLinkBuilder(9 + KEY_LEN);

		builder.addByte(0x03); // Protocol type
		builder.addByte(0x08); // SET_KEY

		builder.addByte(slotNumber);
		builder.addBytes(keySequence, KEY_LEN);

		return builder.close().asTelegram();
	}

	public static GeniTelegram createGetDongleTimeCounter() {
		DongleLinkBuilder builder = new DongleLinkBuilder(10);

		builder.addByte(0x02); // request
		builder.addByte(0x0A); // REFLECT

		return builder.close().asTelegram();
	}

	public static GeniTelegram createSelectIRAlgorithm(int value) {
		DongleLinkBuilder builder = new DongleLinkBuilder(9);

		builder.addByte(0x03); // Protocol type
		builder.addByte(0x02); // SELECT_IR_ALGORITHM

		builder.addByte(value);

		return builder.close().asTelegram();
	}

	public static GeniTelegram createGetDongleFirmwareVersion() {
		DongleLinkBuilder builder = new DongleLinkBuilder(8);

		// Subtype 0x68 differs from the 0x65 that createFirmwareVersion sends, so the two methods
		// issue different reads.
		builder.addByte(0x02); // protocol type
		builder.addByte(0x68); // FIRMWARE_VERSION_REQUEST

		return builder.close().asTelegram();
	}

	public static GeniTelegram createGetDongleMacAddress() {
		DongleLinkBuilder builder = new DongleLinkBuilder(8);

		builder.addByte(0x02); // request
		builder.addByte(0x0F); // GET_MAC_ADDRESS

		return builder.close().asTelegram();
	}

	public static GeniTelegram createFirmwareVersion() {
		DongleLinkBuilder builder = new DongleLinkBuilder(8);

		builder.addByte(0x02); // protocol type
		builder.addByte(0x65); // FIRMWARE_VERSION

		return builder.close().asTelegram();
	}

	public static GeniTelegram createSoftReboot() {
		DongleLinkBuilder builder = new DongleLinkBuilder(8);
		builder.addByte(0x03); // protocol type
		builder.addByte(0x07); // SOFT_REBOOT

		return builder.close().asTelegram();
	}

	public static GeniTelegram createSetMac(String macAddress) {
		// String.getBytes() encodes with the platform default charset, so the byte count follows
		// the text as given. For example, a 17-character ASCII string gives 17 bytes and a builder
		// size of 25.
		byte[] addr = macAddress.getBytes();

		DongleLinkBuilder builder = new DongleLinkBuilder(addr.length + 8);
		builder.addByte(0x03); // protocol type
		builder.addByte(0x12); // SET_MAC

		// Unlike the name setter, nothing pads or limits the field here, so the telegram length
		// varies with the input string.
		builder.addBytes(addr, addr.length);

		return builder.close().asTelegram();
	}

}
