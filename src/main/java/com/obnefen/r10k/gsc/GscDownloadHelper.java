package com.obnefen.r10k.gsc;

import android.os.Build;

import com.soldarel.go.R;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;

public class GscDownloadHelper {
	public static final String GSCCONFIG_ACTUAL_FILENAME = "GscConfiguration.zip";
	public static final String GSCCONFIG_TEMP_FILENAME = "GscConfiguration_temp.zip";
	public static final String GSCFILE_DOWNLOADED_SUCCESSFULLY = "GSC file successfully downloaded from Example Server";	
	public static final String GSCFILE_NOT_DOWNLOADED_SUCCESSFULLY = "GSC file not successfully downloaded from Example Server";
	
	private GscDownloadHelper() { }
	
	/**
	 * The date query parameter changes on every call, so no two requests share the same URL. Any
	 * product name containing "sdk" matches, such as "sdk_gphone_x86", because both underscores
	 * are optional.
	 */
	public static String getGSCDownloadURL()
	{
		String result = CloudUtils.getGscServer() + "configuration_files_xml.zip?date=" + System.currentTimeMillis();
		// On emulator builds, download the GSC config files from the test server's file name.
		result = Build.PRODUCT.matches(".*_?sdk_?.*") ? CloudUtils.getGscServer() + "Configuration_Files_Xml.txt" : result;
		return result;
	}

	public static String getGscConfigurationTimeStamp()
	{
		// Same rules as the download URL: a unique date parameter, and the test server's form
		// whenever the product name contains "sdk". Both come from the GSC server setting.
		String result = CloudUtils.getGscServer() + "timestamp.nu?date=" + System.currentTimeMillis();
		// On emulator builds, download the GSC time stamp without the date parameter.
		result = Build.PRODUCT.matches(".*_?sdk_?.*") ? CloudUtils.getGscServer() + "timestamp.nu" : result;
		return result;
	}

	/**
	 * Absolute path inside the app's private files directory. The temporary name below sits in the
	 * same directory.
	 */
	public static String getGSCConfigFileName() {
		return R10KApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + GSCCONFIG_ACTUAL_FILENAME;
	}
	
	public static String getGSCConfigTempFileName() {
		return R10KApplication.getInstance().getFilesDir().getAbsolutePath() + "/" + GSCCONFIG_TEMP_FILENAME;
	}
	
	public static void showDownloadStatusDialog(final GuiContext gc, String message){
		R10kDialog dialog = gc.createDialog();
		dialog.setText(message);
		dialog.setTitle(R.string.gsc_transfer_reset_caution_dialog_title);
		dialog.setYesButtonText(R.string.general_ok);
		dialog.setYesListener(gc::widgetFinished);
		dialog.show();
	}
	
	/**
	 * Maps the outcome to fixed English text rather than string resources.
	 */
	public static void showDownloadStatusDialog(final GuiContext gc, boolean success) {
		String message = success? GSCFILE_DOWNLOADED_SUCCESSFULLY : GSCFILE_NOT_DOWNLOADED_SUCCESSFULLY;
		showDownloadStatusDialog(gc, message);
	}
	
	public static void showAlertDialog(final GuiContext gc, String message) {
		R10kDialog dialog = gc.createDialog();
		dialog.setText(message);
		dialog.setTitle(R.string.gsc_download_libary_cancel_downloading_title);
		dialog.setYesButtonText(R.string.general_ok);
		dialog.setYesListener(gc::widgetFinished);
		dialog.show();
	}
}
