/*
 * Runs a stepped initial-setup assistant inside one skeleton layout. A stack of assist steps holds
 * the current page, and the header, page counter and back/next/send buttons are rebuilt for
 * whichever step is on top; most widget callbacks are forwarded to that step's widget. The send
 * button opens a pump-status dialog whose choice is added to the delegate's URI/value map, and
 * updateDatatoPump then writes it by a path chosen from the device series. When a motor is
 * reported present, motor-protection values are written or committed first, then read back and
 * polled with timed retries until the read-back state lets the assistant advance or send the setup
 * values. showAsRootWidget must run first, because it creates the root view, the delegate and the
 * handler that the other methods use.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.assist.mixitsystemsetup.SystemSetupWidget;
import com.obnefen.r10k.gui.assist.mixitsystemsetup.SystemSummaryUI;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.motor_current.AbstractMotorProtectionWidget.SECURE_BACKEND_PROGRAMMING_STATE;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.Class10DataObject;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType47;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementing AssistContext lets each step call startNext, popWidget, updateButtons and
 * getLastPageNumber back on this class; the last element of stepStack is the step on screen.
 */
public class AbstractInitialSetupWidget extends MeasureWidget implements
        AssistContext {

    private static final String TAG = "AbstractAssistWidget";

    /**
     * Static, so one counter is shared by all instances. It is reset to 0 by showAsRootWidget and
     * recycle, raised by startNext once it passes the same-top check, and lowered by goBackInStack
     * when it pops.
     */
    public static int CurrentPageNumber = 0;

    /**
     * Created and pushed onto gc in showAsRootWidget. Steps fill its URI/value maps, and
     * sendSetupValues and sendUpdateMotorValues read them when writing; recycle clears its main
     * map.
     */
    protected InitialSetupGuiContextDelegate gcd;

    /**
     * The last element is the visible step. A size of exactly 1 means the first step, where back
     * quits the assistant; an empty stack means no step has started.
     */
    protected final List<AssistWidgetAbstraction> stepStack =
            new ArrayList<AssistWidgetAbstraction>();

    /**
     * Set to "Setup" by sendSetupValues and to "Commit" by sendMotorProtectionCommit after each
     * send is queued; readable through getHintValues.
     */
    String hintValues;
    private ViewGroup assistWidgetRoot;
    private TextView pageNumberTV;
    private R10kDialog confirmationDialog;
    /**
     * Bound to the main looper in showAsRootWidget; the retry methods post onto it, so their GUI
     * changes run on the UI thread whatever thread delivered the read-back response.
     */
    private Handler uiHandler;
    /**
     * The forward button captured by setupButtons; setMotorProtectionClass10Value re-enables it
     * after the motor values are delivered, because the next click disabled it while the write was
     * pending.
     */
    private TextView next;
    private View send;
    /**
     * Selects the phase of the motor-protection exchange. False is the write phase, in which a
     * read-back-ready state lets the assistant advance. True is the commit phase, in which the
     * in-sync state triggers sendSetup. It also picks the timeout in the retry methods and what
     * the retry dialog does.
     */
    private boolean isCommit;

    public String getHintValues() {
        return hintValues;
    }

    public void setHintValues(String hintValues) {
        this.hintValues = hintValues;
    }

    /**
     * Cleared by showAsRootWidget and by recycle.
     */
    private Map<String, Object> assistMap = new HashMap<String, Object>();

    @Override
    public App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    public AbstractInitialSetupWidget(GuiContext gc, String title,
            int menuItemBtnImageResId) {
        super(gc, title, menuItemBtnImageResId);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        // The skeleton is inflated first, and super.showAsRootWidget gets the inflated group
        // instead of rootLayout, so the base widget lives inside the skeleton.
        assistWidgetRoot = inflateViewGroup(R.layout.initial_setup_widget_skeleton, rootLayout);
        super.showAsRootWidget(assistWidgetRoot);
        // The stack is still empty here, so isCurrentWidgetTheFirst is false and the back button
        // is made visible with its handler; next and send are left as the layout defines them
        // until a step is pushed.
        setupButtons(assistWidgetRoot);
        CurrentPageNumber = 0;
        // The delegate gets the skeleton, this assistant and gc. recycle later removes the first
        // InitialSetupGuiContextDelegate from gc's delegate list.
        gcd = new InitialSetupGuiContextDelegate(assistWidgetRoot, this, gc);
        gc.pushDelegate(gcd);
        assistMap.clear();
        uiHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Prefers the step's resource id over its string. An id of -1 means none, so a step returning
     * -1 and "Pumps" shows "Pumps", and a step returning -1 and null blanks the title.
     */
    private void setHeader(AssistWidgetAbstraction newTop) {
        int headerResid = newTop.widgetTitleResId(assistWidgetRoot
                .getResources());
        String headerString = newTop.widgetTitleString(assistWidgetRoot
                .getResources());

        if (headerResid != -1) {
            setHeaderTitle(headerResid);
        } else if (headerString != null) {
            setHeaderTitle(headerString);
        } else {
            View header = assistWidgetRoot.findViewById(R.id.initial_setup_header);
            TextView title = (TextView)header.findViewById(R.id.header_title);
            title.setText("");
        }
    }

    public void setHeaderTitle(String title) {
        View header = assistWidgetRoot.findViewById(R.id.initial_setup_header);
        TextView headerTitle = (TextView)header.findViewById(R.id.header_title);
        headerTitle.setText(title);
    }

    /**
     * -1 is treated as no title and clears the text, matching the -1 convention of
     * widgetTitleResId.
     */
    public void setHeaderTitle(int title) {
        View header = assistWidgetRoot.findViewById(R.id.initial_setup_header);
        TextView headerTitle = (TextView)header.findViewById(R.id.header_title);
        if (title == -1) {
            headerTitle.setText("");
        } else {
            GuiWidget.updateText(headerTitle, title);
        }
    }

    /**
     * Returns the header view. Each counter view is null-checked, so a header without them only
     * skips that update. For example, page 2 of 5 shows "2" and "5" followed by three spaces.
     */
    public View setHeaderPageNumber(int currentPage, int maxPage) {
        View header = assistWidgetRoot.findViewById(R.id.initial_setup_header);
        pageNumberTV = (TextView)header.findViewById(R.id.cio_page_counter_pagenumber);
        TextView maxPageTV = (TextView)header.findViewById(R.id.cio_page_counter_total_pages);

        Log.w(TAG, "updating page numbers for "+pageNumberTV+" to "+currentPage+" and "+maxPageTV+" to "+maxPage);
        if (pageNumberTV != null) {
            pageNumberTV.setText(""+currentPage);
        }
        if (maxPageTV != null) {
            maxPageTV.setText(maxPage + "   ");
        }
        return header;
    }

    /**
     * Adjusts the buttons for the current top and is called on show, on every step change and
     * through updateButtons. Buttons are only changed, never reset first, so a button hidden for
     * one step stays hidden until a later branch makes it visible again.
     */
    public void setupButtons(ViewGroup widgetRootLayout) {

        if (widgetRootLayout != null) {
            View back = widgetRootLayout
                    .findViewById(R.id.initial_setup_button_goleft);
            next = (TextView)widgetRootLayout
                    .findViewById(R.id.initial_setup_button_goright);
            send = widgetRootLayout
                    .findViewById(R.id.initial_setup_button_send);
            // On the first step the back button is hidden, except on XConnect, where it is
            // relabelled as quit and keeps whatever click listener it already had.
            if (isCurrentWidgetTheFirst()) {
                if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
                    TextView textQuit = (TextView) widgetRootLayout
                            .findViewById(R.id.initial_setup_button_goleft);
                    textQuit.setText(R.string.xconnect_quit_setup);
                } else {
                    back.setVisibility(View.GONE);
                }
            } else {
                // Show back button
                setBackButtonHandler(back);
            }

            AssistWidgetAbstraction currentAssistWidget = getCurrentAssistWidget();
            // A step that handles the next button decides its own visibility, and a visible next
            // hides send. A step that does not handle it falls through to the last-step check; a
            // step that is both takes this first branch only.
            if (currentAssistWidget != null && currentAssistWidget.handlesNextButton()) {
                if (currentAssistWidget.isNextButtonVisible()) {
                    setNextButtonHandler(next);
                    // sendbutton is not visible in NextButtonVisible true case
                    send.setVisibility(View.GONE);
                } else {
                    next.setVisibility(View.GONE);
                }
            } else if (isCurrentWidgetTheLast()) {
                next.setVisibility(View.GONE);
                setBackButtonHandler(back);
                setSendButtonHandler(send);
            }
        }
    }

    /**
     * Returns the top of stepStack, or null when the stack is empty.
     */
    @Override
    public AssistWidgetAbstraction getCurrentAssistWidget() {

        if (stepStack != null && stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1);
        } else {
            return null;
        }
    }

    private boolean isCurrentWidgetTheFirst() {

        boolean isFirst = false;

        // Only a stack of exactly one step counts as first; an empty stack does not.
        if (stepStack != null && stepStack.size() == 1) {
            isFirst = true;
        }

        return isFirst;
    }

    private boolean isCurrentWidgetTheLast() {

        boolean isLast = false;
        AssistWidgetAbstraction w = getCurrentAssistWidget();

        // Last if the step says so, or if both counts are known (-1 means unknown) and equal, for
        // example widgetNumber 6 of totalNumberOfSteps 6.
        if (w != null && (w.isLastWidget() || (w.totalNumberOfSteps() != -1 && w.widgetNumber() != -1 && w.totalNumberOfSteps() == w.widgetNumber()))) {
            isLast = true;
        }
        return isLast;
    }

    private void setBackButtonHandler(View view) {
        view.setVisibility(View.VISIBLE);
        // Each click is tracked, then ignored if it only closed the keyboard. On the first step
        // the whole assistant is recycled and finished. Otherwise the step's onBackClicked
        // decides, and a false result finishes the widget through gc.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("backClicked");
                Log.d(TAG, "TrackingEvent.backClicked : backClicked");
                if (isKeyboardVisible())
                    return;
                if (isCurrentWidgetTheFirst()) {
                    recycle();
                    gc.widgetFinished();
                } else if (getCurrentAssistWidget() != null) {
                    if (!getCurrentAssistWidget().onBackClicked())
                        gc.widgetFinished();
                }
            }
        });
    }

    private void setSendButtonHandler(View view) {
        view.setVisibility(View.VISIBLE);
        // On the system summary step the send label becomes the text of the string key
        // "general.save".
        if (getCurrentAssistWidget().getWidget() instanceof SystemSummaryUI) {
            ((TextView)view).setText(GuiWidget.mapStringKeyToString(
                    assistWidgetRoot.getContext(), "general.save"));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("sendClicked");
                Log.d(TAG, "TrackingEvent.sendClicked: sendClicked");
                // Send writes nothing by itself; the dialog's Auto or Off choice leads to
                // updateDatatoPump, which does the writing.
                pumpStatusDialog();
            }
        });
    }

    /**
     * Builds a single request for a MIXIT from a static map of URI to value, taken from the
     * set-point assistant when SetPointUtil.issetpointAssist is set and from
     * SystemSetupWidget.setup_det otherwise. It adds the set-point source object, the bit-rate
     * option and the setup-done flag when present, then sends and finishes the widget.
     */
    private void sendMixitSetup() {
        LdmRequestSet setup = new LdmRequestSet();
        Map<?, ?> uriValuemap;
        if (SetPointUtil.issetpointAssist) {
            uriValuemap = SetPointUtil.AssistUriKeyValue;

        } else {
            uriValuemap = SystemSetupWidget.setup_det;
        }
        // Parent objects keyed by URI string, so several members of one object become one object
        // write.
        HashMap<String, GeniClass10ValueType> class10Objects = new HashMap<>();
        for (Map.Entry<?, ?> entry : uriValuemap.entrySet()) {
            LdmUri key = (LdmUri)entry.getKey();
            String scaledValueStr = entry.getValue().toString();
            // PRODUCT_NAME is matched by reference and sent as ASCII text; every other entry is
            // sent as a number (a class-10 member in its object).
            if (key == LdmUris.PRODUCT_NAME
                    && entry.getValue() != null
                    && !entry.getValue().toString().equalsIgnoreCase("")) {
                setup.setAsciiString(key, entry.getValue().toString());
            } else {
                if (scaledValueStr != null
                        && !(scaledValueStr.equalsIgnoreCase(""))) {
                    // Only the text before the first "~" is parsed, so "45.5~x" gives 45.5; text
                    // that is not a number there makes parseFloat throw NumberFormatException.
                    float scaledValue = Float
                            .parseFloat(scaledValueStr.split("~")[0]);
                    if (gc.getCurrentMeasurements().getValue(key) instanceof GeniClass10ValueType) {
                        // A class-10 member (application type, hydraulic configuration) goes into
                        // its object, written below, as the MIXIT's other screens write it.
                        getParentUris(key, class10Objects);
                        setLdmRequest(key, class10Objects, scaledValue);
                    } else {
                        // UNIX_RTC counts seconds; the date step keeps milliseconds for the summary.
                        setup.setScaled(key, key == LdmUris.UNIX_RTC ? scaledValue / 1000 : scaledValue);
                    }
                }

            }
        }
        // What is written is read back (a class-10 member by its object), so the steps and the
        // settings show what the pump holds.
        LdmValueGroupImpl readBack = new LdmValueGroupImpl();
        // The poll group holds every key of the source map, plus each parent object URI added in
        // the loop below.
        readBack.addChildren(uriValuemap.keySet().toArray(new LdmUri[0]));
        for (Map.Entry<String, GeniClass10ValueType> object : class10Objects.entrySet()) {
            setup.setObject(new LdmUriImpl(object.getKey()), object.getValue());
            readBack.addChild(new LdmUriImpl(object.getKey()));
        }
        setup.setPollGroup(readBack);
        // The field bit-rate option is sent only when the set-point assistant stored a selection
        // for it.
        if (SetPointUtil.AssistUri_selobj
                .get(LdmUris.MIXIT_SETPOINT_FIELDBITRATE) != null) {
            setup.setOption(
                    LdmUris.MIXIT_SETPOINT_FIELDBITRATE,
                    (LdmOptionValue)SetPointUtil.AssistUri_selobj
                            .get(LdmUris.MIXIT_SETPOINT_FIELDBITRATE));
        }
        // Class-10 set-point sources: SETPOINT_SOURCE 1 writes the analog set-point type object
        // and 3 writes the outdoor temperature type object, each from the stored string parsed as
        // a long, for example "2" to 2. Both cases run only when the analog type value is
        // class-10.
        if (SetPointUtil.AssistUriKeyValue_class10.size() > 0) {
            LdmValue sourceValue = gc.getCurrentMeasurements().getValue(
                    LdmUris.MIXIT_SETPOINTANALOG_TYPE);

            LdmValue temperatureSource = gc.getCurrentMeasurements().getValue(
                    LdmUris.MIXIT_OUTDOORTEMP_TYPE);

            if (sourceValue instanceof GeniClass10ValueType) {
                if (SetPointUtil.SETPOINT_SOURCE == 1) {
                    GeniClass10ValueType geniValue = (GeniClass10ValueType)sourceValue;

                    geniValue.updateDataValueToParent(1, 0, Long
                            .parseLong(SetPointUtil.AssistUriKeyValue_class10
                                    .get(LdmUris.MIXIT_SETPOINTANALOG_TYPE)),
                            1);

                    setup.setObject(LdmUris.MIXIT_SETPOINTANALOG_TYPE,
                            geniValue);
                } else if (SetPointUtil.SETPOINT_SOURCE == 3) {
                    GeniClass10ValueType geniValue = (GeniClass10ValueType)temperatureSource;

                    geniValue.updateDataValueToParent(1, 0, Long
                            .parseLong(SetPointUtil.AssistUriKeyValue_class10
                                    .get(LdmUris.MIXIT_OUTDOORTEMP_TYPE)),
                            1);

                    setup.setObject(LdmUris.MIXIT_OUTDOORTEMP_TYPE, geniValue);
                }
            }
        }

        // Set on this request as it is in sendSetupValues.
        setup.setNoPiggyBackPoll(true);

		/* Update initial setup done flag */
        if (SystemSetupWidget.isInitialSetup) {
            // The static flag is cleared here, so only the first MIXIT send after an initial setup
            // sets the done bit.
            SystemSetupWidget.isInitialSetup = false;
            LdmMeasure measures = gc.getCurrentMeasurements()
                    .getMeasure(LdmUris.MIXIT_INITIAL_SETUP_UPDATE);
            int valueOfInitSetupDoneFlag = (int)measures.getScaledValue();
            // Sets bit 3 and keeps the rest: a current value of 5 (binary 0101) becomes 13 (1101),
            // and 13 stays 13.
            valueOfInitSetupDoneFlag |= (1 << 3);
            setup.setScaled(LdmUris.MIXIT_INITIAL_SETUP_UPDATE,
                    valueOfInitSetupDoneFlag);
        }
        // Unlike setClass10Value, no delivery callback is passed here; the widget ends through
        // sendRequestSetThenFinish.
        gc.sendRequestSetThenFinish(setup);
    }

    /**
     * The label is "continue to setup" on analog screen 7 and "next" elsewhere. The click is
     * routed by the type of the current step, because some steps need a device write or a check
     * before the stack may advance.
     */
    private void setNextButtonHandler(final TextView view) {
        view.setVisibility(View.VISIBLE);
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget.getWidget() instanceof InitialSetupAnalogScreen7UI) {
            view.setText(R.string.general_continue_to_setup);
        } else {
            view.setText(R.string.general_next);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isKeyboardVisible())
                    return;
                if (getCurrentAssistWidget() != null) {
                    TrackerUtils.getTrackerInstance().trackEvent("nextClicked");
                    Log.d(TAG, "TrackingEvent.nextClicked : nextClicked");

                    AssistWidgetAbstraction assistWidget = getCurrentAssistWidget();
                    // Name screen on an LCLCD 23X series device, outside demo mode, with either
                    // motor present: the motor-protection values are written in the write phase,
                    // and the step advances only when a read-back response reports the ready
                    // state.
                    if (assistWidget.getWidget() instanceof InitialSetupNameScreenUI
                            && LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
                        if (!gc.isInDemoMode() && isPump1Available(gc)
                                || (!gc.isInDemoMode() && isPump2Available(gc))) {
                            isCommit = false;
                            // Called before each write attempt, as retryWriteMotorProtection and
                            // updateDatatoPump also do before theirs.
                            clearTimeInterval();
                            getCurrentTime();
                            sendMotorprotectionValues();
                            // Disabled so a second click cannot start another write;
                            // setMotorProtectionClass10Value enables next again after delivery.
                            v.setEnabled(false);
                        } else {
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next != null)
                                    startNext(next);
                                else
                                    Log.w(TAG, "Trying to start next widget, but it is null!");
                            }
                        }
                    } else if (assistWidget.getWidget() instanceof InitialSetupScreen8UI) {
                        // Screen 8 bypasses onNextClicked: a false result from doValidation
                        // advances, and a true result keeps the step.
                        if (!assistWidget.getWidget().doValidation()) {
                            AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                            if (next != null)
                                startNext(next);
                            else
                                Log.w(TAG, "Trying to start next widget, but it is null!");
                        }
                    } else if (assistWidget.getWidget() instanceof InitialSetupScreen5UI) {

                        // Screen 5 reads the sensor type from the delegate's map as an int (0.0f
                        // gives 0). With type 0 and no CIO configuration found, a warning is shown
                        // and the step stays.
                        if ((int) gcd.getUriKeyValue().get(LdmUris.LCLCD_SENSOR_TYPE.getUri()).floatValue() == 0
                                && isCIOConfigured() == null) {
                            showLevelInfoDialog();
                        } else {
                            AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                            if (next != null) {
                                startNext(next);
                            } else {
                                Log.w(TAG, "Trying to start next widget, but it is null!");
                            }
                        }
                    } else if (!getCurrentAssistWidget().onNextClicked()) {
                        // Reached when onNextClicked returned false; a true result means the step
                        // handled the click itself.
                        AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                        if (next != null)
                            startNext(next);
                        else
                            Log.w(TAG, "Trying to start next widget, but it is null!");
                    }
                } else {
                    // Reached only when the stack is empty.
                    Log.d(TAG, "Next click consumed by assist step");
                }
            }
        });
    }

    private void showLevelInfoDialog() {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.general_warning);
        dialog.setText(R.string.lclcd_initial_level_sensor_error);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.show();
    }

    /**
     * A step that is not last and wants the header gets it shown on the list-item background. A
     * step that does not want it gets it hidden. A last step that wants it leaves the header as it
     * was.
     */
    private void setVisibility() {
        /*
         * This method is to handle header visibility between assistwidgets, one
         * AssistWidget handles header while others doesn't
         */

        AssistWidgetAbstraction assistWidget = getCurrentAssistWidget();
        if (assistWidget != null) {
            if (!assistWidget.isLastWidget() && assistWidget.isHeaderVisible()) {
                assistWidgetRoot.findViewById(R.id.initial_setup_root_layout)
                        .setBackgroundResource(
                                R.color.go_merge_catalogue_list_item_bg);

                assistWidgetRoot.findViewById(R.id.initial_setup_header)
                        .setVisibility(View.VISIBLE);
            } else if (!assistWidget.isHeaderVisible()) {
                assistWidgetRoot.findViewById(R.id.initial_setup_header)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * The step's boolean is passed unchanged to setEnabled on the forward button, and the button
     * starts enabled for each newly started step.
     */
    protected void setNextDisability(ViewGroup layout,
            AssistWidgetAbstraction assistWidget) {
        final View goright = layout
                .findViewById(R.id.initial_setup_button_goright);
        AssistWidgetAbstraction currentAssistWidget = getCurrentAssistWidget();

        if (assistWidget != null) {
            assistWidget.setNextDisable(new NextDisability() {

                @Override
                public void setNextDisability(boolean isNextDisable) {
                    goright.setEnabled(isNextDisable);
                }
            });
            goright.setEnabled(true);
        }
    }

    /**
     * While a step reports the keyboard as visible, back, next and send are all disabled, and they
     * are enabled again when it hides.
     */
    private void setKeyboardVisibility(ViewGroup layout,
            AssistWidgetAbstraction assistWidget) {
        final View goleft = layout
                .findViewById(R.id.initial_setup_button_goleft);
        final View goright = layout
                .findViewById(R.id.initial_setup_button_goright);
        final View send = layout.findViewById(R.id.initial_setup_button_send);

        if (assistWidget != null) {
            assistWidget.setKeyboardVisible(new KeyboardVisibility() {

                @Override
                public void setKeyboardVisible(boolean isKeyboardVisible) {
                    goleft.setEnabled(!isKeyboardVisible);
                    goright.setEnabled(!isKeyboardVisible);
                    send.setEnabled(!isKeyboardVisible);
                }
            });
        }
    }

    /**
     * Callbacks are registered before the widget check, so a step without a widget still gets them
     * but is not pushed. The step is pushed before reflectCurrentWidget, so the header and buttons
     * are built for the new top, and the delegate enters it last.
     */
    @Override
    public void startNext(AssistWidgetAbstraction newTop) {
        // Check if the same widget is already on top of stack, if so exit
        if (stepStack.size() > 0
                && newTop == stepStack.get(stepStack.size() - 1))
            return;

        // Raised even when newTop is null or has no widget, because it comes before those checks.
        CurrentPageNumber++;

        if (newTop != null) {
            setKeyboardVisibility(assistWidgetRoot, newTop);
            setNextDisability(assistWidgetRoot, newTop);
            if (newTop.getWidget() != null) {
                stepStack.add(newTop);
                reflectCurrentWidget(newTop);
                gcd.enterAssistGuiWidget(newTop);
            } else {
                Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
            }
        } else {
            Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
        }

    }

    /**
     * Pops only when more than one step remains; with a single step the whole assistant is
     * recycled instead, without finishing the widget here.
     */
    public void goBackInStack() {
        if (stepStack.size() > 1) {
            stepStack.remove(stepStack.size() - 1);
            CurrentPageNumber--;
            reflectCurrentWidget(stepStack.get(stepStack.size() - 1));
        } else {
            recycle();
        }
    }

    /**
     * The header page counter shows widgetNumber over totalNumberOfSteps of the step, followed by
     * its title, header visibility and buttons.
     */
    private void reflectCurrentWidget(AssistWidgetAbstraction newTop) {
        int totalNumberOfSteps = newTop.totalNumberOfSteps();
        setHeaderPageNumber(newTop.widgetNumber(), totalNumberOfSteps);
        setHeader(newTop);
        setVisibility();
        setupButtons(assistWidgetRoot);
    }

    /**
     * Clears the delegate's map, destroys the keyboard, drops the root view and empties the stack,
     * then removes the first InitialSetupGuiContextDelegate from gc's list. The loop breaks right
     * after remove, so the for-each iterator is never advanced over the changed list. setupButtons
     * null-checks its root, so later calls after this do nothing.
     */
    @Override
    public void recycle() {
        super.recycle();
        CurrentPageNumber = 0;
        gcd.getUriKeyValue().clear();
        gc.getKeyboardManager().destroyKeyboard();
        assistWidgetRoot = null;
        assistMap.clear();
        stepStack.clear();
        List<GuiContextDelegate> list = gc.getListDelegate();
        for (GuiContextDelegate guiContextDelegate : list) {
            if (guiContextDelegate instanceof InitialSetupGuiContextDelegate) {
                gc.getListDelegate().remove(guiContextDelegate);
                break;
            }
        }
    }

    /**
     * Returns the widget of the top step, or null when the stack is empty.
     */
    private GuiWidget getStepStackTop() {
        if (stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1).getWidget();
        }
        return null;
    }

    /**
     * This and the following overrides forward to the top step's widget. With an empty stack they
     * do nothing or return a default: def, false, or SwitchDevicePreference.NO.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues toTrackValues,
            RefreshKind type) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            stepStackTop.valueNotificationAsRootWidget(toTrackValues, type);
        }
    }

    @Override
    public void valueNotificationAsListItem(LdmValues changedValues) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            stepStackTop.valueNotificationAsListItem(changedValues);
        }
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar def) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            return stepStackTop.getActionBar(def);
        } else {
            return def;
        }
    }

    @Override
    public boolean skipWidgetOnReturn() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            return stepStackTop.skipWidgetOnReturn();
        } else {
            return false;
        }
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice winner) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            return stepStackTop.shouldSwitchDevice(winner);
        } else {
            return SwitchDevicePreference.NO;
        }
    }

    @Override
    public void onGainingFocus() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            stepStackTop.onGainingFocus();
        }
    }

    @Override
    public void onLoosingFocus() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            stepStackTop.onLoosingFocus();
        }
    }

    @Override
    public void onDeviceDiscoveryStarted() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            stepStackTop.onDeviceDiscoveryStarted();
        }
    }

    @Override
    public void onDeviceDiscoveryStopped() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            stepStackTop.onDeviceDiscoveryStopped();
        }
    }

    @Override
    public void onDeviceDiscovered(LdmDevice deviceFound) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            stepStackTop.onDeviceDiscovered(deviceFound);
        }
    }

    /**
     * Always returns true, so the assistant consumes the system back key. When the top widget does
     * not handle it, the delegate's widgetFinished is called rather than gc's, and an empty stack
     * does nothing.
     */
    @Override
    public boolean onBackPressed() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null) {
            if (!stepStackTop.onBackPressed())
                gcd.widgetFinished();
        }
        return true;
    }

    /**
     * The popWidget of a step pops only that step through goBackInStack; with one step left the
     * assistant is recycled.
     */
    @Override
    public void popWidget() {
        goBackInStack();
    }

    @Override
    public void putInAssistMap(String key, Object val) {

    }

    @Override
    public Object getFromAssistMap(String key) {
        return null;
    }

    /**
     * Returns the page number of the top step, or null when no step is on the stack.
     */
    @Override
    public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
        if (getCurrentAssistWidget() != null) {
            return getCurrentAssistWidget().getPageNumber();
        }
        return null;
    }

    /**
     * Lets a step ask for the button state to be rebuilt after its own state changes.
     */
    @Override
    public void updateButtons() {
        setupButtons(assistWidgetRoot);
    }

    /**
     * Walks the delegate's URI/value map, skipping empty keys and values of -1, and routes each
     * entry through setLdmRequest. Class-10 members collect in tempData under their parent, a
     * class-10 value without a parent is written directly, the stop and auto commands are sent as
     * commands, and any other URI adds nothing. Parents are then added and the request is sent
     * tagged "Setup", so on delivery setClass10Value recycles, finishes and calls
     * afterInitialSetup.
     */
    private void sendSetupValues(LdmRequestSet ldmRequest) {

        Iterator<Map.Entry<String, Float>> itr;
        LdmRequestSet requestSetupInitFlag = ldmRequest;
        HashMap<String, GeniClass10ValueType> tempData = new HashMap<String, GeniClass10ValueType>();
        for (int i = 0; i < gcd.getUriKeyValue().size(); i++) {
            itr = gcd.getUriKeyValue().entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Float> entry = itr.next();
                if (!TextUtils.isEmpty(entry.getKey())
                        && entry.getValue() != -1) {
                    LdmUriImpl ldmImpl = new LdmUriImpl(entry.getKey());
                    ldmRequest = setLdmRequest(ldmRequest, tempData, ldmImpl,
                            entry.getValue());

                }
            }
        }
        // Parent objects are attached only after every member has been merged, so each parent is
        // written once with all its updated members.
        requestSetupInitFlag = getClass10Setup(requestSetupInitFlag, tempData);
        requestSetupInitFlag.setNoPiggyBackPoll(true);
        setClass10Value(requestSetupInitFlag, "Setup", false, false);
        this.setHintValues("Setup");

    }

    /**
     * Adds each collected parent to the request as an object under a URI rebuilt from its key
     * string.
     */
    private LdmRequestSet getClass10Setup(LdmRequestSet requestSetupInitFlag,
            HashMap<String, GeniClass10ValueType> tempData) {
        Iterator<Map.Entry<String, GeniClass10ValueType>> tempDataITR = tempData
                .entrySet()
                .iterator();
        while (tempDataITR.hasNext()) {
            Map.Entry<String, GeniClass10ValueType> entry = tempDataITR.next();
            LdmUriImpl ldmImpl = new LdmUriImpl(entry.getKey());
            requestSetupInitFlag.setObject(ldmImpl, entry.getValue());
        }
        return requestSetupInitFlag;
    }

    /**
     * Writes one value. For a class-10 member with a parent, the first member seen fetches the
     * parent from the current measurements and stores it in tempData, and later members update
     * that same stored parent. So members A and B of parent P give one entry for P with both
     * updated. A class-10 value without a parent is written at once.
     */
    protected LdmRequestSet setLdmRequest(LdmRequestSet requestSetupInitFlag,
            HashMap<String, GeniClass10ValueType> tempData,
            LdmUri cidLclWritable, float value) {
        LdmValue ldmValue = gc.getCurrentMeasurements()
                .getValue(cidLclWritable);
        if (ldmValue != null && ldmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType geniValue = (GeniClass10ValueType)ldmValue;
            LdmUri parentUri = geniValue.getParentUri();
            if (parentUri != null) {
                GeniClass10ValueType existingParentValue = tempData
                        .get(parentUri.getUri());
                if (existingParentValue == null) {
                    existingParentValue = (GeniClass10ValueType)gc
                            .getCurrentMeasurements().getValue(parentUri);
                    existingParentValue.updateValueInParentUri(value,
                            geniValue.getExpression());
                    tempData.put(parentUri.getUri(), existingParentValue);
                } else {

                    existingParentValue.updateValueInParentUri(value,
                            geniValue.getExpression());
                }
            } else {
                geniValue.updateDataValue(value);
                requestSetupInitFlag.setObject(cidLclWritable, geniValue);
            }
        } else if (cidLclWritable.equals(LdmUris.LCLCD_CMD_STOP_P1)
                || cidLclWritable.equals(LdmUris.LCLCD_CMD_STOP_P2)
                || cidLclWritable.equals(LdmUris.LCLCD_CMD_AUTO_P1)
                || cidLclWritable.equals(LdmUris.LCLCD_CMD_AUTO_P2)) {

            // For the four stop/auto command URIs the float value is not used; only the command is
            // sent.
            requestSetupInitFlag.sendCommand(cidLclWritable);
        }
        return requestSetupInitFlag;
    }

    /**
     * On delivery, "Commit" waits 2000 ms and then reads back the motor state chosen by the pump
     * flags passed in; any other tag recycles the assistant, finishes the widget and calls
     * afterInitialSetup. If neither pump flag is true after a commit, nothing is read and the
     * assistant stays.
     */
    protected void setClass10Value(LdmRequestSet requestSetupInitFlag,
            final String values, final boolean isPump1,
            final boolean loadedSecPump) {
        GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                if (values.equals("Commit")) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        if (isPump1 && loadedSecPump) {
                            // With both pumps the read with 117 comes first, and the combined
                            // response then issues the 181 read itself.
                            gc.readGeniClass10(87, 117, pump1Pump2Response);
                        } else if (isPump1) {
                            gc.readGeniClass10(87, 117, pump1Response);
                        } else if (loadedSecPump) {
                            gc.readGeniClass10(87, 181, pump2Response);
                        }

                    }, 2000);

                } else {
                    recycle();
                    gc.widgetFinished();
                    gc.afterInitialSetup();
                }

            }
        };
        gc.sendRequestSet(requestSetupInitFlag, statusAdapter);
    }

    /**
     * Enters the commit phase and writes a single class-10 value for the motor configuration
     * commit URI. The pump flags are taken at send time and decide which read-back runs after
     * delivery.
     */
    private void sendMotorProtectionCommit() {
        isCommit = true;

        LdmRequestSet setup = new LdmRequestSet();
        GeniDevice device = (GeniDevice)(gc.getCurrentDevice());
        GeniClass10ValueType47 geniValue = new GeniClass10ValueType47(device,
                LdmUris.LCLCD_MOTOR_CONFIGURATION_COMMIT, 1, 0);

        setup.setObject(geniValue.getModelNode(),
                geniValue);

        setClass10Value(setup, "Commit", isPump1Available(gc),
                isPump2Available(gc));

        this.setHintValues("Commit");

    }

    /**
     * The motor values are built into a fresh request and sent with a callback that starts the
     * read-back after delivery.
     */
    private void sendMotorprotectionValues() {
        LdmRequestSet motorProtection = new LdmRequestSet();
        motorProtection = sendUpdateMotorValues(motorProtection);
        setMotorProtectionClass10Value(motorProtection);
    }

    /**
     * Works in two passes over the delegate's motor map, skipping empty keys and values of -1: the
     * first collects each parent object into tempData, the second writes every member into those
     * parents. The two checksums are then computed from the updated parents, and each parent is
     * attached as an object. An empty motor map leaves the request empty.
     */
    private LdmRequestSet sendUpdateMotorValues(
            LdmRequestSet requestSetupInitFlag) {
        Iterator<Map.Entry<String, Float>> itr;
        if (gcd.getMotorUriKeyValue().size() > 0) {
            HashMap<String, GeniClass10ValueType> tempData = new HashMap<String, GeniClass10ValueType>();
            itr = gcd.getMotorUriKeyValue().entrySet().iterator();
            // Collect the parent URIs first
            while (itr.hasNext()) {
                Map.Entry<String, Float> entry = itr.next();
                if (!TextUtils.isEmpty(entry.getKey())
                        && entry.getValue() != -1) {
                    LdmUri ldmImpl = new LdmUriImpl(entry.getKey());
                    this.getParentUris(ldmImpl, tempData);
                }
            }
            itr = gcd.getMotorUriKeyValue().entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Float> entry = itr.next();
                if (!TextUtils.isEmpty(entry.getKey())
                        && entry.getValue() != -1) {
                    LdmUri ldmImpl = new LdmUriImpl(entry.getKey());
                    android.util.Log.e(TAG, "ADDEDURIMOTOR2BEFORE" + ldmImpl.getUri());
                    this.setLdmRequest(ldmImpl, tempData, entry.getValue());
                }
            }
            /**** Checksum handling for the update ****/
            LdmUri ldmUri1 = LdmUris.LCLCD_MOTOR_PROTECTION_CRC1;
            // The checksums are computed after all members are merged, so each one covers the
            // bytes of its parent as it will be written.
            LdmValue ldmValue1 = gc.getCurrentMeasurements().getValue(
                    LdmUris.LCLCD_MOTOR_PROTECTION_CRC1);
            if (ldmValue1 != null) {
                updateMotorProtectionCrc(ldmUri1, ldmValue1, tempData);
            }
            LdmUri ldmUri2 = LdmUris.LCLCD_MOTOR_PROTECTION_CRC2;
            LdmValue ldmValue2 = gc.getCurrentMeasurements().getValue(
                    LdmUris.LCLCD_MOTOR_PROTECTION_CRC2);
            if (ldmValue2 != null) {
                updateMotorProtectionCrc(ldmUri2, ldmValue2, tempData);
            }
            Iterator<Map.Entry<String, GeniClass10ValueType>> parentItr = tempData.entrySet().iterator();
            while (parentItr.hasNext()) {
                Map.Entry<String, GeniClass10ValueType> entry = parentItr.next();
                LdmUriImpl ldmImpl = new LdmUriImpl(entry.getKey());
                requestSetupInitFlag.setObject(ldmImpl, entry.getValue());
            }
        }
        return requestSetupInitFlag;
    }

    /**
     * Finds the parent object of the checksum value in tempData, copies 13 bytes starting at index
     * 2 of its data, computes gc.getBEEfCRC over them and writes the result into the checksum
     * member. For a 20-byte object, bytes 2 to 14 are covered. Any exception, such as a parent
     * missing from tempData or fewer than 15 bytes, is logged and the checksum is not written.
     */
    private void updateMotorProtectionCrc(LdmUri cidLcdlUri,
            LdmValue ldmValue, HashMap<String, GeniClass10ValueType> tempData) {
        if (ldmValue != null) {
            try {
                int checkSum = 0;
                GeniClass10ValueType geniValue = (GeniClass10ValueType)ldmValue;
                LdmUri parentUri = geniValue.getParentUri();
                GeniClass10ValueType existingParentValue = tempData.get(parentUri
                        .getUri());
                Class10DataObject dataObject = existingParentValue
                        .getDataObject();
                byte[] objectDataByte = dataObject.getObjectDataBytes();
                byte[] copyByte = new byte[13];
                System.arraycopy(objectDataByte, 2, copyByte, 0, 13);
                checkSum = gc
                        .getBEEfCRC(copyByte);
                android.util.Log.e(TAG, "MOTORPROTECTIONINITIALCRC:::" + checkSum);
                this.setLdmRequest(cidLcdlUri, tempData, checkSum);
            } catch (Exception exception) {
                Log.e(TAG, "updateMotorProtectionCrc:::" + exception.getMessage());
            }
        }
    }

    /**
     * On delivery it waits 2000 ms, then reads back according to which pumps are present at that
     * moment and enables the forward button again.
     */
    protected void setMotorProtectionClass10Value(
            LdmRequestSet requestSetupInitFlag) {
        GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                Handler handler = new Handler(Looper.getMainLooper());
                // after some delay method will be called
                handler.postDelayed(() -> {
                    if (isPump1Available(gc) && isPump2Available(gc)) {
                        gc.readGeniClass10(87, 117, pump1Pump2Response);
                    } else if (isPump1Available(gc)) {
                        gc.readGeniClass10(87, 117, pump1Response);
                    } else if (isPump2Available(gc)) {
                        gc.readGeniClass10(87, 181, pump2Response);
                    }
                    if (next != null){
                        next.setEnabled(true);
                    }
                }, 2000);

            }
        };
        gc.sendRequestSet(requestSetupInitFlag, statusAdapter);
    }

    /**
     * Checks the read-back state during the combined two-pump exchange, acting only on responses
     * acknowledged with code 0. The motor 117 read leads to the 181 read. When both motors reach
     * the state the current phase expects, the GUI is enabled again and either the step advances
     * (write phase) or sendSetup runs (commit phase). Any other state goes to retryPump1Pump2.
     */
    private LdmGeniTelegramResponse pump1Pump2Response = new LdmGeniTelegramResponse() {

        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> listRequest,
                List<GeniAPDU> listResponse, int classNumber) {
            for (int i = 0; i < listRequest.size(); i++) {
                int acknoladgeCode = listResponse.get(i)
                        .getAcknowledgeCode();
                if (acknoladgeCode == 0) {
                    final LdmMeasure measuresPump1 = gc
                            .getCurrentMeasurements()
                            .getMeasure(LdmUris.LCLCD_READ_BACK_STATE_MOTOR1);

                    final LdmMeasure measuresPump2 = gc
                            .getCurrentMeasurements()
                            .getMeasure(LdmUris.LCLCD_READ_BACK_STATE_MOTOR2);

                    // A missing measure leaves the state at 0.
                    int readBackState = 0;
                    int readBackState2 = 0;

                    if (measuresPump1 != null) {
                        readBackState = (int)measuresPump1.getScaledValue();
                    }
                    if (measuresPump2 != null) {
                        readBackState2 = (int)measuresPump2.getScaledValue();
                    }

                    // A ready state advances only in the write phase; in the commit phase the same
                    // state is retried.
                    if (readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY.getValue()
                            || readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT.getValue()) {
                        if (!isCommit) {
                            if (classNumber == 117) {
                                gc.readGeniClass10(87, 181, pump1Pump2Response);
                            } else if (readBackState2 == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY.getValue() || readBackState2 == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT.getValue()) {
                                gc.setDisableEntireGui(false);
                                if (!getCurrentAssistWidget().onNextClicked()) {
                                    AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                    if (next != null)
                                        startNext(next);
                                    else
                                        Log.w(TAG, "Trying to start next widget, but it is null!");
                                }
                            } else {
                                retryPump1Pump2(classNumber);
                            }
                        } else {
                            retryPump1Pump2(classNumber);
                        }
                    } else if (readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT.getValue()) {
                        // The in-sync state is accepted only in the commit phase; in the write
                        // phase it is retried.
                        if (isCommit) {
                            if (classNumber == 117) {
                                gc.readGeniClass10(87, 181, pump1Pump2Response);
                            } else {
                                if (readBackState2 == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT.getValue()) {
                                    gc.setDisableEntireGui(false);
                                    sendSetup();
                                } else {
                                    retryPump1Pump2(classNumber);
                                }
                            }
                        } else {
                            retryPump1Pump2(classNumber);
                        }
                    } else {
                        retryPump1Pump2(classNumber);
                    }
                }
            }
        }
    };

    /**
     * The motor 1 alone version of the combined response: the write phase advances on a ready
     * state, the commit phase calls sendSetup on the in-sync state, and every other case retries
     * through retryValuesPump1 with this same response.
     */
    private LdmGeniTelegramResponse pump1Response = new LdmGeniTelegramResponse() {

        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> listRequest,
                List<GeniAPDU> listResponse, int classNumber) {
            for (int i = 0; i < listRequest.size(); i++) {
                int acknoladgeCode = listResponse.get(i)
                        .getAcknowledgeCode();
                if (acknoladgeCode == 0) {
                    final LdmMeasure measuresPump1 = gc
                            .getCurrentMeasurements()
                            .getMeasure(LdmUris.LCLCD_READ_BACK_STATE_MOTOR1);

                    int readBackState = 0;

                    if (measuresPump1 != null) {
                        readBackState = (int)measuresPump1.getScaledValue();
                    }
                    if (readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY.getValue()
                            || readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT.getValue()) {
                        if (!isCommit) {
                            gc.setDisableEntireGui(false);
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next != null)
                                    startNext(next);
                                else
                                    Log.w(TAG, "Trying to start next widget, but it is null!");
                            }
                        } else {
                            retryValuesPump1(pump1Response);
                        }
                    } else if (readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT.getValue()) {
                        if (isCommit) {
                            gc.setDisableEntireGui(false);
                            sendSetup();
                        } else {
                            retryValuesPump1(pump1Response);
                        }
                    } else {
                        retryValuesPump1(pump1Response);
                    }
                }
            }
        }
    };

    /**
     * The motor 2 alone version: it reads the motor 2 read-back state, and every other case
     * retries through retryValuesPump2, which reads with 181.
     */
    private LdmGeniTelegramResponse pump2Response = new LdmGeniTelegramResponse() {

        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> listRequest,
                List<GeniAPDU> listResponse, int classNumber) {
            for (int i = 0; i < listRequest.size(); i++) {
                int acknoladgeCode = listResponse.get(i)
                        .getAcknowledgeCode();
                if (acknoladgeCode == 0) {

                    final LdmMeasure measuresPump2 = gc
                            .getCurrentMeasurements()
                            .getMeasure(LdmUris.LCLCD_READ_BACK_STATE_MOTOR2);

                    int readBackState = 0;

                    if (measuresPump2 != null) {
                        readBackState = (int)measuresPump2.getScaledValue();
                    }
                    if (readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY.getValue()
                            || readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT.getValue()) {
                        if (!isCommit) {
                            gc.setDisableEntireGui(false);
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next != null)
                                    startNext(next);
                                else
                                    Log.w(TAG, "Trying to start next widget, but it is null!");
                            }
                        } else {
                            retryValuesPump2(pump2Response);
                        }
                    } else if (readBackState == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT.getValue()) {
                        if (isCommit) {
                            gc.setDisableEntireGui(false);
                            sendSetup();
                        } else {
                            retryValuesPump2(pump2Response);
                        }

                    } else {
                        retryValuesPump2(pump2Response);
                    }
                }
            }
        }
    };

    /**
     * After the 117 read, a retry reads with 181 again after 1000 ms with no timeout check. After
     * the 181 read it goes to retryValuesPump1Pump2, which applies the timeout and restarts at
     * 117; for example, classNumber 181 leads to a new 117 read.
     */
    private void retryPump1Pump2(int classNumber) {
        if (classNumber == 117) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                gc.readGeniClass10(87, 181, pump1Pump2Response);
            }, 1000);
        } else {
            retryValuesPump1Pump2(pump1Pump2Response);
        }

    }

    /**
     * Flags the initial setup as 1.0 in the delegate's map, starts a new request holding the
     * product name as ASCII text, and lets sendSetupValues add the remaining values and send them.
     */
    private void sendSetup() {
        gcd.getUriKeyValue().put(
                LdmUris.LCLCD_INITIAL_SETUP.getUri(),
                1.0f);
        LdmRequestSet requestSetupInitFlag = new LdmRequestSet();
        LdmUriImpl ldmImpl = new LdmUriImpl(
                LdmUris.LCLCD_PRODUCT_NAME.getUri());
        requestSetupInitFlag.setAsciiString(ldmImpl, gcd.getProductName());
        sendSetupValues(requestSetupInitFlag);
    }

    /**
     * Runs on the main thread and disables the whole GUI while polling. The timeout compares the
     * stored retry and update timestamps, and applies only when the update timestamp is not empty:
     * the commit phase stops at 30 s or more, the write phase above 10 s, so 10 s still retries
     * and 11 s shows the error. On timeout the GUI is enabled again, the timestamps are cleared
     * and the retry dialog opens; otherwise the retry time is updated and the read repeats with
     * 117.
     */
    private void retryValuesPump1Pump2(LdmGeniTelegramResponse pump1Pump2) {
        uiHandler.post(() -> {
            gc.setDisableEntireGui(true);
            if (isCommit) {
                if (!TextUtils
                        .isEmpty(R10KPreferences
                                .getMotorProtectionUpdateTimeStamp())
                        && (getTimeDiffInSeconds(
                                R10KPreferences
                                        .getMotorProtectionRetryTimeStamp(),
                                R10KPreferences
                                        .getMotorProtectionUpdateTimeStamp()) >= 30)) {
                    gc.setDisableEntireGui(false);
                    android.util.Log.e(TAG, "COMMITSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    showDialog(R.string.general_error,
                            R.string.wn_motor_protection_error_message);
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 117, pump1Pump2);
                    android.util.Log.e(TAG, "COMMITSECONDSDIFFERNCE::::RETRY");
                }
            } else {
                if (!TextUtils
                        .isEmpty(R10KPreferences
                                .getMotorProtectionUpdateTimeStamp())
                        && (getTimeDiffInSeconds(
                                R10KPreferences
                                        .getMotorProtectionRetryTimeStamp(),
                                R10KPreferences
                                        .getMotorProtectionUpdateTimeStamp()) > 10)) {
                    gc.setDisableEntireGui(false);
                    android.util.Log.e(TAG, "SENDSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    gc.runOnUiThread(() -> showDialog(R.string.general_error,
                            R.string.wn_motor_protection_error_message));
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 117, pump1Pump2);
                    android.util.Log.e(TAG, "SENDSECONDSDIFFERNCE::::RETRY");
                }
            }
        });

    }

    /**
     * Same timeout rules as retryValuesPump1Pump2, repeating the 117 read with the given response.
     */
    private void retryValuesPump1(LdmGeniTelegramResponse pump1) {
        uiHandler.post(() -> {
            gc.setDisableEntireGui(true);
            if (isCommit) {
                if (!TextUtils
                        .isEmpty(R10KPreferences
                                .getMotorProtectionUpdateTimeStamp())
                        && (getTimeDiffInSeconds(
                                R10KPreferences
                                        .getMotorProtectionRetryTimeStamp(),
                                R10KPreferences
                                        .getMotorProtectionUpdateTimeStamp()) >= 30)) {
                    gc.setDisableEntireGui(false);
                    android.util.Log.e(TAG, "COMMITSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    showDialog(R.string.general_error,
                            R.string.wn_motor_protection_error_message);
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 117, pump1);
                    android.util.Log.e(TAG, "COMMITSECONDSDIFFERNCE::::RETRY");
                }
            } else {
                if (!TextUtils
                        .isEmpty(R10KPreferences
                                .getMotorProtectionUpdateTimeStamp())
                        && (getTimeDiffInSeconds(
                                R10KPreferences
                                        .getMotorProtectionRetryTimeStamp(),
                                R10KPreferences
                                        .getMotorProtectionUpdateTimeStamp()) > 10)) {
                    gc.setDisableEntireGui(false);
                    android.util.Log.e(TAG, "SENDSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    gc.runOnUiThread(() -> showDialog(R.string.general_error,
                            R.string.wn_motor_protection_error_message));
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 117, pump1);
                    android.util.Log.e(TAG, "SENDSECONDSDIFFERNCE::::RETRY");
                }

            }
        });
    }

    /**
     * Same timeout rules as retryValuesPump1Pump2, repeating the read with 181 and the given
     * response.
     */
    private void retryValuesPump2(LdmGeniTelegramResponse pump2) {
        uiHandler.post(() -> {
            gc.setDisableEntireGui(true);
            if (isCommit) {
                if (!TextUtils
                        .isEmpty(R10KPreferences
                                .getMotorProtectionUpdateTimeStamp())
                        && (getTimeDiffInSeconds(
                                R10KPreferences
                                        .getMotorProtectionRetryTimeStamp(),
                                R10KPreferences
                                        .getMotorProtectionUpdateTimeStamp()) >= 30)) {
                    gc.setDisableEntireGui(false);
                    android.util.Log.e(TAG, "COMMITSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    showDialog(R.string.general_error,
                            R.string.wn_motor_protection_error_message);
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 181, pump2);
                    android.util.Log.e(TAG, "COMMITSECONDSDIFFERNCE::::RETRY");
                }
            } else {
                if (!TextUtils
                        .isEmpty(R10KPreferences
                                .getMotorProtectionUpdateTimeStamp())
                        && (getTimeDiffInSeconds(
                                R10KPreferences
                                        .getMotorProtectionRetryTimeStamp(),
                                R10KPreferences
                                        .getMotorProtectionUpdateTimeStamp()) > 10)) {
                    gc.setDisableEntireGui(false);
                    android.util.Log.e(TAG, "SENDSECONDSDIFFERNCE::::DIALOG");
                    clearTimeInterval();
                    gc.runOnUiThread(() -> showDialog(R.string.general_error,
                            R.string.wn_motor_protection_error_message));
                } else {
                    updateRetryIntervalTime();
                    gc.readGeniClass10(87, 181, pump2);
                    android.util.Log.e(TAG, "SENDSECONDSDIFFERNCE::::RETRY");
                }

            }
        });

    }

    /**
     * Because the keyboard is hidden here, the first tap of any button while typing only closes
     * the keyboard.
     */
    private boolean isKeyboardVisible() {
        /* If keyboard is visible, hide it and ignore the button press */
        if (gc != null && gc.getKeyboardManager() != null
                && gc.getKeyboardManager().isKeyboardVisible()) {
            gc.getKeyboardManager().hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Retry enables send again, and then either finishes the widget (commit phase) or writes the
     * motor values again (write phase). Cancel recycles the assistant, finishes the widget and
     * hides the dialog.
     */
    @Override
    protected void showDialog(int title, int text) {
        R10kDialog retryDialog = gc.createDialog();
        retryDialog.setTitle(title);
        retryDialog.setText(text);
        retryDialog.setYesButtonText(R.string.conn_lost_ir_retry);
        retryDialog.setNoButtonText(R.string.general_cancel_setup);
        retryDialog.setYesListener(() -> {
            if (send != null)
                send.setEnabled(true);
            if (isCommit) {
                gc.widgetFinished();
            } else {
                retryWriteMotorProtection();
            }
        });
        retryDialog.setNoListener(() -> {
            if (send != null)
                send.setEnabled(true);
            recycle();
            gc.widgetFinished();
            retryDialog.hide();
        });
        retryDialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    /**
     * Does nothing when no motor is present. Otherwise it restarts in the write phase, so a
     * successful read-back advances the step as the first attempt would.
     */
    private void retryWriteMotorProtection() {
        if (isPump1Available(gc) || isPump2Available(gc)) {
            isCommit = false;
            clearTimeInterval();
            getCurrentTime();
            sendMotorprotectionValues();
        }
    }

    /**
     * Present only if the measure exists and its scaled value is not zero: 1.0 gives true, while 0
     * or a missing measure gives false.
     */
    private static boolean isPumpAvailable(GuiContext gc, LdmUri pump) {
        LdmMeasure measure = gc.getCurrentMeasurements()
                .getMeasure(pump);
        return (measure != null && measure.getScaledValue() != 0);
    }

    public static boolean isPump1Available(GuiContext gc) {
        return isPumpAvailable(gc, LdmUris.LCLCD_MOTOR_PRESENT_OBJ_PUMP1);
    }

    public static boolean isPump2Available(GuiContext gc) {
        return isPumpAvailable(gc, LdmUris.LCLCD_MOTOR_PRESENT_OBJ_PUMP2);
    }

    /**
     * Auto (the yes button) puts an auto command with value 0 for each present pump, and Off (the
     * no button) puts a stop command with value 1; both then call updateDatatoPump. The close icon
     * only hides the dialog, and nothing is sent.
     */
    private void pumpStatusDialog() {
        TrackerUtils.getTrackerInstance().trackPage("setPumpStatusPopUpLaunched");
        Log.d(TAG, "TrackingPage.setPumpStatusPopUpLaunched: setPumpStatusPopUpLaunched");
        confirmationDialog = gc.createDialog();
        confirmationDialog.setTitle(R.string.lclcd_Set_Pump_Status);
        confirmationDialog.setText(R.string.lclcd_pump_status_description);
        confirmationDialog.setNoButtonText(R.string.ov_OFF);
        confirmationDialog.setYesButtonText(R.string.ov_Auto);

        // LCLCD series devices get the dark background and image; other devices get the
        // initial-dialog image.
        if (LdmUtils.isLCLCDSeries(gc.getCurrentMeasurements())) {
            confirmationDialog.showDarkBg(R.color.Transferent);
            confirmationDialog.showImage();
        } else {
            confirmationDialog.showImageInitialDialog();
        }

        confirmationDialog.showCrossCloseImage();
        confirmationDialog.setTextAtCenter();

        confirmationDialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("AutoClicked");
            Log.d(TAG, "TrackingPage.AutoClicked: AutoClicked");
            if (isPump1Available(gc)) {
                gcd.getUriKeyValue().put(LdmUris.LCLCD_CMD_AUTO_P1.getUri(), (float)0);
            }
            if (isPump2Available(gc)) {
                gcd.getUriKeyValue().put(LdmUris.LCLCD_CMD_AUTO_P2.getUri(), (float)0);
            }
            updateDatatoPump();
            confirmationDialog.hide();
        });

        confirmationDialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("OffClicked");
            Log.d(TAG, "TrackingPage.AutoClicked: OffClicked");
            if (isPump1Available(gc)) {
                gcd.getUriKeyValue().put(LdmUris.LCLCD_CMD_STOP_P1.getUri(), (float)1);
            }
            if (isPump2Available(gc)) {
                gcd.getUriKeyValue().put(LdmUris.LCLCD_CMD_STOP_P2.getUri(), (float)1);
            }
            updateDatatoPump();
            confirmationDialog.hide();
        });
        confirmationDialog.setCloseListener(() -> confirmationDialog.hide());
        confirmationDialog.show();
    }

    /**
     * Picks the write path by device. LCLCD modular and SP controller devices go straight to
     * sendSetup. A MIXIT uses sendMixitSetup. Other devices outside demo mode with a motor present
     * commit motor protection first, and the commit read-back then calls sendSetup. Without a
     * motor they build the same request as sendSetup inline. In demo mode the assistant finishes
     * without writing.
     */
    public void updateDatatoPump() {
        if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())
                || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            sendSetup();
        } else if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            sendMixitSetup();
        } else {
            if ((!gc.isInDemoMode() && isPump1Available(gc)) || (!gc.isInDemoMode() && isPump2Available(gc))) {
                isCommit = true;
                clearTimeInterval();
                getCurrentTime();
                sendMotorProtectionCommit();
            } else if (!gc.isInDemoMode()) {
                gcd.getUriKeyValue().put(LdmUris.LCLCD_INITIAL_SETUP.getUri(), 1.0f);
                LdmRequestSet requestSetupInitFlag = new LdmRequestSet();
                LdmUriImpl ldmImpl = new LdmUriImpl(LdmUris.LCLCD_PRODUCT_NAME.getUri());
                requestSetupInitFlag.setAsciiString(ldmImpl, gcd.getProductName());
                sendSetupValues(requestSetupInitFlag);
            } else {
                // Demo mode writes nothing and only closes the assistant.
                recycle();
                gc.widgetFinished();
            }
        }
    }

    /**
     * The assistant keeps no bottom panel.
     */
    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    public boolean overrideWidgetFinished() {
        return false;
    }

}
