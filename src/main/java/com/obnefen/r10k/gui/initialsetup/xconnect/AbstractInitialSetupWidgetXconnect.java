/*
 * Runs a multi-step initial setup wizard inside one root widget and ends it by writing the choices
 * to the connected device. Steps sit on a stack; the top step picks the header, the back and next
 * labels, and which widget receives forwarded values, focus and discovery callbacks.
 * `showAsRootWidget` must run first, because it inflates the skeleton and creates the delegate
 * that `startNext` and `recycle` use and that holds the entered values. Finishing chains writes
 * through delivery callbacks: name and control mode, then an optional setpoint, then the
 * initial-setup flag. After the flag write the wizard is recycled and closed.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root widget for the xconnect initial setup wizard.
 *
 */
public class AbstractInitialSetupWidgetXconnect extends GuiWidget implements AssistContext {
    /**
     * Context used for sending request sets, building dialogs, managing delegates and the
     * keyboard, and leaving the pump.
     */
    final GuiContext gc;
    private static final String TAG = "AbstractAssistWidget";
    private Context context;
    /**
     * Package looked up by `appInstalledOrNot` and launched from screen 3 once the initial-setup
     * flag write is delivered.
     */
    private final String appPackageName = "com.soldarel.go.balance";
    private ViewGroup assistWidgetRoot;
    /**
     * Created in `showAsRootWidget` and pushed onto the context's delegates. It holds the product
     * name, control mode and setpoint read when setup is finished. `recycle` removes it again.
     */
    private InitialSetupGuiContextDelegateXconnect gcd;
    private final Map<String, Object> assistMap;
    /**
     * The last element is the step on screen. Back on a stack of exactly one element means
     * quitting the setup.
     */
    private final List<AssistWidgetAbstraction> stepStack = new ArrayList<>();
    private TextView next;
    /**
     * Static, so it is shared by every instance. It is reset to 0 by `showAsRootWidget` and
     * `recycle`. It goes up by one for each `startNext` call past the duplicate check and down by
     * one for each pop in `goBackInStack`.
     */
    public static int CurrentPageNumber;
    private ViewFlipper viewFlipper;
    /**
     * These three mode strings are the ones for which a setpoint write follows the control-mode
     * write.
     */
    private final String C_MODE_CONSTANT_CURVE = "Constant curve";
    private final String C_MODE_CONSTANT_PRESSURE = "Constant pressure";
    private final String C_MODE_PROPORTIONAL_PRESSURE = "Proportional pressure";

    public AbstractInitialSetupWidgetXconnect(GuiContext gc, String name, int titleResId) {
        super(gc, name, titleResId);
        this.gc = gc;
        assistMap = new HashMap<>();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        context = root.getContext();
        assistWidgetRoot = inflateViewGroup(R.layout.initial_setup_widget_skeleton_gep40, root);
        super.showAsRootWidget(assistWidgetRoot);
        setupButtons(assistWidgetRoot);
        CurrentPageNumber = 0;
        gcd = new InitialSetupGuiContextDelegateXconnect(assistWidgetRoot, this, gc);
        gc.pushDelegate(gcd);
        assistMap.clear();
        // Looked up last; the button handlers use it only when clicked.
        viewFlipper = assistWidgetRoot.findViewById(R.id.initial_setup_viewflipper);
    }

    /**
     * The title comes from `w`, but the layout branch is chosen from the stack top. Both callers
     * push or pop before calling, so these are the same step.
     */
    private void setHeader(AssistWidgetAbstraction w) {
        int widgetTitleResId = w.widgetTitleResId(assistWidgetRoot.getResources());
        String widgetTitleStr = w.widgetTitleString(assistWidgetRoot.getResources());
        View header = assistWidgetRoot.findViewById(R.id.initial_setup_header);
        TextView productName = header.findViewById(R.id.header_title);
        ImageView controlIcon = header.findViewById(R.id.heater_ic);
        // The icon starts hidden each time and only screen 4 shows it.
        controlIcon.setVisibility(View.INVISIBLE);
        AssistWidgetAbstraction assistWidgetAbstraction = getCurrentAssistWidget();
        if (assistWidgetAbstraction.getWidget() instanceof InitialSetupScreen3Xconnect) {
            // Screen 3 hides the header here. `setVisibility`, which runs next, can show it again
            // if that step reports its header as visible.
            header.setVisibility(View.GONE);
        } else if (assistWidgetAbstraction.getWidget() instanceof InitialSetupScreen4Xconnect) {
            controlIcon.setVisibility(View.VISIBLE);
            // -1 means the step has no title resource, so its title string is used instead.
            if (widgetTitleResId != -1) {
                setHeaderTitle(widgetTitleResId, productName);
            } else {
                setHeaderTitle(widgetTitleStr, productName);
            }
            // On screen 4 the icon opens the informational control-mode dialog.
            controlIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlDialog();
                }
            });
        } else if (widgetTitleResId != -1) {
            setHeaderTitle(widgetTitleResId, productName);
        } else {
            setHeaderTitle(widgetTitleStr, productName);
        }
    }

    private void setHeaderTitle(String str, TextView header) {
        header.setText(str);
    }

    /**
     * -1 clears the title instead of resolving a resource.
     */
    private void setHeaderTitle(int resId, TextView header) {
        if (resId == -1)
            header.setText("");
        else {
            updateText(header, resId);

        }
    }

    /**
     * Runs on show, on every push or pop, and from `updateButtons`. On the first step the back
     * label becomes quit without attaching a handler here. The listener attached earlier remains
     * on the view and checks `isCurrentWidgetTheFirst` at click time, so the click then opens the
     * quit dialog.
     */
    private void setupButtons(ViewGroup assistWidgetRoot) {
        TextView back = assistWidgetRoot.findViewById(R.id.initial_setup_button_left);
        next = assistWidgetRoot.findViewById(R.id.initial_setup_button_right);
        if (isCurrentWidgetTheFirst()) {
            back.setText(R.string.xconnect_quit_setup);
        } else {
            back.setText(R.string.general_back);
            setBackButtonHandler(back);
        }
        // Steps that own the next button decide whether it shows. For other steps, next is hidden
        // only on the last step; otherwise it keeps whatever visibility and handler it already
        // had.
        if (getCurrentAssistWidget() != null && getCurrentAssistWidget().handlesNextButton()) {
            if (getCurrentAssistWidget().isNextButtonVisible()) {
                setNextButtonHandler(next);
            } else {
                next.setVisibility(View.GONE);
            }

        } else {
            // On the last step only back remains, and its handler is attached again.
            if (isCurrentWidgetTheLast()) {
                next.setVisibility(View.GONE);
                setBackButtonHandler(back);
            }
        }
    }

    /**
     * Returns null when the stack is empty, which is the case before the first `startNext` and
     * after `recycle`.
     */
    public AssistWidgetAbstraction getCurrentAssistWidget() {
        if (stepStack != null && stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1);
        }
        return null;
    }

    /**
     * True only when exactly one step is on the stack. An empty stack counts as not first.
     */
    private boolean isCurrentWidgetTheFirst() {
        return stepStack != null && stepStack.size() == 1;
    }

    /**
     * A step is last if it says so, or if its number equals the total, for example step 8 of 8.
     * Since -1 means unknown, both numbers must be known for that comparison to count.
     */
    private boolean isCurrentWidgetTheLast() {
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        return currentWidget != null && (currentWidget.isLastWidget() || (currentWidget.totalNumberOfSteps() != -1 && currentWidget.widgetNumber() != -1 && currentWidget.totalNumberOfSteps() == currentWidget.widgetNumber()));
    }

    private void setBackButtonHandler(View back) {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the keyboard is open, the first tap only hides it (`isKeyboardVisible` hides
                // it as a side effect) and does nothing else.
                if (isKeyboardVisible()) {
                    return;
                }
                // On the first step, back means leaving the setup, so a confirmation dialog is
                // shown instead of navigating.
                if (isCurrentWidgetTheFirst()) {
                    TrackerUtils.getTrackerInstance().trackAdobeEndState("quitSetupClicked", "quitSetupPopupShown");
                    showInitialSetupCancelDialog(context.getString(R.string.xconnect_quit_setup_description));
                } else {
                    // `onBackClicked` returning true means the step handled back itself. Otherwise
                    // the context is told that the widget finished.
                    if (getCurrentAssistWidget() != null && !getCurrentAssistWidget().onBackClicked()) {
                        TrackerUtils.getTrackerInstance().trackAdobeScreenState("backClicked", "initialSetupWidgetNavigatedOneScreenBack");
                        gc.widgetFinished();
                    }
                }
                // The background is read from whatever is on top after the navigation above: white
                // for screen 3, the row colour for every other step.
                AssistWidgetAbstraction currentAssistWidget = getCurrentAssistWidget();
                if (currentAssistWidget != null && currentAssistWidget.getWidget() instanceof InitialSetupScreen3Xconnect) {
                    viewFlipper.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    viewFlipper.setBackgroundColor(ContextCompat.getColor(context, R.color.scheduling_row_background));

                }
            }
        });
    }

    /**
     * The label depends on the current step. Screen 3 reads "open app" or "open store" depending
     * on whether the package is installed, screen 8 reads "finish", and all others read "next".
     * The install check is made when the handler is wired, not when the button is clicked.
     */
    private void setNextButtonHandler(final TextView next) {
        next.setVisibility(View.VISIBLE);
        boolean isPackageInstalled = appInstalledOrNot();
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget.getWidget() instanceof InitialSetupScreen3Xconnect) {
            if (isPackageInstalled) {
                next.setText(R.string.xconnect_open_go_balance);
            } else {
                next.setText(R.string.xconnect_open_app_store);
            }
        } else if (currentWidget.getWidget() instanceof InitialSetupScreen8Xconnect) {
            next.setText(R.string.xconnect_finish_setup);
        } else {
            next.setText(R.string.general_next);
        }
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isKeyboardVisible()) {
                    return;
                }
                if (getCurrentAssistWidget() != null) {
                    AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
                    // The following step is fetched before any branch runs. Screen 3 and screen 8
                    // do not navigate to it, because they hand off to device writes instead.
                    AssistWidgetAbstraction nextWidget = getCurrentAssistWidget().getNextStep();
                    if (currentWidget.getWidget() instanceof InitialSetupScreen3Xconnect) {
                        viewFlipper.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    } else {
                        viewFlipper.setBackgroundColor(ContextCompat.getColor(context, R.color.scheduling_row_background));
                    }
                    // Screen 3 writes the initial-setup flag first. Only after delivery does the
                    // code leave the pump and open the app or the store.
                    if (currentWidget.getWidget() instanceof InitialSetupScreen3Xconnect) {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                        if (isPackageInstalled && launchIntent != null) {
                            TrackerUtils.getTrackerInstance().trackAdobeStartState("nextClicked", "initialSetupWidgetNavigated");
                            writeInitialGoBalance(launchIntent, "Install");
                        } else {
                            // writeInitialGoBalance opens the https store link when no app
                            // handles the market link.
                            try {
                                TrackerUtils.getTrackerInstance().trackAdobeStartState("nextClicked", "initialSetupWidgetNavigated");
                                writeInitialGoBalance(launchIntent, "NotInstall");
                            } catch (ActivityNotFoundException e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.soldarel.go.balance")));
                            }
                        }
                    } else if (currentWidget.getWidget() instanceof InitialSetupScreen4Xconnect) {
                        // The three named modes show a warning before continuing, and the dialog's
                        // OK path does the navigation. Every other mode asks the step through
                        // `onNextClicked`.
                        String controlMode = gcd.getControlMode();
                        if (controlMode.equals("Radiator mode") || controlMode.equals("Underfloor mode") || controlMode.equals("Radiator + Underfloor mode")) {
                            dialog();
                        } else if (!getCurrentAssistWidget().onNextClicked()) {
                            if (nextWidget != null) {
                                TrackerUtils.getTrackerInstance().trackAdobeStartState("nextClicked", "initialSetupWidgetNavigated");
                                startNext(nextWidget);
                            }
                        }
                    } else if (currentWidget.getWidget() instanceof InitialSetupScreen7Xconnect) {
                        // Screen 7 advances without asking the step through `onNextClicked`.
                        if (nextWidget != null) {
                            TrackerUtils.getTrackerInstance().trackAdobeStartState("nextClicked", "initialSetupWidgetNavigated");
                            startNext(nextWidget);
                        }
                    } else if (currentWidget.getWidget() instanceof InitialSetupScreen8Xconnect) {
                        // Screen 8 starts the write chain: name and control mode, then the
                        // setpoint for the three pressure or curve modes, then the flag, and
                        // finally the wizard closes.
                        TrackerUtils.getTrackerInstance().trackAdobeEndState("finishClicked", "xConnectDashboardWidgetNavigate");
                        writeControlMode(gcd.getProductName().trim(),
                                gcd.getControlModeValue(), gcd.getControlMode(),
                                gcd.getValueSetPoint());
                    } else if (!getCurrentAssistWidget().onNextClicked()) {
                        if (nextWidget != null) {
                            TrackerUtils.getTrackerInstance().trackAdobeStartState("nextClicked", "initialSetupWidgetNavigated");
                            startNext(nextWidget);
                        }
                    }
                }
            }
        });
    }

    /**
     * One request set carries the trimmed product name and the control-mode object from the
     * current measurements, updated in place. If the device reports no control-mode value, nothing
     * is sent, not even the name, and the chain stops. Polling is suppressed because the final
     * flag write carries the poll.
     */
    private void writeControlMode(String name, final int controlMode, final String controlModeString, final double valueSetPoint) {
        LdmRequestSet set = new LdmRequestSet();
        set.setAsciiString(new LdmUriImpl(LdmUris.USER_STRING_1.getUri()), name);
        LdmValue ldmValue = gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_CONTROLMODE);
        if (ldmValue != null) {
            GeniClass10ValueType tmp = (GeniClass10ValueType) ldmValue;
            tmp.updateDataValueToParent(2, 0, controlMode, 8);
            set.setObject(LdmUris.XCONNECT_CONTROLMODE, tmp);
            set.setNoPiggyBackPoll(true);
            gc.sendRequestSet(set, new RequestSetStatus() {
                @Override
                public void cancelled() {

                }

                @Override
                public void delivered() {
                    // Only the three setpoint modes continue to `writeSetPoint`. Any other mode
                    // goes straight to the flag write.
                    if (controlModeString.equals(C_MODE_CONSTANT_CURVE) || controlModeString.equals(C_MODE_CONSTANT_PRESSURE) || controlModeString.equals(C_MODE_PROPORTIONAL_PRESSURE)) {
                        writeSetPoint(valueSetPoint, controlModeString);
                    } else {
                        writeInitial();
                    }
                }

                @Override
                public boolean handleTimeOut() {
                    return false;
                }

                @Override
                public void rejected() {

                }

                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measurements, boolean telegramContainedError) {

                }
            });

        }
    }

    /**
     * Turns the entered value into the device unit and picks the matching setpoint. Pressure modes
     * convert metres to pascal, round, and divide by 10; for example, a converted 19613.3 rounds
     * to 19613 and gives 1961.3. Curve mode treats the value as a percent of maximum speed, so 50
     * with a maximum of 3000 gives 1500.
     */
    private void writeSetPoint(double valueSetPoint, String controlModeString) {
        LdmUri ldmUri = null;
        switch (controlModeString) {
            case C_MODE_CONSTANT_PRESSURE:
                Double convertValue = UnitConversion.convertValue("m", "Pa", valueSetPoint);
                // If the conversion yields null, `ldmUri` stays null. Both the setpoint write and
                // the rest of the chain then depend on `getValue` returning a class-10 value.
                if (convertValue != null) {
                    valueSetPoint = Math.round(convertValue) / 10.0;
                    ldmUri = LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT;
                }
                break;
            case C_MODE_CONSTANT_CURVE:
                double pumpMaxSpeed = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_CONSTANT_SPEED_MAX).getScaledValue();
                valueSetPoint = valueSetPoint * pumpMaxSpeed / 100.0;
                ldmUri = LdmUris.GEP40_CONSTANT_SPEED_SETPOINT;
                break;
            case C_MODE_PROPORTIONAL_PRESSURE:
                convertValue = UnitConversion.convertValue("m", "Pa", valueSetPoint);
                if (convertValue != null) {
                    valueSetPoint = Math.round(convertValue) / 10.0;
                    ldmUri = LdmUris.GEP40_PROPOTIONAL_PRESURE_SETPOINT;
                }
                break;
        }
        LdmRequestSet set = new LdmRequestSet();
        LdmValue ldmValue = gc.getCurrentMeasurements().getValue(ldmUri);
        // Only a class-10 value is written. Otherwise no request is sent and `writeInitial` is
        // never reached.
        if (ldmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType geniobject = (GeniClass10ValueType) ldmValue;
            // The value is stored through the object's own expression, so any scaling it defines
            // applies to the raw data sent.
            geniobject.updateValueInParentUri(valueSetPoint, geniobject.getExpression());
            set.setObject(ldmUri, geniobject);
            set.setNoPiggyBackPoll(true);
            gc.sendRequestSet(set, new RequestSetStatus() {
                @Override
                public void cancelled() {

                }

                @Override
                public void delivered() {
                    writeInitial();
                }

                @Override
                public boolean handleTimeOut() {
                    return false;
                }

                @Override
                public void rejected() {

                }

                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measurements, boolean telegramContainedError) {

                }
            });
        }
    }

    /**
     * Sets the initial-setup flag. On delivery the wizard is recycled and finished. As the last
     * write of the chain it carries the poll of the widgets' values, so the dashboard reads back
     * the name, control mode and setpoint written before it.
     */
    private void writeInitial() {
        LdmValue initialSetup = gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_INITIAL_SETUP);
        if (initialSetup != null && initialSetup instanceof GeniClass10ValueType) {
            GeniClass10ValueType tmp = (GeniClass10ValueType) initialSetup;
            tmp.updateDataValueToParent(0, 0, 1, 1);
            LdmRequestSet set = new LdmRequestSet();
            set.setObject(LdmUris.XCONNECT_INITIAL_SETUP, tmp);
            gc.sendRequestSet(set, new RequestSetStatus() {
                @Override
                public void cancelled() {
                    Log.e("cancelled", "cancelled");


                }

                @Override
                public void delivered() {
                    Log.e("delivered", "delivered");
                    // Recycling happens before the finish notification, so the stack and the
                    // delegate are already gone when the context moves on.
                    recycle();
                    gc.widgetFinished();
                    // Two seconds later the venting dialog appears, except when this wizard was
                    // created under the name "assistedpumpsetup". `context` is still set at that
                    // point because `recycle` does not clear it.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (!getName().equals("assistedpumpsetup")) {
                            TrackerUtils.getTrackerInstance().trackAdobeEndState("pumpVendingDialogShown", "pumpVentingDialog");
                            new PumpVentingHelper(gc).pumpVentingDialog(context);
                        }
                    }, 2000);
                }

                @Override
                public boolean handleTimeOut() {
                    Log.e("handleTimeOut", "handleTimeOut");
                    return false;
                }

                @Override
                public void rejected() {
                    Log.e("rejected", "rejected");
                }

                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {
                    Log.e("geniReply", "geniReply");
                }
            });
        }
    }

    /**
     * Writes the same flag value as `writeInitial`, but without a poll. On delivery the `install`
     * tag decides what opens: "Install" starts the launch intent, and "NotInstall" opens the
     * store, trying the market scheme first and then the web link. Any other tag skips both.
     * `afterInitialSetup` runs in every case.
     */
    private void writeInitialGoBalance(final Intent launchIntent, final String install) {
        LdmValue initialSetup = gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_INITIAL_SETUP);
        if (initialSetup != null && initialSetup instanceof GeniClass10ValueType) {
            GeniClass10ValueType tmp = (GeniClass10ValueType) initialSetup;
            tmp.updateDataValueToParent(0, 0, 1, 1);
            LdmRequestSet set = new LdmRequestSet();
            set.setObject(LdmUris.XCONNECT_INITIAL_SETUP, tmp);
            set.setNoPiggyBackPoll(true);
            gc.sendRequestSet(set, new RequestSetStatus() {
                @Override
                public void cancelled() {
                }

                @Override
                public void delivered() {
                    if (install.equals("Install")) {
                        gc.leavePump();
                        context.startActivity(launchIntent);
                    } else if (install.equals("NotInstall")) {
                        gc.leavePump();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.soldarel.go.balance")));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.soldarel.go.balance")));
                        }
                    }
                    gc.afterInitialSetup();
                }

                @Override
                public boolean handleTimeOut() {
                    return false;
                }

                @Override
                public void rejected() {
                }

                @Override
                public void geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {

                }
            });

        }
    }

    /**
     * This method can only show the header, never hide it. It acts when the step is not marked
     * last and reports a visible header, and it also sets the root background.
     */
    private void setVisibility() {
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null) {
            if ((!currentWidget.isLastWidget()) && currentWidget.isHeaderVisible()) {
                assistWidgetRoot.findViewById(R.id.initial_setup_root_layout).setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);
                assistWidgetRoot.findViewById(R.id.initial_setup_header).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Steps are compared by reference, so pushing the object already on top is ignored. The order
     * matters: the step is pushed first, then the header and buttons are reflected from the new
     * top, and then the delegate enters the widget.
     */
    public void startNext(AssistWidgetAbstraction step) {
        if (stepStack.size() > 0 && step == stepStack.get(stepStack.size() - 1))
        // skip the step if it is already on top of the stack
        {
            return;
        }
        CurrentPageNumber++;
        if (step != null) {
            if (step.getWidget() != null) {
                //remember it in the stack
                this.stepStack.add(step);
                reflectCurrentWidget(step);
                gcd.enterAssistGuiWidget(step);
            } else
                Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
        } else
            Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
    }

    /**
     * Pops the top step and reflects the one below. For example, a stack of s1 and s2 goes back to
     * s1, and back then reads quit. With one or no steps left, the whole wizard is recycled
     * instead.
     */
    private void goBackInStack() {
        if (stepStack.size() > 1) {
            this.stepStack.remove(this.stepStack.size() - 1);
            CurrentPageNumber--;
            reflectCurrentWidget(stepStack.get(stepStack.size() - 1));
            if (getCurrentAssistWidget() != null) {
                if (getCurrentAssistWidget().getWidget() instanceof InitialSetupScreen3Xconnect) {
                    viewFlipper.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    viewFlipper.setBackgroundColor(ContextCompat.getColor(context, R.color.scheduling_row_background));

                }
            }
        } else {
            this.recycle();
        }
    }

    /**
     * `setHeader` runs before `setVisibility`, so the latter can re-show a header that the former
     * hid. The buttons are rewired last.
     */
    private void reflectCurrentWidget(AssistWidgetAbstraction newStep) {
        setHeader(newStep);
        setVisibility();
        setupButtons(assistWidgetRoot);
    }

    /**
     * Resets every piece of shared state the wizard touched. That includes the static page counter
     * and the delegate's static screen values, which would otherwise carry over into the next run.
     * The loop stops right after removing the first matching delegate, because removing an element
     * while a for-each loop continues over the same list makes its iterator throw.
     */
    @Override
    public void recycle() {
        super.recycle();
        CurrentPageNumber = 0;
        InitialSetupGuiContextDelegateXconnect.screen1Value = 0;
        InitialSetupGuiContextDelegateXconnect.screen2Value = 0;
        gcd.getUriKeyValue().clear();
        gc.getKeyboardManager().destroyKeyboard();
        assistWidgetRoot = null;
        assistMap.clear();
        stepStack.clear();
        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof InitialSetupGuiContextDelegateXconnect) {
                gc.getListDelegate().remove(delegate);
                break;
            }
        }
    }

    /**
     * Returns the widget of the top step, or null when the stack is empty. The forwarding methods
     * below use this null to do nothing or return their defaults.
     */
    private GuiWidget getStepStackTop() {
        if (stepStack.size() > 0)
            return stepStack.get(stepStack.size() - 1).getWidget();
        else
            return null;
    }

    /**
     * Each method from here through `onDeviceDiscovered` passes the call to the widget on top of
     * the stack.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues m, RefreshKind rk) {
        GuiWidget w = getStepStackTop();
        if (w != null) w.valueNotificationAsRootWidget(m, rk);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues m) {
        GuiWidget w = getStepStackTop();
        if (w != null) w.valueNotificationAsListItem(m);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        GuiWidget w = getStepStackTop();
        if (w != null)
            return w.getActionBar(actionBar);
        else
            return actionBar;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        GuiWidget w = getStepStackTop();
        return (w != null && w.skipWidgetOnReturn());
    }

    /**
     * With no step on screen, the wizard refuses to switch devices.
     */
    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice newDevice) {
        GuiWidget w = getStepStackTop();
        if (w != null)
            return w.shouldSwitchDevice(newDevice);
        else
            return SwitchDevicePreference.NO;
    }

    @Override
    public void onGainingFocus() {
        GuiWidget w = getStepStackTop();
        if (w != null) w.onGainingFocus();
    }

    @Override
    public void onLoosingFocus() {
        GuiWidget w = getStepStackTop();
        if (w != null) w.onLoosingFocus();
    }

    @Override
    public void onDeviceDiscoveryStarted() {
        GuiWidget w = getStepStackTop();
        if (w != null) w.onDeviceDiscoveryStarted();
    }

    @Override
    public void onDeviceDiscoveryStopped() {
        GuiWidget w = getStepStackTop();
        if (w != null) w.onDeviceDiscoveryStopped();
    }

    @Override
    public void onDeviceDiscovered(LdmDevice discoveredDevice) {
        GuiWidget w = getStepStackTop();
        if (w != null) w.onDeviceDiscovered(discoveredDevice);
    }

    /**
     * Always returns true, so the wizard consumes the system back key. When the top widget does
     * not handle back, the delegate is told that the widget finished. An empty stack does nothing.
     */
    @Override
    public boolean onBackPressed() {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            if (!w.onBackPressed()) {
                gcd.widgetFinished();
            }
        }
        return true;
    }

    @Override
    public void popWidget() {
        goBackInStack();
    }


    @Override
    public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
        if (getCurrentAssistWidget() != null)
            return getCurrentAssistWidget().getPageNumber();
        else
            return null;
    }

    @Override
    public void updateButtons() {
        setupButtons(assistWidgetRoot);
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    public void putInAssistMap(String key, Object value) {
    }

    @Override
    public Object getFromAssistMap(String key) {
        return null;
    }

    /**
     * Despite its name, this also hides an open keyboard. The true result lets click handlers
     * swallow that tap.
     */
    private boolean isKeyboardVisible() {
        if (gc != null && gc.getKeyboardManager() != null && gc.getKeyboardManager().isKeyboardVisible()) {
            gc.getKeyboardManager().hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * A missing package raises `NameNotFoundException`, which is reported as not installed.
     */
    private boolean appInstalledOrNot() {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * A purely informational dialog whose only control is the dismiss cross.
     */
    private void controlDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.initial_setup_control_mode);
        ImageView cross = dialog.findViewById(R.id.r10k_dialog_dismiss);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown for the three named control modes before leaving screen 4. OK hides the dialog and
     * asks the step through `onNextClicked`. If the step does not consume it and has a next step,
     * a new screen-7 wrapper is pushed in place of that step. Because it is a new object each
     * time, the duplicate check in `startNext` never skips it.
     */
    private void dialog() {
        final R10kDialog warningDialog = gc.createDialog();
        warningDialog.setText(context.getResources().getString(R.string.popup_Autoadapt_setpoint_warning));
        warningDialog.setTitle(R.string.Warning);
        warningDialog.setYesButtonText(R.string.general_ok);
        warningDialog.setYesListener(() -> {
            warningDialog.hide();
            if (!getCurrentAssistWidget().onNextClicked()) {
                AssistWidgetAbstraction nextWidget = getCurrentAssistWidget().getNextStep();
                if (nextWidget != null) {
                    startNext(new InitialSetupScreen7WrapperXconnect(gc, this.name, 1));
                }
            }
        });
        warningDialog.show();
    }

}
