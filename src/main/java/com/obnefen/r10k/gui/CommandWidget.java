/*
 * Shows a single list button that sends command requests for the URIs taken from the "uri"
 * attribute and from params. The first URI decides what a click does. Pump-serviced and
 * bearing-changed commands ask for confirmation before sending. Lubrication-done asks, then checks
 * whether lubrication is allowed. Any other command is sent at once. Each send puts every stored
 * URI into one LdmRequestSet, and list value notifications re-enable a button that setListDisabled
 * greyed out.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CommandWidget extends GuiWidget {

    /**
     * Commands in send order, filled from attributes and params; the click handler needs at least
     * one entry.
     */
    private List<LdmUri> uriList = new ArrayList<>(1);
    private Button button;
    /**
     * Captured in showInListView and used by trackEvent to build the tracking string.
     */
    private Context context;

    private Runnable replacementRunnable = new Runnable() {
        @Override
        public void run() {
            // After confirmation the commands are sent, and a success dialog appears once delivery
            // is reported.
            sendCommands(new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    showDialog(R.string.premium_package_alert_success, R.string.popup_BearingsReplaced_successful, true);
                }

            });
        }
    };

    private Runnable lclcdRunnable = new Runnable() {
        @Override
        public void run() {
            sendCommands(null);
        }
    };

    private Runnable lubricationRunnable = () -> {
        // If the allowed measure is missing, nothing is sent and no dialog appears. A scaled value
        // of 0 shows the denied dialog; any other value sends the commands.
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.BEARING_LUBRICATION_ALLOWED);
        if (measure != null) {
            if (measure.getScaledValue() == 0) {
                showDialog(R.string.general_error, R.string.popup_BearingsLubrication_Denied);
            }else {
                sendBearingCommands();
            }
        }
    };

    public CommandWidget(GuiContext gc, String pageName, int id) {
        super(gc, pageName, id);
    }

    @Override
    public void showInListView(final ViewGroup rootLayout) {
        context = rootLayout.getContext();
        ViewGroup wrapper = inflateViewGroup(R.layout.command_widget, rootLayout);

        this.button = (Button) wrapper.findViewById(R.id.wrapped_r10kbutton);
        setFormattedText(button, getTopTitle(context));
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the first URI chooses the path, so a click with an empty list throws
                // IndexOutOfBoundsException.
                if (uriList.get(0).getUri().equals(LdmUris.LCLCD_PUMP1_SERVICED.getUri()) || uriList.get(0).getUri().equals(LdmUris.LCLCD_PUMP2_SERVICED.getUri())) {
                    Runnable runnable = lclcdRunnable;
                    showCommandDialog(R.string.wn_Confirm_service, R.string.wn_Service_carried_out, runnable);
                } else if (uriList.get(0).getUri().equals(LdmUris.BEARING_CHANGED.getUri())) {
                    Runnable runnable = replacementRunnable;
                    showCommandDialog(R.string.ov_Warning, R.string.popup_ConfirmAlert_BearingReplaced, runnable);
                } else if (uriList.get(0).getUri().equals(LdmUris.LUBRICATION_DONE.getUri())) {
                    Runnable runnable = lubricationRunnable;
                    showCommandDialog(R.string.ov_Warning, R.string.popup_ConfirmAlert_BearingLubrication, runnable);
                } else {
                    // Commands without a confirmation step are tracked and sent immediately, with
                    // no status callback.
                    TrackerUtils.getTrackerInstance().trackEvent("resetAlarmButtonClicked");
                    sendCommands(null);
                }
            }
        });
        this.helpListLayout = wrapper;
    }

    @Override
    public void showDialog(int title, int text) {
        // A single OK button that only hides the dialog.
        R10kDialog alert = super.gc.createDialog();
        alert.setText(text);
        alert.setTitle(title);
        alert.setYesButtonText(R.string.general_ok);
        alert.setYesListener(alert::hide);
        alert.show();
    }

    public void sendBearingCommands() {
        if (hasParentOfAlarmKind())
            trackEvent(3);
        if (!uriList.isEmpty()) {
            LdmRequestSet requestSet = new LdmRequestSet();
            for (LdmUri uri : uriList) {
                requestSet.sendCommand(uri);
            }
            GuiContext.RequestSetStatusAdapter requestSetStatusAdapter = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    // On delivery, a next-service-type value of 0 reports success and any other
                    // value shows a warning; with no measure, no dialog is shown.
                    LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.BEARING_NEXT_SERVICE_TYPE);
                    if(measure != null) {
                        if (measure.getScaledValue() == 0) {
                            showDialog(R.string.premium_package_alert_success, R.string.popup_BearingsLubrication_successful, true);
                        } else {
                            showDialog(R.string.ov_Warning, R.string.popup_BearingLubrication_warning, true);
                        }
                    }
                }
            };
            gc.sendRequestSet(requestSet, requestSetStatusAdapter);
        }
    }

    private void showCommandDialog(int title, int text, Runnable yesRunnable) {
        R10kDialog alert = super.gc.createDialog();
        alert.setTitle(title);
        alert.setText(text);
        alert.setYesButtonText(R.string.Yes);
        alert.setNoButtonText(R.string.No);
        alert.setYesListener(yesRunnable);
        alert.setNoListener(alert::hide);
        alert.showDarkBg(R.color.go_merge_dark_transparent);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    @Override
    public void extractAttributes(Attributes attributes) {
        String uri = attributes.getValue("uri");
        // A missing or empty attribute adds nothing. The uri attribute is read before the
        // superclass handles the rest.
        if (uri != null && !"".equals(uri)) {
            uriList.add(new LdmUriImpl(uri));
        }
        super.extractAttributes(attributes);
    }


    @Override
    public void addParam(String localName, String value) {
        // Every non-empty param value is taken as a command URI, whatever its name, and the
        // superclass is not called.
        if (value != null && !"".equals(value))
            uriList.add(new LdmUriImpl(value));
    }

    public void sendCommands(RequestSetStatus statusCallback) {
        // Tracking uses event id 3 and happens only under the alarm widget.
        if (hasParentOfAlarmKind())
            trackEvent(3);
        // With no URIs nothing is sent. Otherwise all URIs go into one request set, and
        // statusCallback may be null.
        if (!uriList.isEmpty()) {
            LdmRequestSet requestSet = new LdmRequestSet();
            for (LdmUri uri : uriList) {
                requestSet.sendCommand(uri);
            }
            gc.sendRequestSet(requestSet, statusCallback);
        }
    }

    // true if this widget or any ancestor is the alarm widget (id 5)
    private boolean hasParentOfAlarmKind() {
        GuiWidget h = this;
        while (h != null) {
            if (h.getId() == 5)
                return true;
            h = h.parentWidget;
        }
        return false;
    }

    protected void trackEvent(int eventID) {
        // The widget name is mapped to its English tracking string, which is written to both prop
        // 4 and eVar 4.
        String trackedEventString = mapStringToTrackingStringInEnglish(context, widgetName2Key());

        Track event = new Track();
        event.setEventId(eventID);
        event.setProp(4, trackedEventString);
        event.setEvar(4, trackedEventString);
        gc.track(event);
    }

    @Override
    public void setListDisabled(LdmValues values) {
        if (this.button == null)
            return;
        // Disabling greys the button out; valueNotificationAsListItem undoes this through
        // setDefaultView whenever a list value arrives.
        this.button.setEnabled(false);
        int textLightGrey = ContextCompat.getColor(this.button.getContext(), R.color.textLightGrey);
        this.button.setBackgroundColor(textLightGrey);
    }

    private void setDefaultView() {
        this.button.setEnabled(true);
        int color = ContextCompat.getColor(this.button.getContext(), R.color.textWhite);
        this.button.setBackgroundColor(color);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues values) {
        if (button == null)
            return;
        setDefaultView();
    }

}
