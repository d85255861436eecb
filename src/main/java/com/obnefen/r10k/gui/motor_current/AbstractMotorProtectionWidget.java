/*
 * Drives a multi-step motor protection settings sequence for one of two motors and writes the
 * entered values to the device. Steps are kept in stepStack, whose top is the current step:
 * startNext pushes, goBackInStack pops, and reflectCurrentWidget redraws the header, the page
 * counter and the back, next, send and confirm buttons for that step, while host events are
 * forwarded to the top step's widget. Send builds a class 10 request from the delegate's
 * URI-to-value map plus a computed CRC, Confirm builds a single commit request, and both go
 * through setClass10Value. After delivery the response listener polls the read-back state and then
 * advances the sequence, finishes the widget, or retries until a time limit is reached and an
 * error dialog offers to write again. showAsRootWidget must run before any of this, since it
 * creates the layout, the delegate and the UI handler.
 */
package com.obnefen.r10k.gui.motor_current;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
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
import com.obnefen.r10k.gui.initialsetup.IMotorProtection;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmMeasure;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstraction of the logic behind the sequence (Motor Protection Settings).
 */

@SuppressWarnings("Convert2Diamond") public class AbstractMotorProtectionWidget extends MeasureWidget
        implements AssistContext {
    private static final String TAG = "AbMotorProtectionWt";
    /**
     * Limit for sendDataRetry, which gives up only when the time stamp difference is greater than
     * this value, so 10 still retries and 11 shows the error dialog.
     */
    public static final int SEND_RETRY_MAX = 10;
    /**
     * Created in showAsRootWidget and static, so every instance shares it; the response listener,
     * the retry methods, the CRC step and recycle read the motor hint and the entered URI values
     * from it.
     */
    protected static MotorProtectionGuiContextDelegate gcd;
    private View back;
    private View confirm;
    /**
     * Limit for commitRetry, which checks it with >=, so a difference of 30 already shows the
     * error dialog while 29 retries.
     */
    public static final int COMMIT_RETRY_MAX = 30;
    private ViewGroup assistWidgetRoot;
    private View send;
    private View next;
    private Handler uiHandler;
    /**
     * False while sending values (Send) and true while committing (Confirm); it picks which retry
     * method runs and what a read-back state means, and each button handler sets it before
     * writing.
     */
    private boolean isCommit;
    /**
     * Steps in visiting order; the last element is the current step, and a size of exactly one
     * means the first step is showing.
     */
    protected final List<AssistWidgetAbstraction> stepStack = new ArrayList<AssistWidgetAbstraction>();
    private Map<String, Object> assistMap = new HashMap<String, Object>();

    /**
     * Receives the replies to the reads started from setClass10Value, commitRetry and
     * sendDataRetry; the state it judges comes from the current measurements, not from the reply
     * APDUs themselves.
     */
    private LdmGeniTelegramResponse response = new LdmGeniTelegramResponse() {
        @Override public void onGeniAPDUResponse(List<GeniAPDU> list, List<GeniAPDU> replyApduList, int i) {
            // Reads each reply at the same index as its request, so replyApduList must hold at
            // least as many entries as list.
            for (int index = 0; index < list.size(); index++) {
                // Only APDUs acknowledged with code 0 are looked at. Any other code, or a missing
                // read-back state, leads to a retry.
                int ResponseCode = replyApduList.get(index).getAcknowledgeCode();
                if (ResponseCode == 0) {
                    LdmMeasure measureUri = null;
                    // Any hint other than motor1 selects motor 2's read-back state.
                    if (gcd.getHint().equals("motor1")) {
                        measureUri = gc.getCurrentMeasurements().getMeasure(
                                LdmUris.LCLCD_READ_BACK_STATE_MOTOR1);
                    } else {
                        measureUri = gc.getCurrentMeasurements().getMeasure(
                                LdmUris.LCLCD_READ_BACK_STATE_MOTOR2);
                    }
                    if (measureUri != null) {
                        // The scaled measurement is truncated to int before matching, so for
                        // example 4.0 matches READBACK_READY.
                        int stateValue = (int) measureUri.getScaledValue();
                        Log.e(TAG, "SECONDSDIFFERNCEstateValue" + stateValue);
                        // Codes 4 and 6 mean the sent values were read back; in send mode the
                        // sequence moves on, while in commit mode this is not the awaited state
                        // and the commit poll repeats.
                        if (stateValue
                                == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY
                                .getValue() || stateValue
                                == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT
                                .getValue()) {
                            if (!isCommit) {
                                // View changes go through gc.runOnUiThread; the buttons and GUI
                                // locked by the send path are unlocked, then the sequence advances
                                // exactly as the Next button handler does.
                                gc.runOnUiThread(new Runnable() {
                                    public void run() {
                                        back.setEnabled(true);
                                        send.setEnabled(true);
                                        gc.setDisableEntireGui(false);
                                        if (getCurrentAssistWidget() != null) {
                                            // onNextClicked returning true means the step handled
                                            // the advance itself, so nothing new is pushed.
                                            if (!getCurrentAssistWidget().onNextClicked()) {
                                                AssistWidgetAbstraction newTop =
                                                        getCurrentAssistWidget().getNextStep();
                                                if (newTop != null) {
                                                    startNext(newTop);
                                                } else {
                                                    Log.w(TAG,
                                                            "Trying to start next widget, but it is null!");
                                                }
                                            } else {
                                                Log.d(TAG, "Next click consumed by assist step");
                                            }
                                        }
                                    }
                                });
                            } else {
                                commitRetry();
                            }
                        } else if (stateValue
                                == SECURE_BACKEND_PROGRAMMING_STATE.SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT
                                .getValue()) {
                            if (isCommit) {
                                gc.runOnUiThread(() -> {
                                    back.setEnabled(true);
                                    send.setEnabled(true);
                                    gc.setDisableEntireGui(false);
                                    AbstractMotorProtectionWidget.this.recycle();
                                    gc.finishWidget();
                                });
                            } else {
                                sendDataRetry();
                            }
                        } else {
                            // Every other code, such as 2, 3, 5 or 13, keeps polling in the
                            // current mode until the retry method's time limit shows the dialog.
                            if (isCommit) {
                                commitRetry();
                            } else {
                                sendDataRetry();
                            }
                        }
                    } else if (isCommit) {
                        commitRetry();
                    } else {
                        sendDataRetry();
                    }
                } else if (isCommit) {
                    commitRetry();
                } else {
                    sendDataRetry();
                }
            }
        }
    };

    public AbstractMotorProtectionWidget(GuiContext gc, String name, int uniqueSequenceNumber) {
        super(gc, name, uniqueSequenceNumber);
        assistMap.clear();
        stepStack.clear();
    }

    @Override public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Inflates the skeleton, attaches it as root and wires the buttons for whatever step is on the
     * stack, then creates a new delegate that replaces the static gcd and pushes it onto the host.
     * The uiHandler made last is used by commitRetry and sendDataRetry, so they must not run
     * before this method.
     */
    @Override public void showAsRootWidget(ViewGroup root_layout) {
        super.showAsRootWidget(
                assistWidgetRoot = inflateViewGroup(R.layout.motor_protection_widget_skeleton,
                        root_layout));
        setupButtons(assistWidgetRoot);
        gcd = new MotorProtectionGuiContextDelegate(assistWidgetRoot, this, gc);
        gc.pushDelegate(gcd);
        assistMap.clear();
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows the header only when the current step asks for it; a title resource id other than -1
     * wins over a title string, and with neither the title is blanked. The title is read from
     * newTop, which reflectCurrentWidget always passes as the current step.
     */
    private void setHeader(AssistWidgetAbstraction newTop) {
        View motor_protection_header = assistWidgetRoot.findViewById(R.id.motor_protection_header);
        if (getCurrentAssistWidget() != null && getCurrentAssistWidget().isHeaderVisible()) {
            motor_protection_header.setVisibility(View.VISIBLE);
            int widgetTitleId = newTop.widgetTitleResId(assistWidgetRoot.getResources());
            String title = newTop.widgetTitleString(assistWidgetRoot.getResources());
            if (widgetTitleId != -1) {
                setHeaderTitle(widgetTitleId);
            } else if (title != null) {
                setHeaderTitle(title);
            } else {
                TextView headerTitle = (TextView) motor_protection_header.findViewById(R.id.header_title);
                headerTitle.setText("");
            }
        } else {
            motor_protection_header.setVisibility(View.GONE);
        }
    }

    private void setHeaderTitle(String title) {
        View header = assistWidgetRoot.findViewById(R.id.motor_protection_header);
        TextView headerTitle = (TextView) header.findViewById(R.id.header_title);
        headerTitle.setText(title);
    }

    /**
     * -1 is the no-title marker that setHeader also checks, and it blanks the text; any other id
     * goes through updateText.
     */
    public void setHeaderTitle(int stringId) {
        View header = assistWidgetRoot.findViewById(R.id.motor_protection_header);
        TextView headerTitle = (TextView) header.findViewById(R.id.header_title);
        if (stringId == -1) {
            headerTitle.setText("");
        } else {
            updateText(headerTitle, stringId);
        }
    }

    /**
     * Makes the header visible and writes the page texts, e.g. page 2 of 5 gives "2" and "5"
     * followed by three spaces. removePageNumber runs first and sets the number, divider and total
     * views to GONE, and nothing here shows them again; setHeader, called right after by
     * reflectCurrentWidget, may hide the whole header.
     */
    public View setHeaderPageNumber(int currentPage, int totalPages) {
        View head = assistWidgetRoot.findViewById(R.id.motor_protection_header);
        head.setVisibility(View.VISIBLE);
        removePageNumber(assistWidgetRoot);
        TextView pageCounterPagenumberTextview =
                (TextView) head.findViewById(R.id.cio_page_counter_pagenumber);
        TextView pageCounterTotalPagesTextview =
                (TextView) head.findViewById(R.id.cio_page_counter_total_pages);
        if (pageCounterPagenumberTextview != null) {
            pageCounterPagenumberTextview.setText("" + currentPage);
        }
        if (pageCounterTotalPagesTextview != null) {
            pageCounterTotalPagesTextview.setText(totalPages + "   ");
        }
        return head;
    }

    /**
     * Recomputes button visibility and click handlers for the current step. Back is hidden only
     * when exactly one step is on the stack, so with an empty stack it is still wired. A step
     * whose widget is MotorProtectionScreen4UI keeps next, send and confirm as they were.
     * Otherwise at most one of them stays visible: next when the step handles it (even on the last
     * step), send for a step that is not last, confirm for the last; with an empty stack none of
     * these branches applies.
     */
    private void setupButtons(ViewGroup root) {
        if (root != null) {
            back = root.findViewById(R.id.motor_protection_button_goleft);
            next = root.findViewById(R.id.motor_protection_button_goright);
            send = root.findViewById(R.id.motor_protection_button_send);
            confirm = root.findViewById(R.id.motor_protection_button_confirm);
            AssistWidgetAbstraction step = getCurrentAssistWidget();
            if (isCurrentWidgetTheFirst()) {
                back.setVisibility(View.GONE);
            } else {
                setBackButtonHandler(back);
            }
            if (getCurrentAssistWidget() == null || !(step.getWidget()
                    instanceof MotorProtectionScreen4UI)) {
                if (getCurrentAssistWidget() != null && getCurrentAssistWidget()
                        .handlesNextButton()) {
                    send.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                    if (getCurrentAssistWidget().isNextButtonVisible()) {
                        setNextButtonHandler(next);
                    } else {
                        next.setVisibility(View.GONE);
                    }
                } else if (getCurrentAssistWidget() != null
                        && !getCurrentAssistWidget().isLastWidget() && !getCurrentAssistWidget()
                        .handlesNextButton()) {
                    next.setVisibility(View.GONE);
                    confirm.setVisibility(View.GONE);
                    setSendButtonHandler(send);

                } else if (isCurrentWidgetTheLast()) {
                    next.setVisibility(View.GONE);
                    send.setVisibility(View.GONE);
                    setConfirmButtonHandler(confirm);
                }
            }
        }
    }

    /**
     * Returns the entered value for uriString from the delegate's map as a truncated int; an
     * absent key, an empty key or the -1 marker gives 0. For example 2.0f returns 2 and -1.0f
     * returns 0.
     */
    public int getselectedOption(MotorProtectionGuiContextDelegate context, String uriString) {
        int selected_option = 0;
        for (Map.Entry<String, Float> entriesurimotor1 : context.getMotorUriKeyValue().entrySet()) {
            if (entriesurimotor1.getKey().toString().equals(uriString) && !TextUtils
                    .isEmpty(entriesurimotor1.getKey())
                    && entriesurimotor1.getValue().floatValue() != -1.0f) {
                selected_option = entriesurimotor1.getValue().intValue();
                break;
            }
        }
        return selected_option;
    }

    /**
     * Null when the stack is empty, which callers here check before using the step.
     */
    @Override public AssistWidgetAbstraction getCurrentAssistWidget() {
        if (stepStack != null && stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1);
        }
        return null;
    }

    private boolean isCurrentWidgetTheFirst() {
        if (stepStack != null && stepStack.size() == 1) {
            return true;
        }
        return false;
    }

    private boolean isCurrentWidgetTheLast() {
        AssistWidgetAbstraction widget = getCurrentAssistWidget();
        if (widget != null) {
            if (widget.isLastWidget()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the step's own isFirstWidget flag, not the stack size: on such a step back leaves the
     * sequence through recycle and gc.widgetFinished. On other steps onBackClicked runs first;
     * false finishes the widget, true leaves it running.
     */
    private void setBackButtonHandler(View back) {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("backClicked");
            if (getCurrentAssistWidget() != null && getCurrentAssistWidget().isFirstWidget()) {
                recycle();
                gc.widgetFinished();
            } else {
                if (getCurrentAssistWidget() != null && !getCurrentAssistWidget().onBackClicked()) {
                    gc.widgetFinished();
                }
            }
        });
    }

    /**
     * Send disables itself and back so the write cannot start twice; both are enabled again on a
     * rejected or cancelled delivery or when the read-back reaches code 4 or 6. clearTimeInterval
     * and getCurrentTime run before the write, and isCommit is cleared so the response listener
     * applies send-mode rules.
     */
    private void setSendButtonHandler(final View send) {
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(v -> {
            send.setEnabled(false);
            back.setEnabled(false);
            clearTimeInterval();
            getCurrentTime();
            isCommit = false;
            updateMotorProtectionValues();
        });
    }

    /**
     * Confirm switches to commit mode and sends the single commit request; unlike Send it leaves
     * its buttons enabled until commitRetry locks them, and it calls getCurrentTime without
     * clearTimeInterval.
     */
    private void setConfirmButtonHandler(View confirm) {
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("confirmClicked");
            isCommit = true;
            getCurrentTime();
            updateMotorProtectionValues();
        });
    }

    /**
     * Numeric codes of the read-back state, compared with the truncated scaled value in the
     * response listener. There is no constant for 1 or 9; only READBACK_READY, READBACK_READT and
     * IN_SYNC_AFTER_SUCCESFUL_COMMIT are matched by name, and all other codes take the retry path.
     */
    public static enum SECURE_BACKEND_PROGRAMMING_STATE {
        SECURE_BACKEND_PROGRAMMING_STATE_INIT(0),
        SECURE_BACKEND_PROGRAMMING_STATE_CHANGING(2),
        SECURE_BACKEND_PROGRAMMING_STATE_AWAITING_READBACK(3),
        SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READY(4),
        SECURE_BACKEND_PROGRAMMING_STATE_READBACK_FAIL(5),
        SECURE_BACKEND_PROGRAMMING_STATE_READBACK_READT(6),
        SECURE_BACKEND_PROGRAMMING_STATE_COMMITTING(7),
        SECURE_BACKEND_PROGRAMMING_STATE_DISCARD(8),
        SECURE_BACKEND_PROGRAMMING_STATE_ABORTED(10),
        SECURE_BACKEND_PROGRAMMING_STATE_TIMED_OUT(11),
        SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_SUCCESFUL_COMMIT(12),
        SECURE_BACKEND_PROGRAMMING_STATE_IN_SYNC_AFTER_FAILING(13);
        private int val;

        private SECURE_BACKEND_PROGRAMMING_STATE(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    /**
     * Next asks the step first; only when onNextClicked returns false is the step's getNextStep
     * pushed through startNext. A null next step is logged and the current step stays.
     */
    private void setNextButtonHandler(View next) {
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("nextClicked");
            if (getCurrentAssistWidget() != null) {
                if (!getCurrentAssistWidget().onNextClicked()) {
                    AssistWidgetAbstraction newTop = getCurrentAssistWidget().getNextStep();
                    if (newTop != null) {
                        startNext(newTop);
                    } else {
                        Log.w(TAG, "Trying to start next widget, but it is null!");
                    }
                } else {
                    Log.d(TAG, "Next click consumed by assist step");
                }
            }
        });
    }

    /**
     * Lets the step switch between send and confirm at run time: true hides send and wires
     * confirm, false hides confirm and wires send.
     */
    private void setEnabledDisabled(ViewGroup root) {
        final View send = root.findViewById(R.id.motor_protection_button_send);
        final View confirm = root.findViewById(R.id.motor_protection_button_confirm);
        AssistWidgetAbstraction widget = getCurrentAssistWidget();
        if (widget != null) {
            widget.setEnabledDisabled((isEnabled) -> {
                if (isEnabled) {
                    send.setVisibility(View.GONE);
                    setConfirmButtonHandler(confirm);
                } else {
                    confirm.setVisibility(View.GONE);
                    setSendButtonHandler(send);
                }
            });
        }
    }

    /**
     * Lets the step choose between next and send, with confirm hidden either way: true shows send
     * and false shows next, each with its handler attached again.
     */
    private void setupValue(ViewGroup root) {
        final View send = root.findViewById(R.id.motor_protection_button_send);
        final View next = root.findViewById(R.id.motor_protection_button_goright);
        final View confirm = root.findViewById(R.id.motor_protection_button_confirm);
        AssistWidgetAbstraction widget = getCurrentAssistWidget();
        if (widget != null) {
            widget.motorProtection(new IMotorProtection() {
                @Override public void onSetupValue(boolean isNextInVisible) {
                    if (isNextInVisible) {
                        next.setVisibility(View.GONE);
                        send.setVisibility(View.VISIBLE);
                        setSendButtonHandler(send);
                    } else {
                        next.setVisibility(View.VISIBLE);
                        setNextButtonHandler(next);
                        send.setVisibility(View.GONE);
                    }
                    confirm.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Registers the step's enable callback for next, then enables next at once, so every newly
     * shown step starts with next enabled until the step reports otherwise.
     */
    private void setNextDisability(ViewGroup root) {
        final View next = root.findViewById(R.id.motor_protection_button_goright);
        AssistWidgetAbstraction widget = getCurrentAssistWidget();
        if (widget != null) {
            widget.setNextDisable((isEnabled) -> next.setEnabled(isEnabled));
            next.setEnabled(true);
        }
    }

    /**
     * While the step reports the keyboard as visible, back, next and send are disabled and confirm
     * is not touched; a false report enables the three again.
     */
    private void setKeyboardVisibility(ViewGroup root) {
        final View backView = root.findViewById(R.id.motor_protection_button_goleft);
        final View nextView = root.findViewById(R.id.motor_protection_button_goright);
        final View send = root.findViewById(R.id.motor_protection_button_send);
        AssistWidgetAbstraction widget = getCurrentAssistWidget();
        if (widget != null) {
            widget.setKeyboardVisible((isEnabled) -> {
                backView.setEnabled(!isEnabled);
                nextView.setEnabled(!isEnabled);
                send.setEnabled(!isEnabled);
            });
        }
    }

    /**
     * Pushes a step, redraws for it, then tells the delegate through enterAssistGuiWidget. The
     * same instance already on top is ignored, so a repeated call for it adds nothing; a null step
     * or one without a widget is only logged.
     */
    @Override public void startNext(AssistWidgetAbstraction curr) {
        if (stepStack.size() > 0 && curr == stepStack.get(stepStack.size() - 1)) {
            // The widget is already on top of the stack.
            return;
        }
        if (curr != null) {
            if (curr.getWidget() != null) {
                stepStack.add(curr);
                reflectCurrentWidget(curr);
                gcd.enterAssistGuiWidget(curr);
            } else {
                Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
            }
        } else {
            Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
        }
    }

    /**
     * Pops the current step and redraws for the one below; enterAssistGuiWidget is not called on
     * the way back. With one step or none left, recycle resets the whole widget instead.
     */
    public void goBackInStack() {
        if (stepStack.size() > 1) {
            stepStack.remove(stepStack.size() - 1);
            AssistWidgetAbstraction curr = stepStack.get(stepStack.size() - 1);
            reflectCurrentWidget(curr);
        } else {
            recycle();
        }
    }

    /**
     * Order matters: page counter and header first, then setupButtons lays out the default
     * buttons, and only afterwards are the step callbacks registered, so a step that reports
     * through them later overrides those defaults.
     */
    private void reflectCurrentWidget(AssistWidgetAbstraction curr) {
        int numberOfSteps = curr.totalNumberOfSteps();
        setHeaderPageNumber(curr.widgetNumber(), numberOfSteps);
        setHeader(curr);
        setupButtons(assistWidgetRoot);
        setNextDisability(assistWidgetRoot);
        setKeyboardVisibility(assistWidgetRoot);
        setEnabledDisabled(assistWidgetRoot);
        setupValue(assistWidgetRoot);
    }

    /**
     * Tears down the sequence: the static delegate's value map is emptied, which drops the entered
     * values for every instance sharing gcd, and the root view and stack are released. Only the
     * first MotorProtectionGuiContextDelegate in the host's list is removed; the break ends the
     * for-each right after removal, before its iterator moves on over the changed list.
     */
    @Override public void recycle() {
        super.recycle();
        gcd.getMotorUriKeyValue().clear();
        assistWidgetRoot = null;
        assistMap.clear();
        stepStack.clear();
        List<GuiContextDelegate> delegates = gc.getListDelegate();
        for (GuiContextDelegate delegate : delegates) {
            if (delegate instanceof MotorProtectionGuiContextDelegate) {
                gc.getListDelegate().remove(delegate);
                break;
            }
        }
    }

    public boolean overrideWidgetFinished() {
        return false;
    }

    /**
     * Widget of the current step, or null with an empty stack; the overrides below forward host
     * events to it and give a neutral answer when it is null.
     */
    private GuiWidget getStepStackTop() {
        if (stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1).getWidget();
        }
        return null;
    }

    @Override public void valueNotificationAsRootWidget(LdmValues newMeasurements,
            RefreshKind refreshKind) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.valueNotificationAsRootWidget(newMeasurements, refreshKind);
        }
    }

    @Override public void valueNotificationAsListItem(LdmValues newMeasurements) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.valueNotificationAsListItem(newMeasurements);
        }
    }

    @Override public R10kActionBar getActionBar(R10kActionBar actionBar) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            return top.getActionBar(actionBar);
        }
        return actionBar;
    }

    @Override public boolean isBottomPanelVisible() {
        return false;
    }

    @Override public boolean skipWidgetOnReturn() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            return top.skipWidgetOnReturn();
        }
        return false;
    }

    /**
     * With no step on the stack, device switching is declined.
     */
    @Override public SwitchDevicePreference shouldSwitchDevice(LdmDevice newCandidate) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            return top.shouldSwitchDevice(newCandidate);
        }
        return SwitchDevicePreference.NO;
    }

    @Override public void onGainingFocus() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onGainingFocus();
        }
    }

    @Override public void onLoosingFocus() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onLoosingFocus();
        }
    }

    @Override public void onDeviceDiscoveryStarted() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onDeviceDiscoveryStarted();
        }
    }

    @Override public void onDeviceDiscoveryStopped() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onDeviceDiscoveryStopped();
        }
    }

    @Override public void onDeviceDiscovered(LdmDevice newDevice) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onDeviceDiscovered(newDevice);
        }
    }

    /**
     * Always reports the press as handled; when the step's widget does not handle it, the
     * delegate's widgetFinished is called.
     */
    @Override public boolean onBackPressed() {
        GuiWidget top = getStepStackTop();
        if (top != null && !top.onBackPressed()) {
            gcd.widgetFinished();
        }
        return true;
    }

    /**
     * Goes through the step stack, so popping the only step recycles the widget.
     */
    @Override public void popWidget() {
        goBackInStack();
    }

    @Override public void putInAssistMap(String key, Object value) {
    }

    @Override public Object getFromAssistMap(String key) {
        return null;
    }

    @Override public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
        if (getCurrentAssistWidget() != null) {
            return getCurrentAssistWidget().getPageNumber();
        }
        return null;
    }

    /**
     * Lets a step ask for a fresh button layout after its own state changed; it repeats
     * setupButtons without registering the step callbacks again.
     */
    @Override public void updateButtons() {
        setupButtons(assistWidgetRoot);
    }

    /**
     * In commit mode the request holds one value, the commit object for the current device built
     * with arguments 1 and 0 and keyed by its model node; the current device must be a GeniDevice
     * for the cast. In send mode sendUpdateMotorValues collects the entered values and the CRC.
     * Both requests are sent by setClass10Value.
     */
    private void updateMotorProtectionValues() {
        LdmRequestSet updateRequestSet = new LdmRequestSet();
        if (isCommit) {
            GeniDevice MotorDevice = (GeniDevice) gc.getCurrentDevice();
            GeniClass10ValueType47 geniClass10ValueType47 =
                    new GeniClass10ValueType47(MotorDevice,
                            LdmUris.LCLCD_MOTOR_CONFIGURATION_COMMIT, 1, 0);
            updateRequestSet.setObject(geniClass10ValueType47.getModelNode(), geniClass10ValueType47);
        } else {
            updateRequestSet = sendUpdateMotorValues(updateRequestSet);
        }
        setClass10Value(updateRequestSet);
    }

    /**
     * Builds the send request from the delegate's URI-to-value map, skipping empty keys and the -1
     * marker. The first pass gathers the parent objects of all entered URIs into
     * geniClass10Values, keyed by parent URI string as the CRC lookup below reads it, so the
     * second pass writes every value into an object that is already present.
     */
    private LdmRequestSet sendUpdateMotorValues(LdmRequestSet updateRequestSet) {
        try {
            if (gcd.getMotorUriKeyValue().size() > 0) {
                HashMap<String, GeniClass10ValueType> geniClass10Values = new HashMap<>();
                for (Map.Entry<String, Float> currentMotorUriKeyValue : gcd.getMotorUriKeyValue()
                        .entrySet()) {
                    if (!TextUtils.isEmpty(currentMotorUriKeyValue.getKey())
                            && currentMotorUriKeyValue.getValue().floatValue() != -1.00f) {
                        LdmUri uri = new LdmUriImpl(currentMotorUriKeyValue.getKey());
                        getParentUris(uri, geniClass10Values);
                    }
                }
                for (Map.Entry<String, Float> currentMotorUriKeyValue : gcd.getMotorUriKeyValue()
                        .entrySet()) {
                    if (!TextUtils.isEmpty(currentMotorUriKeyValue.getKey())
                            && currentMotorUriKeyValue.getValue().floatValue() != -1.00f) {
                        LdmUri uri = new LdmUriImpl(currentMotorUriKeyValue.getKey());
                        Log.e(TAG, "ADDEDURIMOTOR2BEFORE" + uri.getUri());
                        setLdmRequest(uri, geniClass10Values,
                                currentMotorUriKeyValue.getValue().floatValue());
                    }
                }
                // The CRC is computed only after the second pass, so any entered value in the
                // CRC's own parent object is already part of the bytes it covers.
                LdmValue mpValue;
                LdmUri selectedMotorProtectionUri;
                if (gcd.getHint().equals("motor1")) {
                    selectedMotorProtectionUri = LdmUris.LCLCD_MOTOR_PROTECTION_CRC1;
                    mpValue = gc.getCurrentMeasurements().getValue(LdmUris.LCLCD_MOTOR_PROTECTION_CRC1);
                } else {
                    selectedMotorProtectionUri = LdmUris.LCLCD_MOTOR_PROTECTION_CRC2;
                    mpValue = gc.getCurrentMeasurements().getValue(LdmUris.LCLCD_MOTOR_PROTECTION_CRC2);
                }
                // Without a current CRC measurement no CRC is written and only the entered values
                // are sent.
                if (mpValue != null) {
                    GeniClass10ValueType geniClass10ValueType = (GeniClass10ValueType) mpValue;
                    // Only the CRC's parent object is looked up here. When none of the entered
                    // values shares that parent, it is gathered first.
                    if (!geniClass10Values.containsKey(geniClass10ValueType.getParentUri().getUri())) {
                        getParentUris(selectedMotorProtectionUri, geniClass10Values);
                    }
                    Class10DataObject class10DataObject = geniClass10Values
                            .get(geniClass10ValueType.getParentUri().getUri()).getDataObject();
                    // Bytes 2 to 14 of the parent object's data, 13 in all, go into the CRC; e.g.
                    // a 15-byte object contributes everything after its first two bytes. A shorter
                    // object makes arraycopy throw, which the catch below logs.
                    byte[] clsObjVal = new byte[13];
                    System.arraycopy(class10DataObject.getObjectDataBytes(), 2, clsObjVal, 0, 13);
                    int protectionCrcValue = gc.getBEEfCRC(clsObjVal);
                    setLdmRequest(selectedMotorProtectionUri, geniClass10Values,
                            protectionCrcValue);
                }
                // Each gathered parent object becomes one entry of the request set, keyed by its
                // URI.
                for (Map.Entry<String, GeniClass10ValueType> currentMotorUriKeyValue : geniClass10Values
                        .entrySet()) {
                    updateRequestSet.setObject(new LdmUriImpl(currentMotorUriKeyValue.getKey()),
                            currentMotorUriKeyValue.getValue());
                }
            }
        } catch (Exception exe) {
            // Failures are only logged; if one happens before the loop above, the set is returned
            // as passed in and the caller still sends it.
            Log.e(TAG, "sendUpdateMotorValues:::::" + exe.getMessage());
        }
        return updateRequestSet;
    }

    /**
     * Sends the request set; after delivery a class 10 read with the motor-specific arguments is
     * scheduled 2000 ms later on the main looper, with response as its listener. handleTimeOut
     * returns false, and a rejected or cancelled delivery only re-enables back and send.
     */
    protected void setClass10Value(LdmRequestSet updateRequesGeniClass10Value) {
        GuiContext.RequestSetStatusAdapter statusAdapter =
                new GuiContext.RequestSetStatusAdapter() {
                    @Override public void delivered() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> {
                            if (gcd.getHint().equals("motor1")) {
                                gc.readGeniClass10(87, 117, response);
                            } else {
                                gc.readGeniClass10(87, 181, response);
                            }
                        }, 2 * 1000);
                    }

                    @Override public boolean handleTimeOut() {
                        return false;
                    }

                    @Override public void rejected() {
                        back.setEnabled(true);
                        send.setEnabled(true);
                    }

                    @Override public void cancelled() {
                        back.setEnabled(true);
                        send.setEnabled(true);
                    }
                };
        gc.sendRequestSet(updateRequesGeniClass10Value, statusAdapter);
    }

    /**
     * Re-reads the commit state, or shows an error dialog once the retry period has passed.
     **/
    private void commitRetry() {
        // Runs on the main looper through uiHandler and keeps the GUI, back and confirm locked
        // while polling. With an empty update time stamp the limit is not checked and the read
        // simply repeats; otherwise a difference of 30 or more unlocks them, calls
        // clearTimeInterval and shows the error dialog, while 29 calls updateRetryIntervalTime and
        // reads again.
        uiHandler.post(() -> {

                gc.setDisableEntireGui(true);
                back.setEnabled(false);
                confirm.setEnabled(false);
                if (!TextUtils.isEmpty(R10KPreferences.getMotorProtectionUpdateTimeStamp()) &&
                        getTimeDiffInSeconds(R10KPreferences.getMotorProtectionRetryTimeStamp(),
                                R10KPreferences.getMotorProtectionUpdateTimeStamp())
                                >= COMMIT_RETRY_MAX) {
                    Log.e(TAG, "COMMITSECONDSDIFFERNCE::::DIALOG");
                    gc.setDisableEntireGui(false);
                    back.setEnabled(true);
                    confirm.setEnabled(true);
                    clearTimeInterval();
                    showDialog(com.soldarel.go.R.string.general_error,
                            com.soldarel.go.R.string.wn_motor_protection_error_message);

                } else {
                    updateRetryIntervalTime();
                    if (gcd.getHint().equals("motor1")) {
                        gc.readGeniClass10(87, 117, response);
                    } else {
                        gc.readGeniClass10(87, 181, response);
                    }
                    Log.e(TAG, "COMMITSECONDSDIFFERNCE::::RETRY");
                }


        });
    }

    /**
     * Send-mode counterpart of commitRetry, on the main looper: it locks the GUI, back and send
     * and keeps reading until the difference between the retry and update time stamps is greater
     * than SEND_RETRY_MAX, so 11 stops while 10 retries. On stopping it unlocks the GUI, back and
     * next, leaves send disabled, and shows the error dialog from a gc.runOnUiThread block.
     */
    private void sendDataRetry() {
        uiHandler.post(() ->  {

            gc.setDisableEntireGui(true);
            back.setEnabled(false);
            send.setEnabled(false);

            if (!TextUtils.isEmpty(R10KPreferences.getMotorProtectionUpdateTimeStamp()) &&
                    getTimeDiffInSeconds(R10KPreferences.getMotorProtectionRetryTimeStamp(),
                            R10KPreferences.getMotorProtectionUpdateTimeStamp())
                            > SEND_RETRY_MAX) {
                Log.e(TAG, "SENDSECONDSDIFFERNCE::::DIALOG");
                clearTimeInterval();
                gc.setDisableEntireGui(false);
                back.setEnabled(true);
                next.setEnabled(true);
                gc.runOnUiThread(() -> {
                    gc.setDisableEntireGui(false);
                    showDialog(com.soldarel.go.R.string.general_error,
                            com.soldarel.go.R.string.wn_motor_protection_error_message);
                });
            } else {
                updateRetryIntervalTime();
                if (gcd.getHint().equals("motor1")) {
                    gc.readGeniClass10(87, 117, response);
                } else {
                    gc.readGeniClass10(87, 181, response);
                }
                Log.e(TAG, "SENDSECONDSDIFFERNCE::::RETRY");
            }

        });
    }

    /**
     * Chosen from the error dialog while sending: values are rebuilt from the delegate's map, so
     * they must still be there; both stored time stamps are emptied and getCurrentTime runs before
     * the same send path the Send button uses.
     */
    private void retryWriteMotorProtection() {
        isCommit = false;
        LdmRequestSet LdmRequestSet = new LdmRequestSet();
        LdmRequestSet = sendUpdateMotorValues(LdmRequestSet);
        R10KPreferences.setMotorProtectionTimeStamp("");
        R10KPreferences.setMotorProtectionRetryTimeStamp("");
        getCurrentTime();
        setClass10Value(LdmRequestSet);
    }

    /**
     * The yes action depends on the mode: while committing it only reports the widget finished,
     * while sending it writes the values again. The no action hides the dialog, resets everything
     * through recycle and closes the widget.
     */
    @Override protected void showDialog(int titleResId, int textResId) {
        final R10kDialog dialog = gc.createDialog();
        dialog.setTitle(titleResId);
        dialog.setText(textResId);
        dialog.setYesButtonText(R.string.conn_lost_ir_retry);
        dialog.setNoButtonText(R.string.general_cancel_setup);
        dialog.setYesListener(() -> {
                if (isCommit) {
                    gc.widgetFinished();
                } else {
                    retryWriteMotorProtection();
                }
        });
        dialog.setNoListener(() -> {
            dialog.hide();
            recycle();
            gc.finishWidget();
        });
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    /**
     * All three views must exist under root, since they are cast and hidden without null checks.
     */
    public void removePageNumber(ViewGroup root) {
        TextView pageNumberText = (TextView) root.findViewById(R.id.cio_page_counter_pagenumber);
        pageNumberText.setVisibility(View.GONE);
        TextView pageNumberDivider = (TextView) root.findViewById(R.id.cio_page_counter_divider);
        pageNumberDivider.setVisibility(View.GONE);
        TextView totalPagesText = (TextView) root.findViewById(R.id.cio_page_counter_total_pages);
        totalPagesText.setVisibility(View.GONE);
    }
}
