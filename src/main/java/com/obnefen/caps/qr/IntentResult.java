package com.obnefen.caps.qr;

/**
 * The outcome of a scan started by {@link CapsSearchQRZXingIntentHelper}: what the scanner read, or
 * nothing when the scan was not completed.
 */
public final class IntentResult {

	private final String contents;
	private final String formatName;
	private final byte[] rawBytes;
	private final Integer orientation;
	private final String errorCorrectionLevel;

	/**
	 * A scan that was not completed: no contents.
	 */
	public IntentResult() {
		this(null, null, null, null, null);
	}

	public IntentResult(String contents, String formatName, byte[] rawBytes, Integer orientation, String errorCorrectionLevel) {
		this.contents = contents;
		this.formatName = formatName;
		this.rawBytes = rawBytes;
		this.orientation = orientation;
		this.errorCorrectionLevel = errorCorrectionLevel;
	}

	/**
	 * @return the text the scanner read, or null
	 */
	public String getContents() {
		return contents;
	}
}
