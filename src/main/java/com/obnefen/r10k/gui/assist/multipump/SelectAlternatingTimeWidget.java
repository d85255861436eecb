/*
 * Assist screen for the multi-pump alternating time, with a description and a button that opens
 * the hours-and-minutes editor step. On tap and whenever the screen regains focus, it sends two
 * GENI APDUs and refreshes the button text from the editor widget. GeniViewRequestStatus matches
 * replies against the sent APDUs. processReponseApdu then refreshes the button only for an
 * acknowledged reply to the APDU other than operation 3.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HoursAndMinutesEditorWidget;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.List;

public class SelectAlternatingTimeWidget extends GuiWidget {

	private Button chooseButton;
	/**
	 * Created on first display and kept afterwards, so the editor keeps its state when the screen
	 * is shown again.
	 */
	private HoursAndMinutesAlternatingTimeWrapper alternatingTimeWrapper;

	public SelectAlternatingTimeWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public void showAsRootWidget(ViewGroup root) {
		super.showAsRootWidget(root);
		if (alternatingTimeWrapper == null) {
			alternatingTimeWrapper = new HoursAndMinutesAlternatingTimeWrapper(gc, "", getId());
		}
		ViewGroup storyBox;

		// The sky layout is used only for a RedWolf BLE product connected over BLE; the code below
		// expects both layouts to hold the same view ids.
		if (LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE()) {
			storyBox = inflateViewGroup(R.layout.assist_multipump_sky_select_time, root);
		} else {
			storyBox = inflateViewGroup(R.layout.assist_multipump_select_time, root);
		}

		TextView alternatingTimeText = (TextView) storyBox
				.findViewById(R.id.assist_multipump_set_alternating_time_textview);
		alternatingTimeText.setText(R.string.assist_multipumpsetup_alternatingtime_description);

		chooseButton = (Button) storyBox.findViewById(R.id.assist_multipump_set_alternating_time);
		chooseButton.setOnClickListener(v -> {
			// Starts the editor step first, then sends the requests and updates the label from
			// whatever the editor widget currently shows.
			gc.startNextWidget(alternatingTimeWrapper);
			updateGui(chooseButton);
		});
	}

	/**
	 * Sends the read requests, then sets the button text at once if the editor widget exists;
	 * processReponseApdu sets it again when an acknowledged reply arrives.
	 */
	private void updateGui(Button chooseButton) {
		createGetRequest();
		HoursAndMinutesAlternatingTimeWrapper alternatingTimeWrapper = this.alternatingTimeWrapper;
		if (alternatingTimeWrapper != null) {
			HoursAndMinutesEditorWidget widget = alternatingTimeWrapper.widget;
			if (widget != null) {
				chooseButton.setText(widget.getHoursMinutesText());
			}
		}
	}

	private void createGetRequest() {
		// Both APDUs use the same data class and data byte and differ only in operation specifier,
		// 3 here and 0 below.
		APDUBuilder apduReadPumpCommand = new APDUBuilder(15, 3);

		apduReadPumpCommand.addByte((byte) 0x6A);
		APDUBuilder apduCommand3 = new APDUBuilder(15, 0);
		apduCommand3.addByte((byte) 0x6A);

		LdmRequestSet lrs = new LdmRequestSet();
		lrs.setGeniApdu(apduReadPumpCommand);
		// Both builders go into one request set and are also given to the status, so a reply to
		// either one can be recognised.
		lrs.setGeniApdu(apduCommand3);
		lrs.setNoPiggyBackPoll(true);
		gc.sendRequestSet(lrs, new GeniViewRequestStatus(apduReadPumpCommand, apduCommand3));
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		updateGui(chooseButton);
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup props) {
		super.addUrisForRootWidget(props);
		props.addChild(LdmUris.ASSIST_ALTERNATING);
	}

	protected class GeniViewRequestStatus extends GuiContext.RequestSetStatusAdapter {
		private final APDUBuilder[] apdus;

		public GeniViewRequestStatus(APDUBuilder... apdus) {
			this.apdus = apdus;
		}

		/**
		 * Accepts only a request of exactly one APDU whose data class, operation specifier and
		 * data length equal those of one of the sent builders. It then compares data bytes
		 * position by position.
		 */
		protected boolean isReplyToMyApdu(GeniTelegram request) {
			List<GeniAPDU> geniRequestApdu = request.parseAsApduList();
			if (geniRequestApdu.size() != 1) {
				return false;
			}
			GeniAPDU apdu1 = geniRequestApdu.get(0);
			for (APDUBuilder apdu : apdus) {
				if (apdu1.getDataClass() == apdu.getDataClass()
						&& apdu1.getOperationSpecifier() == apdu.getOperationSpecifier()
						&& apdu1.getDataLength() == apdu.getDataLength()) {
					for (int i = 0; i < apdu1.getDataLength(); ++i) {
						if (apdu1.getDataByte(i) == apdu.getDataByte(i)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues updates,
				boolean discrepanciesInUpdate) {
			List<GeniAPDU> responseApdu = reply.parseAsApduList();
			// Ignores replies to other requests and replies that do not hold exactly one APDU.
			if (!isReplyToMyApdu(request) || responseApdu.size() != 1) {
				return;
			}
			GeniAPDU response = responseApdu.get(0);
			processReponseApdu(request.parseAsApduList().get(0), response);
		}

	}

	protected void processReponseApdu(GeniAPDU request, GeniAPDU response) {
		// Of the two sent APDUs, only the one whose operation is not 3 counts, and only with
		// acknowledge code 0; the operation-3 reply changes nothing.
		if (request.getOperationSpecifier() != 3
				&& response.getAcknowledgeCode() == 0) {
			HoursAndMinutesAlternatingTimeWrapper alternatingTimeWrapper = this.alternatingTimeWrapper;
			if (alternatingTimeWrapper != null) {
				HoursAndMinutesEditorWidget widget = alternatingTimeWrapper.widget;
				if (widget != null) {
					chooseButton.setText(widget.getHoursMinutesText());
				}
			}
		}
	}

}
