/*
 * Fetches one GENI value for the class and ID given at construction and keeps the reply as text in
 * ASCIIMetaResponse. send clears the response and queues a single request set through the
 * GuiContext. processReponseApdu later fills the response with the decoded data or a nack message.
 */
package com.obnefen.r10k.gsc.parser;

import android.util.Log;

import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.gui.GeniViewHandler;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValues;

public class GeniASCIIMetaHandler extends GeniViewHandler
{
    private static final String TAG = "GeniASCIIMetaHandler";

    /**
     * Null from send until the reply has been processed.
     */
    public String           ASCIIMetaResponse = null;
    public GeniAPDU         replyApdu;
    GuiContext guiContext;
    int dataClass =0;
    int dataId =0;

    public GeniASCIIMetaHandler(GuiContext viewHandler, Integer geniClass, Integer geniId)
    {
    	guiContext = viewHandler;
    	// The Integer arguments are unboxed, so a null class or ID throws NullPointerException.
    	dataClass = geniClass;
    	dataId = geniId;
    }

    @Override
    public void send()
    {
    	ASCIIMetaResponse = null;
    	createGetRequest(dataClass, dataId);
    }

    private void createGetRequest(int geniClass, int geniId)
    {
        LdmRequestSet requestSet = new LdmRequestSet();

        APDUBuilder requestApdu = new APDUBuilder(geniClass, 0);
        // The ID goes out as a single byte, so values above 255 wrap, e.g. 300 is sent as 44.
        requestApdu.addByte((byte) geniId);

        requestSet.setGeniApdu(requestApdu);

        // Do not include this APDU in the piggy back polling.
        requestSet.setNoPiggyBackPoll(true);

        guiContext.sendRequestSet(requestSet, new GeniViewRequestStatus(requestApdu));
    }
    
    @Override
	public void onFocusGained() {
		
	}
    
    @Override
	protected void processReponseApdu(LdmValues model,
			GeniAPDU requestApdu, GeniAPDU apdu) {

        StringBuilder b = new StringBuilder();
        replyApdu = apdu;
        if (apdu.getAcknowledgeCode() == 0){
            int len = apdu.getDataLength();
            byte[] data = new byte[len];

            for (int i = 0; i < len; i++) {
                data[i] = apdu.getDataByte(i);
            }
            // Data is decoded with the platform default charset and ends with a newline.
            b.append(((new String(data)) + "\n"));

        }else{
            b.append(("nack: " + getNackMessage(apdu.getAcknowledgeCode()) + "\n"));
        }
        ASCIIMetaResponse = b.toString();
        Log.i(TAG, "GSC Meta file telegram:"+ASCIIMetaResponse);
	}

}
