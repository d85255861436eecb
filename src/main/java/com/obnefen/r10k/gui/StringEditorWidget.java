/*
 * Edits one text value identified by a URI. The URI comes from the "uri" parameter, or from the
 * first "uri" entry of a parent MeasureWidget, which overrides it when the screen is shown. On OK,
 * the text is written as an ASCII-string request and the widget then finishes. For the
 * pincode-hashing URI, input shorter than 6 characters shows an error dialog instead. When
 * LdmUtils.isGEP40Product is true, a key is derived from the text and sent Base64-encoded over
 * BLE.
 */
package com.obnefen.r10k.gui;

import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.DongleRadioKeyStorage;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class StringEditorWidget extends EditorWidget {
	protected EditText editText;
	private LdmUri uri;

	public StringEditorWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public void showAsRootWidget(ViewGroup parentLayout) {
		if (name.equals("Radio key")) {
			TrackerUtils.getTrackerInstance().trackPage("Radio key");

		} else{
			TrackerUtils.getTrackerInstance().trackPage("pumpNameShown");
		}
		ViewGroup rootLayout = inflateViewGroup(R.layout.string_editor_widget, parentLayout);

		editText = (EditText) rootLayout.findViewById(R.id.string_editor_widget_edit_text);
		if(this.parentWidget instanceof MeasureWidget) {
			MeasureWidget measureWid = (MeasureWidget)this.parentWidget;
			if(measureWid.uriList != null) {
				for(String keyval : measureWid.keyList){
					if("uri".equals(keyval)){
						// indexOf returns the first "uri" position, so duplicate "uri" keys all
						// resolve to the first URI.
						uri = measureWid.uriList.get(measureWid.keyList.indexOf(keyval));
					}
				}
			}
		}

		if (uri != null && uri.getUri() != null && uri.getUri().equals("/Radio/geniair_nwk_key/pincode/hashing")){
			editText.setHint(gc.getContext().getString(R.string.login_password_abbreviation));
			// The pincode field is limited to 19 characters on input.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
		}else {
			editText.setHint("");
		}

		View okButtonContainer = rootLayout.findViewById(R.id.general_ok_button);
		okButtonContainer.setOnClickListener(v -> handleOkClicked());

		helpRootLayout = rootLayout;
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
		// Only a MANUAL refresh copies the device value into the field, so other refresh kinds
		// leave typed text alone.
		if (refreshKind == RefreshKind.MANUAL) {
			if (uri != null) {
				updateTextWidget(uri, editText, gc.getCurrentMeasurements());
				// Empty text is sent as "-" (see sendRequest), so a read-back "-" on the pincode
				// URI is shown as an empty field.
				if (uri.getUri().equals("/Radio/geniair_nwk_key/pincode/hashing") && editText.getText().toString().equals("-")) {
					editText.setText("");
				}
			}
		}
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup group) {
		super.addUrisForRootWidget(group);

		group.addChild(uri);
	}

	@Override
	public void handleOkClicked() {
		super.handleOkClicked();
		String text = editText.getText().toString();
		TrackerUtils.getTrackerInstance().trackEvent("okClicked");
		if (uri != null && uri.getUri() != null && uri.getUri().equals("/Radio/geniair_nwk_key/pincode/hashing")) {
			// Under 6 characters nothing is sent and the widget stays open.
			if (text.length() < 6) {
				showErrorMsg();
				return;
			}
			if (gc != null && gc.getCurrentMeasurements() != null
					&& LdmUtils.isGEP40Product(gc.getCurrentMeasurements())) {
				byte[] key = DongleRadioKeyStorage.makeKeyFromPassword(text);
				// A null key sends nothing, shows no toast and leaves the widget open.
				if (key != null) {
					String encodeToString = Base64.encodeToString(key, Base64.NO_WRAP);
					BLEUtils.getInstance().sendCodeToGFPeripheral(encodeToString, gc);
					gc.showSuccessToast();
					gc.finishWidget();
				}
			} else {
				sendRequest(text);
			}
		} else {
			sendRequest(text);
		}
	}

	private void showErrorMsg() {
		R10kDialog errorDialog = gc.createDialog();
		errorDialog.setTitle(R.string.general_error);
		errorDialog.setText(R.string.alert_msg_connectioncode_length);
		errorDialog.setYesButtonText(R.string.general_ok);
		errorDialog.setYesListener(() -> errorDialog.hide());
		errorDialog.show();
	}

	private void sendRequest(String text) {
		LdmRequestSet requestSet = new LdmRequestSet();
		if (uri != null) {
			// An empty or null text is replaced by "-".
			if (TextUtils.isEmpty(text))
				text = "-";
			// With a null uri, an empty request set is still passed on and the widget finishes.
			requestSet.setAsciiString(uri, text);
		}
		gc.sendRequestSetThenFinish(requestSet);
	}

	@Override
	public void addParam(String paramName, String paramValue) {
		if ("uri".equals(paramName)) {
			uri = new LdmUriImpl(paramValue);
		} else {
			super.addParam(paramName, paramValue);
		}
	}
}
