/*
 * Turns a unit's family, type and version numbers into a product name, then turns that name into a
 * GscFileStructureInfo. That object lists which class separators a GSC file for the product holds,
 * plus a code name and two flags. The separator strings are static fields read once from the app's
 * string resources through the R10kHomeScreen singleton, so that instance and its resources must
 * exist before this class is first used. Every name that getGSCDownloadProductName can return is
 * handled by getGSCFileStructureInfo, either by its own branch or by the final fallback. Each
 * structure keeps its entries in a LinkedHashMap keyed by the index passed in, so getSeparatorList
 * returns separators in the order they were added.
 */
package com.obnefen.r10k.gsc.parser;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

/**
 * This class is responsible for creating the object GscFileStructureInfo
 * 
 */
public class GscFileStructureFactory {

	// Separator information
	public static String CLASS4_FRONT = R10kHomeScreen.getInstance().getResources().getString(R.string.cl4_front);
	/**
	 * As with CLASS4_FRONT above, the number in each field name is the class number paired with
	 * that separator in every GscFileClassEndInfo built below. Fronts exist for classes 4, 7, 10,
	 * 12 and 15, and backs for classes 4, 12 and 15.
	 */
	public static String CLASS7_FRONT = R10kHomeScreen.getInstance().getResources().getString(R.string.cl7_front);
	public static String CLASS12_FRONT = R10kHomeScreen.getInstance().getResources().getString(R.string.cl12_front);
	public static String CLASS15_FRONT = R10kHomeScreen.getInstance().getResources().getString(R.string.cl15_front);
	public static String CLASS4_BACK = R10kHomeScreen.getInstance().getResources().getString(R.string.cl4_back);
	public static String CLASS12_BACK = R10kHomeScreen.getInstance().getResources().getString(R.string.cl12_back);
	public static String CLASS15_BACK = R10kHomeScreen.getInstance().getResources().getString(R.string.cl15_back);
	/**
	 * Only getGscDownloadStructure uses the class 10 separator; no product branch in
	 * getGSCFileStructureInfo adds class 10.
	 */
	public static String CLASS10_FRONT = R10kHomeScreen.getInstance().getResources().getString(R.string.cl10_front);

	/**
	 * Return the GSC file product name based on the current unit family, type
	 * and version measurements (-1 where a measurement is missing)
	 * 
	 * @param context
	 * @return string product name
	 */
	public static String getGSCDownloadProductName(GuiContext context) {
		// The three unit measurements are read from the context's current values, and each one is
		// looked up separately so that a missing one leaves only that number at -1.
		LdmValues gscMeasurement = context.getCurrentMeasurements();
		// The value -1 matches no case and no range in the overload below. A missing family
		// therefore gives "Unknown Product". A missing version fails every version test, so family
		// 2, type 1, version -1 also gives "Unknown Product". A missing type under family 1 gives
		// "".
		int unitFamily = -1;
		int unitType = -1;
		int unitVersion = -1;
		if (gscMeasurement.getMeasure(LdmUris.UNIT_FAMILY) != null) {
			// The cast truncates the scaled value toward zero, so a scaled value of 2.9 becomes 2.
			unitFamily = (int) gscMeasurement.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();
		}
		if (gscMeasurement.getMeasure(LdmUris.UNIT_TYPE) != null) {
			unitType = (int) gscMeasurement.getMeasure(LdmUris.UNIT_TYPE).getScaledValue();
		}
		if (gscMeasurement.getMeasure(LdmUris.UNIT_VERSION) != null) {
			unitVersion = (int) gscMeasurement.getMeasure(LdmUris.UNIT_VERSION).getScaledValue();
		}
		// The lookup is done by the integer overload, so both entry points give the same name for
		// the same numbers.
		return getGSCDownloadProductName(unitFamily, unitType, unitVersion);
	}

	/**
	 * Return the GSC file product name based on the family id, type and version
	 * 
	 * @param unitFamily
	 * @param unitType
	 * @param unitVersion
	 * @return string product name
	 */
	public static String getGSCDownloadProductName(int unitFamily, int unitType, int unitVersion) {
		// Every path returns a non-null String; an unknown family goes to default and returns
		// "Unknown Product".
		switch (unitFamily) {
		case 1:
			if (unitType == 10) { // Red wolf
				return "RedWolf";
			} else if (unitType == 11) { // MAGNA 1
				return "MAGNA1";
			}
			// Family 1 is the only family whose unmatched type returns "" instead of "Unknown
			// Product". getGSCFileStructureInfo has no branch for "", so it handles it through the
			// same fallback as "Unknown Product".
			return "";
		case 2:
			// Types 1 to 6 need a version from 1 to 5 inclusive. For example, type 3 with version
			// 5 gives "MGE 3ph D", while type 3 with version 6 falls through every test and gives
			// "Unknown Product".
			if ((unitType == 1) && (unitVersion > 0) && (unitVersion < 6)) {
				return "MGE 3ph B/C";
			} else if ((unitType == 2) && (unitVersion > 0) && (unitVersion < 6)) {
				return "MGE 1ph C";
			} else if ((unitType == 3) && (unitVersion > 0) && (unitVersion < 6)) {
				return "MGE 3ph D";
			} else if ((unitType == 4) && (unitVersion > 0) && (unitVersion < 6)) {
				return "MGE 3ph F";
			} else if ((unitType == 5) && (unitVersion > 0) && (unitVersion < 6)) {
				return "CUE";
			} else if ((unitType == 6) && (unitVersion > 0) && (unitVersion < 6)) {
				return "MGE 3ph G";
			} else if ((unitType == 7) && (unitVersion > 0) && (unitVersion < 9)) {
				return "SaVer";
			}
			return "Unknown Product";
		// Family 6 gives the same result as the default branch.
		case 6:
			return "Unknown Product";
		case 17:

			// The version is not checked here, so type 1 or 2 with any version, including the -1
			// sentinel, gives "Multi-E".
			if ((unitType == 1) || (unitType == 2)) {
				return "Multi-E";
			}

			return "Unknown Product";

		case 21: // MPC & MPC R3
			// Versions 0 and 1 give the name without a space. getGSCFileStructureInfo accepts both
			// this spelling and the spaced one.
			if ((unitType == 1) && (unitVersion >= 0) && (unitVersion < 2)) {
				return "MPC(CU351)";
			} else if ((unitType == 1) && (unitVersion == 2)) {
				return "MPC R3(CU352)";
			}
			return "Unknown Product";

		case 25:
			if (unitType == 1)
			{
				return "CR Monitor";
			}
			return "Unknown Product";

		case 46:
			if (unitType == 1)
			{
				return "SP Controller";
			} else if (unitType == 2) {
				return "LC 232";
			}

			return "Unknown Product";

		case 48:
			if (unitType == 1)
			{
				return "LCLCD Modular";
			} else if (unitType == 2)
			{
				return "LCLCD Walmount";
			}

			return "Unknown Product";

		default:
			return "Unknown Product";
		}
	}

	/**
	 * Return the file structure containing all class separators
	 * 
	 * @return fileStructureInfo.
	 */
	public static GscFileStructureInfo getGscDownloadStructure() {

		// A new object is built on every call, holding all eight separators under keys 1 to 8.
		// Because keys are added in rising order, getSeparatorList returns the class 4, 7, 12 and
		// 15 fronts, then the class 4, 12 and 15 backs, and last the class 10 front.
		GscFileStructureInfo gscFileStructureInfo = new GscFileStructureInfo();
		gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
		gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
		gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
		gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
		gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
		gscFileStructureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		gscFileStructureInfo.AddGscFileClassEndInfo(7, new GscFileClassEndInfo(15, CLASS15_BACK, GscClassEndType.Back));
		gscFileStructureInfo.AddGscFileClassEndInfo(8, new GscFileClassEndInfo(10, CLASS10_FRONT, GscClassEndType.Front));
		return gscFileStructureInfo;
	}

	/**
	 * Return the file structure information for the given product name
	 * 
	 * @param productName
	 * @return fileStructureInfo.
	 */
	public static GscFileStructureInfo getGSCFileStructureInfo(String productName) {

		// A new object is built on each call, and at most one branch below fills it. productName
		// must not be null, because equalsIgnoreCase is called on it. Matching ignores case, so
		// "multi-e" selects the Multi-E branch.
		GscFileStructureInfo gscFileStructureInfo = new GscFileStructureInfo();

		// Branches that never call setCodeName keep the code name that GscFileStructureInfo sets
		// by default. Branches that never set a flag leave it false.
		if (productName.equalsIgnoreCase("MGE 3ph B/C")) {
			gscFileStructureInfo.setProductName("MGE 3ph B/C");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("MGE 1ph C")) {
			gscFileStructureInfo.setProductName("MGE 1ph C");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("MGE 3ph D")) {
			gscFileStructureInfo.setProductName("MGE 3ph D");
			// The module type number flag is set to true only in the 3ph D, 3ph F, 3ph G, RedWolf,
			// MAGNA1, MPC R3 and SaVer branches.
			gscFileStructureInfo.setIsModuleTypeNumberExists(true);
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("Multi-E")) {
			gscFileStructureInfo.setProductName("Multi-E");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
		} else if (productName.equalsIgnoreCase("MPC (CU351)") || productName.equalsIgnoreCase("MPC(CU351)")) {
			gscFileStructureInfo.setProductName("MPC (CU351)");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			// The configuration set flag is set to true only here and in the MPC R3(CU352) branch.
			gscFileStructureInfo.setIsConfiguartionSetObjectExists(true);
		} else if (productName.equalsIgnoreCase("CR Monitor")) {
			gscFileStructureInfo.setProductName("CR Monitor");
			gscFileStructureInfo.setCodeName("CRMON");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
		} else if (productName.equalsIgnoreCase("MGE 3ph F")) {
			gscFileStructureInfo.setProductName("MGE 3ph F");
			gscFileStructureInfo.setIsModuleTypeNumberExists(true);
			gscFileStructureInfo.setCodeName("HMLA");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("MGE 3ph G")) {
			gscFileStructureInfo.setProductName("MGE 3ph G");
			gscFileStructureInfo.setIsModuleTypeNumberExists(true);
			gscFileStructureInfo.setCodeName("2.6");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			// No key 2 is added here. The separator order comes from the order of insertion, so
			// the list is the class 4, 12 and 15 fronts followed by the class 4 and 12 backs, five
			// in total.
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("RedWolf")) {
			gscFileStructureInfo.setProductName("RedWolf");
			gscFileStructureInfo.setIsModuleTypeNumberExists(true);
			gscFileStructureInfo.setCodeName("1.10");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("SP Controller")) {
			// For this product and the two LCLCD products, the stored product name differs from
			// the name that was matched. "SP Controller" is stored as "CU 242", so getProductName
			// on the result does not echo the input.
			gscFileStructureInfo.setProductName("CU 242");
			// Setting false here has the same effect as the default; it is kept alongside the code
			// name for these controller products.
			gscFileStructureInfo.setIsModuleTypeNumberExists(false);
			gscFileStructureInfo.setCodeName("46.1");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
		} else if (productName.equalsIgnoreCase("LCLCD Modular")) {
			gscFileStructureInfo.setProductName("CU 241");
			gscFileStructureInfo.setIsModuleTypeNumberExists(false);
			gscFileStructureInfo.setCodeName("48.1");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
		} else if (productName.equalsIgnoreCase("LCLCD Walmount")) {
			gscFileStructureInfo.setProductName("LC 231");
			gscFileStructureInfo.setIsModuleTypeNumberExists(false);
			gscFileStructureInfo.setCodeName("48.2");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(7, new GscFileClassEndInfo(15, CLASS15_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("LC 232")) {
			gscFileStructureInfo.setProductName("LC 232");
			gscFileStructureInfo.setIsModuleTypeNumberExists(false);
			gscFileStructureInfo.setCodeName("46.2");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(7, new GscFileClassEndInfo(15, CLASS15_BACK, GscClassEndType.Back));

		} else if (productName.equalsIgnoreCase("MAGNA1")) {
			gscFileStructureInfo.setProductName("MAGNA1");
			gscFileStructureInfo.setIsModuleTypeNumberExists(true);
			gscFileStructureInfo.setCodeName("1.11");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("MPC R3(CU352)")) {
			gscFileStructureInfo.setProductName("MPC R3(CU352)");
			gscFileStructureInfo.setIsModuleTypeNumberExists(true);
			gscFileStructureInfo.setCodeName("21.1.2");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.setIsConfiguartionSetObjectExists(true);
		} else if (productName.equalsIgnoreCase("SaVer")) {
			gscFileStructureInfo.setProductName("SaVer");
			gscFileStructureInfo.setIsModuleTypeNumberExists(true);
			gscFileStructureInfo.setCodeName("2.7");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		} else if (productName.equalsIgnoreCase("PPE MkII")) {
			gscFileStructureInfo.setProductName("PPE MkII");
			gscFileStructureInfo.setCodeName("PPE_MkII_xx_050");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
		} else if (productName.equalsIgnoreCase("CUE")) {
			gscFileStructureInfo.setProductName("CUE");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
		} else {
			//Unknown product
			gscFileStructureInfo.setProductName("Unknown Product");
			gscFileStructureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, CLASS4_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, CLASS7_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, CLASS12_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, CLASS15_FRONT, GscClassEndType.Front));
			gscFileStructureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, CLASS4_BACK, GscClassEndType.Back));
			gscFileStructureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, CLASS12_BACK, GscClassEndType.Back));
		}
		// The caller gets the entries in the order of the AddGscFileClassEndInfo calls above. That
		// order matches the key order in every branch, so getSeparatorList follows it.
		return gscFileStructureInfo;
	}
}
