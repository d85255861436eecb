/*
 * Builds the page where the user chooses whether the application empties or fills. On show it
 * passes false to the Next callback, shows the emptying picture, and inflates two radio rows from
 * one of two enums, chosen by whether the measurements identify an LCLCD device. Each row's label
 * is looked up under "ov." plus the enum constant's name. Selecting a row leaves only it checked
 * and passes true to the Next callback. It then swaps the picture and stores 0 or 1 under the
 * application type URI in the shared setup delegate, where the sensor page reads it.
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
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.HashMap;
import java.util.Map;

public class InitialSetupScreen4UI extends GuiWidget {
	private ImageView image;
	private InitialSetupGuiContextDelegate gcd;
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private NextDisability INextDisable;
	/**
	 * Row positions double as the stored application type values: 0 for each enum's first
	 * constant, 1 for the second.
	 */
	public final static int APPLICATION_EMPTY = 0;
	public final static int APPLICATION_FILL = 1;

	public InitialSetupScreen4UI(GuiContext gc, String fullyQualifiedWidgetName, int widgetId, NextDisability nextDisable) {
		super(gc, fullyQualifiedWidgetName, widgetId);
		INextDisable = nextDisable;
		gcd = InitialSetupGuiContextDelegate.getCurrentDelegate(gc);
		
		TrackerUtils.getTrackerInstance().trackPage("defineApplicationStateShown");
		Log.d("GuiWidget", "InitialSetupScreen2UI: defineApplicationStateShown");

	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		Context context = rootLayout.getContext();
		ViewGroup content = super.makeScrollView(rootLayout);
		// False is passed here and true only inside selectOption, so the callback sees true only
		// after a row has been chosen.
		INextDisable.setNextDisability(false);

		{// application type image

			ViewGroup loadableViewGroup = inflateViewGroup(R.layout.initialsetup_widget, content);
			image = (ImageView) loadableViewGroup.findViewById(R.id.r10k_image_1);

			image.setImageResource(R.drawable.lclcd_emptying_type);

		}// End application type image

		if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
			
			// Both enums have two constants, so rows 0 and 1 exist in either branch; a constant's
			// ordinal becomes its row position.
			for (int i = 0; i < Units.values().length; i++) {
				inflateCategory(content, context, Units.values()[i].name(), i);
			}
		} else {
			for (int i = 0; i < UnitsSP.values().length; i++) {
				inflateCategory(content, context, UnitsSP.values()[i].name(), i);
			}
		}
		// A result of -1 means no measure exists; the containsKey check also skips readings
		// outside the rows, e.g. 2.0.
		int slectedPosition = getSlectedItemPosition();
		if (slectedPosition != -1 && checkViews.containsKey(slectedPosition)) {
			selectOption(slectedPosition, checkViews.get(slectedPosition));
		}
	}

	

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	public void selectOption(int position, RadioButton rb) {
		// Both rows are put into checkViews while the page is built, before any selection, so this
		// index loop finds both buttons.
		for (int j = 0; j < checkViews.size(); ++j) {
			RadioButton radioButton = checkViews.get(j);
			radioButton.setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(position, rb);
		INextDisable.setNextDisability(true);
		switch (position) {
		case APPLICATION_EMPTY:
			image.setImageResource(R.drawable.lclcd_emptying_type);
			break;
		case APPLICATION_FILL:
			image.setImageResource(R.drawable.lclcd_filling_type);
			break;
		default:
			break;
		}
		// For rows 0 and 1 the stored value equals the position; screen 5 reads this entry back to
		// pick its pictures.
		gcd.getUriKeyValue().put(LdmUris.LCLCD_APPLICATION_TYPE.getUri(), (float) getSlectedPositionItem(position));

	}

	private void inflateCategory(ViewGroup rootLayout, Context context, String suffixOptionValueKey, final int position) {
		ViewGroup loadableViewGroup = inflateViewGroup(R.layout.cio_widget, rootLayout);
		TextView textView = (TextView) loadableViewGroup.findViewById(R.id.measure_title);
		final RadioButton rb = (RadioButton) loadableViewGroup.findViewById(R.id.measure_radio);
		textView.setText(mapStringKeyToString(context, "ov." + suffixOptionValueKey));
		checkViews.put(position, rb);
		// The whole row and the button both select, so a tap anywhere on the row works.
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

	private int getSlectedItemPosition() {
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_APPLICATION_TYPE);
		if (measure != null) {
			double scaledValue = measure.getScaledValue();
			// Truncates toward zero, so 1.0 selects row 1 and 0.7 would give row 0.
			return (int) scaledValue;

		}
		return -1;
	}

	/**
	 * Identity for the two known positions and -1 for any other.
	 */
	public int getSlectedPositionItem(int position) {
		switch (position) {
		case APPLICATION_EMPTY:
			return APPLICATION_EMPTY;
		case APPLICATION_FILL:
			return APPLICATION_FILL;
		default:
			return -1;
		}
	}

	private enum Units {
		emptying, filling
	};

	/**
	 * Same positions as Units, with a different label key for row 0.
	 */
	private enum UnitsSP {
		Dewatering,filling
	}


}
