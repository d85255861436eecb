/*
 * Builds and sends GENI request sets for the multi-pump assist. It uses raw APDUs for single
 * commands and for reading ASCII text from a pump, an option write for the TP mode, and LDM
 * commands for starting searches and multi-pump mode. The name and type readers wrap the raw read
 * in a status adapter that decodes the reply with getAscii and hands the text to a callback. On
 * rejection the callback gets an empty string.
 */
package com.obnefen.r10k.gui.assist.multipump;

import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.List;

public class MultipumpHelper {


    /**
     * The value is narrowed to one byte and becomes the only data byte of the APDU; piggy-back
     * polling is turned off for this request.
     */
    public void sendCommand(GuiContext guiContext, int cmdValue, final RequestSetStatus requestSetStatus) {
        LdmRequestSet lrs = new LdmRequestSet();
        APDUBuilder apduBuilder = new APDUBuilder(3, 2);
        apduBuilder.addByte((byte)cmdValue);
        lrs.setGeniApdu(apduBuilder);
        lrs.setNoPiggyBackPoll(true);
        guiContext.sendRequestSetThenFinish(lrs,requestSetStatus);
    }

    /**
     * Sets the home screen's initial-setup flag before reading. The data byte depends only on
     * whether uri is the very object MP_P2_PUMPFUNCTION, since == compares references, choosing
     * between two fixed ids.
     */
    public void readAsciiData(GuiContext guiContext, LdmUri uri, final RequestSetStatus requestSetStatus) {
        R10kHomeScreen.setInitialSetupUnit(true);
        final APDUBuilder getArticleNumberApdu = new APDUBuilder(7, 0);
        if(uri == LdmUris.MP_P2_PUMPFUNCTION)
            getArticleNumberApdu.addByte((byte)77);
        else
            getArticleNumberApdu.addByte((byte)76);


        LdmRequestSet getArticleNumberRequestSet = new LdmRequestSet();
        getArticleNumberRequestSet.setGeniApdu(getArticleNumberApdu);
        getArticleNumberRequestSet.setNoPiggyBackPoll(true);
        guiContext.sendRequestSetThenFinish(getArticleNumberRequestSet, requestSetStatus);
    }


    public void setTPMode(GuiContext guiContext, final RequestSetStatus requestSetStatus) {
        R10kHomeScreen.setInitialSetupUnit(true);
        LdmRequestSet lrs = new LdmRequestSet();
        lrs.setNoPiggyBackPoll(true);
        // The setup model must already be stored by the root widget, because getModel's result is
        // used without a check.
        lrs.setOption(LdmUris.TPMODEURI, MultiPumpSetupWidget.getModel(guiContext).getSelectedTPMode());
        guiContext.sendRequestSetThenFinish(lrs, requestSetStatus);
    }

    /**
     * This method and the three after it each send a single LDM command with no status callback.
     */
    public void setRadioSearch(GuiContext guiContext){
        LdmRequestSet lrs = new LdmRequestSet();
        lrs.sendCommand(LdmUris.MP_START_CMD);
        guiContext.sendRequestSetThenFinish(lrs);

    }

    public void setWiredSearch(GuiContext guiContext){
        LdmRequestSet lrs = new LdmRequestSet();
        lrs.sendCommand(LdmUris.SAVER_START_WIRED_SEARCH_CMD);
        guiContext.sendRequestSetThenFinish(lrs);

    }
    public void startMultiPump(GuiContext guiContext){
        LdmRequestSet lrs = new LdmRequestSet();
        lrs.sendCommand(LdmUris.SAVER_MP_START_MULTI_PUMP);
        guiContext.sendRequestSetThenFinish(lrs);

    }

    public void endMultipump(GuiContext guiContext) {
        LdmRequestSet lrs = new LdmRequestSet();
        lrs.sendCommand(LdmUris.SAVER_MP_END_MULTI_PUMP);
        guiContext.sendRequestSetThenFinish(lrs);
    }
    /**
     * Decodes only the first APDU of the reply, and a nonzero acknowledge code gives an empty
     * string. The bytes become a String in the platform default charset, and surrounding
     * whitespace is trimmed.
     */
    public String getAscii(GeniTelegram reply) {
        StringBuilder sb = new StringBuilder();
        List<GeniAPDU> apduList = reply.parseAsApduList();
        GeniAPDU apdu = apduList.get(0);
        if (apdu.getAcknowledgeCode() == 0) {
            int length = apdu.getDataLength();
            byte[] asciiBytes = new byte[length];
            for (int i = 0; i < length; i++) {
                asciiBytes[i] = apdu.getDataByte(i);
            }
            sb.append(new String(asciiBytes));
        }
        return sb.toString().trim();
    }

    public void getPumpName(GuiContext guiContext, LdmUri uri, final MPCallBack callBack) {

        readAsciiData(guiContext, uri, new GuiContext.RequestSetStatusAdapter() {

            @Override
            public void rejected() {
                // On rejection the callback runs before the adapter's own handling; on a reply it
                // runs after super.geniReply.
                callBack.onCompleted("", -1, null);
                super.rejected();
            }


            @Override
            public void geniReply(GeniTelegram request,
                                  GeniTelegram reply, LdmValues updates,
                                  boolean discrepanciesInUpdate) {

                super.geniReply(request, reply, updates, discrepanciesInUpdate);
                String name = getAscii(reply);
                callBack.onCompleted(name, -1, null);

            }
        });


    }


    /**
     * Works like getPumpName, but reads through readBusPumpAsciiData so the pump number also
     * selects the data byte.
     */
    public void getBusPumpName(GuiContext guiContext, int selectedPump, LdmUri uri, final MPCallBack callBack) {

        readBusPumpAsciiData(guiContext,selectedPump,uri, new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void rejected() {
                callBack.onCompleted("", -1, null);
                super.rejected();
            }


            @Override
            public void geniReply(GeniTelegram request,
                                  GeniTelegram reply, LdmValues updates,
                                  boolean discrepanciesInUpdate) {

                super.geniReply(request, reply, updates, discrepanciesInUpdate);
                String name = getAscii(reply);
                callBack.onCompleted(name, -1, null);

            }
        });


    }

    /**
     * Chooses the data byte from the pump number and from whether uri is that pump's function URI.
     * For example, pump 3 with MP_P3_PUMPFUNCTION adds 79, and any other uri adds 78. For numbers
     * other than 2, 3 or 4, no data byte is added before sending.
     */
    public void readBusPumpAsciiData(GuiContext guiContext, int selectedPump, LdmUri uri, final RequestSetStatus requestSetStatus) {
        R10kHomeScreen.setInitialSetupUnit(true);

        final APDUBuilder getArticleNumberApdu = new APDUBuilder(7, 0);
        if(selectedPump ==2) {

            if(uri == LdmUris.MP_P2_PUMPFUNCTION)
                getArticleNumberApdu.addByte((byte)77);
            else
                getArticleNumberApdu.addByte((byte)76);
        }
        else if(selectedPump ==3){

            if(uri == LdmUris.MP_P3_PUMPFUNCTION)
                getArticleNumberApdu.addByte((byte)79);
            else
                getArticleNumberApdu.addByte((byte)78);
        }
        else  if(selectedPump ==4){
            if(uri == LdmUris.MP_P4_PUMPFUNCTION)
                getArticleNumberApdu.addByte((byte)81);
            else
                getArticleNumberApdu.addByte((byte)80);
        }

        LdmRequestSet getArticleNumberRequestSet = new LdmRequestSet();
        getArticleNumberRequestSet.setGeniApdu(getArticleNumberApdu);
        getArticleNumberRequestSet.setNoPiggyBackPoll(true);
        guiContext.sendRequestSetThenFinish(getArticleNumberRequestSet, requestSetStatus);

    }


    /**
     * Pumps 3 and 4 use the bus read. Any other number, including 2, uses readAsciiData, which
     * only tells MP_P2_PUMPFUNCTION apart.
     */
    public void getPumpType(GuiContext gc, final int selectedPump, LdmUri uri, final MPDetailsCallBack callBack) {
        final RequestSetStatus status = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues updates, boolean e) {
                String waterPumpType = "";
                // A null reply yields an empty type string instead of being decoded.
                if (reply != null) {
                    waterPumpType = getAscii(reply);
                }
                // The pump number is passed back with the text so the caller can tell replies
                // apart; the callback runs before the adapter's own handling.
                callBack.OnCompletedStatus(waterPumpType,-1,null,selectedPump);
                super.geniReply(request, reply, updates, e);
            }

            @Override
            public void rejected() {
                callBack.OnCompletedStatus("",-1,null,selectedPump);
                super.rejected();
            }
        };
        if (selectedPump == 3 || selectedPump == 4)
            readBusPumpAsciiData(gc, selectedPump, uri, status);
        else
            readAsciiData(gc, uri, status);

    }




}
