/*
 * Shows the device's application-type options as radio rows with icons and checks the row that
 * matches the device's current value. A tap records the choice in the delegate's URI map, derives
 * a control mode from the choice and the TP mode, and writes the application type to the device.
 * When that write reports back, the callback saves the new values as the previous ones, and in the
 * commissioning flow it also writes the control mode. Next stays disabled until some row is
 * checked.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueNotificationUpdate;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationHydraulics1UI extends GuiWidget {
	private NextDisability INextDisable;
	private MixitGuiContextDelegate gcd;
	/**
	 * Written in selectOption before the device write begins, so the write callback can read the
	 * chosen type.
	 */
	private float applicationType;
	/**
	 * Keyed by row index from 0 upward; selectOption depends on these keys being contiguous so it
	 * can clear every row.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();

	/**
	 * Icons are picked by row index, so at most four rows can each get an image.
	 */
	private int[] Image = new int[] { R.drawable.controlmode_icon_radiator, R.drawable.controlmode_icon_underfloor, R.drawable.controlmode_icon_heatingcoil, R.drawable.controlmode_icon_coolingcoil };
	/**
	 * The first MixitGuiContextDelegate in the context is used; if there is none, gcd stays null
	 * and the null checks below skip the URI-map writes.
	 */
	public ApplicationHydraulics1UI(GuiContext gc, String name, int id, NextDisability n) {
		super(gc, name, id);
		INextDisable = n;
		 for(GuiContextDelegate delegate : gc.getListDelegate())
	     {
	         if(delegate instanceof MixitGuiContextDelegate)
	         {
		          this.gcd = (MixitGuiContextDelegate)delegate;
		          break;   
	        }
	     }
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);

		ViewGroup body = super.makeScrollView(rootLayout);
		// Next starts disabled and is enabled only once a row is checked, either preselected or
		// tapped.
		INextDisable.setNextDisability(false);
		TrackerUtils.getTrackerInstance().trackPage("chooseApplicationShown");

		  LdmValues ldmValue = gc.getCurrentMeasurements();
		  LdmMeasure inputMeasure= ldmValue.getMeasure(LdmUris.MIXIT_APPLICATION_TYPE);
		  LdmMeasure outputMeasure= ldmValue.getMeasure(LdmUris.CONTROLMODE);
		  if (inputMeasure != null ){


				  if(gcd!=null) {
					  // The values currently on the device become the "previous" values before the
					  // user changes anything.
					  gcd.setPreviousValue((float) inputMeasure.getScaledValue());
					  gcd.setPreviouscontrolMode((float) outputMeasure.getScaledValue());
							  }

				  Log.d("Previous DATA","Show value1"+ (float) inputMeasure.getScaledValue());
				  Log.d("Previous DATA","Show value2"+ (float) outputMeasure.getScaledValue());

			  List<LdmOptionValue> availableOptions = (List<LdmOptionValue>) inputMeasure.getAvailableOptions();
			  // Sorted by name in descending order
			  Collections.sort(availableOptions, (t1, t2) -> t2.getName().compareTo(t1.getName()));
			  // After the descending sort, the first two entries swap places. Collections.swap
			  // needs at least two options, or it throws IndexOutOfBoundsException.
			  Collections.swap(availableOptions, 0, 1);

				// An empty spacer view with height sd_margin_20 sits above the option rows.
				View menuView = new View(gc.getContext());
			  menuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(gc.getContext().getResources().getDimension(R.dimen.sd_margin_20))));
			  body.addView(menuView);

			  if (!availableOptions.isEmpty()) {
					// The loop stops at size()-1, so the last option after sorting is not shown;
					// for example, four options give rows 0 to 2.
					for(int index=0; index<availableOptions.size()-1; index++){
						final int position = index;
						LdmOptionValue optionValue = availableOptions.get(index);
						ViewGroup singleCell = inflateViewGroup(R.layout.cio_widget, body);
						TextView dynamicTextView = (TextView) singleCell.findViewById(R.id.measure_title);
						ImageView dynamicimageView = (ImageView) singleCell.findViewById(R.id.measure_image);
						dynamicimageView.setVisibility(View.VISIBLE);
						dynamicimageView.setImageResource(Image[index]);
						RadioButton rb = (RadioButton) singleCell.findViewById(R.id.measure_radio);
						dynamicTextView.setText(mapOptionValueToString(singleCell.getContext(), optionValue));


						dynamicTextView.setOnClickListener(e -> { selectOption(position, rb, optionValue); });
						rb.setOnClickListener(e -> { selectOption(position, rb, optionValue);});
						// The match is on the row's position in the sorted list, not on the
						// option's value. For example, a scaled device value of 2.0 checks row 2.
						if (optionValue != null && index == (int) inputMeasure.getScaledValue()) {
							rb.setChecked(true);
							INextDisable.setNextDisability(true);
							if(gcd!=null)
							{
								// The preselected entry stores the row index, whereas selectOption
								// stores the option's own value.
								gcd.getUriKeyValue().put(LdmUris.MIXIT_APPLICATION_TYPE.getUri(), Float.valueOf(index));
							}
							SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_APPLICATION_TYPE,String.valueOf(index));
						} else {
							rb.setChecked(false);
						}
						checkViews.put(index, rb);

					}
				}
			}
	}

	public void setApplicationType(float appType){
		 applicationType = appType;
	}
	public void selectOption(int itemPosition, RadioButton rb, LdmOptionValue optionValue){
		// Unchecks every row built earlier, so only the tapped row ends up checked.
		for (int position = 0; position < checkViews.size(); position++) {
			checkViews.get(position).setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(itemPosition, rb);
		if(gcd!=null) gcd.getUriKeyValue().put(LdmUris.MIXIT_APPLICATION_TYPE.getUri(), Float.valueOf(optionValue.getValue()));

		if(gcd!=null) {
			// The TP mode read here and the chosen type together decide the control mode through
			// getControlModeValue.
			int mTpMode = Utils.getInstance().getTPMode();
			setApplicationType(optionValue.getValue());
			gcd.getUriKeyValue().put(LdmUris.CONTROLMODE.getUri(), getControlModeValue(optionValue.getValue(),mTpMode));
			// The type must be set before this write so the callback reads the value that was just
			// chosen.
			setClass10Value(LdmUris.MIXIT_APPLICATION_TYPE,applicationType,false,applicationTypeNotificationUpdate);
		}
		INextDisable.setNextDisability(true);
	}

	LdmValueNotificationUpdate applicationTypeNotificationUpdate = new LdmValueNotificationUpdate() {
		@Override
		public void onLdmValueUpdate(boolean bResult) {
		 // Runs whatever bResult is, so the previous values are updated even when the write
		 // reports failure.
		 int mTpMode = Utils.getInstance().getTPMode();

			gcd.setPreviousValue(applicationType);
			gcd.setPreviouscontrolMode(getControlModeValue(applicationType,mTpMode));

			// The control mode goes to the device only in the commissioning flow; its callback
			// does nothing.
			if (name!=null && name.equals("commissioning")) {
				setClass10Value(LdmUris.CONTROLMODE,getControlModeValue(applicationType,mTpMode),false,new LdmValueNotificationUpdate() {
					@Override
					public void onLdmValueUpdate(boolean bResult) {
					}
				});
			}

		}
	};

	/**
	 * With TP mode 3, types 0 and 1 give 0 and any other type gives 2. With any other TP mode, 0
	 * gives 1, 1 gives 0, 2 gives 8, and the rest give 0. For example, type 2 gives 8 in mode 1
	 * but 2 in mode 3.
	 */
	public float getControlModeValue(float applicationType,int mTpMode){

		float controlMode;

			if (mTpMode==3){

				if(applicationType==0 || applicationType==1){
					controlMode = 0;
				}else {
					controlMode = 2;
				}
			}
			else {
				if (applicationType == 0) {
					controlMode = 1;
				} else if (applicationType == 1) {
					controlMode = 0;
				} else if (applicationType == 2) {
					controlMode = 8;
				} else {
					controlMode = 0;
				}
			}
			return controlMode;
	}




	@Override
	public App getAppKind() {
		return null;
	}
}
