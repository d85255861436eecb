/*
 * Holds a telegram as a byte array that grows on demand up to a hard cap of the length specifier
 * plus 4 bytes, with top marking the first unused byte. Subclasses write at top after calling
 * checkNotClosed and an ensureCapacity method, and then implement close. asTelegram and writeTo
 * both require a closed buffer before they export bytes 0 to top. toString gives a hex dump.
 */
package com.obnefen.r10k.geni;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds a telegram.
 * 
 * Notice that lengths are enforced on AddAPDU.
 *
 */
public abstract class GeniBuffering {
	
	/**
	 * The default 320 caps the buffer at 324 bytes.
	 */
	private int maxTelegramLengthSpecififer = 320;
	protected byte[] buffer;
	protected int top;

	protected boolean closed;


	protected GeniBuffering(int i) {
		buffer = new byte[i];
		top = 0;
		closed = false;
	}

	protected void ensureCapacityDoubling(int added) {
		int newLen = top + added;
	
		int len = buffer.length;
	
		// Example: with length 20, top 4 and 30 bytes added, newLen is 34, so len grows from 20 to
		// 42, which is under the cap.
		while (newLen > len)
			len = len * 2 + 2;
	
		int actualMax = maxTelegramLengthSpecififer + 4;
	
		if (len > actualMax) {
			len = actualMax;
		}
	
		// The doubled length was clipped to the cap, so fail if the needed bytes still do not fit.
		if (newLen > len) {
			throw new IllegalStateException("Exceeding max size: Requesting buffer for " + newLen);
		}
	
		expandTo(len);
	}

	protected void ensureCapacityMinimal(int added) {
		expandTo(top + added);
	}

	private void expandTo(int minLen) {
	int actualMax = maxTelegramLengthSpecififer + 4;
	
		if (minLen > actualMax) 
			throw new IllegalStateException("Exceeding max size of " + actualMax + " with " + minLen);
	
		if (minLen > buffer.length) {
			byte[] newBuffer = new byte[minLen];
			// Only bytes below top are copied.
			System.arraycopy(buffer, 0, newBuffer, 0, top);
			buffer = newBuffer;
		}
	}

	protected void checkNotClosed() {
		 if (closed) throw new IllegalStateException("Telegram is closed.");
	}

	public boolean isComplete() {
		return closed;
	}


	protected void ensureValidity() {
		if (!closed) {
			throw new IllegalStateException("Telegram is not complete and closed.");
		}
		// close runs again on a buffer that is already closed, so close must tolerate repeated
		// calls.
		close();
	}

	/**
	 * return the space left for APDUs. 0 means full.
	 */
	public int getRoomLeft() {
		// Example: with top at 4 and the default specifier, 320 - 2 - 4 leaves 314.
		int maxPossible = maxTelegramLengthSpecififer - 2;
		maxPossible -= top;  // used
		return maxPossible;
	}

	public GeniTelegram asTelegram() {
		ensureValidity();
		return new GeniTelegram(buffer, 0, top, false);
	}

	/**
	 * Write as bytes to output stream.
	 * 
	 * @param out
	 * @throws IOException
	 */
	public void writeTo(OutputStream out) throws IOException {
		ensureValidity();
		out.write(buffer, 0, top);
	}

	
	abstract protected GeniBuffering close();
	
	/**
	 * Set max telegram length specifier (len + 4).
	 * 
	 * Illegal if data has already been added.
	 * 
	 * @param maxSpecififer
	 */
	public void setMaxTelegramLengthSpecififer(int maxSpecififer) {
		// Allowed while top is at most 4.
		if (top > 4) 
			throw new IllegalStateException("maxTelegramLengthSpecififer cannot be sent after data has been written");
		this.maxTelegramLengthSpecififer = maxSpecififer;
	}


	private void hex(byte b, StringBuilder sb) {
		String hex = Integer.toHexString(b & 0xff);
		if (hex.length() < 2) sb.append('0');
		sb.append(hex.toUpperCase());
	}

	@Override
	public String toString() {
		return toString(0, top);
	}
	
	public String toString(int from, int to) {
		StringBuilder b = new StringBuilder();

		int col = 1;
		for (int i = from; i < to; i++) {
			hex(buffer[i], b);
			// A newline goes after every 16th byte, and a space after each other byte.
			if ((col % 16) == 0) {
				b.append('\n');
			} else {
				b.append(' ');
			}
			col++;
		}
		
		// remove last trailing new line or space
		if (b.length() > 0) {
			b.deleteCharAt(b.length() - 1);
		}
		return b.toString();
	}
	
}
