package com.obnefen.r10k.gui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class GuiWidget
{
	/**
	 * When null, showTopView and showBottomView do nothing.
	 */
	protected String helpId = null; // The help id for this widget
	public final GuiContext gc;
	protected ViewGroup homeScreenTopLayout;
	protected ViewGroup homeScreenBottomLayout;
	/**
	 * Static, so every widget shares one list. Each call to isSensorConfigured or isCIOConfigured
	 * replaces it.
	 */
	static ArrayList<Group> availableIOTerminalGroups;

	/**
	 * Holds the four URIs of one available terminal object. Each defaults to "" until set.
	 */
	public class AvailableIOTerminalURI
	{
		private String TerminalUri = "";

		public String getTerminalUri() {
			return TerminalUri;
		}

		public void setTerminalUri(String terminalUri) {
			TerminalUri = terminalUri;
		}

		public String getParentUnitFamilyUri() {
			return ParentUnitFamilyUri;
		}

		public void setParentUnitFamilyUri(String parentUnitFamilyUri) {
			ParentUnitFamilyUri = parentUnitFamilyUri;
		}

		public String getShortNameUri() {
			return ShortNameUri;
		}

		public void setShortNameUri(String shortNameUri) {
			ShortNameUri = shortNameUri;
		}

		public String getIndexUri() {
			return IndexUri;
		}

		public void setIndexUri(String indexUri) {
			IndexUri = indexUri;
		}

		private String ParentUnitFamilyUri = "";
		private String ShortNameUri = "";
		private String IndexUri = "";
	}

	/**
	 * Holds the numeric values of one available terminal. -1 marks a field not yet set.
	 */
	public class AvailableLevelTerminalURI
	{
		private int TerminalId = -1;

		public int getTerminalId() {
			return TerminalId;
		}

		public void setTerminalId(int terminalId) {
			TerminalId = terminalId;
		}

		public int getParentUnitFamily() {
			return ParentUnitFamily;
		}

		public void setParentUnitFamily(int parentUnitFamily) {
			ParentUnitFamily = parentUnitFamily;
		}

		public int getShortName() {
			return ShortName;
		}

		public void setShortName(int shortName) {
			ShortName = shortName;
		}

		private int ParentUnitFamily = -1;
		private int ShortName = -1;


		public int getIndex() {
			return Index;
		}

		public void setIndex(int index) {
			Index = index;
		}

		private int Index = -1;
	}

	/**
	 * Returns true when an enabled terminal with short name 0, 2 or 4 matches value. Value 20
	 * needs electrical config 20. Value 70 needs config 30 or 29 and function 70. Value 65 needs
	 * function 65 with any config. Any other value, a zero count or a missing measure gives false.
	 */
	public boolean isSensorConfigured(int value) {
		int ioCurrentlyAvailable = getIoCurrentlyAvailable();
		int shortNameIntValue;
		if (ioCurrentlyAvailable > 0) {
			ArrayList<AvailableIOTerminalURI> getglobalAvailableIOTerminals = getAvailableIOTerminal(ioCurrentlyAvailable);
			GroupParentFamily groupParentFamily = new GroupParentFamily(gc, getglobalAvailableIOTerminals);
			availableIOTerminalGroups = groupParentFamily.getGroupFamily();
			// Must run after the list is replaced, because the state, type and function URIs read
			// in the loop below are only set here.
			updateIOTerminalGroups();
			for (int i = 0; i < availableIOTerminalGroups.size(); i++) {
				shortNameIntValue = availableIOTerminalGroups.get(i).getShortName();
				LdmMeasure typeLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getTypeUri()));
				if (typeLDMData != null) {
					// The cast truncates the scaled value, so 20.9 compares as 20.
					int typeIntValue = (int) typeLDMData.getScaledValue();
					if (shortNameIntValue == 0 || shortNameIntValue == 2 || shortNameIntValue == 4) {
						LdmMeasure stateLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getStateUri()));
						if (stateLDMData != null) {
							int stateIntValue = (int) stateLDMData.getScaledValue();
							// Only an enabled reading of exactly 1 counts as on. Any other
							// reading, such as 2, is treated as off.
							int state = 0;
							if (stateIntValue == 1)
								state = 1;
							else
								state = 0;
							if (value == 20 && ((typeIntValue) == 20)) { //Analog In
								if (state != 0) {
									return true;
								}
							} else if (value == 70 && (typeIntValue == 30 || typeIntValue == 29)) {
								LdmMeasure functionLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getFunctionUri()));
								if (functionLDMData != null) {
									int functionIntValue = (int) functionLDMData.getScaledValue();

									if (functionIntValue == 70) {   //0x46
										if (state != 0) {
											return true;
										}
									}
								}
							}
							else if (value == 65) {
								LdmMeasure functionLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getFunctionUri()));
								if (functionLDMData != null) {
									int functionIntValue = (int) functionLDMData.getScaledValue();

									if (functionIntValue == 65) {   //0x41
										if (state != 0) {
											return true;
										}
									}
								}
							}

						}
					}

				}
			}
		}
		return false;
	}

	/**
	 * Returns 0 when the count measure is absent, which makes both callers skip their scan.
	 */
	private int getIoCurrentlyAvailable() {
		int ioCurrentlyAvailable = 0;
		LdmUriImpl available_io_count_URI = new LdmUriImpl("/lclcd/available_ioterminals_overview_obj_count");
		LdmMeasure ioCurrentlyAvailableLDMData = gc.getCurrentMeasurements().getMeasure(available_io_count_URI);
		if (ioCurrentlyAvailableLDMData != null) {
			ioCurrentlyAvailable = (int) ioCurrentlyAvailableLDMData.getScaledValue();
		}
		return ioCurrentlyAvailable;
	}

	private void updateIOTerminalGroups() {
		for (int i = 0; i < availableIOTerminalGroups.size(); i++) {
			// The configuration object index is the terminal id plus 2048, and the status index is
			// the terminal id plus 3072. For example, terminal id 5 reads configuration object
			// 2053 and status object 3077.
			int configIndex = availableIOTerminalGroups.get(i).getTerminalId() + 2048;
			int statusIndex = availableIOTerminalGroups.get(i).getTerminalId() + 3072;
			String stateUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/enabled";
			String typeUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/electrical_config";
			String functionUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/digital_function";
			String maxUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/max";
			String minUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/min";
			String presentationUnitUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/presentation_unit";
			String baseUnitUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/unit";
			String parentUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex);
			String valueUri = "/lclcd/io_terminals_status_objs_" + (statusIndex) + "/digital_status/logic_state";
			LdmMeasure typeLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(typeUri));
			int digitalVal = 1;   //0x01
			int digitalOff = 2;    //0x02
			int digitalRamp = 3;   //0x03
			int digitalConstantSpeed = 4;  //0x04
			int digitalSpeed = 5; //0x05
			int analogInput = 20;//0x14
			if (typeLDMData != null) {
				int typeIntValue = (int) typeLDMData.getScaledValue();

				// These electrical configurations are read through the analog function and status
				if (typeIntValue == digitalVal || typeIntValue == digitalOff
						|| typeIntValue == digitalRamp || typeIntValue == digitalConstantSpeed
						|| typeIntValue == digitalSpeed || typeIntValue == analogInput) {
					// With any other electrical config, or when the type measure is missing, the
					// digital_function and digital_status/logic_state URIs set above are kept.
					functionUri="/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/analog_function";
					valueUri = "/lclcd/io_terminals_status_objs_" + (statusIndex) + "/analog_status/value";
				}

			}
			availableIOTerminalGroups.get(i).setStateUri(stateUri);
			availableIOTerminalGroups.get(i).setTypeUri(typeUri);
			availableIOTerminalGroups.get(i).setFunctionUri(functionUri);
			availableIOTerminalGroups.get(i).setMaxUri(maxUri);
			availableIOTerminalGroups.get(i).setMinUri(minUri);
			availableIOTerminalGroups.get(i).setBaseUnitUri(baseUnitUri);
			availableIOTerminalGroups.get(i).setPresentationUnitUri(presentationUnitUri);
			availableIOTerminalGroups.get(i).setParentUri(parentUri);
			availableIOTerminalGroups.get(i).setValueUri(valueUri);

		}
	}

	/**
	 * Scans short-name-0 terminals in group order. The first one whose electrical config is 1 to 5
	 * decides the result: "CIO 1" for index_of_kind 0, "CIO 2" for index 1. Other indexes are
	 * skipped. Returns null when the count is 0 or nothing matches.
	 */
	public String isCIOConfigured() {
		int ioCurrentlyAvailable = getIoCurrentlyAvailable();
		int shortNameIntValue;

		if (ioCurrentlyAvailable > 0) {
			ArrayList<AvailableIOTerminalURI> getglobalAvailableIOTerminals = getAvailableIOTerminal(ioCurrentlyAvailable);
			GroupParentFamily groupParentFamily = new GroupParentFamily(gc, getglobalAvailableIOTerminals);
			availableIOTerminalGroups = groupParentFamily.getGroupFamily();
			updateIOTerminalGroups();
			for (int i = 0; i < availableIOTerminalGroups.size(); i++) {
				shortNameIntValue = availableIOTerminalGroups.get(i).getShortName();
				if (shortNameIntValue == 0) {
					int indexOfKind = availableIOTerminalGroups.get(i).getIndex();
					LdmMeasure typeLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getTypeUri()));
					if (typeLDMData != null) {
						int typeIntValue = (int) typeLDMData.getScaledValue();
						if (typeIntValue <= 5 && typeIntValue > 0) {
							// index 0 gives "CIO 1". index 1 fails this test and is incremented to
							// 2, giving "CIO 2".
							if (indexOfKind + 1 == 1)
								return "CIO 1";
							else if (++indexOfKind == 2)
								return "CIO 2";
						}
					}
				}
			}
		}
		return null;
	}

	private ArrayList<AvailableIOTerminalURI> getAvailableIOTerminal(int ioCurrentlyAvailable)
	{
		ArrayList<AvailableIOTerminalURI> getGlobalAvailableIOTerminals = new ArrayList<AvailableIOTerminalURI>();
		// Available terminal objects are numbered from 1024. A count of 3 builds entries for
		// objects 1024, 1025 and 1026.
		int startIndex=1024;
        int endIndex=ioCurrentlyAvailable;
		for (int i = startIndex; i < endIndex + startIndex; i++)

		{
			AvailableIOTerminalURI availableIOTerminalURI = new AvailableIOTerminalURI();
			String terminalURIvalue = "/lclcd/available_ioterminal_objs_" + i + "/terminal_id";
			String parentUnitFamilyValue = "/lclcd/available_ioterminal_objs_" + i + "/parent_unit_family";
			String shortNameValue = "/lclcd/available_ioterminal_objs_" + i + "/short_name";
			String indexValue = "/lclcd/available_ioterminal_objs_" + i + "/index_of_kind";
			availableIOTerminalURI.setTerminalUri(terminalURIvalue);
			availableIOTerminalURI.setParentUnitFamilyUri(parentUnitFamilyValue);
			availableIOTerminalURI.setShortNameUri(shortNameValue);
			availableIOTerminalURI.setIndexUri(indexValue);
			getGlobalAvailableIOTerminals.add(availableIOTerminalURI);
		}
		return getGlobalAvailableIOTerminals;
	}


	/**
	 * Groups terminals by parent unit family. Family order follows HashMap iteration, not input
	 * order, while terminals within a family keep their input order.
	 */
	private ArrayList<AvailableLevelTerminalURI> getGroup(ArrayList<AvailableLevelTerminalURI> availableIOTerminalGroups)
	{


		HashMap<Integer, ArrayList<AvailableLevelTerminalURI>> hashMap = new HashMap<Integer, ArrayList<AvailableLevelTerminalURI>>();
		ArrayList<AvailableLevelTerminalURI> getGlobalAvailableIOTerminalsSort = new ArrayList<AvailableLevelTerminalURI>();

		for (AvailableLevelTerminalURI AvailableIOTerminalAvailableLevelTerminalURI : availableIOTerminalGroups)
		{

			ArrayList<AvailableLevelTerminalURI> arrayList;
			if (hashMap.containsKey(AvailableIOTerminalAvailableLevelTerminalURI.getParentUnitFamily()))
			{
				arrayList = hashMap.get(AvailableIOTerminalAvailableLevelTerminalURI.getParentUnitFamily());
			}
			else
			{
				arrayList = new ArrayList<AvailableLevelTerminalURI>();
			}

			arrayList.add(AvailableIOTerminalAvailableLevelTerminalURI);
			hashMap.put(AvailableIOTerminalAvailableLevelTerminalURI.getParentUnitFamily(), arrayList);
		}
		for(HashMap.Entry<Integer, ArrayList<AvailableLevelTerminalURI>> entry : hashMap.entrySet()){
			getGlobalAvailableIOTerminalsSort.addAll(entry.getValue());
		}
		hashMap.clear();

		return getGlobalAvailableIOTerminalsSort;
	}

	/**
	 * Maps each parent unit family to its groups in input order. An empty input gives an empty
	 * map.
	 */
	private HashMap<Integer, ArrayList<Group>> getGroupMap (ArrayList<Group> availableIOTerminalGroups){


		HashMap<Integer, ArrayList<Group>> hashMap = new HashMap<Integer, ArrayList<Group>>();
		for (Group availableIOTerminalGroup : availableIOTerminalGroups) {


			ArrayList<Group> arrayList;
			if (hashMap.containsKey(availableIOTerminalGroup.getParentUnitFamily())) {
				arrayList = hashMap.get(availableIOTerminalGroup.getParentUnitFamily());
			} else {
				arrayList = new ArrayList<Group>();
			}

			arrayList.add(availableIOTerminalGroup);
			hashMap.put(availableIOTerminalGroup.getParentUnitFamily(), arrayList);
		}
		return hashMap;
	}

	/**
	 * Returns -1 when parsing throws, so an input of "-1" cannot be told apart from a failure. A
	 * lone "." is taken as 0.
	 */
	public static float parseDecimalValue(String s, DecimalFormat decimalFormat)
	{
		float value = -1;
		try
		{
			if (s.equals(".")) {
				value = 0;
			} else if (decimalFormat.parse(s) instanceof Double) {
				// Formatting and parsing again rounds the value to the format's fraction digits.
				// For example, with pattern "0.0", "1.26" becomes 1.3.
				value = decimalFormat.parse(decimalFormat.format(decimalFormat.parse(s))).floatValue();
			} else if (decimalFormat.parse(s) instanceof Float) {
				value = decimalFormat.parse(decimalFormat.format(decimalFormat.parse(s))).floatValue();
			} else if (decimalFormat.parse(s) instanceof Long) {
				value = decimalFormat.parse(decimalFormat.format(decimalFormat.parse(s))).longValue();
			} else if (decimalFormat.parse(s) instanceof Integer) {
				value = decimalFormat.parse(decimalFormat.format(decimalFormat.parse(s))).intValue();
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		return value;
	}

	/**
	 * Encodes a byte array as a string of lower case hexadecimal digits. Each
	 * byte is encoded using exactly two digits. The first digit printed
	 * represents the most significant nibble of the byte. The second digit
	 * represents the least significant nibble.
	 * 
	 * @param objectDataBytes
	 *            the bytes to encode.
	 * 
	 * @return an hexadecimal string with lower case digits.
	 */
	protected static String encodeBytesAsHexString(byte[] objectDataBytes)
	{
		StringBuilder objectDataHexBuilder = new StringBuilder();

		for (byte dataByte : objectDataBytes)
		{
			// Masking drops sign extension, so byte -1 becomes 255 and prints as "ff" instead of a
			// negative value.
			int positiveValue = dataByte & 0xff;
			String hexValue = Integer.toHexString(positiveValue);
			// Single-digit values are padded, so 0x0a becomes "0a" and every byte takes two
			// characters.
			if (hexValue.length() == 1)
			{
				objectDataHexBuilder.append("0");
			}
			objectDataHexBuilder.append(hexValue);
		}

		return objectDataHexBuilder.toString();
	}

	/**
	 * Return the list of units available for Pulse input sensors
	 */
	protected List<String> getSPCIOUnitsPulseInput(CIOClass.UnitClassSPPulseInput uc){
		List<String> unitList = new ArrayList<String>();
		// Only flow rate and reverse flow rate have units. Any other pulse input class gives an
		// empty list.
		if( uc == CIOClass.UnitClassSPPulseInput.FLOWRATE || uc == CIOClass.UnitClassSPPulseInput.REVERSEFLOWRATE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3 ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ltr ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3 ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_gal ) );
		}
		return unitList;
	}

	/**
	 * Return the list of units available for the passed setpoint unit class
	 */
	protected List<String> getSPCIOUnits(CIOClass.UnitClassSP uc){
		List<String> unitList = new ArrayList<String>();
		if( uc == CIOClass.UnitClassSP.LEVEL ) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_metre ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ft ) );
		}
		else if( uc == CIOClass.UnitClassSP.FLOWRATE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3_h ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3_s ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ls ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3_h ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3_s ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_gpm ) );
		}
		else if( uc == CIOClass.UnitClassSP.PRESSURE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_kPa ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_MPa ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_mbar ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_bar ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_psi ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_metre ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ft ) );
		}
		else if( uc == CIOClass.UnitClassSP.CURRENT) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_A ) );
		}
		else if( uc == CIOClass.UnitClassSP.PERCENTAGE ) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_percentage ) );
		}else if( uc == CIOClass.UnitClassSP.TEMPERATURE )
		{	unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_K));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_celsius));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_fahren_heat));
		}else if( uc == CIOClass.UnitClassSP.CONDUCTIVITY) {
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ms_cm));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_us_cm));
		}else if( uc == CIOClass.UnitClassSP.TURBIDITY)
		{	unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ntu));
		}else if( uc == CIOClass.UnitClassSP.PH)
		{	unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ph));
		}
		return unitList;
	}
	/**
	 * Returns a list of units associated with the passed Unit class for LCLCD System
	 */
	protected List<String> getLCLCDCIOUnits( CIOClass.UnitClass unitClass )
	{
		List<String> unitList = new ArrayList<String>();
		if( unitClass == CIOClass.UnitClass.LEVEL ) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_metre ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ft ) );
		}
		else if( unitClass == CIOClass.UnitClass.FLOWRATE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3_h ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3_s ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ls ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3_h ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3_s ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_gpm ) );
		}
		else if( unitClass == CIOClass.UnitClass.PRESSURE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_kPa ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_MPa ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_mbar ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_bar ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_psi ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_metre ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ft ) );
		}
		else if( unitClass == CIOClass.UnitClass.CURRENT) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_A ) );
		}
		else if( unitClass == CIOClass.UnitClass.PERCENTAGE ) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_percentage ) );
		}else if( unitClass == CIOClass.UnitClass.TEMPERATURE )
		{	unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_K));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_celsius));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_fahren_heat));
		}
		return unitList;
	}
	/**
	 * Only help id "mixit_settings_setpoint" shows the bottom layout. Any other id, or a null id,
	 * leaves its visibility unchanged.
	 */
	protected void showBottomView()
	{
		if (homeScreenBottomLayout != null) {
			if (helpId != null) {
				if (helpId.equals("mixit_settings_setpoint")) {
					homeScreenBottomLayout.setVisibility(View.VISIBLE);
					MixitSetpointBottomView();
				}
			}}
	}

	/**
	 * Only help id "group_unit_conversion" shows the top layout and wires its reset button. Other
	 * ids leave the layout unchanged.
	 */
	protected void showTopView()
	{
		if (homeScreenTopLayout != null) {
			if (helpId != null) {
				if (helpId.equals("group_unit_conversion")) {
					homeScreenTopLayout.setVisibility(View.VISIBLE);
					unitDeviationTopView();
				}
			}}
	}

	protected void hideBottomView() {
		if (homeScreenBottomLayout != null) {
			homeScreenBottomLayout.setVisibility(View.GONE);
		}
	}
	protected void hideTopView() {
		if (homeScreenTopLayout != null) {
			homeScreenTopLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Needs homeScreenTopLayout to contain a view with id topViewButton, otherwise
	 * setOnClickListener is called on null.
	 */
	private void unitDeviationTopView() {
		Button resetButton = (Button) homeScreenTopLayout.findViewById(R.id.topViewButton);
		resetButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("resetButtonClicked");
				// The GO-unit flag is cleared before the unit widget refreshes its views.
				R10KPreferences.setGlobalUnitIsGOUnit(gc.getSharedPreferences(), false);
				UnitPrefListWidget unitPrefListWidget = new UnitPrefListWidget(gc, 10002);
				unitPrefListWidget.updateViews();
			}
		});
	}

}
