/*
 * Lets the user configure the pump's external input: an on/off switch for the input, a
 * run-on-input switch guarded by a caution dialog, and a choice between two contact options shown
 * as radio rows. showAsRootWidget builds the views and seeds them from the current measurements.
 * The click handlers then keep the fields isExternalInputOn, isRunOnInputOn and
 * externalInputOption in step with the controls. When OK is pressed those fields are written to
 * the pump through WriteDataUtil. In the initial setup flow, where OK is hidden,
 * handleInitialSetupNext hands them to the setup delegate instead.
 */
package com.obnefen.r10k.gui.scala;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupGuiContextDelegateScala;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExternalSetupScalaWidget extends GuiWidget{

	/**
	 * The ordinal of each constant is its radio position and the value written for the contact
	 * option: input_open is 0 and input_closed is 1. Each name, prefixed with "ov.", also forms
	 * the label key.
	 */
	enum Labels
	{
	input_open,
	input_closed
	};
	
	private GuiContext gc;
	/**
	 * The first delegate of the setup type found in the context's list, or null if the list holds
	 * none.
	 */
	private InitialSetupGuiContextDelegateScala gcd;
	/**
	 * Assigned in setRunOnInputView, so it must be set before enableOrDisableRunOnInput or the
	 * warning dialog touches it.
	 */
	private ToggleButton run_on_input_switch;
	/**
	 * Overlay shown over the dependent controls while the external input is off.
	 */
	private View disableRunOnInput;
	private boolean isExternalInputOn;
	private boolean isRunOnInputOn;
	// Ldm URI's
	List<LdmUri> ldmUris;	
	/**
	 * Text of the selected contact option as set by selectOption; handleOkClick compares it with
	 * the normally-open string, and handleInitialSetupNext passes it on unchanged.
	 */
	private String externalInputOption= "";
	/**
	 * Radio buttons keyed by position 0 and 1, filled by inflateCategory and read by selectOption
	 * and enableOrDisableRunOnInput.
	 */
	private final Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	/**
	 * Read only when the view is built, so it must be set before showAsRootWidget to decide
	 * whether the OK button shows.
	 */
	private boolean isInitialSetupFlow;
	public ExternalSetupScalaWidget(GuiContext guiContext, String debugName, int selfId)
	{
		super(guiContext, debugName, selfId);
		gc = guiContext;
		for (GuiContextDelegate delegate : gc.getListDelegate()) {
			if(delegate instanceof InitialSetupGuiContextDelegateScala){
				gcd = (InitialSetupGuiContextDelegateScala) delegate;
				break;
			}
			
		}
		
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void addUrisForListView(LdmValueGroup valueGroup) {
		super.addUrisForListView(valueGroup);
	}
	
	@Override
	public void showAsRootWidget(final ViewGroup container)
	{
		super.showAsRootWidget(container);
		final ViewGroup tc = super.makeScrollView(container);
		
		ldmUris = new ArrayList<LdmUri>();
		ldmUris.add(LdmUris.EXTERNAL_INPUT_PARENT);
		ViewGroup external_input_frame = inflateViewGroup(R.layout.external_input_scala, tc);
		

		TextView tv = (TextView) external_input_frame.findViewById(R.id.externalInput_details);
		setHTML(tv, gc.getContext().getString(R.string.msg_external_input_option));
		
		Button ok = (Button) external_input_frame.findViewById(R.id.general_ok_button);
		if(isInitialSetupFlow)
		{
			// In the setup flow the values leave through handleInitialSetupNext rather than this
			// button.
			ok.setVisibility(View.GONE);
		}
		else
		{
			ok.setVisibility(View.VISIBLE);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				handleOkClick();
			}
		});
		
		 // The overlay starts hidden and is then set from the stored enable state. Clicks on the
		 // external input switch change it afterwards.
		 disableRunOnInput = external_input_frame.findViewById(R.id.disableRunOnInput);
		 
		//set the initial visibility of run on input
		 disableRunOnInput.setVisibility(View.INVISIBLE);
		 // The overlay state is applied last because the run-on switch and both radio buttons must
		 // exist first. It uses the external input flag that setExternalInputView just read.
		 setExternalInputView(external_input_frame);
		 setRunOnInputView(external_input_frame);
		 setExternalInputRadioOptionView(external_input_frame); 
		 enableOrDisableRunOnInput(isExternalInputOn);

		// Records an analytics screen event each time the widget is shown.
		TrackerUtils.getTrackerInstance().trackAdobeScreenState("externalSetupScalaWidgetShown", "externalSetupScalaWidgetNavigated");

	}
	private void setExternalInputView(ViewGroup external_input_frame)
	{
		final ToggleButton external_input_switch = (ToggleButton) external_input_frame.findViewById(R.id.external_input_switch);
		// A stored value of 0 means off, and any other value, after truncation, means on. With no
		// measurement the switch keeps its inflated state and the flag keeps its current value,
		// which is false on a new instance.
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.EXTERNAL_INPUT_ENABLED);
		if(measure != null)
		{
			int value = (int) measure.getScaledValue();
			if(value == 0)
			{
				external_input_switch.setChecked(false);
				isExternalInputOn = false;
			}
			else
			{
				external_input_switch.setChecked(true);
				isExternalInputOn = true;
			}
		}
		// A ToggleButton has already flipped when the click reaches this listener, so isChecked
		// gives the new state. That state becomes the flag and drives the overlay.
		external_input_switch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(external_input_switch.isChecked()){
					isExternalInputOn = true;
					enableOrDisableRunOnInput(true);
				}else{
					isExternalInputOn = false;
					enableOrDisableRunOnInput(false);
				}
			}
		});
	}

	private void setRunOnInputView(ViewGroup external_input_frame)
	{
		run_on_input_switch = (ToggleButton) external_input_frame.findViewById(R.id.run_on_input_switch);
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.RUN_ON_INPUT_ENABLED);
		if(measure != null)
		{
			int value = (int) measure.getScaledValue();
			if(value == 0)
			{
				run_on_input_switch.setChecked(false);
				isRunOnInputOn =  false	;	
			}
			else
			{
				run_on_input_switch.setChecked(true);
				isRunOnInputOn = true;
			}
		}
		run_on_input_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The toggle has already flipped to on. It is put back to off so that the switch
				// only turns on if the user confirms with Continue in the dialog.
				if(run_on_input_switch.isChecked()){
					//first make the switch unchecked then display the warning dialog
					run_on_input_switch.setChecked(false);				
					showRunOnInputOnlyWarningDialog();
				}
				else
				{
					// Turning the option off needs no confirmation.
					updateRunOnInputOnlyStatus(false);
				}
			}
		});
	}

	private void setExternalInputRadioOptionView(ViewGroup external_input_frame)
	{
		// Rows are inflated in enum order, so position i matches Labels ordinal i.
		ViewGroup radioLayout = (ViewGroup)external_input_frame.findViewById(R.id.initial_radio_layout);
		Labels[] booleanLabels = Labels.values();
		for(int i = 0;i <booleanLabels.length;i++)
		{
			inflateCategory(radioLayout, gc.getContext(), booleanLabels[i].name(), i);
		}
		
		//Setting initial value
		
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED);
		if(measure != null)
		{
			
			int value = (int) measure.getScaledValue();
			// Values above 1 count as the closed option, so a stored 3 selects position 1. The
			// cast drops fractions first, so 0.9 gives 0.
			if(value > 1)
			{
				value = 1; 
			}
			selectOption(value, checkViews.get(value));
		}
		
	}

	
	/**
	 * Handles the ok button click event and writes the selected 
	 * measures to pump over remote link
	 */
	private void handleOkClick() {		
		
		TrackerUtils.getTrackerInstance().trackAdobeStartState("okClicked", "dataSetToPump");
		// LinkedHashMap keeps insertion order, so the request is built as enabled flag, then
		// contact option, then run-on flag.
		final  HashMap<LdmUri, Float> dataInput = new LinkedHashMap<LdmUri, Float>();
		float value = isExternalInputOn ? 1 :0 ;
		dataInput.put(LdmUris.EXTERNAL_INPUT_ENABLED, value);
		// Any option text other than the normally-open string counts as closed and writes 1;
		// normally open writes 0.
		Boolean isTransmitterSelected = externalInputOption.equalsIgnoreCase(gc.getContext().getResources().getString(R.string.ov_normally_open)) ? false : true;
		value = isTransmitterSelected ? 1 : 0; 
		dataInput.put(LdmUris.EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED, value);
		value = isRunOnInputOn ? 1 : 0 ;
		dataInput.put(LdmUris.RUN_ON_INPUT_ENABLED, value);
		
		// The widget finishes only after the pump confirms delivery. On rejection or cancellation
		// a toast appears and the widget stays open.
		WriteDataUtil.writeDataToPump(gc, dataInput, new WriteDataUtil.DataWriteCallBack() {
			
			@Override
			public void onSuccess() {
				gc.widgetFinished();
			}
			
			@Override
			public void onFailure() {
				Toast.makeText(gc.getContext(), gc.getContext().getString(R.string.firmware_update_failed_title), Toast.LENGTH_LONG).show();
			}
		});	
	}
	
	public void setInitialSetupFlow(boolean isInitialSetupFlow)
	{
		this.isInitialSetupFlow = isInitialSetupFlow;
	}
	
	
	/**
	 * Keeps the switch and the flag in agreement; the dialog's Continue path and the switch-off
	 * path both use it.
	 */
	private void updateRunOnInputOnlyStatus(boolean runOnInputStatus)
	{
		run_on_input_switch.setChecked(runOnInputStatus);				
		isRunOnInputOn = runOnInputStatus;
	}
	
	
	/**
	 * Only clickability and the overlay change. Checked states and stored flags stay as they were,
	 * so switching the input off does not reset run-on or the contact option.
	 */
	private void enableOrDisableRunOnInput(boolean makeEnable)
	{
		if(makeEnable) {
			
			disableRunOnInput.setVisibility(View.INVISIBLE);
			run_on_input_switch.setClickable(true);
			checkViews.get(0).setClickable(true);
			checkViews.get(1).setClickable(true);
		} else {
			disableRunOnInput.setVisibility(View.VISIBLE);
			run_on_input_switch.setClickable(false);
			checkViews.get(0).setClickable(false);
			checkViews.get(1).setClickable(false);
		}
	}
	
	/**
	 * Continue turns run-on on. Cancel and the close icon only hide the dialog, which leaves the
	 * switch off as the click handler set it.
	 */
	private void showRunOnInputOnlyWarningDialog()
	{
		final R10kDialog dialog = gc.createDialog();
		dialog.setTitle(R.string.wn_caution);
		dialog.showWaningImage();
		dialog.setText(R.string.msg_alert_run_on_input_only);
		dialog.setNoButtonText(R.string.general_cancel);
		dialog.setYesButtonText(R.string.general_continue);
		dialog.showCrossCloseImage();
		dialog.setTextAtCenter();
		
		dialog.setYesListener(() -> {
			dialog.hide();
			updateRunOnInputOnlyStatus(true);
		});
		
		dialog.setNoListener(() -> dialog.hide());
		
		dialog.setCloseListener(() -> dialog.hide());
		dialog.show();
	}
	/**
	 * Clears every radio, records the option text for position 0 or 1, and then checks the given
	 * button. Any other position leaves the text unchanged. The button goes back into the map
	 * under the same position.
	 */
	private void selectOption(int pos, RadioButton rb) {
		// Walks keys 0 to size minus 1, which matches the positions inflateCategory put.
		for(int i = 0; i < checkViews.size(); i++) {
			checkViews.get(i).setChecked(false);
		}
			switch (pos){
			case 0: externalInputOption = gc.getContext().getString(R.string.ov_normally_open);
			 		break;

			case 1 : externalInputOption = gc.getContext().getString(R.string.ov_normally_closed);
				     break;
			}	
		rb.setChecked(true);
		checkViews.put(pos, rb);
	}

	/**
	 * Inflates one radio row and registers its button under the position. A click on either the
	 * row or the button selects that position.
	 */
	private void inflateCategory(ViewGroup parentFrame, Context ctx, String name, final int position)
	{
		final ViewGroup measure = inflateViewGroup(R.layout.external_input_list_item, parentFrame);
		final TextView tv = (TextView) measure.findViewById(R.id.measure_title);
		final RadioButton rb = (RadioButton) measure.findViewById(R.id.measure_radio);

		tv.setText(mapStringKeyToString(ctx, "ov." + name));
		checkViews.put(position, rb);

		measure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position,rb);	
			}
		});

		rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOption(position,rb);
			}
		});
	}

	/**
	 * Hands the current on-screen values to the setup delegate without writing anything to the
	 * pump.
	 */
	public void handleInitialSetupNext()
	{
		gcd.setRunOnInputOn(isRunOnInputOn);
		gcd.setExternalSetupOn(isExternalInputOn);
		gcd.setExternalInput(externalInputOption);
	}
	
}
