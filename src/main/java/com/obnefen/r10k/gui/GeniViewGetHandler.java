/*
 * Reads a data class and id from the get view and asks the device, in one request set, for both
 * the item's info (operation specifier 3) and its value (operation specifier 0). Each reply is
 * rendered into the response field. The two replies arrive separately through processReponseApdu,
 * which appends to the field's text; createGetRequest clears the field first, so one send shows
 * only its own replies. The info reply leaves infoData and infoAddress behind, and the value reply
 * uses them for scaling only when their address matches the requested one. geniValueAddress is
 * static, so the last requested address outlives new handler instances and onFocusGained restores
 * it.
 */
package com.obnefen.r10k.gui;

import android.view.ViewGroup;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniValue;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;

import java.util.List;

public class GeniViewGetHandler extends GeniViewHandler {

	private static final String LOG = "GeniViewGetHandler";
	private ViewGroup root;
	private GuiContext gc;
	private EditText response;
	/**
	 * Last info unit parsed from an info reply; it is cleared on each send, so scaling waits for a
	 * fresh info reply.
	 */
	private GeniInfoUnit infoData = null;
	
	/**
	 * Address of the item last requested; it starts at class 2, id 1 before anything has been
	 * sent.
	 */
	private static GeniValueAddress geniValueAddress = new GeniValueAddress(2, 1);
	private GeniValueAddress infoAddress = null;

	public GeniViewGetHandler(GuiContext gc, ViewGroup rootLayout) {
		this.root = rootLayout;
		this.gc = gc;
		this.response = (EditText) rootLayout.findViewById(R.id.geniview_get_response);
	}

	@Override
	protected void processReponseApdu(LdmValues geniStorage,
			GeniAPDU reqapdu, GeniAPDU replApdu) {
		StringBuilder replText = new StringBuilder();
		String currText = response.getText().toString();
		int pos = currText.length();
		// Keeps the text of the earlier reply to the same send, with the new block added below it.
		if(pos > 0){
			replText.append(currText+"\n");
		}
		
		if (reqapdu.getOperationSpecifier() == 3) {
			if (replApdu.getAcknowledgeCode() == 0) {
				List<GeniInfoUnit> infoArr = replApdu.parseAllInfo();
				// The address is built from the request, not the reply, so it can equal the
				// geniValueAddress that sendRequest stored.
				infoAddress = new GeniValueAddress(reqapdu.getDataClass(), reqapdu.getDataByte(0));
				replText.append("info: ");

				for (GeniInfoUnit info : infoArr) {
					// After the loop this holds the last unit in the list, which may be null.
					this.infoData = info;
					if (info == null) {
						replText.append(" No info.\n");
					} else {
						replText.append(info.toString()+"\n");
					}
				}
			} else {
				replText.append("info: nack: "
						+ getNackMessage(replApdu.getAcknowledgeCode()) + "\n");
			}
		} else {
			
			if (replApdu.getAcknowledgeCode() == 0) {
				long replval = 0;
				// Classes above 7 carry an extended multi-byte value. Otherwise the first data
				// byte is read as unsigned, so a byte of -1 shows as 255.
				if(replApdu.getDataClass() > 7)
					replval = replApdu.getExtendedValueAtIndex(replApdu, 0);
				else
					replval = replApdu.getDataByte(0) & 0xFF;
				
				replText.append("data:\n");
				replText.append(" dec: "+replval+"\n");
				replText.append(" bin: "+Long.toBinaryString(replval)+"\n");
				replText.append(" hex: "+Long.toHexString(replval)+" \n");

				
				// Scaled output needs the info reply for the same address to have been processed
				// already; if the value reply comes first, this block is skipped.
				if (geniValueAddress.equals(infoAddress) && infoData != null) {
					replText.append(" scaled: " + infoData.asValue((int)replval, geniValueAddress.getByteLength(), geniValueAddress.getDataClass()) + "\n");
					replText.append(" unit:   " + GeniUnitTable.getLdmMeasureUnit(infoData.getUnitIndex()) + "\n");
				}

				// Lists each stored measure whose model node is a GeniValue at the requested
				// address, with option, expression or scaled details. A runtime failure here is
				// written into the response and logged instead of propagating.
				try {
					for (LdmUri uri : geniStorage.keySet()) {
						LdmMeasure measure = geniStorage.getMeasure(uri);

						if (measure != null
								&& measure.getModelNode() instanceof GeniValue) {
							GeniValue modelNode = (GeniValue) measure.getModelNode();
							GeniValueAddress va = modelNode.getValueAddress();
							
							if (geniValueAddress.equals(va)) {
								replText.append("Mapping: " + uri.getUri()+"\n");
									if(measure.getLdmOptionValue() != null){
										replText.append(" Option: "+measure.getLdmOptionValue().getName()+"\n");
										replText.append(" value: "+measure.getLdmOptionValue().getValue()+"\n");
									}else if(modelNode.getLdmExpression() != null){
										replText.append(" Expression-Val: "+measure.getScaledValue()+"\n");
									}else{
										replText.append(" ScaledVal: "+measure.getScaledValue()+"\n");
										replText.append(" Unit: "+measure.getUnit()+"\n");
										replText.append(" MinScaled: "+measure.getMinScaledValue()+"\n");
										replText.append(" MaxScaled: "+measure.getMaxScaledValue()+"\n");
									}
								
							}
						}
					}
				} catch (RuntimeException ex) {
					replText.append("Failed: " + ex.getMessage());
					Log.e(LOG, ex.getMessage(), ex);
				}

			} else {
				replText.append("data: nack: "
						+ getNackMessage(replApdu.getAcknowledgeCode()) + "\n");
			}
		}
		response.setText(replText.toString());
		
	
	}

	@Override
	public void send() {
		this.infoData= null;
		sendRequest(root);

	}

	private void sendRequest(final ViewGroup rootLayout) {
		String dataClassStr = ((EditText) rootLayout
				.findViewById(R.id.geniview_get_class)).getText().toString();
		String idStr = ((EditText) rootLayout
				.findViewById(R.id.geniview_get_id)).getText().toString();
		// Both fields must be filled in as numbers, or nothing is sent.
		if(dataClassStr == null || "".equals(dataClassStr) || idStr == null || "".equals(idStr)){
			 return;
		}
		int dataClass;
		int id;
		try {
			dataClass = Integer.parseInt(dataClassStr);
			id = Integer.parseInt(idStr);
		} catch (NumberFormatException e) {
			return;
		}
		
		// The address goes into the static field, so all instances share it, and the reply handler
		// compares it with infoAddress.
		this.geniValueAddress =  new GeniValueAddress(dataClass,id);
		createGetRequest(dataClass, id);
	}

	private void createGetRequest(int dataClass, int dataByteVal) {
		
		APDUBuilder getInfo = new APDUBuilder(dataClass, 3);
        int id = dataByteVal;
        getInfo.addByte((byte)id);

        APDUBuilder getData = new APDUBuilder(dataClass, 0);
        int data = dataByteVal;
        getData.addByte((byte)data);
        
		LdmRequestSet requestSet = new LdmRequestSet();
       
        requestSet.setGeniApdu(getInfo);
        // Both APDUs go into the same request set, and the status object is given both builders so
        // that replies to either one are accepted.
        requestSet.setGeniApdu(getData);
		requestSet.setNoPiggyBackPoll(true);

		this.response.setText("");
		gc.sendRequestSet(requestSet, new GeniViewRequestStatus(getInfo, getData));
	}

	public void onFocusGained(){
		// The fields show the low 8 bits of the stored class and id.
		if(this.geniValueAddress != null){
			((EditText) root.findViewById(R.id.geniview_get_class)).setText(""+(this.geniValueAddress.getDataClass() & 0xFF));
			((EditText) root.findViewById(R.id.geniview_get_id)).setText(""+(this.geniValueAddress.getDataId() & 0xFF));
		}else{
			((EditText) root.findViewById(R.id.geniview_get_class)).setText("");
			((EditText) root.findViewById(R.id.geniview_get_id)).setText("");
		}
		
	}
}
