/*
 * Shows a confirm button. Tapping it sends a single-byte command telegram to the connected pump,
 * and once the request is delivered a success dialog appears whose OK button leaves the pump.
 * Before the widget is shown, it registers the pump type and function URIs for pumps 2 to 4 with
 * the root widget. The sending helper builds the APDU, sets the no-piggy-back-poll flag on the
 * request set and allows four seconds per telegram.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.view.View;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

/**
 * Contains logic that confirms if a new pump has been selected
 */
public class ConfirmBusSelectionPumpWidget extends AssistStep {

	protected ConfirmBusSelectionPumpWidget(final GuiContext gc, final String name, final int id) {
		super(gc, name, id);
	}

    @Override
    public void addUrisForRootWidget(final LdmValueGroup p) {
		// Adds the type and function entries for pumps 2 to 4 ahead of the base class URIs.
		p.addChild(LdmUris.MP_P2_PUMPTYPE);
		p.addChild(LdmUris.MP_P2_PUMPFUNCTION);
		p.addChild(LdmUris.MP_P3_PUMPTYPE);
		p.addChild(LdmUris.MP_P3_PUMPFUNCTION);
		p.addChild(LdmUris.MP_P4_PUMPTYPE);
		p.addChild(LdmUris.MP_P4_PUMPFUNCTION);
		
        super.addUrisForRootWidget(p);
    }

    @Override
    public void showAsRootWidget(final ViewGroup root) {
        super.showAsRootWidget(root);

        final ViewGroup content = inflateViewGroup(R.layout.assist_confirm_bus_selection_pump, root);
        
        confirmMultiPump(content);
        
        final TrackerUtils tracker = TrackerUtils.getTrackerInstance();
		tracker.trackPage("confirmBusSelectionPumpWidgetShown");
    }

	private void confirmMultiPump(final ViewGroup root) {
		final View confirmButton = root.findViewById(R.id.assist_multipump_confirm_button);
		// Forces the button visible, whatever the layout sets.
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmCmd();
				final TrackerUtils tracker = TrackerUtils.getTrackerInstance();
				tracker.trackEvent("sendClicked");
			}
		});
	}
	
	private void confirmCmd() {
		final GuiContext.RequestSetStatusAdapter confirmRequestSetStatus = new GuiContext.RequestSetStatusAdapter() {
			@Override
			public void delivered() {
				super.delivered();

				// The dialog appears only on delivery; rejection or cancellation gets the
				// adapter's default handling and no dialog.
				showSuccessDialog();
			}
		};

		// Passes 92 as the single payload byte of the command built in sendCommandForMultiplePump.
		sendCommandForMultiplePump(gc, 92, confirmRequestSetStatus);
	}
    
    /**
     * Displays a user interface that informs the user that the multipump
     * setup command has been sent
     */
    private void showSuccessDialog() {
    	// Any exception while building or showing the dialog is logged at debug level and
    	// swallowed, so the user sees nothing in that case.
    	try {

    		trackEvent("Assisted multi pump setup set");
            
            final R10kDialog dialog = gc.createDialog();
            dialog.setTitle(R.string.assist_multipumpsetup_success_title);
            dialog.setText(R.string.assist_multipump_wait_many_minutes);
            dialog.setNoButtonText(R.string.general_ok);
            dialog.setNoListener(new Runnable() {
				@Override
				public void run() {					
					// The pump is left only when OK is pressed.
					gc.leavePump();
				}
			});
            dialog.show();
		} catch (Exception e) {
			Log.d("error",e.getMessage());
		}
    }
    
	/**
	 * Sends a multipump command with a timeout per telegram.
	 */
    public void sendCommandForMultiplePump(final GuiContext gc,
    		int valueCmd,
            final RequestSetStatus status) {

        final LdmRequestSet reqSet = new LdmRequestSet();

        final APDUBuilder builder = new APDUBuilder(3, 2);
        // The command value is cast to a byte, so 92 goes out unchanged but values above 127 wrap
        // to negative bytes.
        builder.addByte((byte)valueCmd);
        reqSet.setGeniApdu(builder);
        reqSet.setNoPiggyBackPoll(true);
        // 4 * 1000 ms gives each telegram four seconds.
        reqSet.setTimeoutPrTelegram(4 * 1000);

        gc.sendRequestSetThenFinish(reqSet, status);
    }

	@Override
	protected int getAssistTitleId() {
		return R.string.assist_multipumpsetup_select_additional_pump;
	}
}
