/*
 * Holds up to four unsigned byte values from one info in an APDU, filled by
 * GeniAPDU.parseBigDataInfo; -1 marks an unset byte, which for a one-byte info is the last three.
 */
package com.obnefen.r10k.geni;

public class GeniBigDataInfo {

	int firstByte = -1;
	int secondByte = -1;
	int thirdByte = -1;
	int fourthByte = -1;

	public int getFirstByte() {
		return firstByte;
	}

	public void setFirstByte(int firstByte) {
		this.firstByte = firstByte;
	}

	public int getSecondByte() {
		return secondByte;
	}

	public void setSecondByte(int secondByte) {
		this.secondByte = secondByte;
	}

	public int getThirdByte() {
		return thirdByte;
	}

	public void setThirdByte(int thirdByte) {
		this.thirdByte = thirdByte;
	}

	public int getFourthByte() {
		return fourthByte;
	}

	public void setFourthByte(int fourthByte) {
		this.fourthByte = fourthByte;
	}

}
