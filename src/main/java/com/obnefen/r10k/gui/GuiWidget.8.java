package com.obnefen.r10k.gui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.Report;
import com.obnefen.v26changes.GenericFileProvider;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class GuiWidget {
    /**
     * This is static, so it is one value shared by every widget. It is separate from the
     * isDynamicName() method that subclasses override.
     */
    public static boolean isDynamicName = false;
    protected String helpId = null;
    public final GuiContext gc;

	public interface OnOptionSelectListener {
		public void onOptionSelect(RadioButton button); 
	}

	public enum App {
		GENERAL,
		CAPS,
		REMOTE
	}

	public enum SwitchDevicePreference {
		NO,
		PREFER_SLAVE,
		PREFER_SYSTEM,
		PROMPT_USER
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must pick one button. Quitting recycles this
	 * widget before reporting it finished.
	 */
	public void showInitialSetupCancelDialog(String text)
    {
		final Dialog dialog = new Dialog(gc.getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_cancel);

        TextView dialogDesc = dialog.findViewById(R.id.r10k_dialog_create_pincode);
        TextView tv_dialog = dialog.findViewById(R.id.tv_dialog_title);

        Button btncancel = (Button) dialog.findViewById(R.id.motor_dialog_no);
        Button btnok = (Button) dialog.findViewById(R.id.motor_dialog_yes);

        tv_dialog.setText(gc.getContext().getResources().getString(R.string.xconnect_quit_setup));
        dialogDesc.setText(text);

        btncancel.setText(gc.getContext().getResources().getString(R.string.No));
        btnok.setText(gc.getContext().getResources().getString(R.string.xconnect_quit_setup));

        btncancel.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackAdobeEndState("cancelClicked", "quitSetupPopupClose");
            dialog.dismiss();
        });

        btnok.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackAdobeEndState("quitSetupClicked", "dashBoardWidgetNavigate");
            dialog.dismiss();
            recycle();
            gc.widgetFinished();
        });
        dialog.show();
    }

	/**
	 * provides the subcode text
	 * @param context
	 * @param ldmUri - uri of the main code
	 * @param maincode - main code string value
	 * @param subCode - subCode string value
	 * @param isAlarm
	 * @param isAlarmHistoryWidget - prefix the text with the main code
	 * @return
	 */
	public static String getSubCodeText(Context context, LdmUri ldmUri, String maincode, String subCode, boolean isAlarm, boolean isAlarmHistoryWidget)
	{
		// Both codes must be decimal digit strings, or Integer.parseInt throws
		// NumberFormatException before any lookup is made.
		int mainCodeInteger = Integer.parseInt(maincode);
		int subCodeInteger = Integer.parseInt(subCode);

		String key= getSubCodeKey(context, mainCodeInteger, subCodeInteger, isAlarm);

		// The history check comes first, so a history widget with main code 0 falls through to the
		// zero-code cases below. Otherwise main 5 gives "5: " followed by the resolved text.
		if (mainCodeInteger !=0 && isAlarmHistoryWidget) {
			return mainCodeInteger+": "+ mapStringKeyToString(context, key);
		} else if (ldmUri.getUri().equals("/GEP40/fault_status_extended/alarm_code")&&mainCodeInteger ==0) {
			return mapStringKeyToString(context, "alarm.noactivealarm");
		} else if (ldmUri.getUri().equals("/GEP40/fault_status_extended/warning_code")&&mainCodeInteger ==0) {
			return mapStringKeyToString(context, "warningcode.000");
		} else {
			return mapStringKeyToString(context, key);
		}
	}

	/**
	 * Builds the product-specific key first and falls back to the generic alarm or warning key.
	 * For main 5, sub 2 this gives "gep40.eventcode.005.2"; if that text cannot be used, it gives
	 * "alarmcode.5_2" or "warningcode.5_2".
	 */
	private static String getSubCodeKey(Context context, int mainCodeInteger, int subCodeInteger, boolean isAlarm) {

		// The format comes from the default locale. At least three integer digits pad 5 to "005",
		// and no fraction digits means whole numbers only.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMinimumIntegerDigits(3);
		df.setMaximumFractionDigits(0);

		String subCodeKey = "gep40.eventcode." + df.format(mainCodeInteger) + "." + subCodeInteger;

		String subCodeText = mapStringKeyToString(context, subCodeKey);

		// A returned text that still contains "#" or "eventcode." is treated as unresolved, so the
		// unpadded generic key is used instead.
		if (subCodeText.contains("#") || subCodeText.contains("eventcode.")) {

			// Get the system default text

			String alarmStringId = isAlarm ? "alarmcode" : "warningcode";

			subCodeKey = alarmStringId + "." + mainCodeInteger + "_" + subCodeInteger;

		}
		return subCodeKey;
	}
	
	/*
	 * To extract main and Sub Code Text
	 */
	
	public static String getExpandedMsg(Context context, int maincode, int subcode, boolean isAlarm, boolean isMixit )
	{
		
		String msgKey = getMsgExpandingForAlarmWarning(maincode, subcode, isAlarm,  isMixit );
		
		String MsgText = mapStringKeyToString(context, msgKey);
		
		return MsgText;
	}
	
	/**
	 * Unlike getSubCodeKey there is no fallback here. Mixit keys are unpadded, as in
	 * "mixit_alarm_5_2", and all others are padded, as in "gep40.eventcode.005.2".
	 */
	public static String getMsgExpandingForAlarmWarning(int maincode, int subcode, boolean isAlarm, boolean isMixit)
	{
		
		String alarmStringId = isAlarm ? "alarm_" : "warning_";
		
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMinimumIntegerDigits(3);
		df.setMaximumFractionDigits(0);
	
		String key="";
		
		if(isMixit)
		{
			key = "mixit_" + alarmStringId + maincode + "_" + subcode;
		}
			
		else{
			key= "gep40.eventcode." + df.format(maincode) + "." + subcode;
			
		}
		return key;
	}
	
	protected void writeControlMode( final MixitGuiContextDelegate mgcd, String snapKey){

		// Application area 2 also writes the control mode; TP mode 3 selects control mode 2, otherwise 8
		if(Utils.getInstance().getApplicationAreaTypeValue(mgcd, gc) == 2
				&& snapKey.equals("commissioning")){

			if (Utils.getInstance().getTPMode() == 3){
				setClass10Value(LdmUris.CONTROLMODE, 2.0F ,false,null);
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2.0F, false, null);
			}else {
				setClass10Value(LdmUris.CONTROLMODE, 8.0F ,false,null);
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE , 8.0F, false, null);
			}
		}
		else if(Utils.getInstance().getApplicationAreaTypeValue(mgcd, gc) == 1
				&& snapKey.equals("commissioning")){
			if (Utils.getInstance().getTPMode() == 3) {
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2.0F, false, null);
			}else
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE , 8.0F, false, null);

		}
	}
	

	public void setListDisabled(LdmValues values) {}

	public boolean isDisableUriSelected(LdmValues selected) {
		return false;
	}
	
	public boolean doValidation() {
		return false;
	}

	public void refresh(boolean pumpVentShow) {
	}
	
	public boolean overrideEnterwidget() {
		return false;
	}
	
	public void stopCountDownTimer(boolean stopCountDownTimer) {
		
	}
    
    /**
     * Enum for Main connection Key value.
     */
    public enum MainConnection {
        LCLCD_3_PHASE(4),
        LCLCD_3_PHASE_n(3),
        LCLCD_3_PHASE_l1n(0),
        LCLCD_3_PHASE_l2n(1);

        private final int val;

        MainConnection(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }

        
        public  static MainConnection getStatusFromInt(int status){
        	MainConnection mc = null;
        	switch(status){
        	case 0:
        		mc =  LCLCD_3_PHASE;
        		break;
        		
        	case 1:
        		mc =  LCLCD_3_PHASE_n;
        		break;
        		
        	case 2:
        		mc =  LCLCD_3_PHASE_l2n;
        		break;
        		
        	case 3:
        		mc =  LCLCD_3_PHASE_l1n;
        		break;
        		
       
        	}
        	return mc;
        }
    }

    private boolean isMixit() {
        return (helpId.equals("mixit_settings_setpoint") ||
                helpId.equals("mixit_settings_eco_functions") ||
                helpId.equals("mixit_settings_balance_limiters") ||
                helpId.equals("mixit_settings_application_settings") ||
                helpId.equals("mixit_settings_other_settings"));
    }

    private boolean isOtherProduct() {
        return (helpId.equals("lclcd_level_control") ||
                helpId.equals("lc_lcd_control_pump_1") ||
                helpId.equals("lc_lcd_control_pump_2") ||
                helpId.equals("lclcd_cu_261") ||
                helpId.equals("lclcd_io_settings_module") ||
                helpId.equals("lclcd_io_settings_module_241") ||
                helpId.equals("lclcd_io_settings_module_242") ||
                helpId.equals("lclcd_automatic_alarm_reset") ||
                helpId.equals("lclcd_mains_power_connection") ||
                helpId.equals("lclcd_motor_protection_pump1") ||
                helpId.equals("lclcd_motor_protection_pump2") ||
                helpId.equals("lclcd_overheat_protection_pump1") ||
                helpId.equals("lclcd_overheat_protection_pump2") ||
                helpId.equals("lclcd_anti_seizing") ||
                helpId.equals("lclcd_buzzer_settings") ||
                helpId.equals("lclcd_manual_start") ||
                helpId.equals("lclcd_power_on_delay") ||
                helpId.equals("units_display") ||
                helpId.equals("lclcd_multi_pump_settings") ||
                helpId.equals("lclcd_max_number_restart") ||
                helpId.equals("Max_number_of_blocked_pump_restarts") ||
                helpId.equals("lclcd_geni_address") ||
                helpId.equals("lclcd_security") ||
                helpId.equals("lclcd_service") ||
                helpId.equals("read_pump_profile") ||
                helpId.equals("write_pump_profile") ||
                helpId.equals("System_name") ||
                helpId.equals("firmware")  ||
                helpId.equals("user_configurable_logs_setting") ||
                helpId.equals("group_limit_exceeded") ||
                helpId.equals("date_and_time") ||
                helpId.equals("GENIbus") ||
                helpId.equals("factoryreset"));
    }

	protected void wrongQRDialog() {

		R10kDialog dialog = gc.createDialog();
		dialog.setTitle(R.string.caps_search_invalidQrCode_title);
		dialog.setText(R.string.caps_search_invalidQrCode_message);
		dialog.setYesButtonText(R.string.general_ok);
		dialog.show();
	}
	
	/**
	 * Nothing is launched unless the permission check for request 106 passes.
	 */
	public void launchCam(GuiContext gc) {
		// Check Runtime Permission
		if (RuntimePermissionUtil.getInstance().checkPermission((Activity) gc.getContext(), 106)) {
			FileManager fileManager = gc.getFileManager();

			// The directory must exist before the camera app is asked to write into it.
			fileManager.getPictureTempDir().mkdirs();

			Intent chooserIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Every capture goes to the same "tempfile", so a new photo replaces the previous one.
			// The authority string must match the one the provider is registered under, or no URI
			// can be built.
			chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", new File(fileManager.getPictureTempDir() + "/tempfile")));
			chooserIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			// The result comes back through onActivityResult with request code 64187, so a handler
			// must check for that code.
			gc.startActivityForResult(chooserIntent, 64187);
		}
	}
	
	protected String getIDStringFromContent(String qrCodeContent) {
		
		if (qrCodeContent != null) {
			
			//Try the short QR code format
			String REGEX_STRING = ".*qr.example/qr/\\w/([^&/]+)";
			Pattern uriRegex = Pattern.compile("^"+REGEX_STRING+"$", Pattern.CASE_INSENSITIVE);
			Matcher uriFinder = uriRegex.matcher(qrCodeContent);
			
			if (uriFinder.find()) {
				
				return uriFinder.group(1);

			} else {
				
				REGEX_STRING = "https?://.*productnumber=([^&/]+)&.*";
				uriRegex = Pattern.compile("^"+REGEX_STRING+"$", Pattern.CASE_INSENSITIVE);
				uriFinder = uriRegex.matcher(qrCodeContent);
				
				if (uriFinder.find()) {
					
					return uriFinder.group(1);
					
				}
				
			}

		}
		
		//null when the content is missing or matches neither QR code format
		return null;
		
	}
	
    /**
     * These are inner classes, so each instance needs an enclosing GuiWidget. Empty strings mean
     * the URI was never set.
     */
    public class AvailableIOTerminalURI{
    	private String TerminalUri = "";
    	private String ParentUnitFamilyUri = "";
    	private String ShortNameUri = "";
    	private String IndexUri = "";
    	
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
    }
    
    /**
     * -1 means the field was never set.
     */
    public class AvailableLevelTerminalURI{

		private int TerminalId = -1;
		private int ParentUnitFamily = -1;
		private int ShortName = -1;
		private int Index = -1;
		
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
		public int getIndex() {
			return Index;
		}
		public void setIndex(int index) {
			Index = index;
		}    	
    }
    
    /**
     * Integer fields start at -1 so a value that was never read can be told apart from a real 0.
     */
    public class Group{

		private int TerminalId = -1;
		private int ParentUnitFamily = -1;
		private int ShortName = -1;
		private int Index = -1;
		private int TypeId = -1;
		private int Size = -1;
		private String parentUri;
		public String getParentUri() {
			return parentUri;
		}
		public void setParentUri(String parentUri) {
			this.parentUri = parentUri;
		}

		private String StateUri = "";
		private String TypeUri = "";
		private String FunctionUri = "";
		private String MinUri = "";
		private String MaxUri = "";
		private String BaseUnitUri = "";
		private String PresentationUnitUri = "";
		private String ValueUri = "";
		
		public Group(){
			
		}
		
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
		public int getIndex() {
			return Index;
		}
		public void setIndex(int index) {
			Index = index;
		}
		public String getStateUri() {
			return StateUri;
		}
		public void setStateUri(String stateUri) {
			StateUri = stateUri;
		}
		public String getTypeUri() {
			return TypeUri;
		}
		public void setTypeUri(String typeUri) {
			TypeUri = typeUri;
		}
		public String getFunctionUri() {
			return FunctionUri;
		}
		public void setFunctionUri(String functionUri) {
			FunctionUri = functionUri;
		}
		public String getMinUri() {
			return MinUri;
		}
		public void setMinUri(String minUri) {
			MinUri = minUri;
		}
		public String getMaxUri() {
			return MaxUri;
		}
		public void setMaxUri(String maxUri) {
			MaxUri = maxUri;
		}	
		
		public String getValueUri() {
			return ValueUri;
		}
		public void setValueUri(String valueUri) {
			ValueUri = valueUri;
		}
		public int getTypeId() {
			return TypeId;
		}
		public void setTypeId(int typeId) {
			TypeId = typeId;
		}
		public int getSize() {
			return Size;
		}
		public void setSize(int size) {
			Size = size;
		}
		public String getBaseUnitUri() {
			return BaseUnitUri;
		}
		public void setBaseUnitUri(String baseUnitUri) {
			BaseUnitUri = baseUnitUri;
		}
		public String getPresentationUnitUri() {
			return PresentationUnitUri;
		}
		public void setPresentationUnitUri(String presentationUnitUri) {
			PresentationUnitUri = presentationUnitUri;
		}  	
    }
    
    class GroupParentFamily{

    	private final GuiContext gc; 
    	private final ArrayList<AvailableIOTerminalURI> availableIOT;
    	
    	public GroupParentFamily(GuiContext gc, ArrayList<AvailableIOTerminalURI> availableIOTerminal) {
			super();
			this.availableIOT = availableIOTerminal;
			this.gc=gc;
		}


    	/**
    	 * This gives one Group per terminal entry, in the same order. A measure missing from the
    	 * current measurements leaves that field at -1, and scaled values are truncated to int.
    	 */
    	public ArrayList<Group> getGroupFamily(){
    		ArrayList<Group> gro = new ArrayList<Group>();
    		for(int i=0 ; i<availableIOT.size() ;i++){
    			LdmUriImpl terUri = new LdmUriImpl(availableIOT.get(i).getTerminalUri());
    			LdmUriImpl pufUri = new LdmUriImpl(availableIOT.get(i).getParentUnitFamilyUri());
    			LdmUriImpl shortUri = new LdmUriImpl(availableIOT.get(i).getShortNameUri());
    			LdmUriImpl indexUri = new LdmUriImpl(availableIOT.get(i).getIndexUri());
    			
    			// This is read again on every pass, so each terminal uses whatever measurements
    			// are current at that moment.
    			LdmValues currentMeasurement = gc.getCurrentMeasurements();
    			LdmMeasure terMeasure = currentMeasurement.getMeasure(terUri);
    			LdmMeasure pufMeasure = currentMeasurement.getMeasure(pufUri);
    			LdmMeasure shortMeasure = currentMeasurement.getMeasure(shortUri);
    			LdmMeasure indexMeasure = currentMeasurement.getMeasure(indexUri);
    			
    			Group gu = new Group(); 
    			if(terMeasure != null)
    				gu.setTerminalId((int)terMeasure.getScaledValue());
    			if(pufMeasure != null)
    				gu.setParentUnitFamily((int)pufMeasure.getScaledValue());
    			if(shortMeasure != null)
    				gu.setShortName((int)shortMeasure.getScaledValue());
    			if(indexMeasure != null)
    				gu.setIndex((int)indexMeasure.getScaledValue());
    			
    			gro.add(gu);
    		}// end for 
    		return gro;
    	}
    }

    public class SortbySeqNo implements Comparator<Update>{
        public int compare(Update left, Update right){
            return Integer.parseInt(left.getSeqNo()) - Integer.parseInt(right.getSeqNo());
        }
    }

	/**
	 * The methods below are default hooks that do nothing or return a fixed answer. Subclasses
	 * override only those they need.
	 */
	public void configure(GuiWidgetState s) {
	}

	public void onBluetoothDeviceDiscovered(BluetoothDevice device) {
	}

	public void onDeviceDiscovered(LdmDevice dev) {
	}

	public void onDeviceDiscoveryStopped() {
	}

	public void onDeviceDiscoveryStarted() {
	}
	public void onCommunicationStateChanged(boolean isCommunicating) {
	}
	public void onGainingFocus() {
	}
	public void onLoosingFocus() {		
	}

	public int getInflaterView() {
		return R.layout.homescreen_viewflipper;
	}

	/**
	 * This is the only method every widget must supply.
	 */
	public abstract App getAppKind();

	public void recycle() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSwipeSupported() {
		return true; //default is swipe enabled
	}

	public boolean shouldContinueWithoutDongle() {
		return false;
	}

	public boolean skipWidgetOnReturn() {
		return false;
	}
	
	public boolean isKeyboardEnabled() {
		return true; //Set to true so keyboard are enabled by default
	}
	
	public boolean onBackPressed() {
		return false;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
	}
	
	public boolean inhibitBackgroundPoll()
	{
		return false;
	}

	public boolean isAllowsScreenOrientationChanges() {
		return false;
	}

	public boolean isDynamicName() {
		return false;
	}

	public boolean isEnforceLandscapeOrientation() {
		return false;
	}

	public void onHardwareConnected(boolean isSerialBased) {
	}

	public boolean isBottomPanelVisible() {
		return true;
	}

	/*
     * Hook for widgets that add their values to a report
     */
	protected void addValuesToReport(Report report, Context context, String qrCodeIDString) {
    }

    /**
     * Hook for widgets that need additional uri's for display; they add them
     * to the given LdmValueGroup.
     * 
     * @param lvg
     */
	public void addUrisRequiredForDisplay(LdmValueGroup lvg) {
	}

	public void onMiDisconnected(boolean isV2Mi) {
	}
}
