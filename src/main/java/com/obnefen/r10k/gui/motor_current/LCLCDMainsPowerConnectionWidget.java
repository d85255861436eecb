/*
 * Shows the mains power connection choices for the LCLCD motor protection as a list of radio rows
 * with a wiring picture, then writes the chosen phase setting to one or both motors in two stages.
 * Choosing a row records a phase value per available motor in MotorUriKeyValue. OK turns that map
 * into class 10 objects with a recomputed CRC and sends them. Delivery starts delayed class 10
 * reads whose handlers check the motors' read-back state, retrying until a timeout, then send a
 * commit object and poll again until the motors report in sync. The isCommit flag tells every
 * handler and retry method which of the two stages is running.
 */
package com.obnefen.r10k.gui.motor_current;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.Class10DataObject;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This widget is used for LCLCD Mains Power connection
 */

public class LCLCDMainsPowerConnectionWidget extends MeasureWidget {

    private static final String TAG = "LCLCDMainsPwrConnection";
    /**
     * Root view inflated from the mains connection layout; the wiring image is looked up inside
     * it.
     */
    private ViewGroup listButton; // main layout
    /**
     * Radio buttons keyed by row position 0..n-1 in sorted order, so clearing all rows can walk
     * keys from 0 up to size()-1.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
    private ImageView image;
    /**
     * Phase values last chosen for motor 1 and motor 2; they usually match but can differ when the
     * third row is chosen (see selectOption).
     */
    private float pump1Val = 0;
    private float pump2Val = 0;
    /**
     * False while the phase values are being sent and checked, true once the commit has been
     * started; the response handlers and retry methods pick their branch and timeout from it.
     */
    private boolean isCommit;
    private Button okButton;
    /**
     * Created in showAsRootWidget, so the retry methods can only run after the widget has been
     * shown.
     */
    private Handler uiHandler;
    /**
     * Only ever set to "Commit" here, when the commit request is sent.
     */
    String hintValues;
    /**
     * Phase value to write, keyed by URI string; entries whose value is -1 or whose key is empty
     * are skipped when the request is built.
     */
    private HashMap<String, Float> MotorUriKeyValue = new HashMap<String, Float>();

    public LCLCDMainsPowerConnectionWidget(GuiContext gc, String title, int icon) {

        super(gc, title, icon);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Builds the option list from the current measurements, preselects the row that matches the
     * device's present value and wires the OK button that starts the send.
     */
    @Override
    public void showAsRootWidget(ViewGroup frame) {

        super.showAsRootWidget(frame);
        ViewGroup scrollview = super.makeScrollView(frame);
        // A Handler built without a Looper binds to the calling thread's Looper, here the thread
        // showing the widget, so later retries posted to it run on that thread.
        uiHandler = new Handler();
        listButton = inflateViewGroup(R.layout.mains_connection_layout, scrollview);
        image = (ImageView) listButton.findViewById(R.id.mains_image);
        image.setImageResource(R.drawable.lclcd_phase_neutral);
        final TrackerUtils targetTracker = TrackerUtils.getTrackerInstance();
        targetTracker.trackPage("mainsPowerConnectionShown");
        LdmValues values = gc.getCurrentMeasurements();
        LdmMeasure measure;
        // Options are read from motor 1's reconfig phase measure when motor 1 exists, otherwise
        // from motor 2's; with neither measure present only the OK button is added.
        if (AbstractInitialSetupWidget.isPump1Available(gc)) {
            measure = values.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE);
        } else {
            measure = values.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PHASE);
        }
        if (measure != null) {
            final List<LdmOptionValue> options = measure.getAvailableOptions();
            if ((options != null) && !options.isEmpty()) {
                // Sorts in place, highest value first, so each row position (and the picture
                // chosen from it in selectOption) follows the value order and not the device's
                // order.
                compare(options);
                for (int i = 0; i < options.size(); ++i) {
                    LdmOptionValue option = options.get(i);
                    final LdmOptionValue selectedOption = option;
                    // Position and option are copied to finals so each row's click listeners keep
                    // their own row's data.
                    final int position = i;
                    ViewGroup titleOption = inflateViewGroup(R.layout.cio_widget, scrollview);
                    TextView text = (TextView) titleOption.findViewById(R.id.measure_title);
                    final RadioButton rb = (RadioButton) titleOption.findViewById(R.id.measure_radio);
                    // Value 1 gets a fixed label key in place of the label mapped from the option
                    // itself.
                    if (option.getValue() == 1)
                        text.setText(mapOptionValueToString(titleOption.getContext(), "phase_two_l1_l2_n"));
                    else
                        text.setText(mapOptionValueToString(titleOption.getContext(), option));
                    // The label and the radio button share one handler so tapping either selects
                    // the row.
                    text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            selectOption(position, rb, selectedOption, options);
                        }
                    });
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            selectOption(position, rb, selectedOption, options);
                        }
                    });
                    // Preselects the row whose value equals getPreValue(); this runs before the
                    // row is put into checkViews, so only earlier rows are cleared at that point.
                    if (selectedOption != null && (selectedOption.getValue() == getPreValue())) {
                        selectOption(i, rb, selectedOption, options);
                    }
                    // Stored after any preselection so the key order stays 0, 1, 2, ... as
                    // selectOption expects.
                    checkViews.put(i, rb);
                }
            }
        }

        ViewGroup okButtonView = inflateViewGroup(R.layout.general_button_container, scrollview);
        okButton = (Button) okButtonView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final TrackerUtils targetTracker = TrackerUtils.getTrackerInstance();
                targetTracker.trackEvent("okClicked");
                // True only when not in demo mode and at least one motor is available; with no
                // motor and no demo mode a click does nothing.
                if ((!gc.isInDemoMode() && AbstractInitialSetupWidget.isPump1Available(gc)) ||
                        !gc.isInDemoMode() && AbstractInitialSetupWidget.isPump2Available(gc)) {
                    // Starts the send stage: the flag is cleared and the timing is reset before
                    // the request goes out, so the retry timeout counts from this click.
                    isCommit = false;
                    clearTimeInterval();
                    getCurrentTime();
                    sendMotorprotectionValues();
                    // The button stays disabled; the flow then ends by finishing the widget or by
                    // showing the error dialog.
                    v.setEnabled(false);
                } else if (gc.isInDemoMode()) {
                    // Demo mode sends nothing and closes the widget at once.
                    gc.finishWidget();
                }
            }
        });
    }


    /**
     * Builds one request set holding the phase values and CRCs, then sends it with a delivery
     * callback that starts read-back polling.
     */
    private void sendMotorprotectionValues() {
        LdmRequestSet request = new LdmRequestSet();
        LdmRequestSet finalSetup = sendUpdateMotorValues(request);
        setMotorProtectionClass10Value(finalSetup);
    }

    /**
     * Fills class10Setup with the class 10 objects that carry the chosen phase values and the
     * updated CRCs; with an empty map the request is returned untouched and goes out empty.
     */
    private LdmRequestSet sendUpdateMotorValues(LdmRequestSet class10Setup) {
        HashMap<String, GeniClass10ValueType> keyToObjectUris;

        if (getMotorUriKeyValue().size() > 0) {

            keyToObjectUris = new HashMap<String, GeniClass10ValueType>();
            // First pass lets getParentUris fill keyToObjectUris for every usable key, so the map
            // is complete before any value is written into it in the second pass.
            for (Map.Entry<String, Float> entry : getMotorUriKeyValue().entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != -1) {
                    LdmUri uri = new LdmUriImpl(entry.getKey());
                    getParentUris(uri, keyToObjectUris);
                }
            }
            // Second pass writes each phase value through setLdmRequest into the objects collected
            // above.
            for (Map.Entry<String, Float> entry : getMotorUriKeyValue().entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != -1) {
                    LdmUri uri = new LdmUriImpl(entry.getKey());
                    Log.e("LCLCDMainsPwrConnection", "ADDEDURIMOTOR2BEFORE" + uri.getUri());
                    setLdmRequest(uri, keyToObjectUris, entry.getValue());
                }
            }
            // The CRCs are recomputed only after all phase values are written, so they cover the
            // new bytes; each CRC is skipped when its value is absent from the current
            // measurements.
            LdmUri uri = LdmUris.LCLCD_MOTOR_PROTECTION_CRC1;
            LdmValue crcVal = gc.getCurrentMeasurements().getValue(LdmUris.LCLCD_MOTOR_PROTECTION_CRC1);
            if (crcVal != null)
                updateMotorProtectionCrc(uri, crcVal, keyToObjectUris);
            LdmUri uri1 = LdmUris.LCLCD_MOTOR_PROTECTION_CRC2;
            LdmValue crcVal1 = gc.getCurrentMeasurements().getValue(LdmUris.LCLCD_MOTOR_PROTECTION_CRC2);
            if (crcVal1 != null)
                updateMotorProtectionCrc(uri1, crcVal1, keyToObjectUris);

            // Every collected object is added once, keyed by its URI, so several values sharing
            // one parent go out as a single object.
            for (Map.Entry<String, GeniClass10ValueType> entry : keyToObjectUris.entrySet()) {
                class10Setup.setObject(new LdmUriImpl(entry.getKey()), entry.getValue());
            }

        }
        return class10Setup;
    }

    /**
     * Recomputes one motor protection CRC from the data bytes of the object that owns it and
     * writes the result into the same map; crcVal must be a GeniClass10ValueType whose parent was
     * collected, otherwise the cast or the lookup fails.
     */
    private void updateMotorProtectionCrc(LdmUri uri, LdmValue crcVal, HashMap<String, GeniClass10ValueType> keyToObjectUris) {
        if (crcVal != null) {
            try {
                // The parent object is looked up by its URI string, so it has to be one collected
                // by getParentUris in sendUpdateMotorValues.
                GeniClass10ValueType masterValue = keyToObjectUris.get(((GeniClass10ValueType) crcVal).getParentUri().getUri());
                Class10DataObject obj = masterValue.getDataObject();
                byte[] bytes = obj.getObjectDataBytes();
                // The CRC is calculated over 13 bytes, skipping the first two data bytes
                byte[] firstArray = new byte[13];
                // Copies bytes at index 2 through 14, for example 13 bytes out of a 16-byte
                // object, so the object needs at least 15 data bytes.
                System.arraycopy(bytes, 2, firstArray, 0, 13);
                final int initialMotorProtectionCRC = gc.getBEEfCRC(firstArray);
                Log.e(TAG, "MOTORPROTECTIONINITIALCRC:::" + initialMotorProtectionCRC);
                setLdmRequest(uri, keyToObjectUris, initialMotorProtectionCRC);
            } catch (Exception e) {

                com.obnefen.r10k.Log.e(TAG, "updateMotorProtectionCrc:::" + e.getMessage());
            }

        }
    }

    /**
     * Returns the live map itself, so callers' changes affect what sendUpdateMotorValues sends.
     */
    public HashMap<String, Float> getMotorUriKeyValue() {
        return MotorUriKeyValue;
    }

    /**
     * Sends the value request; once it is delivered, waits 2000 ms on the main looper and then
     * starts the read-back poll that fits the available motors.
     */
    protected void setMotorProtectionClass10Value(LdmRequestSet class10Setup) {

        GuiContext.RequestSetStatusAdapter requestHandlerAdapter = new GuiContext.RequestSetStatusAdapter() {
            public void delivered() {
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (AbstractInitialSetupWidget.isPump1Available(gc) && AbstractInitialSetupWidget.isPump2Available(gc)) {
                        // With both motors the poll starts with the 117 read and uses the combined
                        // handler, which reads 181 afterwards.
                        gc.readGeniClass10(87, 117, pump1Pump2Response);
                    } else if (AbstractInitialSetupWidget.isPump1Available(gc)) {
                        gc.readGeniClass10(87, 117, pump1Response);
                    } else if (AbstractInitialSetupWidget.isPump2Available(gc)) {
                        gc.readGeniClass10(87, 181, pump2Response);
                    }
                }, 2000);
            }
        };
        gc.sendRequestSet(class10Setup, requestHandlerAdapter);
    }


    /**
     * Returns the current reconfig phase value to preselect, or 0 when the needed measure is
     * missing. With both motors, motor 1's value wins unless it is 0 and motor 2's measure exists;
     * for example motor 1 = 0 and motor 2 = 2 gives 2, while motor 1 = 3 gives 3.
     */
    private int getPreValue() {
        int prev;
        LdmMeasure pump1Measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE);
        LdmMeasure pump2Measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PHASE);
        if (AbstractInitialSetupWidget.isPump2Available(gc) && AbstractInitialSetupWidget.isPump1Available(gc)) {
            if (pump1Measure == null) {
                prev = 0;
            } else if ((int) pump1Measure.getScaledValue() == 0 && pump2Measure != null) {
                prev = (int) pump2Measure.getScaledValue();
            } else {
                prev = (int) pump1Measure.getScaledValue();
            }
        } else if (AbstractInitialSetupWidget.isPump1Available(gc)) {
            if (pump1Measure == null) {
                prev = 0;
            } else {
                prev = (int) pump1Measure.getScaledValue();
            }
        } else {
            if (pump2Measure == null) {
                prev = 0;
            } else {
                prev = (int) pump2Measure.getScaledValue();
            }
        }
        return prev;
    }

    /**
     * Sorts the options in place by value, highest first.
     */
    private void compare(List<LdmOptionValue> options) {
        Collections.sort(options, new Comparator<LdmOptionValue>() {
            @Override
            public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
                // Inverted comparison: for values 0, 1, 2, 3 the list becomes 3, 2, 1, 0; equal
                // values keep their relative order because the list sort is stable.
                return lhs.getValue() < rhs.getValue() ? 1 : lhs.getValue() > rhs.getValue() ? -1 : 0;
            }
        });
    }

    /**
     * Marks one row as checked, records the phase value for each available motor and shows the
     * matching wiring image; called from clicks and from the preselection in showAsRootWidget.
     */
    private void selectOption(int position, RadioButton rb, LdmOptionValue selectedOption, List<LdmOptionValue> options) {
        // Unchecks every row stored so far before checking the chosen one, which keeps exactly one
        // row selected.
        for (int i = 0; i < checkViews.size(); i++) {
            RadioButton rButton = checkViews.get(i);
            rButton.setChecked(false);
        }
        rb.setChecked(true);
        checkViews.put(position, rb);
        // Motor 2 always gets the value of the row itself.
        pump2Val = selectedOption.getValue();
        final TrackerUtils targetTracker = TrackerUtils.getTrackerInstance();
        targetTracker.trackEventsWithParamKeyValue("valueSelected", "value", options.get(position).getName());
        // For the third row motor 1 gets the value of the next row: with sorted values 3, 2, 1, 0,
        // picking 1 gives motor 2 the value 1 and motor 1 the value 0. With no next row the empty
        // catch leaves the row's own value.
        if (position == 2) {
            int nextPosition = position + 1;
            try {
                selectedOption = options.get(nextPosition);
            } catch (Exception e) {
            }
        }
        pump1Val = selectedOption.getValue();
        // The connection mode comes from the row position, not the option value, so the picture
        // depends on the sort order.
        GuiWidget.MainConnection mode = GuiWidget.MainConnection.getStatusFromInt(position);
        // Only available motors get an entry, so the request never carries a value for a missing
        // motor.
        if (AbstractInitialSetupWidget.isPump1Available(gc))
            getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_PHASE.getUri(), pump1Val);
        if (AbstractInitialSetupWidget.isPump2Available(gc))
            getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION2_PHASE.getUri(), pump2Val);
        // Positions that match none of these modes leave the current picture unchanged.
        switch (mode) {
            case LCLCD_3_PHASE:
                image.setImageResource(R.drawable.lclcd_wallmount_3_phase);
                break;
            case LCLCD_3_PHASE_n:
                image.setImageResource(R.drawable.lclcd_wallmount_3_phase_n);
                break;
            case LCLCD_3_PHASE_l1n:
                image.setImageResource(R.drawable.lclcd_wallmount_1_phase_l1_n);
                break;
            case LCLCD_3_PHASE_l2n:
                image.setImageResource(R.drawable.lclcd_wallmount_2_phase_l1_l2_n);
                break;
            default:
                break;
        }
    }

    /**
     * For the combined poll: a response to the 117 read moves on to the 181 read after 1000 ms;
     * any other response goes to the timed retry, which starts again with 117.
     */
    private void retryPump1Pump2(int requestedClass){
        if (requestedClass == 117){
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                gc.readGeniClass10(87, 181, pump1Pump2Response);
            }, 1000);
        }else {
            retryValuesPump1Pump2(pump1Pump2Response);
        }
    }

    /**
     * Runs on uiHandler, locks the GUI and either gives up with an error dialog or starts the 117
     * read again. The commit stage gives up once the retry and update timestamps are at least 30
     * seconds apart; the send stage gives up only when they are more than 10 seconds apart.
     */
    private void retryValuesPump1Pump2(final LdmGeniTelegramResponse pump1Pump2Response) {
        uiHandler.post(() -> {
            gc.setDisableEntireGui(true);
            // Before each new read the retry timestamp is advanced, so the elapsed time grows with
            // every failed round until it passes the limit.
            if (isCommit) {
                if (!TextUtils.isEmpty(R10KPreferences.getMotorProtectionUpdateTimeStamp())
                        && getTimeDiffInSeconds(R10KPreferences.getMotorProtectionRetryTimeStamp(),
                        R10KPreferences.getMotorProtectionUpdateTimeStamp()) >= 30) {
                    gc.setDisableEntireGui(false);
                    Log.e(TAG, "COMMITSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    showDialog(R.string.general_error, R.string.wn_motor_protection_error_message);
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 117, pump1Pump2Response);
                    Log.e(TAG, "COMMITSECONDSDIFFERNCE::::RETRY");
                }
            } else {
                // An empty update timestamp makes the limit test false, so the poll keeps retrying
                // without end.
                if (!TextUtils.isEmpty(R10KPreferences.getMotorProtectionUpdateTimeStamp())
                        && getTimeDiffInSeconds(R10KPreferences.getMotorProtectionRetryTimeStamp(),
                        R10KPreferences.getMotorProtectionUpdateTimeStamp()) > 10) {
                    gc.setDisableEntireGui(false);
                    Log.e(TAG, "SENDSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    gc.runOnUiThread(() -> showDialog(R.string.general_error, R.string.wn_motor_protection_error_message));
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 117, pump1Pump2Response);
                    Log.e(TAG, "SENDSECONDSDIFFERNCE::::RETRY");
                }
            }
        });
    }

    /**
     * Handles the combined poll: each request whose reply is acknowledged with code 0 reads both
     * motors' read-back states from the current measurements, not from the reply itself, and a
     * state whose measure is missing counts as 0. Replies with any other code cause no retry and
     * no further read.
     */
    private LdmGeniTelegramResponse pump1Pump2Response = new LdmGeniTelegramResponse() {
        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int requestedClass) {
            int pump1ReadBackValue = 0;
            int pump2ReadBackValue = 0;
            for (int i = 0; i < reqApduList.size(); i++) {
                if (replyApduList.get(i).getAcknowledgeCode() == 0) {
                    LdmMeasure pump1Measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_READ_BACK_STATE_MOTOR1);
                    LdmMeasure pump2Measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_READ_BACK_STATE_MOTOR2);
                    if (pump1Measure != null)
                        pump1ReadBackValue = (int) pump1Measure.getScaledValue();
                    if (pump2Measure != null)
                        pump2ReadBackValue = (int) pump2Measure.getScaledValue();
                    // Send stage: motor 1 must be READY or READT, the 117 response then leads to
                    // the 181 read, and motor 2 must also be ready before the commit is sent; any
                    // failed check goes to retryPump1Pump2.
                    if (!isCommit) {
                        if (pump1ReadBackValue != AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY.getValue() && pump1ReadBackValue != AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT.getValue()) {
                            retryPump1Pump2(requestedClass);
                        } else if (requestedClass == 117) {
                            gc.readGeniClass10(87, 181, pump1Pump2Response);
                        } else if (pump2ReadBackValue != AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY.getValue() && pump2ReadBackValue != AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT.getValue()) {
                            retryPump1Pump2(requestedClass);
                        } else {
                            updateDatatoPump();
                        }
                    } else {
                        // Commit stage: both motors must report in sync after a successful commit,
                        // motor 1 checked first, before the widget is recycled and finished;
                        // anything else is retried.
                        if (pump1ReadBackValue == AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT.getValue()) {
                            if (requestedClass == 117) {
                                gc.readGeniClass10(87, 181, pump1Pump2Response);
                            } else if (pump2ReadBackValue != AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT.getValue()) {
                                retryPump1Pump2(requestedClass);
                            } else {
                                recycle();
                                gc.finishWidget();
                            }
                        } else {
                            retryPump1Pump2(requestedClass);
                        }
                    }
                }
            }
        }
    };
    /**
     * Single-motor poll for motor 1: a ready read-back state sends the commit, an in-sync state
     * after commit finishes the widget, any other state retries with the 117 read.
     */
    private LdmGeniTelegramResponse pump1Response = new LdmGeniTelegramResponse() {
        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int requestedClass) {

            int pumpReadBackState = 0;
            for (int i = 0; i < reqApduList.size(); i++) {
                if (replyApduList.get(i).getAcknowledgeCode() == 0) {
                    LdmMeasure pump1ReadBackState = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_READ_BACK_STATE_MOTOR1);
                    if (pump1ReadBackState != null)
                        pumpReadBackState = (int) pump1ReadBackState.getScaledValue();
                    // With a missing measure the state stays 0 and is treated like any other
                    // non-matching state.
                    if (!isCommit) {
                        if (pumpReadBackState == AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY.getValue() || pumpReadBackState == AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT.getValue()) {
                            updateDatatoPump();
                        } else {
                            retryValuesPump1(pump1Response);
                        }
                    } else {
                        if (pumpReadBackState == AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT.getValue()) {
                            recycle();
                            gc.finishWidget();
                        } else {
                            retryValuesPump1(pump1Response);
                        }
                    }
                }
            }
        }
    };

    /**
     * Same timed retry as the combined one, but it re-reads 117 with the motor 1 handler: at least
     * 30 seconds ends the commit stage, more than 10 seconds ends the send stage.
     */
    private void retryValuesPump1(final LdmGeniTelegramResponse pump1Response) {
        uiHandler.post(() -> {
            gc.setDisableEntireGui(true);
            if (isCommit) {
                if (!TextUtils.isEmpty(R10KPreferences.getMotorProtectionUpdateTimeStamp())
                        && getTimeDiffInSeconds(R10KPreferences.getMotorProtectionRetryTimeStamp(),
                        R10KPreferences.getMotorProtectionUpdateTimeStamp()) >= 30) {
                    gc.setDisableEntireGui(false);
                    Log.e(TAG, "COMMITSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    showDialog(R.string.general_error, R.string.wn_motor_protection_error_message);
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 117, pump1Response);
                    Log.e(TAG, "COMMITSECONDSDIFFERNCE::::RETRY");
                }
            } else {
                if (!TextUtils.isEmpty(R10KPreferences.getMotorProtectionUpdateTimeStamp())
                        && getTimeDiffInSeconds(R10KPreferences.getMotorProtectionRetryTimeStamp(),
                        R10KPreferences.getMotorProtectionUpdateTimeStamp()) > 10) {
                    gc.setDisableEntireGui(false);
                    Log.e(TAG, "SENDSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    gc.runOnUiThread(() -> showDialog(R.string.general_error, R.string.wn_motor_protection_error_message));
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 117, pump1Response);
                    Log.e(TAG, "SENDSECONDSDIFFERNCE::::RETRY");
                }
            }
        });
    }

    /**
     * Single-motor poll for motor 2; the logic matches the motor 1 handler but reads motor 2's
     * read-back state.
     */
    private LdmGeniTelegramResponse pump2Response = new LdmGeniTelegramResponse() {
        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int requestedClass) {

            int pumpReadBackState = 0;
            for (int i = 0; i < reqApduList.size(); i++) {
                if (replyApduList.get(i).getAcknowledgeCode() == 0) {
                    LdmMeasure pump2ReadBackState = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_READ_BACK_STATE_MOTOR2);
                    if (pump2ReadBackState != null)
                        pumpReadBackState = (int) pump2ReadBackState.getScaledValue();
                    if (!isCommit) {
                        if (pumpReadBackState == AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY.getValue() || pumpReadBackState == AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT.getValue()) {
                            updateDatatoPump();
                        } else {
                            retryValuesPump2(pump2Response);
                        }
                    } else {
                        if (pumpReadBackState == AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT.getValue()) {
                            recycle();
                            gc.finishWidget();
                        } else {
                            retryValuesPump2(pump2Response);
                        }
                    }
                }
            }
        }
    };

    /**
     * Timed retry for motor 2; it re-reads 181 with the motor 2 handler under the same 30 and 10
     * second limits.
     */
    private void retryValuesPump2(final LdmGeniTelegramResponse pump2response) {
        uiHandler.post(() -> {
            gc.setDisableEntireGui(true);
            if (isCommit) {
                if (!TextUtils.isEmpty(R10KPreferences.getMotorProtectionUpdateTimeStamp())
                        && getTimeDiffInSeconds(R10KPreferences.getMotorProtectionRetryTimeStamp(),
                        R10KPreferences.getMotorProtectionUpdateTimeStamp()) >= 30) {
                    gc.setDisableEntireGui(false);
                    Log.e(TAG, "COMMITSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    showDialog(R.string.general_error, R.string.wn_motor_protection_error_message);
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 181, pump2response);
                    Log.e(TAG, "COMMITSECONDSDIFFERNCE::::RETRY");
                }
            } else {
                if (!TextUtils.isEmpty(R10KPreferences.getMotorProtectionUpdateTimeStamp())
                        && getTimeDiffInSeconds(R10KPreferences.getMotorProtectionRetryTimeStamp(),
                        R10KPreferences.getMotorProtectionUpdateTimeStamp()) > 10) {
                    gc.setDisableEntireGui(false);
                    Log.e(TAG, "SENDSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    gc.runOnUiThread(() -> showDialog(R.string.general_error, R.string.wn_motor_protection_error_message));
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 181, pump2response);
                    Log.e(TAG, "SENDSECONDSDIFFERNCE::::RETRY");
                }
            }
        });
    }


    /**
     * Moves to the commit stage: the flag is set and the timing is reset before the commit goes
     * out, so the commit-stage 30 second limit counts from here.
     */
    public void updateDatatoPump() {
        isCommit = true;
        clearTimeInterval();
        getCurrentTime();
        sendMotorProtectionCommit();

    }

    /**
     * Builds a one-object request with the type 47 commit value and sends it through
     * setClass10Value tagged "Commit".
     */
    private void sendMotorProtectionCommit() {
        isCommit = true;
        LdmRequestSet request = new LdmRequestSet();
        GeniDevice geniDevice = (GeniDevice) gc.getCurrentDevice();
        // The object is keyed by its own model node and holds the fixed arguments 1 and 0.
        GeniClass10ValueType47 commitClass10Value = new GeniClass10ValueType47(geniDevice, LdmUris.LCLCD_MOTOR_CONFIGURATION_COMMIT, 1, 0);
        request.setObject(commitClass10Value.getModelNode(), commitClass10Value);
        setClass10Value(request, "Commit", AbstractInitialSetupWidget.isPump1Available(gc), AbstractInitialSetupWidget.isPump2Available(gc));
        setHintValues("Commit");
    }

    /**
     * Sends class10Setup; on delivery a "Commit" request restarts the delayed read-back poll, and
     * any other tag recycles the widget and reports it finished.
     */
    protected void setClass10Value(LdmRequestSet class10Setup, final String values, final boolean isPump1Available, final boolean isPump2Available) {
        GuiContext.RequestSetStatusAdapter requestHandlerAdapter = new GuiContext.RequestSetStatusAdapter() {
            public void delivered() {
                // Pump availability was captured when the request was sent, so the poll does not
                // check availability again.
                if (values.equals("Commit")) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (isPump1Available && isPump2Available) {
                            gc.readGeniClass10(87, 117, pump1Pump2Response);
                        } else if (isPump1Available) {
                            gc.readGeniClass10(87, 117, pump1Response);
                        } else if (isPump2Available) {
                            gc.readGeniClass10(87, 181, pump2Response);
                        }
                    }, 2000);
                } else {
                    // Only reached for tags other than "Commit"; the commit path reaches this only
                    // through setClass10Value with that tag.
                    recycle();
                    gc.widgetFinished();
                }
            }
        };
        gc.sendRequestSet(class10Setup, requestHandlerAdapter);
    }

    /**
     * Stores the tag of the last request sent; in this class only sendMotorProtectionCommit sets
     * it.
     */
    public void setHintValues(String values) {
        hintValues = values;
    }

}
