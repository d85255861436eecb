/*
 * Reads a data id from the screen and either reads or writes a text value of GENI class 7 on the
 * current device, then shows the reply text or a nack message. A toggle picks get or set, and
 * switching it clears the response and shows or hides the text-entry area. send builds one APDU
 * with APDUBuilder and wraps it in an LdmRequestSet with piggy-back polling off. The GuiContext
 * sends it, and processReponseApdu later writes the result into the response view. The last id and
 * text are kept in static fields so that onFocusGained can put them back into the boxes.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValues;

import java.io.UnsupportedEncodingException;

public class GeniViewAsciiHandler extends GeniViewHandler {
	private static final String TAG = "GeniViewAsciiHandler";
	/**
	 * Static, so the last id and text outlive this handler instance and are restored by
	 * onFocusGained on whichever instance gains focus.
	 */
	private static String dataIdStr = "";
	private static String textValue = "";
	private ViewGroup root;
	private GuiContext gc;
	private R10kToggle toggle;
	private TextView response;
	private EditText setString;
	

	public GeniViewAsciiHandler(GuiContext gc, ViewGroup root) {
		this.root = root;
		this.gc = gc;
		
		this.toggle = (R10kToggle) root.findViewById(R.id.geniview_asc_toggle_get_or_set);
		final View setWrapper = root.findViewById(R.id.geniview_asc_set_wrapper);
		this.response = (TextView) root.findViewById(R.id.geniview_asc_response);
		this.setString = (EditText) root.findViewById(R.id.geniview_asc_set_string);
	
		this.toggle.setOnCheckedChangeListener(new R10kToggle.R10kToggleCheckedListener() { public void onCheckedChanged(boolean isChecked) {
			if (isChecked) {
				response.setText("");
				setWrapper.setVisibility(View.VISIBLE);
			} else {
				response.setText("");
				setWrapper.setVisibility(View.GONE);
				Log.d(TAG,"!isChecked");
			}
		}});
	}


	public void send() {
		sendRequest(root);
	}

	private void sendRequest(ViewGroup root) {
		boolean allOk = true;
		EditText geniDataIdBox = (EditText) root.findViewById(R.id.geniview_asc_id);
		// Stored before validation, so an empty or unparsable id is also what onFocusGained puts
		// back later.
		dataIdStr = geniDataIdBox.getText().toString();
		
		// An empty id aborts with no feedback, as does text that parseInt cannot read as a number.
		if (dataIdStr == null || "".equals(dataIdStr)) {
			allOk = false;
		}	
		
		if (allOk) {
			int geniDataId;
			try {
				geniDataId = Integer.parseInt(dataIdStr);
			} catch (NumberFormatException e) {
				Log.d(TAG, "invalid data id");
				return;
			}
			
			if (toggle.isChecked()) {
				textValue = setString.getText().toString();
				int geniClassId = 7; // ascii
				createSetRequest(geniClassId, geniDataId, textValue);
			} else {
				int geniClassId = 7; // ascii
				createGetRequest(geniClassId, geniDataId);
			}
		}
	}

	private void createSetRequest(int geniClassId, int geniDataId, String text) {
		try {
			LdmRequestSet requestSet = new LdmRequestSet();
			
			// The set request passes 2 as the second argument where the get request passes 0; both
			// use class 7.
			APDUBuilder builder = new APDUBuilder(geniClassId, 2);
			// The cast keeps only the low 8 bits, so an id of 300 goes out as 44.
			builder.addByte((byte) geniDataId);
			// Non-ASCII characters become several bytes each; every Java platform supports UTF-8,
			// so the catch below is not expected to run.
			byte[] textBuffer = text.getBytes("UTF-8");
			builder.addBytes(textBuffer);
			builder.addByte((byte) 0x00); // terminating 0 of asciiz
			
			requestSet.setGeniApdu(builder);
			requestSet.setNoPiggyBackPoll(true);
			gc.sendRequestSet(requestSet, new GeniViewRequestStatus(builder));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	private void createGetRequest(int geniClassId, int geniDataId) {
		LdmRequestSet requestSet = new LdmRequestSet();
		
		APDUBuilder builder = new APDUBuilder(geniClassId, 0);
		builder.addByte((byte) geniDataId);
		
		requestSet.setGeniApdu(builder);
		requestSet.setNoPiggyBackPoll(true);
		gc.sendRequestSet(requestSet, new GeniViewRequestStatus(builder));
	}

	
	/**
	 * An acknowledge code of 0 is treated as success: all data bytes are copied and decoded with
	 * the platform default charset. For example, data bytes 'H','i' display as "Hi" plus a
	 * newline. Any other code is shown through getNackMessage.
	 */
	protected void processReponseApdu(LdmValues measures, GeniAPDU request, GeniAPDU reply) {
		StringBuilder txt = new StringBuilder();
		
		if (reply.getAcknowledgeCode() == 0) {

			int size = reply.getDataLength();
			byte[] textBuffer = new byte[size];
			for (int i = 0; i < size; i++) {
				textBuffer[i] = reply.getDataByte(i);
			}
			txt.append(new String(textBuffer) + "\n");
		} else {
			txt.append("nack: " + getNackMessage(reply.getAcknowledgeCode()) + "\n");
		}
		this.response.setText(txt.toString());
	}

	@Override
	public void onFocusGained() {
		EditText geniDataIdBox = (EditText) root.findViewById(R.id.geniview_asc_id);
		// Puts back the static values saved by the last send, so the boxes keep their content when
		// the view is shown again.
		geniDataIdBox.setText(dataIdStr);
		setString.setText(textValue);
	}
}
