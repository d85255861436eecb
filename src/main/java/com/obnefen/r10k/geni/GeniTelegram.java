/*
 * Holds one GENI telegram as a byte array plus a used length, with fixed positions: start
 * delimiter, length, destination address, source address, payload, and a two-byte check value at
 * the end. Static factories build fixed request telegrams through GeniBuilder, and received bytes
 * are wrapped through the constructors. Accessors read those positions directly. The APDU view is
 * parsed from the bytes on first use and then cached.
 */
package com.obnefen.r10k.geni;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Represents a single serialized GENI telegram in byte[] form.
 */
public class GeniTelegram {
    
	public static final byte SD_DATA_MESSAGE = 0x26;
	public static final byte SD_DATA_REQUEST = 0x27;
	public static final byte SD_DATA_REPLY   = 0x24;
	
	public final byte[] raw;
	
	/**
	 * Number of valid bytes in raw; it can be smaller than raw.length when a buffer is shared.
	 */
	final int len;

	GeniTelegram( byte[] raw, int offset, int length, boolean makeCopy ) {		
		// The array is shared only when no copy is asked for and the data starts at index 0; then
		// setByteAt also changes the caller's array. The public constructors always copy.
		if(!makeCopy && offset==0) {
			this.raw = raw;
		} else {
			this.raw = new byte[length];
			System.arraycopy(raw, offset, this.raw, 0, length);
		}
		this.len = length;
	}
	
	public static GeniTelegram makeConnectionRequest(byte localAddr, byte deviceAddres) {
		final GeniBuilder gb = new GeniBuilder(18, GeniTelegram.SD_DATA_REQUEST,
				localAddr, deviceAddres);

		gb.addAPDU(4, 0x00, new byte[] { 0x2e, 0x2f });
		gb.addAPDU(2, 0x00, new byte[] { (byte) 0x94, (byte) 0x95, (byte) 0x96 });
		gb.addAPDU(0, 0x00, new byte[] { (byte) 0x02, (byte) 0x03 });

		return gb.close().asTelegram();
	}
		
	public static GeniTelegram makeFamilyOnly(byte localAddr, byte deviceAddres) {
		final GeniBuilder gb = new GeniBuilder(9, GeniTelegram.SD_DATA_REQUEST, localAddr,
				deviceAddres);
		gb.addAPDU(2, 0x00, new byte[] { (byte) 0x94 });
		return gb.close().asTelegram();
	}

   public static GeniTelegram makeRadioListQueryInitialTelegram(byte localAddr, byte deviceAddres){
		final GeniBuilder gb = new GeniBuilder(20, GeniTelegram.SD_DATA_REQUEST, localAddr,
				deviceAddres);
		gb.addAPDU(4, 0x00, new byte[] { 0x2e });
		gb.addAPDU(2, 0x00, new byte[] { (byte) 0x94, (byte) 0x95, (byte) 0x96, (byte)0x9C, (byte)0x9E });
		return gb.close().asTelegram();
	}
	
	public static GeniTelegram makeRadioListQuerySeq1Telegram(byte localAddr, byte deviceAddres){
		final GeniBuilder gb = new GeniBuilder(10, GeniTelegram.SD_DATA_REQUEST, localAddr,
				deviceAddres);
		
		gb.addAPDU(7, 0x00,new byte[] {(byte) 0x01});
		return gb.close().asTelegram();
	}
	
	
	public static GeniTelegram makeRadioListQuerySeq2Telegram(byte localAddr, byte deviceAddres){
		final GeniBuilder gb = new GeniBuilder(10, GeniTelegram.SD_DATA_REQUEST, localAddr,
				deviceAddres);
		gb.addAPDU(7, 0x00, new byte[] {(byte) 0x11});
		return gb.close().asTelegram();
	}
	
	public static GeniTelegram makeRadioListQuerySaverSeq3Telegram(byte localAddr, byte deviceAddres){
		final GeniBuilder gb = new GeniBuilder(10, GeniTelegram.SD_DATA_REQUEST, localAddr,
				deviceAddres);
		gb.addAPDU(2, 0x00, new byte[] {(byte) 0x05 , (byte) 0x02});
		return gb.close().asTelegram();
	}
	
	public GeniTelegram(byte[] raw, int offset, int length) {
		this(raw, offset, length, true);
	}

	public GeniTelegram(byte[] raw) {
		this(raw, 0, raw.length, true);
	}


	public byte getStartDelimiter() {
		return raw[0];
	}

	public int getLength() {
		return raw[1] & 0xff;
	}

	public byte getDestinationAddress() {
		return raw[2];
	}

	public byte getSourceAddress() {
		return raw[3];
	}

	public boolean isBroadcastDestinationOrConnReq() {
		// As signed bytes, -1 and -2 are the destination addresses 0xFF and 0xFE.
		return raw[2] == -1 || raw[2] == -2;
	}

	public int getCheckValue() {
		// The last two valid bytes, read most significant byte first.
		return (raw[len-2] & 0xff) << 8 | raw[len-1] & 0xff;
	}

	public boolean isCheckValueValid() {
		int dataLength = len - 2;
		return GeniCRC.isReceivedCheckValueValid(raw, 1, dataLength, getCheckValue());
	}

	private void hex(byte b, StringBuilder sb) {
		final String s = Integer.toHexString(b & 0xff);
		if (s.length() < 2)
			sb.append('0');
		sb.append(s.toUpperCase());
	}

	public String toString() { 
		return toString(0, len);
	}

	public String toString(int from, int to) {
		final StringBuilder sb = new StringBuilder();
		// k counts from 1, so a newline follows every 16th byte and a space follows the others.
		for (int i = from, k = 1; i < to; i++, k++) {
			hex(raw[i], sb);
			if (k % 16 == 0)
				sb.append('\n');
			else
				sb.append(' ');
		}
		// Removes the trailing separator; an empty range leaves nothing to delete and throws
		// StringIndexOutOfBoundsException.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
	
	public void writeTo( OutputStream sink ) throws IOException {
		sink.write(raw, 0, len);
	}

	public int byteCount() {
		return len;
	}
	
	public byte[] getBytes() {
		// Copies only the first len bytes, so a larger shared buffer does not leak into the
		// result.
		return Arrays.copyOf(raw, len);
	}
	
	public byte getByteAt(int index) {
		return raw[index];
	}
	
	public void setByteAt(int index, byte value) {
		raw[index] = value;
	}
    
    /**
     * Filled on the first call and reused after that; later setByteAt calls do not refresh it.
     */
    private List<GeniAPDU> parseasApduList = null;
    public List<GeniAPDU> parseAsApduList(){
    	if (parseasApduList==null){
    		List<GeniAPDU> list =GeniAPDU.parseTelegram( this );
    		parseasApduList = Collections.unmodifiableList(list);
    	}
    	return parseasApduList;
    }
	
	
	/**
	 * Compares the payload of two telegrams, ignoring start delimiter
	 * and addresses.
	 * 
	 * @return false if the length is not the same 
	 */
	public boolean isSamePayload(GeniTelegram telegram){
		
		if (this.getLength() != telegram.getLength()){
			return false;
		}
		
		// Skip start delimiter, length and addresses
		for (int i = 0 ; i<this.getLength()-2 ; i++){
			if (this.getByteAt(i+4)!=telegram.getByteAt(i+4)){
				return false;
			}
		}
		
		return true;
	}
}
