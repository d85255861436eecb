/*
 * Lists level-sensor terminals as a single-choice radio list inside a scroll view and records the
 * chosen terminal in the InitialSetupGuiContextDelegate found in gc. showAsRootWidget disables the
 * next button through the callback, then adds one row for each terminal whose parent unit family
 * and short name match a known case, labeled from string keys plus the one-based terminal index.
 * Each row's radio button is stored under its position; tapping the row or the button unchecks all
 * others, enables next, and writes the terminal id under LCLCD_SENSOR_ID. A row is preselected
 * when it matches the device's current sensor id, with the same side effects as a tap.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InitialSetupAnalogScreen6UI extends GuiWidget implements IOEnumValues {

	/**
	 * Callback from the wrapper step; it is called without a null check, so it must be set before
	 * showAsRootWidget runs.
	 */
	private NextDisability INextDisable;
	private InitialSetupGuiContextDelegate gcd;
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();

	public InitialSetupAnalogScreen6UI(GuiContext gc, String name, int id, NextDisability l) {
		super(gc, name, id);
		this.INextDisable = l;
		// Takes the first InitialSetupGuiContextDelegate in gc's list; gcd stays null if there is
		// none, and the selection code dereferences it.
		for( GuiContextDelegate gd : gc.getListDelegate()){
			if( gd instanceof InitialSetupGuiContextDelegate ){
				gcd = (InitialSetupGuiContextDelegate) gd;
				break;
			}
		}
		
	}

	@Override
	public void showAsRootWidget(ViewGroup root) {

		super.showAsRootWidget(root);
		Context context = root.getContext();

		ViewGroup scrollView = super.makeScrollView(root);

		// Next starts disabled and is only enabled by a selection or a preselected row below.
		INextDisable.setNextDisability(false);

		/*
		 * Get the available terminals
		 */
		ArrayList<AvailableLevelTerminalURI> levelSensorList = getLevelSensorList();
		int currentLevelSensorId = getLevelSensorId();
		// Counts only the rows actually added, so positions run 0, 1, 2 … with no gaps even when
		// terminals are skipped.
		int listLenght = 0;
		for (int i = 0; i < levelSensorList.size(); i++) {

			// Families 49 and 50 always get rows; families 48 and 46 only when the current
			// measurements are an LCLCD23X series device; any other family or short name gets no
			// row.
			if (levelSensorList.get(i).getParentUnitFamily() == 49) {
				int index = levelSensorList.get(i).getIndex();
				if (levelSensorList.get(i).getShortName() == IOEnumValues.SHORT_NAME_CIO) {
					String part1 ;
					String part2 ;
					String part3 ;
					String part4 ;
					
					part1 = mapStringKeyToString(context, "wn.IO_241");
					part2 = mapStringKeyToString(context, "CIO.title");
					// The index is zero-based, so index 2 is shown as "<title> 3", and the full
					// label reads "<group text> - <title> 3".
					part3 = part2 + " " + (index+1);
					part4 = part1 + " - " + part3;
					inflateIOCategory(scrollView, part4, listLenght++, levelSensorList.get(i), currentLevelSensorId);
					
				} else if (levelSensorList.get(i).getShortName() == IOEnumValues.SHORT_NAME_AI) {
					String part1 ;
					String part2 ;
					String part3 ;
					String part4 ;
					
					part1 = mapStringKeyToString(context, "wn.IO_241");
					part2 = mapStringKeyToString(context, "AI.title");
					part3 = part2 + " " + (index+1);
					part4 = part1 + " - " + part3;
					inflateIOCategory(scrollView, part4, listLenght++, levelSensorList.get(i), currentLevelSensorId);
				}
			} else if (levelSensorList.get(i).getParentUnitFamily() == 50) {
				int index = levelSensorList.get(i).getIndex();
				if (levelSensorList.get(i).getShortName() == IOEnumValues.SHORT_NAME_CIO) {
					String part1 ;
					String part2 ;
					String part3 ;
					String part4 ;
					
					part1 = mapStringKeyToString(context, "wn.IO_242");
					part2 = mapStringKeyToString(context, "ADI.title");
					part3 = part2 + " " + (index+1);
					part4 = part1 + " - " + part3;
					inflateIOCategory(scrollView, part4, listLenght++, levelSensorList.get(i), currentLevelSensorId);
					
				} else if (levelSensorList.get(i).getShortName() == IOEnumValues.SHORT_NAME_AI) {
					String part1 ;
					String part2 ;
					String part3 ;
					String part4 ;
					
					part1 = mapStringKeyToString(context, "wn.IO_242");
					part2 = mapStringKeyToString(context, "AI.title");
					part3 = part2 + " " + (index+1);
					part4 = part1 + " - " + part3;
					inflateIOCategory(scrollView, part4, listLenght++, levelSensorList.get(i), currentLevelSensorId);
				}
			} else if ((levelSensorList.get(i).getParentUnitFamily() == 48
					|| levelSensorList.get(i).getParentUnitFamily() == 46)
					&& LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
				int index = levelSensorList.get(i).getIndex();
				if (levelSensorList.get(i).getShortName() == IOEnumValues.SHORT_NAME_CIO) {
					StringBuilder part1 = new StringBuilder(); 
					String part2 ;
					String part3 ;
		
					// Family 46 takes its group text from the LC_232 key and family 48 from the
					// LC_231 key.
					if (levelSensorList.get(i).getParentUnitFamily() == 46)
						part1.append(mapStringKeyToString(scrollView.getContext(), "wn.LC_232_IO_terminals"));
					else
						part1.append(mapStringKeyToString(scrollView.getContext(), "wn.LC_231_IO_terminals"));
					part2 = mapStringKeyToString(context, "CIO.title");
					part3 = part2 + " " + (index+1);
					part1.append(" - "+part3);
					inflateIOCategory(scrollView, part1.toString(), listLenght++, levelSensorList.get(i), currentLevelSensorId);
					
				} else if (levelSensorList.get(i).getShortName() == IOEnumValues.SHORT_NAME_AI) {
					StringBuilder part1 = new StringBuilder(); 
					String part2 ;
					String part3 ;
		
					if (levelSensorList.get(i).getParentUnitFamily() == 46)
						part1.append(mapStringKeyToString(scrollView.getContext(), "wn.LC_232_IO_terminals"));
					else
						part1.append(mapStringKeyToString(scrollView.getContext(), "wn.LC_231_IO_terminals"));
					part2 = mapStringKeyToString(context, "AI.title");
					part3 = part2 + " " + (index+1);
					part1.append(" - "+part3);
					inflateIOCategory(scrollView, part1.toString(), listLenght++, levelSensorList.get(i), currentLevelSensorId);
				}
			}
		}
	}

	public void inflateIOCategory(ViewGroup rootLayout, String categoryName, final int position, 
			final AvailableLevelTerminalURI terminal, int currIoId) {
		
		final ViewGroup viewGroup = inflateViewGroup(R.layout.cio_widget, rootLayout);
		TextView nameView = (TextView) viewGroup.findViewById(R.id.measure_title);
		
		final RadioButton rb = (RadioButton) viewGroup.findViewById(R.id.measure_radio);

		nameView.setText(categoryName);

		// Keyed by the row position so selectOption can walk every button by index.
		checkViews.put(position, rb);
		
		viewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectOption(position, rb, terminal);

			}
		});

		rb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectOption(position, rb, terminal);

			}
		});
		
		// set selected radio button
		if (currIoId == (terminal.getTerminalId()+STARTING_IO_TERMINAL_CONF_OBJ)) {
			// The stored sensor id is the device value plus STARTING_IO_TERMINAL_CONF_OBJ, so the
			// offset is added to the terminal id here too: a device value of 3 selects the
			// terminal with id 3.
			rb.setChecked(true);
			INextDisable.setNextDisability(true);
			gcd.getUriKeyValue().put(LdmUris.LCLCD_SENSOR_ID.getUri(), (float)terminal.getTerminalId());
				
			gcd.setTerminal(terminal);
		} else {
			rb.setChecked(false);
		}

	}

	private void selectOption(int position, RadioButton rb, AvailableLevelTerminalURI terminal) {
		int i;
		// Positions are consecutive from 0, so counting up to the map size reaches every stored
		// button.
		for (i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(position, rb);
		INextDisable.setNextDisability(true);
		// The terminal id is stored as a float under the sensor-id URI, next to setting the
		// delegate's terminal.
		gcd.getUriKeyValue().put(LdmUris.LCLCD_SENSOR_ID.getUri(), (float)terminal.getTerminalId());
		
		gcd.setTerminal(terminal);
	}


	/**
	 * Returns -1 when the measurements have no sensor-id measure; otherwise the scaled value, cast
	 * to int (dropping any fraction), plus STARTING_IO_TERMINAL_CONF_OBJ.
	 */
	protected int getLevelSensorId(){
		int currentLevelSensorId = -1;
		LdmMeasure sensorId = gc.getCurrentMeasurements().getMeasure(
				LdmUris.LCLCD_SENSOR_ID);
		if (sensorId != null) {
			currentLevelSensorId = (int) sensorId.getScaledValue() + STARTING_IO_TERMINAL_CONF_OBJ;
		}
		return currentLevelSensorId;
	}
	
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
}
