/*
 * Sends one request with operation specifier 2 in data class 3, carrying the id typed into the
 * command view, and shows the acknowledge or nack the device returns. send reads and parses the id
 * field, createGetRequest wraps it in an APDU inside a request set, and the reply comes back
 * through GeniViewRequestStatus to processReponseApdu. The typed text is kept in a static field so
 * onFocusGained can put it back.
 */
package com.obnefen.r10k.gui;

import android.view.ViewGroup;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValues;

public class GeniViewCmdHandler extends GeniViewHandler {
	private ViewGroup root;
	private GuiContext gc;
	private EditText response;
	private static String dataIdStr= "";
	
	public GeniViewCmdHandler(GuiContext gc, ViewGroup rootLayout) {
		this.root = rootLayout;
		this.gc = gc;
		this.response = (EditText)rootLayout.findViewById(R.id.geniview_cmd_response);
	}

	@Override
	public void send() {
		sendRequest(root);
		
	}

	private void sendRequest(final ViewGroup rootLayout) {
		String idStr = ((EditText) rootLayout
				.findViewById(R.id.geniview_cmd_id)).getText().toString();
		// The text is stored before it is checked, so an empty or non-numeric entry is also what
		// onFocusGained restores.
		this.dataIdStr = idStr;
		if(idStr == null || "".equals(idStr)){
			return;
		}
		int id;
		try {
			id = Integer.parseInt(idStr);
		} catch (NumberFormatException e) {
			return;
		}
		int dataClass = 3;
		createGetRequest(dataClass, id);
	}
	
	 private void createGetRequest(int dataClass, int dataByteVal) {
		LdmRequestSet requestSet = new LdmRequestSet();
		
		APDUBuilder getApdu = new APDUBuilder(dataClass, 2);
		
		int id = dataByteVal;
        // Only the low 8 bits are sent: an id of 300 goes out as (byte)44.
        getApdu.addByte((byte)id);
        
        requestSet.setGeniApdu(getApdu);
		requestSet.setNoPiggyBackPoll(true);

		gc.sendRequestSet(requestSet, new GeniViewRequestStatus(getApdu));
	}

	public void onFocusGained(){
		((EditText) root
				.findViewById(R.id.geniview_cmd_id)).setText(this.dataIdStr);
	}
	
	@Override
	 protected void processReponseApdu(LdmValues geniStorage, GeniAPDU requestApdu, GeniAPDU replApdu) {
		 StringBuilder replText = new StringBuilder();
		if (replApdu.getAcknowledgeCode() == 0) {
			replText.append("ack: ok\n");
			
		} else {
			replText.append("nack: "
					+ getNackMessage(replApdu.getAcknowledgeCode()) + "\n");
		}
		response.setText(replText.toString());
	 }
}
