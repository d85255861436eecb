/*
 * Draws a five-image battery gauge: index 0 is the frame and 1 to 4 are bars. init must run first
 * to find the images under a root view. updateBattaryLevel then rounds a percentage to one of five
 * steps, turns that step into a state for each image, and shows each image whose state maps to a
 * drawable.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.soldarel.go.R;

public class BatteryLevelIndicator {
	ImageView[] batteryLevelFrame = new ImageView[5];
	 Button ok;
	 EditText pers;
	
	int batteryLevelPer = 0;
	/**
	 * Per-image state codes, separate from the percentage steps below.
	 */
	public  final int BATTERY_EMPTY = 0;
	public  final int BATTERY_ZERO = 1;
	public  final int BATTERY_ALARM = 2;
	public  final int BATTERY_WARNING = 3;
	public  final int BATTERY_OK = 4;
	int level[];

	public final int BATTERY_LEVEL_0 = 0;
	public  final int BATTERY_LEVEL_25 = 25 ;
	public  final int BATTERY_LEVEL_50 = 50;
	public  final int BATTERY_LEVEL_75 = 75;
	public  final int BATTERY_LEVEL_100 = 100;

	/**
	 * initialize battery view
	 * @param root View
	 */


	public void init(View root) {
		root.getContext();

		batteryLevelFrame[0] = (ImageView) root.findViewById(R.id.battery_frame);
		batteryLevelFrame[1] = (ImageView) root.findViewById(R.id.battery_level_frame1);
		batteryLevelFrame[2] = (ImageView) root.findViewById(R.id.battery_level_frame2);
		batteryLevelFrame[3] = (ImageView) root.findViewById(R.id.battery_level_frame3);
		batteryLevelFrame[4] = (ImageView) root.findViewById(R.id.battery_level_frame4);

		level = new int[] { BATTERY_EMPTY, BATTERY_EMPTY, BATTERY_EMPTY, BATTERY_EMPTY, BATTERY_EMPTY };
	}


	public void updateBattaryLevel(int persentage) {
		setBatteryPers(persentage);
		setBatteryLevel(batteryLevelPer);
		DisplayBattery();
	}

	/**
	 * For example, 60 becomes 75 and 10 becomes 25. Any value of 1 or less, negatives included,
	 * becomes 0, and anything of 75 or above becomes 100.
	 */
	private void setBatteryPers(int val) {
		if (val >= 75) {
			batteryLevelPer = BATTERY_LEVEL_100;
		} else if (val < 75 && val >= 50) {
			batteryLevelPer = BATTERY_LEVEL_75;
		} else if (val < 50 && val >= 25) {
			batteryLevelPer = BATTERY_LEVEL_50;
		} else if (val < 25 && val > 1) {
			batteryLevelPer = BATTERY_LEVEL_25;
		} else {
			batteryLevelPer = BATTERY_LEVEL_0;
		}
	}

	private void setBatteryLevel(int battary) {
		// setBatteryPers only ever stores one of these five steps, so one case always matches.
		switch (battary) {
		case BATTERY_LEVEL_100:
			level = new int[] { BATTERY_ZERO, BATTERY_OK, BATTERY_OK, BATTERY_OK, BATTERY_OK };
			break;
		case BATTERY_LEVEL_75:
			level = new int[] { BATTERY_ZERO, BATTERY_OK, BATTERY_OK, BATTERY_OK, BATTERY_EMPTY };
			break;
		case BATTERY_LEVEL_50:
			// The 50 step lights two warning bars, the 25 step one alarm bar, and the 0 step
			// leaves every image empty.
			level = new int[] { BATTERY_ZERO, BATTERY_WARNING, BATTERY_WARNING, BATTERY_EMPTY, BATTERY_EMPTY };
			break;
		case BATTERY_LEVEL_25:
			level = new int[] { BATTERY_ZERO, BATTERY_ALARM, BATTERY_EMPTY, BATTERY_EMPTY, BATTERY_EMPTY };
			break;
		case BATTERY_LEVEL_0:
			level = new int[] { BATTERY_EMPTY, BATTERY_EMPTY, BATTERY_EMPTY, BATTERY_EMPTY, BATTERY_EMPTY };
			break;
		}
	}

	/**
	 * control the dislay action
	 * the level battery define which battery should be displayed
	 */

	private void DisplayBattery() {
		// Each image is cleared and hidden first. When level[0] is empty, as at the 0 step, only
		// the plain frame is shown again, and it is re-set on every pass.
		for (int i = 0; i < level.length; i++) {
			batteryLevelFrame[i].clearAnimation();
			batteryLevelFrame[i].setVisibility(View.GONE);
			if (level[0] == BATTERY_EMPTY) {
				batteryLevelFrame[0].setVisibility(View.VISIBLE);
				batteryLevelFrame[0].setImageResource(R.drawable.battery_frame);
			} else {
				int frame = getFrame(level[i]);
				if (frame > 0) {
					batteryLevelFrame[i].setVisibility(View.VISIBLE);
					batteryLevelFrame[i].setImageResource(frame);
				}
			}
		}
	}

	public int getFrame(int f) {
		switch (f) {
		// -1 makes DisplayBattery leave the image hidden; unknown codes get -1 too.
		case BATTERY_EMPTY:
			return -1;
		case BATTERY_ZERO:
			return R.drawable.battery_zero;
		case BATTERY_OK:
			return R.drawable.battery_ok_bar;
		case BATTERY_ALARM:
			return R.drawable.battery_alarm_bar;
		case BATTERY_WARNING:
			return R.drawable.battery_warning_bar;
		}
		return -1;
	}

}
