/*
 * Builds the sensor-type page with an analog row and a digital row. On show it passes false to the
 * Next callback, shows a default picture, inflates both rows and preselects the one given by the
 * current sensor type measure. selectOption checks the chosen row and passes true to the Next
 * callback. It then picks one of four pictures from the row position and the application type that
 * the previous page stored in the shared delegate, and writes the row position as the sensor type
 * value.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.Map;

public class InitialSetupScreen5UI extends GuiWidget{

	private InitialSetupGuiContextDelegate gcd;
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private ImageView image;
	private NextDisability INextDisable;
	public InitialSetupScreen5UI(GuiContext gc, String fullyQualifiedWidgetName, int widgetId, NextDisability nextDisable) {
		super(gc, fullyQualifiedWidgetName, widgetId);
		INextDisable = nextDisable;
		 
		gcd = InitialSetupGuiContextDelegate.getCurrentDelegate(gc);
		
		TrackerUtils.getTrackerInstance().trackPage("sensorSetupShown");
		Log.d("GuiWidget", "InitialSetupScreen2UI: sensorSetupShown");
	}

	@Override
	public void  showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		Context context = rootLayout.getContext();
		ViewGroup cio2 = super.makeScrollView(rootLayout);
		INextDisable.setNextDisability(false);

		{// sensor type image

			ViewGroup loadableViewGroup = inflateViewGroup(R.layout.initialsetup_widget, cio2);
			image = (ImageView) loadableViewGroup.findViewById(R.id.r10k_image_1);
            
			image.setImageResource(R.drawable.lclcd_empty_analog);
		}// End sensor type image
		for (int i = 0; i < Units.values().length; i++) {
			inflateCategory(cio2, context, Units.values()[i].name(), i);

		}
		int slectedItemPosition = getSlectedItemPosition();
		// Only -1 (no measure) skips preselection; the reading truncated to int is used directly
		// as the map key.
		if (slectedItemPosition != -1) {
			selectOption(slectedItemPosition, checkViews.get(slectedItemPosition));
		}
	}

	public void inflateCategory(ViewGroup rootLayout, Context context, String suffixOptionValueKey, final int position) {
		ViewGroup loadableViewGroup = inflateViewGroup(R.layout.cio_widget, rootLayout);
		TextView textView = (TextView) loadableViewGroup.findViewById(R.id.measure_title);
		final RadioButton rb = (RadioButton) loadableViewGroup.findViewById(R.id.measure_radio);
		textView.setText(mapStringKeyToString(context, "ov." + suffixOptionValueKey));
		// Rows are registered as they are inflated, so both exist before preselection or any
		// click.
		checkViews.put(position, rb);
		loadableViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position, rb);
			}
		});
		rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position, rb);
			}
		});

	}

	public void selectOption(int position, RadioButton rb) {
		// Unchecks rows 0 to size-1; since both rows are put before any selection, both buttons
		// are found.
		for (int j = 0; j < checkViews.size(); ++j) {
			RadioButton radioButton = checkViews.get(j);
			radioButton.setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(position, rb);

		INextDisable.setNextDisability(true);
		// Precondition: the application type entry must already be in the delegate's map, as
		// screen 4's selectOption puts it; the Float is unboxed here. E.g. a stored 1.0 with
		// position 1 shows the filling digital picture.
		int slectedItemPosition = gcd.getUriKeyValue().get(LdmUris.LCLCD_APPLICATION_TYPE.getUri()).intValue();
		switch (position) {
		case 0:
			// A stored type other than 0 or 1 leaves the picture unchanged.
			if (slectedItemPosition == InitialSetupScreen4UI.APPLICATION_EMPTY) {
				image.setImageResource(R.drawable.lclcd_empty_analog);
			} else if (slectedItemPosition == InitialSetupScreen4UI.APPLICATION_FILL) {
				image.setImageResource(R.drawable.lclcd_filling_analog);
			}
			break;
		case 1:
			if (slectedItemPosition == InitialSetupScreen4UI.APPLICATION_EMPTY) {
				image.setImageResource(R.drawable.lclcd_empty_digital);
			} else if (slectedItemPosition == InitialSetupScreen4UI.APPLICATION_FILL) {
				image.setImageResource(R.drawable.lclcd_filling_digital);
			}
			break;
		default:
			break;
		}
		// Row 0 stores 0.0 and row 1 stores 1.0.
		gcd.getUriKeyValue().put(LdmUris.LCLCD_SENSOR_TYPE.getUri(), (float) getSlectedPositionItem(position));

	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	public int getSlectedItemPosition() {
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_SENSOR_TYPE);
		if (measure != null) {
			double scaledValue = measure.getScaledValue();
			return (int) scaledValue;
		}
		return -1;
	}

	/**
	 * Identity for 0 and 1 and -1 for any other position.
	 */
	public int getSlectedPositionItem(int position) {
		switch (position) {
		case 0:
			return 0;
		case 1:
			return 1;
		default:
			return -1;
		}
	}

	/**
	 * Declaration order sets positions: analog_sensor is 0 and Digital_sensors is 1; the names
	 * also form the label keys.
	 */
	private enum Units {
		analog_sensor, Digital_sensors
	};

}
