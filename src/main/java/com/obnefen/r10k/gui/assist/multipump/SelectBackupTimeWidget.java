/*
 * Lets the user open an hours-and-minutes editor for the backup time and shows the chosen value on
 * a button. showAsRootWidget picks one of two layouts by product check and BLE, creates the editor
 * wrapper once, and wires the button to start it. After the button starts the editor, and each
 * time the widget gains focus, updateGui sends a pair of APDUs and refreshes the button text from
 * the editor. Replies go through GeniViewRequestStatus, which matches them against the sent APDUs
 * and passes matches to processReponseApdu.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HoursAndMinutesEditorWidget;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.List;

public class SelectBackupTimeWidget extends GuiWidget {
    private HoursAndMinutesBackupTimeWrapper backupTimeWrapper;
    private Button chooseButton;

    public SelectBackupTimeWidget(GuiContext guiContext, String widgetName, int widgetId) {

        super(guiContext, widgetName, widgetId);

    }

    @Override
    public void showAsRootWidget(ViewGroup root) {

        // The inflated layout replaces root, so the superclass and the findViewById calls below
        // use it; both layouts must contain the text view and button ids looked up here.
        root = LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE() ? inflateViewGroup(R.layout.assist_multipump_sky_select_time, root) : inflateViewGroup(R.layout.assist_multipump_select_time, root);

        super.showAsRootWidget(root);

        // Created only on the first show, so later shows and clicks reuse the same editor wrapper
        // and its value.
        if (backupTimeWrapper == null) {
            backupTimeWrapper = new HoursAndMinutesBackupTimeWrapper(gc, "", getId());
        }

        TextView alternatingTviText = root.findViewById(R.id.assist_multipump_set_alternating_time_textview);
        alternatingTviText.setText(R.string.assist_multipumpsetup_backuptime_description);

        chooseButton = root.findViewById(R.id.assist_multipump_set_alternating_time);
        // The button text is read from the editor right after it is started; a later acknowledged
        // reply sets it again.
        chooseButton.setOnClickListener(view -> {
            gc.startNextWidget(backupTimeWrapper);
            updateGui(chooseButton);
        });
        TrackerUtils.getTrackerInstance().trackPageWithParam("selectBackupTimeWidgetShown", "selectBackupTimeWidgetNavigate");

    }

    /**
     * Before the first show backupTimeWrapper is null, so the request is still sent but the button
     * is not touched.
     */
    private void updateGui(Button chooseButton) {
        createGetRequest();
        if (backupTimeWrapper != null && backupTimeWrapper.widget != null) {
            chooseButton.setText(backupTimeWrapper.widget.getHoursMinutesText());

        }
    }

    /**
     * Both builders use data class 15 with the same single byte, one with operation specifier 3
     * and one with 0; they are also passed to the status object so replies can be matched to them.
     */
    private void createGetRequest() {

        APDUBuilder sendApdu = new APDUBuilder(15, 3);
        sendApdu.addByte((byte) 0x69);

        APDUBuilder getApdu = new APDUBuilder(15, 0);
        getApdu.addByte((byte) 0x69);

        LdmRequestSet requestSet = new LdmRequestSet();
        requestSet.setGeniApdu(sendApdu);
        requestSet.setGeniApdu(getApdu);
        requestSet.setNoPiggyBackPoll(true);

        gc.sendRequestSet(requestSet, new GeniViewRequestStatus(sendApdu, getApdu));

    }

    /**
     * Keeps the sent builders so replies can be recognised.
     */
    protected class GeniViewRequestStatus extends GuiContext.RequestSetStatusAdapter {

        private final APDUBuilder[] apdus;

        public GeniViewRequestStatus(APDUBuilder... apdus) {

            this.apdus = apdus;

        }

        /**
         * A telegram matches only if it parses to exactly one APDU whose data class, operation
         * specifier and data length equal a sent builder's and at least one data byte at the same
         * index is equal; a data length of 0 never matches, because the byte loop does not run.
         */
        protected boolean isReplyToMyApdu(GeniTelegram receivedTelegram) {

            List<GeniAPDU> receivedApdus = receivedTelegram.parseAsApduList();
            if (receivedApdus.size() != 1) return false;
            GeniAPDU receivedApdu = receivedApdus.get(0);

            for (APDUBuilder myApdu : apdus) {

                if (receivedApdu.getDataClass() == myApdu.getDataClass() && receivedApdu.getOperationSpecifier() == myApdu.getOperationSpecifier() && receivedApdu.getDataLength() == myApdu.getDataLength()) {

                    for (int i = 0; i < receivedApdu.getDataLength(); i++) {

                        if (receivedApdu.getDataByte(i) == myApdu.getDataByte(i)) return true;

                    }

                }

            }

            return false;

        }

        @Override
        public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues completeValueSet, boolean hasErrors) {

            List<GeniAPDU> apdus = reply.parseAsApduList();

            // The request telegram is matched against the builders and the reply must hold exactly
            // one APDU; the request's first APDU and the reply APDU are then handed on.
            if (isReplyToMyApdu(request) && apdus.size() == 1) {

                GeniAPDU apdu = apdus.get(0);
                processReponseApdu(request.parseAsApduList().get(0), apdu);

            }

        }

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Replies to the specifier-3 request are ignored; for the specifier-0 request, acknowledge
     * code 0 refreshes the button text from the editor, and any other code leaves it unchanged.
     */
    protected void processReponseApdu(GeniAPDU request, GeniAPDU reply) {

        if (request.getOperationSpecifier() != 3) {

            if (reply.getAcknowledgeCode() == 0) {

                HoursAndMinutesEditorWidget widget = backupTimeWrapper.widget;
                if (widget != null) {
                    chooseButton.setText(widget.getHoursMinutesText());

                }
            }

        }

    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // Sends the request and refreshes the button each time this widget gains focus.
        updateGui(chooseButton);
    }

}
