/*
 * Runs a multi-step assist flow inside one skeleton layout that has a header, a page counter and
 * back, next and done buttons. Steps sit on a stack whose top is the current step. Each push or
 * pop re-draws the header and rewires the buttons for that step's widget type, and most GUI
 * callbacks are forwarded to the top widget. Values the steps collect in the delegate's
 * URI-to-float map are packed into one request set and sent to the device; once it is delivered,
 * the flow waits, then recycles itself and navigates away. showAsRootWidget (or initializeDbHelper
 * for the offline package list) must run first, because the layout root, the delegate and the
 * database helper are created there.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.StreamUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.assistconfig.AssistMixitConfiguration;
import com.obnefen.r10k.gui.mixit.assistconfig.AssistSerialNumberWidget;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;
import com.obnefen.r10k.gui.mixit.db.LicenseViewModel;
import com.obnefen.r10k.gui.mixit.db.MixitG4DBHelper;
import com.obnefen.r10k.gui.mixit.initialsetup.DynamicUpgrade;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupMonitoringWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupUpgradeMixitWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitIntialSetupABFlowWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitIntialSetupHelpWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitIntialSetupPairingTwoWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitIntialSetupPairingWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitIntialSetupSummaryWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitIntialSetupWelcomeWidget;
import com.obnefen.r10k.gui.mixit.license.FunctionalPackageDetails;
import com.obnefen.r10k.gui.mixit.license.MixitLicenseWidget;
import com.obnefen.r10k.gui.mixit.model.PackageListData;
import com.obnefen.r10k.gui.mixit.model.UpgradePackageData;
import com.obnefen.r10k.gui.mixit.schedulingsettings.EcoPeriod;
import com.obnefen.r10k.gui.mixit.schedulingsettings.events.EventScheduleWidget;
import com.obnefen.r10k.gui.mixit.services.MixitManualServiceCompleteWidget;
import com.obnefen.r10k.gui.mixit.services.MixitNameplateDetailWidget;
import com.obnefen.r10k.gui.mixit.services.MixitValveProductNumberWidget;
import com.obnefen.r10k.gui.mixit.services.MixitValveVariantWidget;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.ConnectUpgrade;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointBusConnection2UI;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointInputSetupUI;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointOutdoorTemperatureSummaryWidget;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AssistContext, so the hosted steps call back into startNext, popWidget and
 * getCurrentAssistWidget to drive their own navigation.
 */
public class AbstractMixitWidget extends MeasureWidget implements AssistContext {

    private static final String TAG = "AbstractAssistWidget";

    /**
     * The last element is the current step. startNext pushes, goBackInStack pops, and both
     * showAsRootWidget and recycle clear it.
     */
    protected final List<AssistWidgetAbstraction> stepStack = new ArrayList<AssistWidgetAbstraction>();

    /**
     * Null after recycle, so the header and button helpers must not run again until
     * showAsRootWidget inflates a new root.
     */
    private ViewGroup assistWidgetRoot;

    /**
     * Static, so it is shared by every instance. startNext raises it before checking the step,
     * even when a null step or widget is then rejected; goBackInStack lowers it and recycle resets
     * it to zero.
     */
    private static int currentPageNumber;

    /**
     * Also static. It is set to true on every Done click and changes back only through setReturn.
     */
    private static boolean isReturn = false;
    /**
     * Created in showAsRootWidget and pushed onto gc. Its URI-to-float map is the store that
     * updateValues turns into a request set.
     */
    protected MixitGuiContextDelegate gcd;
    private Context context;
    /**
     * Filled by loadPackageListData from parsed package data; it is reset in showAsRootWidget and
     * initializeDbHelper.
     */
    private List<PackageListData> packageListData;
    private MixitG4DBHelper mDBHelper;
    private PackageStatus packageUnlockStatus;
    private LicenseViewModel licenseViewModel;
    /**
     * Set when a ConnectUpgrade step advances to a following step. It is cleared by the next click
     * on the initial-setup summary, which then merges in values from the first
     * MixitGuiContextDelegate found on gc.
     */
    private boolean isConnectFlow = false;


    /**
     * Passes the context name and id straight to MeasureWidget.
     */
    public AbstractMixitWidget(GuiContext gc, String context, int id) {
        super(gc, context, id);
    }

    /**
     * Reads the shared static step count, not a per-instance value.
     */
    public static int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public static boolean isReturn() {
        return isReturn;
    }

    /**
     * The only way isReturn goes back to false.
     */
    public static void setReturn(boolean aReturn) {
        isReturn = aReturn;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Order matters: the skeleton is inflated and handed to the superclass before the buttons are
     * wired. The stack is cleared only afterwards, so the setupButtons call here wires only the
     * back handler, because no other branch matches with the stack empty or stale.
     */
    @Override
    public void showAsRootWidget(ViewGroup root) {

        assistWidgetRoot = this.inflateViewGroup(R.layout.mixit_widget_skeleton, root);
        super.showAsRootWidget(assistWidgetRoot);

        setupButtons(assistWidgetRoot);
        context = root.getContext();
        // Restarts page counting for a new flow, even though the static value may have been left
        // by another instance.
        currentPageNumber = 0;

        gcd = new MixitGuiContextDelegate(assistWidgetRoot, this, this.gc);
        // Pushing the delegate lets gc route assist calls to it. onGainingFocus pushes it again if
        // it was removed.
        this.gc.pushDelegate(gcd);

        stepStack.clear();
        packageListData = new ArrayList<>();
        mDBHelper = new MixitG4DBHelper(context);
        // These three objects are also rebuilt by initializeDbHelper, so loadOfflineList works
        // from either entry point.
        packageUnlockStatus = new PackageStatus();
    }

    /**
     * The resource id wins over the string, and -1 means no resource id. For example, with id -1
     * and string "A" the title is "A"; with both absent the title is cleared.
     */
    private void setHeader(AssistWidgetAbstraction currentWidget) {
        int titleResId = currentWidget.widgetTitleResId(assistWidgetRoot.getResources());
        String titleString = currentWidget.widgetTitleString(assistWidgetRoot.getResources());

        if (titleResId != (-1)) {
            setHeaderTitle(titleResId);
        } else if (titleString != null) {
            setHeaderTitle(titleString);
        } else {
            ((TextView) assistWidgetRoot.findViewById(R.id.security_header).findViewById(R.id.header_title)).setText("");
        }

    }

    private void setHeaderTitle(String title) {
        ((TextView) assistWidgetRoot.findViewById(R.id.security_header).findViewById(R.id.header_title)).setText(title);
    }

    /**
     * A title of -1 clears the header text; any other value is treated as a string resource id.
     */
    public void setHeaderTitle(int title) {
        TextView headerTitle = ((TextView) assistWidgetRoot.findViewById(R.id.security_header).findViewById(R.id.header_title));

        if (title == (-1)) {
            headerTitle.setText("");
        } else {
            GuiWidget.updateText(headerTitle, title);
        }
    }

    /**
     * Writes the step number and the total followed by three spaces. Missing counter views are
     * skipped, so a layout without them does not throw. reflectCurrentWidget ignores the returned
     * header view.
     */
    private View setHeaderPageNumber(int page, int totalPages) {

        View securityHeader = assistWidgetRoot.findViewById(R.id.security_header);

        TextView pageNumber = ((TextView) securityHeader.findViewById(R.id.cio_page_counter_pagenumber));
        TextView totalPagesTextView= ((TextView) securityHeader.findViewById(R.id.cio_page_counter_total_pages));

        Log.w(TAG, "updating page numbers for " + pageNumber + " to " + page + " and " + totalPagesTextView + " to " + totalPages);

        if (pageNumber != null) {
            pageNumber.setText("" + page);
        }
        if (totalPagesTextView != null) {
            totalPagesTextView.setText(totalPages + "   ");
        }

        return securityHeader;

    }

    /**
     * Only the first matching branch applies. A branch that does not touch a button leaves its
     * visibility and listener as the previous step set them. For example, a
     * SetpointBusConnection2UI step without isFromGeniBusOption changes nothing beyond the back
     * handler.
     */
    private void setupButtons(ViewGroup assistWidgetRoot) {
        View backButton = assistWidgetRoot.findViewById(R.id.security_button_goleft);
        View nextButton = assistWidgetRoot.findViewById(R.id.security_button_goright);
        View doneButton = assistWidgetRoot.findViewById(R.id.security_button_done);

        ((TextView) doneButton).setText(doneButton.getResources().getString(R.string.general_save));
        ((TextView) doneButton).setText(doneButton.getResources().getString(R.string.general_save));
        ((TextView) nextButton).setText(nextButton.getResources().getString(R.string.general_next));

        // Runs before the type checks and makes back visible, so any later branch that wants it
        // hidden must hide it again.
        setBackButtonHandler(backButton);
        // Upgrade and monitoring steps end the flow, so only done is offered.
        if ((getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof MixitInitialSetupUpgradeMixitWidget) || (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof MixitInitialSetupMonitoringWidget)) {
            nextButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            setDoneButtonHandler(doneButton);
        } else if (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof MixitIntialSetupHelpWidget) {
            doneButton.setVisibility(View.GONE);
            ((TextView) nextButton).setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else if (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof MixitNameplateDetailWidget) {
            doneButton.setVisibility(View.GONE);
            ((TextView) nextButton).setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            ((TextView) nextButton).setTypeface(null, Typeface.NORMAL);
            setNextButtonHandler(nextButton);

        } else if (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof AssistMixitConfiguration) {
            doneButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            ((TextView) nextButton).setVisibility(View.VISIBLE);
            ((TextView) nextButton).setTypeface(null, Typeface.NORMAL);
            setNextButtonHandler(nextButton);

        } else if (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof AssistSerialNumberWidget) {
            doneButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            ((TextView) nextButton).setVisibility(View.VISIBLE);
            ((TextView) nextButton).setTypeface(null, Typeface.NORMAL);
            setNextButtonHandler(nextButton);

        } else if (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof SetpointBusConnection2UI) {
            if (((SetpointBusConnection2UI) getCurrentAssistWidget().getWidget()).isFromGeniBusOption) {
                nextButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                setDoneButtonHandler(doneButton);

            }
        } else if (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof MixitManualServiceCompleteWidget) {
            doneButton.setVisibility(View.GONE);
            ((TextView) nextButton).setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            ((TextView) nextButton).setTypeface(null, Typeface.BOLD);
            ((TextView) nextButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // A missing measure falls to the else branch, so the step offers Reconfigure with
            // next. Only a measure whose scaled value is 0 turns the button into done.
            LdmMeasure onOff_Measure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_MODE_SERVICE_ENABLE);
            if (onOff_Measure != null && (int) onOff_Measure.getScaledValue() == 0) {
                nextButton.setVisibility(View.GONE);
                setDoneButtonHandler(doneButton);
            } else {
                ((TextView) nextButton).setText(nextButton.getResources().getString(R.string.general_reconfigure));
                setNextButtonHandler(nextButton);
            }
        } else if (getCurrentAssistWidget() != null && getCurrentAssistWidget().handlesNextButton()) {
            doneButton.setVisibility(View.GONE);
            if (getCurrentAssistWidget().isNextButtonVisible()) {
                ((TextView) nextButton).setTypeface(null, Typeface.NORMAL);
                ((TextView) nextButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dark_right_arrow, 0);
                setNextButtonHandler(nextButton);
            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else if (isCurrentWidgetTheLast()) {
            nextButton.setVisibility(View.GONE);
            setDoneButtonHandler(doneButton);
        }

    }

    /**
     * Returns false here; being public and non-final, a subclass may override it.
     */
    public boolean overrideWidgetFinished() {
        return false;
    }

    /**
     * Returns the top of the stack, or null when the stack is empty. Almost every other method
     * starts from this call.
     */
    @Override
    public AssistWidgetAbstraction getCurrentAssistWidget() {

        AssistWidgetAbstraction currentWidget = null;
        if (!stepStack.isEmpty()) {
            currentWidget = stepStack.get(stepStack.size() - 1);
        }

        return currentWidget;
    }

    /**
     * True only when there is a current step and that step reports itself as first.
     */
    private boolean isCurrentWidgetTheFirst() {

        boolean isFirst = false;

        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null && currentWidget.isFirstWidget()) {
            isFirst = true;
        }

        return isFirst;

    }

    /**
     * All four checks must hold. For example, isLastWidget true with total 5 and number 5 gives
     * true, while total -1 gives false even if the step calls itself last.
     */
    private boolean isCurrentWidgetTheLast() {
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        return currentWidget != null && currentWidget.isLastWidget() && currentWidget.totalNumberOfSteps() != (-1) && currentWidget.widgetNumber() != (-1) && currentWidget.totalNumberOfSteps() == currentWidget.widgetNumber();
    }

    /**
     * The click defers to the step first. If onBackClicked returns false the step did not handle
     * it, and the whole assist is finished through gc. The handler does not pop the stack itself.
     */
    private void setBackButtonHandler(View backButton) {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != getCurrentAssistWidget()) {
                    if (!getCurrentAssistWidget().onBackClicked()) {
                        gc.widgetFinished();
                    }
                }
            }
        });

    }

    /**
     * The listener captures the step that is current when the handler is wired, not the one
     * current at click time. The label is picked by widget type, and the inherited name can
     * override it for the initial-setup summary.
     */
    private void setDoneButtonHandler(View doneButton) {
        doneButton.setVisibility(View.VISIBLE);

        AssistWidgetAbstraction current = getCurrentAssistWidget();

            if (current.getWidget() instanceof MixitInitialSetupMonitoringWidget || current.getWidget() instanceof MixitInitialSetupUpgradeMixitWidget || current.getWidget() instanceof MixitManualServiceCompleteWidget) {
                ((TextView) doneButton).setText(R.string.assist_multipumpsetup_success_button);
            } else if (current.getWidget() instanceof MixitIntialSetupSummaryWidget) {
                ((TextView) doneButton).setText(R.string.xconnect_finish_setup);
            } else if (current.getWidget() instanceof SetpointBusConnection2UI) {
                ((TextView) doneButton).setText(R.string.general_save);
            }

        if (name.equals("Initial_setup") && current.getWidget() instanceof MixitIntialSetupSummaryWidget) {
            ((TextView) doneButton).setText(R.string.xconnect_finish_setup);

        }
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the write starts, so the flag is already true while the request is in
                // flight.
                isReturn = true;
                if (current.getWidget() instanceof SetpointOutdoorTemperatureSummaryWidget) {
                    SetpointOutdoorTemperatureSummaryWidget widget = (SetpointOutdoorTemperatureSummaryWidget) current.getWidget();
                    // Only the "configtemp" hint adds the enable value 1 to the map, so
                    // updateValues sends it with the other collected values.
                    if (widget.hint != null && widget.hint.equalsIgnoreCase("configtemp")) {
                        float value = 1;
                        gcd.getUriKeyValue().put("/mixit/outdoor_temperature_dependent_operation_config_obj/enable", value);
                    }
                } else if (current.getWidget() instanceof SetpointBusConnection2UI) {
                    SetpointBusConnection2UI widget = (SetpointBusConnection2UI) current.getWidget();
                    if (widget.isFromGeniBusOption) {
                        // Copies the chosen baud rate into the delegate's values before they are
                        // packed into the request.
                        widget.wrapper.setSelectedBaudRate();
                    }
                }
                // true closes the flow once delivery is confirmed, and false selects the normal
                // path rather than the license screen in navigateBackToParentState.
                updateValues(true, false);
                Log.d("Ok", "Workfine");
            }
        });
    }

    /**
     * The label and icon are fixed now, but the listener looks up the current step at click time.
     * MixitReconfigureSummary gets an edit label with no arrow and 30 px right padding.
     */
    private void setNextButtonHandler(View nextButton) {
        nextButton.setVisibility(View.VISIBLE);

        if (getCurrentAssistWidget().getWidget() instanceof MixitReconfigureSummary) {
            ((TextView) nextButton).setText(nextButton.getResources().getString(R.string.mixit_calendar_event_edit_single));
            ((TextView) nextButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ((TextView) nextButton).setPadding(0, 0, 30, 0);
        } else {
            ((TextView) nextButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dark_right_arrow, 0);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Branches are tested in order and the first widget-type match wins. Several
                // branches write values or show a dialog in place of simply advancing.
                if (getCurrentAssistWidget().getWidget() != null) {
                    if (getCurrentAssistWidget().getWidget() instanceof MixitIntialSetupSummaryWidget) {

                        float value = 1;
                        // Marks initial setup as done in the value map before the values are
                        // written.
                        gcd.getUriKeyValue().put(LdmUris.MIXIT_INITIAL_SETUP_VALUE.getUri(), value);

                        if (getCurrentAssistWidget() != null) {
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next != null) {
                                    // Runs only once after a ConnectUpgrade step. Values held by
                                    // the first MixitGuiContextDelegate on gc are merged in,
                                    // overwriting equal keys in gcd.
                                    if (isConnectFlow) {
                                        isConnectFlow = false;
                                        MixitGuiContextDelegate mixitGuiContextDelegate = null;
                                        for (GuiContextDelegate guiContextDelegate : gc.getListDelegate()) {
                                            if (guiContextDelegate instanceof MixitGuiContextDelegate) {
                                                mixitGuiContextDelegate = ((MixitGuiContextDelegate) guiContextDelegate);
                                                break;
                                            }
                                        }
                                        if (mixitGuiContextDelegate != null) {
                                            gcd.getUriKeyValue().putAll(mixitGuiContextDelegate.getUriKeyValue());
                                        }
                                    }

                                    // Writes without closing (the product name is included) and
                                    // then moves on to the next step.
                                    updateValues(false, false);
                                    startNext(next);
                                } else {
                                    // With no next step, after 500 ms the values are written and
                                    // the flow closes when delivery is confirmed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateValues(true, false);
                                        }
                                    }, 500);
                                    Log.w(TAG, "Trying to start next widget, but it is null!");
                                }
                            } else {
                                Log.d(TAG, "Next click consumed by assist step");
                            }
                        }
                    } else if (getCurrentAssistWidget().getWidget() instanceof EventScheduleWidget) {
                        // Advances only when the events were added; if addEventsToPump returns
                        // false the user stays on this step.
                        if (((EventScheduleWidget) getCurrentAssistWidget().getWidget()).addEventsToPump()) {

                            if (getCurrentAssistWidget() != null) {
                                if (!getCurrentAssistWidget().onNextClicked()) {
                                    AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                    if (next != null) {
                                        startNext(next);
                                    } else {
                                        Log.w(TAG, "Trying to start next widget, but it is null!");
                                    }
                                } else {
                                    Log.d(TAG, "Next click consumed by assist step");
                                }
                            }
                        }
                    } else if (getCurrentAssistWidget().getWidget() instanceof EcoPeriod) {
                        ((EcoPeriod) getCurrentAssistWidget().getWidget()).writeDataToPump(false);

                        if (getCurrentAssistWidget().getNextStep() == null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recycle();
                                    gc.widgetFinished();
                                }
                            }, 500);
                        }
                    } else if (name.equals("Initial_setup") && getCurrentAssistWidget().getWidget() instanceof SetpointInputSetupUI && getSetPointSource()) {
                        if (getCurrentAssistWidget().getNextStep() != null) {
                            mixItUpgradeDialog(gc.getContext());
                        }
                    }  else if (getCurrentAssistWidget().getWidget() instanceof MixitValveProductNumberWidget) {

                        if (getCurrentAssistWidget() != null) {
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next != null) {
                                    // Closes the soft keyboard left from the number entry before
                                    // the next step is shown.
                                    hideSoftKeyboard(nextButton, context);
                                    startNext(next);

                                } else {
                                    Log.w(TAG, "Trying to start next widget, but it is null!");
                                }
                            } else {
                                Log.d(TAG, "Next click consumed by assist step");
                            }
                        }
                    } else if (getCurrentAssistWidget().getWidget() instanceof MixitValveVariantWidget) {

                        if (getCurrentAssistWidget() != null) {
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next != null) {
                                    // Sends valve size and variant from the map straight to the
                                    // device. A key absent from the map makes the float unboxing
                                    // throw; the catch logs it and the step still advances.
                                    if (gcd != null) {
                                        try {
                                            float mixitManualValveSize = gcd.getUriKeyValue().get(LdmUris.MIXIT_MANUAL_VALVE_SIZE.getUri());
                                            setClass10Value(LdmUris.MIXIT_MANUAL_VALVE_SIZE, mixitManualValveSize, false, null);
                                            float mixitManualValveVariant = gcd.getUriKeyValue().get(LdmUris.MIXIT_MANUAL_VALVE_VARIANT.getUri());
                                            setClass10Value(LdmUris.MIXIT_MANUAL_VALVE_VARIANT, mixitManualValveVariant, false, null);
                                        } catch (Exception e) {
                                            Log.e(TAG, " " + e.toString());
                                        }
                                    }
                                    startNext(next);
                                } else {
                                    Log.w(TAG, "Trying to start next widget, but it is null!");
                                }
                            } else {
                                Log.d(TAG, "Next click consumed by assist step");
                            }
                        }
                    }  else if (getCurrentAssistWidget().getWidget() instanceof ConnectUpgrade) {

                        // With no next step the values are written and the flow ends on the
                        // license screen (upgradeFlow true); otherwise the connect-flow merge is
                        // armed before advancing.
                        if (getCurrentAssistWidget() != null) {
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next == null) {
                                    updateValues(true, true);
                                } else {
                                    isConnectFlow = true;
                                    startNext(next);
                                }
                            } else {
                                Log.d(TAG, "Next click consumed by assist step");
                            }
                        }
                    } else if (getCurrentAssistWidget().getWidget() instanceof DynamicUpgrade) {

                        // Only the final step (no next step) writes and takes the upgrade path;
                        // when a next step exists, it logs and stays.
                        if (getCurrentAssistWidget() != null) {
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next == null) {
                                    updateValues(true, true);
                                } else {
                                    Log.w(TAG, "Trying to start next widget, but it is null!");
                                }
                            } else {
                                Log.d(TAG, "Next click consumed by assist step");
                            }
                        }
                    }  else if (getCurrentAssistWidget().getWidget() instanceof MixitInitialSetupUpgradeMixitWidget) {

                        // The last upgrade step goes to the dashboard 500 ms after recycling, with
                        // no values written here.
                        if (getCurrentAssistWidget().getNextStep() == null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    recycle();
                                    gc.gotoDashboardWidget();
                                }
                            }, 500);
                        }
                    }
                    else {
                        // Default path: the step may consume the click; if not, its next step is
                        // pushed.
                        if (getCurrentAssistWidget() != null) {
                            if (!getCurrentAssistWidget().onNextClicked()) {
                                AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                                if (next != null) {
                                    startNext(next);
                                } else {
                                    Log.w(TAG, "Trying to start next widget, but it is null!");
                                }
                            } else {
                                Log.d(TAG, "Next click consumed by assist step");
                            }
                        }
                    }
                } else {
                    Logger.INSTANCE.logFMUFailMessage("AbstractMixitWidgetError: currentWidgetNull");
                }
            }
        });
    }

    /**
     * Shows the header for any non-last step that wants one. A last step keeps it only if it is
     * the monitoring widget. For example, a last summary step with isHeaderVisible true has its
     * header hidden.
     */
    private void setVisibility() {
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();

        if (currentWidget != null) {
            final View rootLayout = assistWidgetRoot.findViewById(R.id.security_root_layout);
            rootLayout.setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);

            View securityHeader = assistWidgetRoot.findViewById(R.id.security_header);

            if (currentWidget.isLastWidget() == false && currentWidget.isHeaderVisible() || (currentWidget.isLastWidget() && currentWidget.isHeaderVisible() && getCurrentAssistWidget().getWidget() instanceof MixitInitialSetupMonitoringWidget)) {
                securityHeader.setVisibility(View.VISIBLE);
                securityHeader.findViewById(R.id.cio_page_counter_pagenumber).setVisibility(View.VISIBLE);
                securityHeader.findViewById(R.id.cio_page_counter_divider).setVisibility(View.VISIBLE);
                securityHeader.findViewById(R.id.cio_page_counter_total_pages).setVisibility(View.VISIBLE);
            } else {
                securityHeader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back and next are disabled while the step reports the soft keyboard as visible, and
     * re-enabled when it hides.
     */
    private void setKeyboardVisibility(ViewGroup assistWidgetRoot) {
        final View back = assistWidgetRoot.findViewById(R.id.security_button_goleft);
        final View next = assistWidgetRoot.findViewById(R.id.security_button_goright);

        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null) {
            currentWidget.setKeyboardVisible(new KeyboardVisibility() {

                @Override
                public void setKeyboardVisible(boolean visible) {
                    back.setEnabled(!visible);
                    next.setEnabled(!visible);
                }
            });
        }
    }

    /**
     * The step calls back with enable. true enables and shows the button; false disables it and
     * makes it INVISIBLE, so the bar keeps its layout. Whether done or next is affected is decided
     * at callback time.
     */
    private void setNextDisability(ViewGroup assistWidgetRoot) {
        final View next = assistWidgetRoot.findViewById(R.id.security_button_goright);
        final View done = assistWidgetRoot.findViewById(R.id.security_button_done);

        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null) {
            currentWidget.setNextDisable(new NextDisability() {

                @Override
                public void setNextDisability(boolean enable) {
                    if (isCurrentWidgetTheLast()) {
                        done.setEnabled(enable);
                        done.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        next.setEnabled(enable);
                        next.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Pushing the same object that is already on top is ignored, which stops a double tap from
     * stacking one step twice. The check is by identity, not equals.
     */
    @Override
    public void startNext(AssistWidgetAbstraction nextStepItf) {
        if (!stepStack.isEmpty() && nextStepItf == stepStack.get(stepStack.size() - 1)) {
            return;
        }

        currentPageNumber++;

        if (nextStepItf != null) {
            if (nextStepItf.getWidget() != null) {
                // Must be pushed before reflectCurrentWidget, because the helpers it calls read
                // the current step back from the top of the stack.
                stepStack.add(nextStepItf);
                reflectCurrentWidget(nextStepItf);
                // The delegate enters the step only after the header and buttons reflect it.
                gcd.enterAssistGuiWidget(nextStepItf);
            } else {
                Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
            }
        } else {
            Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
        }
    }

    /**
     * For example, a stack of 3 drops to 2 and the counter falls by one, then the new top is
     * redrawn. A stack of 0 or 1 recycles the whole flow.
     */
    public void goBackInStack() {
        if (stepStack.size() > 1) {
            stepStack.remove(stepStack.size() - 1);
            currentPageNumber--;
            reflectCurrentWidget(stepStack.get(stepStack.size() - 1));
        } else {
            recycle();
        }
    }

    /**
     * Order matters. setVisibility turns the counter views on, and setStepCounterVisible runs
     * after it to hide them again for steps that ask for that.
     */
    private void reflectCurrentWidget(AssistWidgetAbstraction nextStepItf) {
        int total = nextStepItf.totalNumberOfSteps();
        setHeaderPageNumber(nextStepItf.widgetNumber(), total);
        setHeader(nextStepItf);
        setVisibility();
        setupButtons(assistWidgetRoot);
        setNextDisability(assistWidgetRoot);
        setKeyboardVisibility(assistWidgetRoot);
        setNavigationBarVisibility();
        setStepCounterVisible();
    }

    /**
     * Only the welcome, AB-flow, pairing and help steps may hide the navigation bar; every other
     * step always shows it.
     */
    private void setNavigationBarVisibility() {
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null) {
            assistWidgetRoot.findViewById(R.id.security_root_layout);
            View securityNaviBar = assistWidgetRoot.findViewById(R.id.security_navigation_bar);

            if (currentWidget.getWidget() instanceof MixitIntialSetupWelcomeWidget || currentWidget.getWidget() instanceof MixitIntialSetupABFlowWidget || currentWidget.getWidget() instanceof MixitIntialSetupPairingWidget ||currentWidget.getWidget() instanceof MixitIntialSetupPairingTwoWidget || currentWidget.getWidget() instanceof MixitIntialSetupHelpWidget) {
                if (!currentWidget.isNavigationVisible()) {
                    securityNaviBar.setVisibility(View.GONE);
                }else {
                    securityNaviBar.setVisibility(View.VISIBLE);
                }
            } else {
                securityNaviBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only ever hides the counter parts; showing them again is left to setVisibility on the next
     * redraw.
     */
    private void setStepCounterVisible() {
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null) {
            if (!currentWidget.isStepCounterVisible()) {
                assistWidgetRoot.findViewById(R.id.security_root_layout);
                final View stepCounterText = assistWidgetRoot.findViewById(R.id.cio_page_counter_pagenumber);
                final View stepCounterDivider = assistWidgetRoot.findViewById(R.id.cio_page_counter_divider);
                final View stepCountertotalPages= assistWidgetRoot.findViewById(R.id.cio_page_counter_total_pages);

                stepCounterText.setVisibility(View.GONE);
                stepCounterDivider.setVisibility(View.GONE);
                stepCountertotalPages.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the stack, the collected values and the counter, closes the keyboard and any PIN
     * dialog, and removes one MixitGuiContextDelegate from gc. Stopping with break right after the
     * removal ends the loop before it can step past the changed list.
     */
    @Override
    public void recycle() {
        super.recycle();
        stepStack.clear();
        gcd.getUriKeyValue().clear();
        assistWidgetRoot = null;
        currentPageNumber = 0;

        gc.getKeyboardManager().destroyKeyboard();
        PinDialog d = gc.getPincodeDialog();
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
        for (GuiContextDelegate guiContextDelegate : gc.getListDelegate()) {
            if (guiContextDelegate instanceof MixitGuiContextDelegate) {
                gc.getListDelegate().remove(guiContextDelegate);
                break;
            }
        }
    }

    /**
     * Like getCurrentAssistWidget, but it unwraps the hosted GuiWidget; every forwarding method
     * below relies on it.
     */
    private GuiWidget getStepStackTop() {
        GuiWidget currentWidget = null;
        if (!stepStack.isEmpty()) {
            currentWidget = stepStack.get(stepStack.size() - 1).getWidget();
        }
        return currentWidget;
    }

    /**
     * Value updates go only to the top step, so lower steps on the stack receive nothing until
     * they are on top again.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            currentWidget.valueNotificationAsRootWidget(values, refreshKind);
        }
    }

    @Override
    public void valueNotificationAsListItem(LdmValues values) {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            currentWidget.valueNotificationAsListItem(values);
        }
    }

    /**
     * With no step on the stack the action bar is returned unchanged.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            return currentWidget.getActionBar(actionBar);
        }
        return actionBar;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            return currentWidget.skipWidgetOnReturn();
        }
        return false;
    }

    /**
     * Defaults to NO when there is no step, so an empty flow never switches device.
     */
    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice device) {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            return currentWidget.shouldSwitchDevice(device);
        }
        return SwitchDevicePreference.NO;
    }

    /**
     * The delegate is pushed again when it is missing from gc's list, so returning to this flow
     * restores assist routing.
     */
    @Override
    public void onGainingFocus() {
        if (!gc.getListDelegate().contains(gcd)) {
            this.gc.pushDelegate(gcd);
        }
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            currentWidget.onGainingFocus();
        }
    }

    @Override
    public void onLoosingFocus() {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            currentWidget.onLoosingFocus();
        }
    }

    @Override
    public void onDeviceDiscoveryStarted() {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            currentWidget.onDeviceDiscoveryStarted();
        }
    }

    @Override
    public void onDeviceDiscoveryStopped() {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            currentWidget.onDeviceDiscoveryStopped();
        }
    }

    @Override
    public void onDeviceDiscovered(LdmDevice device) {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            currentWidget.onDeviceDiscovered(device);
        }
    }

    /**
     * Always returns true, so the back press is consumed here. When the top widget does not handle
     * it, the delegate finishes the assist.
     */
    @Override
    public boolean onBackPressed() {
        GuiWidget currentWidget = getStepStackTop();
        if (currentWidget != null) {
            if (currentWidget.onBackPressed() == false) {
                gcd.widgetFinished();
            }
        }
        return true;
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    /**
     * Reached when a step pops itself; it drops one level or recycles the whole flow.
     */
    @Override
    public void popWidget() {
        goBackInStack();
    }

    /**
     * Intentionally empty; buttons are rewired only through reflectCurrentWidget.
     */
    @Override
    public void updateButtons() {
    }

    @Override
    public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
        if (getCurrentAssistWidget() != null) {
            return getCurrentAssistWidget().getPageNumber();
        } else {
            return null;
        }
    }

    /**
     * Public entry point for a step to re-apply navigation bar visibility after its
     * isNavigationVisible answer changes.
     */
    public void updateNavigationBar() {
        setNavigationBarVisibility();
    }

    /**
     * Keys that are null or empty, and values equal to -1.0f, are skipped. For example, {"/a/b":
     * 3.0, "/a/c": -1.0} sends only "/a/b". getParentUris runs for every usable key before any
     * setLdmRequest call, so all parent entries exist in mappedUri before values go in.
     */
    private void updateValues(final boolean iswidgetclosed, final boolean upgradeFlow) {
        final LdmRequestSet class10Setup = new LdmRequestSet();
        // The product name is sent only when the flow stays open.
        if (!iswidgetclosed) {
            class10Setup.setAsciiString(new LdmUriImpl(LdmUris.PRODUCT_NAME2.getUri()), this.gcd.getProductName());
        }

        HashMap<String, GeniClass10ValueType> mappedUri = new HashMap<>();

        for (Map.Entry uri : this.gcd.getUriKeyValue().entrySet()) {
            if (uri.getKey() != null && !TextUtils.isEmpty((CharSequence) uri.getKey()) && (Float) uri.getValue() != -1.0f) {
                getParentUris(new LdmUriImpl((String) uri.getKey()), mappedUri);
            }
        }

        for (Map.Entry uri : this.gcd.getUriKeyValue().entrySet()) {
            if (uri.getKey() != null && !TextUtils.isEmpty((CharSequence) uri.getKey()) && (Float) uri.getValue() != -1.0f) {
                setLdmRequest(new LdmUriImpl((String) uri.getKey()), mappedUri, (Float) uri.getValue());
            }
        }

        // Parent objects are attached only after both passes have filled mappedUri.
        setLdmRequestObject(class10Setup, mappedUri);

        class10Setup.setNoPiggyBackPoll(true);
        setClass10Value(class10Setup, iswidgetclosed, upgradeFlow);
    }

    /**
     * Each entry of mappedUri becomes one object on the request set, keyed by its parent URI.
     */
    private void setLdmRequestObject(LdmRequestSet class10Setup, HashMap<String, GeniClass10ValueType> mappedUri) {
        for (Map.Entry mappedValue : mappedUri.entrySet()) {
            class10Setup.setObject(new LdmUriImpl((String) mappedValue.getKey()), (GeniClass10ValueType) mappedValue.getValue());
        }
    }

    /**
     * After delivery it waits 2500 ms, re-enables the GUI and, only when closing, navigates away.
     * The refresh list asks the device to re-read the parent objects from refreshURI.
     */
    protected void setClass10Value(final LdmRequestSet class10Setup, final boolean iswidgetclosed, final boolean upgradeFlow) {
        final GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {

            @Override
            public void delivered() {
                class10Setup.setNoPiggyBackPoll(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gc.setDisableEntireGui(false);

                        if (iswidgetclosed) {
                            navigateBackToParentState(upgradeFlow);
                        }
                    }
                }, 2500);
                Log.d("Ok1", "Workfine1");
            }
        };
        final List<LdmUri> uriList = refreshURI();
        class10Setup.setRefreshInfo(uriList.toArray(new LdmUri[uriList.size()]));
        this.gc.sendRequestSet(class10Setup, statusAdapter);
    }

    /**
     * recycle runs first, so the stack, the value map and the page counter are already cleared
     * before any navigation. The flow ends here, so the setpoint-assist flag is cleared as the
     * delegates' widgetFinished clears it. The initial-connect-upgrade flag is reset on every
     * path, so only one navigation sees it set.
     */
    private void navigateBackToParentState(boolean upgradeFlow) {
        recycle();
        SetPointUtil.issetpointAssist = false;
        if (upgradeFlow) {
            gc.gotoMixitLicenseWidget();
        }  else {
            if (Utils.getInstance().getInitialConnectUpgrade()) {
                gc.gotoDashboardWidget();
            } else {
                // The qualified super.gc is the same inherited gc field. The delegate is popped
                // before the widget finishes, and the poll tables are refreshed last.
                AbstractMixitWidget.super.gc.popDelegate();
                AbstractMixitWidget.super.gc.widgetFinished();
                AbstractMixitWidget.super.gc.updatePollTables();
            }
        }
        Utils.getInstance().setInitialConnectUpgrade(false);
    }

    /**
     * Each element needs id, package_id, package_name and feature_ids. On a JSONException the
     * entries parsed before the error are kept; for example, an empty string fails at once and
     * yields an empty list.
     */
    private List<UpgradePackageData> setLocalPackageDataInModel(String data) {
        List<UpgradePackageData> list = new ArrayList<>();
        try {
            JSONArray result = new JSONArray(data);
            for (int i = 0; i < result.length(); i++) {
                UpgradePackageData obj = new UpgradePackageData();
                JSONObject jsonObject = result.getJSONObject(i);
                obj.setId(jsonObject.getString("id"));
                obj.setPackageId(jsonObject.getInt("package_id"));
                obj.setPackageName(jsonObject.getString("package_name"));
                JSONArray feature_array = jsonObject.getJSONArray("feature_ids");
                List<Integer> featureList = new ArrayList<>();
                for (int j = 0; j < feature_array.length(); j++) {
                    featureList.add(feature_array.getInt(j));
                }
                obj.setFeatureIds(featureList);
                list.add(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reads the bundled JSON through MixitLicenseWidget's class; on IOException it logs and
     * returns an empty string, which parses to an empty list.
     */
    private String getLocalJsonResponse()  {
        try {
            InputStream inputStream = MixitLicenseWidget.class.getResourceAsStream("/snapshots/mixit_upgrades_packages.json");
            return StreamUtils.streamAsString(inputStream);
        } catch (IOException e) {
            Log.e("Error", e.getMessage());
            return "";
        }
    }

    /**
     * Sets up what loadOfflineList needs for a widget that is not shown (showAsRootWidget does
     * the same when it is).
     */
    protected void initializeDbHelper(Context context) {
        this.context = context;
        packageListData = new ArrayList<>();
        mDBHelper = new MixitG4DBHelper(context);
        packageUnlockStatus = new PackageStatus();
    }

    /**
     * Prefers package JSON stored in the database and falls back to the bundled file. mDBHelper
     * must already exist, from showAsRootWidget or initializeDbHelper.
     */
    protected void loadOfflineList() {
        List<UpgradePackageData> packageData;
        if (mDBHelper.getIsDataExists()) {
            String jsonData = mDBHelper.getJSONData();
            android.util.Log.e("TAG", " DATA frm DB == " + jsonData);
            packageData = setLocalPackageDataInModel(jsonData);
        } else {
            packageData = setLocalPackageDataInModel(getLocalJsonResponse());
        }
        loadPackageListData(packageData);
    }

    /**
     * An empty or null list does nothing. Otherwise only the two fixed package ids are kept, a
     * license observer is registered on the activity (context must be a FragmentActivity),
     * duplicates are dropped and the details screen opens.
     */
    private void loadPackageListData(List<UpgradePackageData> packageData) {
        if (packageData != null && !packageData.isEmpty()) {
            packageListData.clear();
            for (int i = 0; i < packageData.size(); i++) {
                if (packageData.get(i).getPackageId() == 99558420 || packageData.get(i).getPackageId() == 99558443) {
                    packageListData.add(new PackageListData(packageData.get(i).getId(), packageData.get(i).getPackageName(),
                            packageData.get(i).getPackageId(), packageData.get(i).getFeatureIds(), false, -1, 0.0f));
                }
            }

            // Every call registers another observer on the same LiveData for the activity's
            // lifecycle.
            licenseViewModel = ViewModelProviders.of((FragmentActivity) context).get(LicenseViewModel.class);

            licenseViewModel.getAllWords().observe((FragmentActivity) context, new LicenceDataUpdate());
            // Keep one entry per package name, limited to the dynamic and connect packages
            List<PackageListData> localList = new ArrayList<>();
            for (PackageListData packageListData : packageListData) {
                boolean elementAlreadyExists = false;
                for (PackageListData l : localList) {
                    // Two entries count as the same when their names match or they are equal.
                    if (l.getName().equals(packageListData.getName()) || l.equals(packageListData)) {
                        elementAlreadyExists = true;
                        break;
                    }
                }

                if (!(elementAlreadyExists) && comparePackage(packageListData)) {
                    localList.add(packageListData);
                }

            }

            // Takes the second kept entry, so the result follows the order of the incoming package
            // data.
            PackageListData currentPackageData = localList.get(1);
            // navigateBackToParentState reads this flag to go to the dashboard, and then resets
            // it.
            Utils.getInstance().setInitialConnectUpgrade(true);
            Utils.getInstance().setPackageID(99558443);
            gc.enterGuiWidget(new FunctionalPackageDetails(gc, currentPackageData,
                    Utils.getInstance().getPackageName(currentPackageData.getPacketID()), id, packageUnlockStatus, licenseViewModel, isUnlocked(), false, false));
        }
    }

    /**
     * Demo mode always reports unlocked; otherwise only a present measure with scaled value 1
     * counts.
     */
    private boolean isUnlocked() {
        LdmMeasure onOff_Measure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CONNECT_PKG_ENABLE);
        if (R10KApplication.isDemoMode) {
            return true;
        } else {
            return onOff_Measure != null && onOff_Measure.getScaledValue() == 1 ? true : false;
        }
    }

    /**
     * On success it finishes the current widget on the UI thread and reopens the details in
     * commissioning mode with no package selected. Failure has no effect.
     */
    private class PackageStatus implements PackageUnlockStatus {

        @Override
        public void onSuccess(PackageListData packageData) {
            gc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gc.finishWidget();
                    gc.enterGuiWidget(new FunctionalPackageDetails(gc, null, "commissioning", id, packageUnlockStatus, licenseViewModel, true, true, false));
                }
            });
        }

        @Override
        public void onFailure() {

        }
    }

    /**
     * Each change of the license table replaces the copy held by the application class.
     */
    private class LicenceDataUpdate implements Observer<List<LicenseTable>> {

        @Override
        public void onChanged(List<LicenseTable> licenseTables) {
            R10KApplication.setCopyLicenseTables(licenseTables);
        }
    }

    /**
     * The keyboard is requested only when the view actually takes focus.
     */
    public void showSoftKeyboard(View view, Context context) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Uses the view's window token, so the view must be attached for the hide to take effect.
     */
    public void hideSoftKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Not cancelable, so only the two buttons close it. Cancel leaves the user on the current
     * step, and the update button loads the offline package list.
     */
    public void mixItUpgradeDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_fieldbus_connect_upgrade);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
        Button okButton = dialog.findViewById(R.id.btn_update_firmware);

        cancelButton.setBackgroundColor(context.getResources().getColor(R.color.mixit_btn_color));
        okButton.setBackgroundColor(context.getResources().getColor(R.color.mixit_btn_color));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadOfflineList();

            }
        });
        dialog.show();
    }

    /**
     * Exact, case-sensitive name match against the two accepted package names.
     */
    private boolean comparePackage(PackageListData packageListData) {
        return packageListData.getName().equals("MIXIT DYNAMIC") ||
                packageListData.getName().equals("MIXIT CONNECT");
    }

    /**
     * Builds a fresh list on each call; protected, so a subclass can change which parent objects
     * are refreshed after a write.
     */
    protected List<LdmUri> refreshURI() {
        List<LdmUri> uriList = new ArrayList<>();
        uriList.add(LdmUris.MIXIT_ETHERNET_IPV4_PARENT);
        uriList.add(LdmUris.MIXIT_MODBUS_TCP_SETTING_PARENT);
        uriList.add(LdmUris.MIXIT_BACNET_CFG_PARENT);
        uriList.add(LdmUris.BACNETIP_SETTINGS_UDP_PARENT);
        uriList.add(LdmUris.MIXIT_SUPPORT_CONFIG_PARENT);
        uriList.add(LdmUris.MIXIT_FIVE_POINT_GRAPH_PARENT);
        uriList.add(LdmUris.HEAT_CURVE_DELTA_SLOPE_PARENT);
        uriList.add(LdmUris.HEAT_CURVE_Y_PARENT);
        uriList.add(new LdmUriImpl("/mixit/genibus_cfg_obj"));
        uriList.add(new LdmUriImpl("/mixit/overall_operation_realized_request_obj"));
        uriList.add(LdmUris.MIXIT_SERIAL_COMM_CFG_PARENT);
        return uriList;
    }

    /**
     * The assist map is not kept here: reads return null and writes are dropped.
     */
    @Override
    public Object getFromAssistMap(String key) {
        return null;
    }

    @Override
    public void putInAssistMap(String key, Object value) {

    }

    /**
     * True only when the map holds a setpoint source that truncates to 2. For example, 2.7f
     * becomes 2 and yields true, while 1.0f yields false.
     */
    private boolean getSetPointSource() {
        if (this.gcd != null && gcd.getUriKeyValue() != null
                && (int) (float) gcd.getUriKeyValue().get(LdmUris.MIXIT_SETPOINT_SOURCE.getUri()) == 2) {
            return true;
        } else {
            return false;
        }
    }
}
