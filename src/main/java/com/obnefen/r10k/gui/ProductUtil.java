/*
 * Version tests on strings shaped like "FE_V01.20.27". Each splits on dots and takes the main
 * number from the last character of the first segment, the sub number from the whole second
 * segment, and the third number from the first two characters of the third segment. In the parsing
 * methods, a parse or index error is caught and gives false. isMultifiledBy4 uses a fixed
 * exact-match list instead.
 */
package com.obnefen.r10k.gui;

public class ProductUtil {

	/**
	 * DONGLE_* give threshold 2.0.0 for isProductVersionGreater, FINAL_* give 1.20.27 for
	 * isVersionGreater and the upper bound in isMultifiledBy30, and FE_* give that method's lower
	 * bounds.
	 */
	private static final int DONGLE_MAIN_VERSION = 2;
	private static final int DONGLE_SUB_MAIN_VERSION = 0;
	private static final int DONGLE_SECONDARY_SUB_VERSION = 0;
	private static final int FE_MAIN_VERSION = 1;
	private static final int FE_SECONDARY_SUB_VERSION = 27;
	private static final int FINAL_FE_MAIN_VERSION = 1;
	private static final int FINAL_FE_SUB_MAIN_VERSION = 20;
	private static final int FINAL_FE_SECONDARY_SUB_VERSION = 27;


	/**
	 * True when the parsed version is at least 2.0.0: "FE_V02.00.05" gives true, while
	 * "FE_V01.20.27" reads main 1 and gives false. Empty or null input gives false.
	 */
	public boolean isProductVersionGreater(String fcFedVer) {
		try {
			if(!fcFedVer.equals("")) {

				String[] fcFedVerArray = fcFedVer.split("\\.");
				// Only one character is read, so "FE_V12" yields main version 2.
				int mainVersionSplitFE = Integer.valueOf(fcFedVerArray[0].substring(fcFedVerArray[0].length() - 1));
				int subMainVersionSplitFE = Integer.valueOf(fcFedVerArray[1]);
				int secondarysubVersionSplitFE = Integer.valueOf(String.valueOf(fcFedVerArray[2].subSequence(0, 2)));

				if (mainVersionSplitFE < DONGLE_MAIN_VERSION)
					return false;
				else if (mainVersionSplitFE == DONGLE_MAIN_VERSION && subMainVersionSplitFE < DONGLE_SUB_MAIN_VERSION)
					return false;
				else if (mainVersionSplitFE == DONGLE_MAIN_VERSION && subMainVersionSplitFE == DONGLE_SUB_MAIN_VERSION &&
						secondarysubVersionSplitFE < DONGLE_SECONDARY_SUB_VERSION)
					return false;
				else
					return true;
			}else return false;

		}catch(Exception ex){
			return false;
		}
	}

	/**
	 * Matches the whole string against a fixed list, ignoring case, without parsing; there is no
	 * try block, so a null argument throws.
	 */
	public boolean isMultifiledBy4(String fcFedVer) {
		if(fcFedVer.equalsIgnoreCase("FE_V01.06.90") || 
				 fcFedVer.equalsIgnoreCase("FE_V01.07.00") ||
				 fcFedVer.equalsIgnoreCase("FE_V01.07.03") ||
				 fcFedVer.equalsIgnoreCase("FE_V01.08.03") ||
				 fcFedVer.equalsIgnoreCase("NFE") ||
				 fcFedVer.equalsIgnoreCase("FE_V01.5.0.2") ||
				 fcFedVer.equalsIgnoreCase("FE_V01.6.8.0") ||
				 fcFedVer.equalsIgnoreCase("FE_V01.6.8.1"))
			return true;
		else
			return false;
		

	}

	/**
	 * True for 1.x.y with 7 <= x < 20 and y >= 27, or for 1.20.y with y < 27. For example
	 * "FE_V01.08.30" gives true, "FE_V01.08.03" gives false (3 < 27), and "FE_V01.20.27" gives
	 * false.
	 */
	public boolean isMultifiledBy30(String fcFedVer) {
		try {
			if(!fcFedVer.equals("")){
		String[] fcFedVerMultifile = fcFedVer.split("\\.");
		int mainVersionSplitMultifile = Integer.parseInt(fcFedVerMultifile[0].substring(fcFedVerMultifile[0].length() - 1));
		int subMainVersionMultifile = Integer.parseInt(fcFedVerMultifile[1]);
		int secondarysubVersionMultifile = Integer.parseInt(String.valueOf(fcFedVerMultifile[2].subSequence(0, 2)));

		if ((mainVersionSplitMultifile == FE_MAIN_VERSION && subMainVersionMultifile >= 7 &&
		subMainVersionMultifile < FINAL_FE_SUB_MAIN_VERSION && secondarysubVersionMultifile >= FE_SECONDARY_SUB_VERSION)
		|| (mainVersionSplitMultifile == FINAL_FE_MAIN_VERSION &&
		subMainVersionMultifile == FINAL_FE_SUB_MAIN_VERSION &&
		secondarysubVersionMultifile < FINAL_FE_SECONDARY_SUB_VERSION))
			return true ;

			}}catch(Exception ex){}
			// Reached for empty input, for no match, and after any caught parse error.
			return false;
	}

	/**
	 * True when the parsed version is at least 1.20.27: "FE_V01.20.26" gives false, while
	 * "FE_V01.20.27", "FE_V01.21.00" and "FE_V02.00.00" give true.
	 */
	public boolean isVersionGreater(String fcFedVer) {
		try {
			if(!fcFedVer.equals("")) {

				String[] fcFedVerArray = fcFedVer.split("\\.");
				int mainVersionSplitFE = Integer.parseInt(fcFedVerArray[0].substring(fcFedVerArray[0].length() - 1));
				int subMainVersionSplitFE = Integer.parseInt(fcFedVerArray[1]);
				int secondarysubVersionSplitFE = Integer.parseInt(String.valueOf(fcFedVerArray[2].subSequence(0, 2)));

				if (mainVersionSplitFE < FINAL_FE_MAIN_VERSION)
					return false;
				else if (mainVersionSplitFE == FINAL_FE_MAIN_VERSION && subMainVersionSplitFE < FINAL_FE_SUB_MAIN_VERSION)
					return false;
				else if (mainVersionSplitFE == FINAL_FE_MAIN_VERSION && subMainVersionSplitFE == FINAL_FE_SUB_MAIN_VERSION &&
						secondarysubVersionSplitFE < FINAL_FE_SECONDARY_SUB_VERSION)
					return false;
				else
					return true;

			}
		}catch(Exception ex){}
		return false;
	}
}
