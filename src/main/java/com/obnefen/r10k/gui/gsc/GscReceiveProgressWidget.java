/*
 * Shows the progress of reading the configuration from the connected device into a profile with
 * the given name. showAsRootWidget inflates the shared progress layout, enables receiving, clears
 * stopReceive and picks a device handle. It then builds a GscConfigurationReadTask that is handed
 * this widget and the profile name, stores it in a static field and executes it. After the start,
 * the public image, text and progress methods are how the display changes. The static flags and
 * the static task are reachable through static accessors, so other classes can read or change them
 * without holding the widget.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gsc.GscConfigurationReadTask;
import com.obnefen.r10k.gsc.parser.GscDeviceState;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.geni.GeniDevice;

/**
 * @Class GscReceiveProgressWidget.
 * @Description Its a  GUI Widget showing the progress of reading the GSC configuration from the device.
 * 
 */
public class GscReceiveProgressWidget extends GuiWidget {
	
	 private ImageView pumpImageView;
	 private ImageView progressBarImage;
	 private ImageView progressValueImage;
	 private TextView description;
	 private TextView progressValueView;
	 /**
	  * The divisor that turns a 0 to 100 value into a fraction of the container width.
	  */
	 private static final float PERCENTAGE_VAL = 100.00f;
	 private int mProgressValue = 0;
	 private Context context;
	 private int totalTelegramSend;
	 private int totalTelegram;
	 private LinearLayout gscProgressContainer1;
	 /**
	  * These are static, so they persist across widget instances. showAsRootWidget sets
	  * isReceiveEnable to true and stopReceive to false on every start.
	  */
	 private static boolean stopReceive = false;
	 private static boolean isReceiveEnable = false;
	 /**
	  * Holds only the most recent read task. Each showAsRootWidget replaces it.
	  */
	 private static GscConfigurationReadTask gscConfigurationReadTask;
	 private final String profileName;
	 /**
	  * Each widget has its own state object, and its description is cleared before the task
	  * receives it.
	  */
	 private final GscDeviceState gscDeviceState = new GscDeviceState();
	 
	public GscReceiveProgressWidget(GuiContext gc, String widgetId, int parentId, String profileName) {
		super(gc, widgetId, parentId);
		
		this.profileName = profileName;
	}

	public static void setStopReceive(boolean falg) {
		stopReceive = falg;
	}

	public static boolean isStopReceive() {
		return stopReceive;
	}

	public static void setReceiveEnable(boolean falg) {
		isReceiveEnable = falg;
	}
	
	public static boolean isReceiveEnable() {
		return isReceiveEnable;
	}
	
	public static void setGscConfigurationReadTask(GscConfigurationReadTask task ) {
		GscReceiveProgressWidget.gscConfigurationReadTask = task;
	}
	
	public static GscConfigurationReadTask getGscConfigurationReadTask() {
		return gscConfigurationReadTask;
	}
	
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	
	@Override
	public boolean onBackPressed() {
		
	    // Always consumes the back press and shows the cancel dialog. It uses context, so it must
	    // follow showAsRootWidget.
	    GscInterruptDialogs gscInterruptDialogs = new GscInterruptDialogs(gc, context.getApplicationContext());
		gscInterruptDialogs.showCancelDialogBackPressed();
		return true;
	}

	public void setProgressPumpImage (int resId){
		pumpImageView.setImageResource(resId);
	}
	
	public void setDescriptionText ( String text ){
		description.setText(text);
	}
	
	@Override
    public void showAsRootWidget(ViewGroup rootLayout)                               
    {
        super.showAsRootWidget(rootLayout);
        
        context = rootLayout.getContext();
        ViewGroup layout = inflateViewGroup(R.layout.gsc_progress_layout, rootLayout);

        pumpImageView = (ImageView) layout.findViewById(R.id.gsc_progress_pump);
		progressBarImage = (ImageView) layout.findViewById(R.id.gsc_progress_bar);
		progressValueView = (TextView) layout.findViewById(R.id.gsc_precentage_value);
		description = (TextView) layout.findViewById(R.id.gsc_description);
		
		progressValueImage = (ImageView) layout.findViewById(R.id.gsc_progress_value_image);
		gscProgressContainer1 = (LinearLayout) layout.findViewById(R.id.gsc_progress_container);
		setReceiveEnable(true);
		
			
		// The result of getCurrentDevice is cast before the check, but it is only used when
		// hasCurrentDevice is true. Otherwise the fixed handle 32 is used.
		GeniDevice deviceInfo = ((GeniDevice)gc.getCurrentDevice());
		byte deviceHandle;
		if ( gc.hasCurrentDevice() ) {
			
			deviceHandle = deviceInfo.getAddress().getDeviceHandle();
		} else {
			deviceHandle =(byte) 32;
		}
		
		setStopReceive(false);
		
		gscDeviceState.setDescription("");
		
		// The task is stored first and then executed through the static getter, so the static
		// field always refers to the task that is running.
		setGscConfigurationReadTask( new GscConfigurationReadTask(gc, gscDeviceState, (byte)1, deviceHandle, GscReceiveProgressWidget.this, profileName) );
		GscReceiveProgressWidget.getGscConfigurationReadTask().execute();
		
    }

	/**
	 * Same scaling as the download widget, except that the margin params are built from the
	 * label's own params and the top padding is 4. For example, a 300 px container at value 50
	 * gives 150 px. A repeated value returns at once.
	 */
	public void updateProgressBarImage(int value) {
		
		if(mProgressValue == value)
		{
			return;
		}else{
			mProgressValue = value;
		}
		
		float percent= value/PERCENTAGE_VAL;
		progressValueView.setText(value+"%");
		double width = (double)gscProgressContainer1.getWidth() * percent;
		
		if ( progressBarImage != null ) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressBarImage.getLayoutParams());
			params.width = (int) width; 
			progressBarImage.setLayoutParams(params);
			progressBarImage.invalidate();
		}
		if ( progressValueView != null ) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressValueView.getLayoutParams());
			int disnce = (int) width;
			params.setMargins(disnce, 0, 0, 0);

			progressValueView.setPadding(0, 4, 0, 0);
			progressValueView.setLayoutParams(params);
			progressValueView.invalidate();
			
			progressValueImage.setLayoutParams(params);
			progressValueImage.invalidate();
		}
	}
	/**
	 * The telegram counters are only held here. The percentage shown comes solely from
	 * updateProgressBarImage.
	 */
	public int getTotalTelegramSend() {
		return totalTelegramSend;
	}
	
	public void setTotalTelegramSend(int totalTelegramSend) {
		this.totalTelegramSend = totalTelegramSend;
	}

	public int getTotalTelegram() {
		return totalTelegram;
	}

	public void setTotalTelegram(int totalTelegram) {
		this.totalTelegram = totalTelegram;
	}

	@Override
	public boolean skipWidgetOnReturn()
	{
		return true;
	}
}
