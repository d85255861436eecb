/*
 * Runs a multi-step initial setup wizard for a pump: it inflates a skeleton layout with a header
 * and back/next buttons, pushes an InitialSetupGuiContextDelegateScala onto the GuiContext, and
 * keeps a stack of AssistWidgetAbstraction steps. The top step's widget receives the lifecycle,
 * focus, discovery and value notifications forwarded from this class. startNext pushes a step and
 * redraws the header and buttons, and popWidget pops one. The next button acts on the top widget's
 * type: range-checked steps must pass checkValueWithinLimit, and the summary step writes the
 * delegate's collected values to the pump, then marks setup done and offers a print dialog.
 * showAsRootWidget must run before startNext, because it creates the root view and the delegate
 * that startNext uses.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.scala.AlternationRunTimeWidget;
import com.obnefen.r10k.gui.scala.AlternationStartsWidget;
import com.obnefen.r10k.gui.scala.MaxRuntimeWidget;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;
import com.obnefen.r10k.gui.scala.WriteDataUtil;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AbstractInitialSetupWidgetScala extends GuiWidget implements AssistContext {
   // Tag used in logging.
   private static final String TAG = "AbstractAssistWidget";

   /**
    * Step history; the last element is the current step, and a size of 1 means the first step is
    * showing.
    */
   private final List<AssistWidgetAbstraction> stepStack_ = new ArrayList<>();
   private ViewGroup assistWidgetRoot_;
   private Context activityContext;
   /**
    * Static copy of the page counter, read by step wrappers through getCurrentPageNumber as their
    * widgetNumber, which isCurrentWidgetTheLast compares with totalNumberOfSteps.
    */
   private static int currentPageNumber;
   /**
    * Per-instance counter, raised in startNext, lowered in goBackInStack and reset to 0 in
    * showAsRootWidget and recycle; each change is copied into the static field.
    */
   private int currentPageNumberLocal;
   private InitialSetupGuiContextDelegateScala gcd;
   private final GuiContext guiContext;

   public static int getCurrentPageNumber() {
      return currentPageNumber;
   }

   private static void setCurrentPageNumber(int cp) {
      currentPageNumber = cp;
   }

   public AbstractInitialSetupWidgetScala(GuiContext gc, String nam, int id) {
      super(gc, nam, id);
      guiContext = gc;
   }

   @Override public App getAppKind() {
      return App.REMOTE;
   }

   @Override public void showAsRootWidget(ViewGroup rootLayout) {
      activityContext = rootLayout.getContext();
      assistWidgetRoot_ = inflateViewGroup(R.layout.initial_setup_widget_skeleton_gep40, rootLayout);
      super.showAsRootWidget(assistWidgetRoot_);
      // The stack is still empty here, so isCurrentWidgetTheFirst is false and the back button
      // gets its click listener now; later first-step passes through setupButtons only change its
      // text, and the listener decides at click time whether to quit.
      setupButtons(assistWidgetRoot_);
      currentPageNumberLocal = 0;
      setCurrentPageNumber(0);
      gcd = new InitialSetupGuiContextDelegateScala(assistWidgetRoot_, this, guiContext);
      guiContext.pushDelegate(gcd);
   }

   /**
    * Uses the resource title unless the step returns -1, in which case it uses the string title.
    * Headers are hidden for summary, max-runtime and auto-reset cycling steps, but setVisibility
    * runs afterwards in reflectCurrentWidget and can show the header again.
    */
   private void setHeader(AssistWidgetAbstraction newTop) {
      int widgetTitleResId = newTop.widgetTitleResId(assistWidgetRoot_.getResources());
      String widgetTitleStr = newTop.widgetTitleString(assistWidgetRoot_.getResources());
      View header = assistWidgetRoot_.findViewById(R.id.initial_setup_header);
      TextView textView = (TextView) header.findViewById(R.id.header_title);
      ImageView ic_hot_water = (ImageView) header.findViewById(R.id.heater_ic);
      ic_hot_water.setVisibility(View.INVISIBLE);
      AssistWidgetAbstraction currentAssistWidget = getCurrentAssistWidget();
      if (currentAssistWidget.getWidget() instanceof InitialSetupSummaryScala ||currentAssistWidget.getWidget() instanceof MaxRuntimeWidget
              ||currentAssistWidget.getWidget() instanceof InitialSetupAutoResetCyclingScala)
         header.setVisibility(View.GONE);
      if (widgetTitleResId != -1) {
         setHeaderTitle(widgetTitleResId, textView);
      } else {
         setHeaderTitle(widgetTitleStr, textView);
      }
   }

   private void setHeaderTitle(String widgetTitleStr, TextView textView) {
      textView.setText(widgetTitleStr);
   }

   private void setHeaderTitle(int widgetTitleResId, TextView textView) {
      if (widgetTitleResId == -1) textView.setText(""); else updateText(textView, widgetTitleResId);
   }

   /**
    * The back text is "quit" on the first step and "back" otherwise. A step that handles the next
    * button gets a next listener or has the button hidden. If not, the last step hides next; in
    * any other case the next button is left as it was.
    */
   private void setupButtons(ViewGroup assistWidgetRoot_) {
      TextView backButton = (TextView) assistWidgetRoot_.findViewById(R.id.initial_setup_button_left);
      TextView nextButton = (TextView) assistWidgetRoot_.findViewById(R.id.initial_setup_button_right);
      if (isCurrentWidgetTheFirst()) {
         backButton.setText(R.string.xconnect_quit_setup);
      } else {
         backButton.setText(R.string.general_back);
         setBackButtonHandler(backButton);
      }
      if (getCurrentAssistWidget() != null && getCurrentAssistWidget().handlesNextButton()) {
         if (getCurrentAssistWidget().isNextButtonVisible())
            setNextButtonHandler(nextButton);
         else
            nextButton.setVisibility(View.GONE);
      } else if (isCurrentWidgetTheLast()) {
         nextButton.setVisibility(View.GONE);
         setBackButtonHandler(backButton);
      }
   }

   @Override public AssistWidgetAbstraction getCurrentAssistWidget() {
      return stepStack_.isEmpty() ? null : stepStack_.get(stepStack_.size() - 1);
   }

   private boolean isCurrentWidgetTheFirst() {
      return stepStack_.size() == 1;
   }

   private boolean isCurrentWidgetTheLast() {
      AssistWidgetAbstraction step = getCurrentAssistWidget();
      // A step is last if it says so, or if both numbers are known (not -1) and equal, e.g. a
      // wrapper with 7 total steps on page 7.
      return step != null && (step.isLastWidget() || (step.totalNumberOfSteps() != -1 && step.widgetNumber() != -1 && step.totalNumberOfSteps() == step.widgetNumber()));
   }

   private void setBackButtonHandler(View backButton) {
      backButton.setVisibility(View.VISIBLE);
      backButton.setOnClickListener(new View.OnClickListener() {
         // On the first step the click opens the quit confirmation; otherwise onBackClicked
         // returning false means the step did not handle it, so the whole widget is finished
         // through guiContext.
         @Override public void onClick(View v) {
            if (isKeyboardVisible())
               return;


            if (isCurrentWidgetTheFirst()) {
               TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("quitSetupClicked", "widgetName", Utils.toCamelCase(name));
               showInitialSetupCancelDialog(activityContext.getString(R.string.xconnect_quit_setup_description));
            } else {
               if (getCurrentAssistWidget() != null && !getCurrentAssistWidget().onBackClicked()) {
                  TrackerUtils.getTrackerInstance().trackAdobeScreenState("backClicked", "initialSetupWidgetNavigatedOneScreenBack");
                  guiContext.widgetFinished();
               }
            }
         }
      });
   }


   private void setNextButtonHandler(final TextView nextButton) {
      nextButton.setVisibility(View.VISIBLE);
      if (getCurrentAssistWidget().getWidget() instanceof InitialSetupSummaryScala)
         nextButton.setText(R.string.xconnect_finish_setup);
      else
         nextButton.setText(R.string.general_next);
      nextButton.setOnClickListener(new View.OnClickListener() {
         @Override public void onClick(View v) {
            if (isKeyboardVisible())
               return;
            handleNextButtonClick();
         }
      });
   }

   /**
    * nextStep is fetched before dispatching, and some wrappers build a fresh object on each
    * getNextStep call. The summary step writes to the pump, and the three value-entry widgets must
    * pass their range check before advancing. Any other step advances only if onNextClicked
    * returns false and a next step exists.
    */
   private void handleNextButtonClick() {
      if (getCurrentAssistWidget() != null) {
         AssistWidgetAbstraction w = getCurrentAssistWidget();
         AssistWidgetAbstraction nextStep = getCurrentAssistWidget().getNextStep();
         if (w.getWidget() instanceof InitialSetupSummaryScala) {
            TrackerUtils.getTrackerInstance().trackAdobeStartState("finishClicked", "scalaDashboardWidgetNavigate");
            writeInitialPumpSetupDetails(gcd);
         } else if (w.getWidget() instanceof MaxRuntimeWidget) {
            handleMaxRuntime(w, nextStep);
         } else if (w.getWidget() instanceof AlternationRunTimeWidget) {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "value", Utils.toCamelCase(name));
            handleAlternationRunTime(w, nextStep);
         } else if (w.getWidget() instanceof AlternationStartsWidget) {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "value", Utils.toCamelCase(name));
            handleAlternationStarts(w, nextStep);
         } else {
            if (!getCurrentAssistWidget().onNextClicked() && nextStep != null) {
               TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("nextClicked", "value", Utils.toCamelCase(name));
               startNext(nextStep);
            }
         }
      }
   }

   /**
    * An out-of-range value shows an error toast and stays on the page; an in-range value with no
    * next step does nothing.
    */
   private void handleMaxRuntime(AssistWidgetAbstraction w, AssistWidgetAbstraction nextStep) {
      if (((MaxRuntimeWidget) w.getWidget()).checkValueWithinLimit()) {
         if (nextStep != null) startNext(nextStep);
      } else
         Toast.makeText(R10kHomeScreen.getInstance(), R10kHomeScreen.getInstance().getString(R.string.lclcd_number_error), Toast.LENGTH_LONG).show();
   }

   private void handleAlternationRunTime(AssistWidgetAbstraction w, AssistWidgetAbstraction nextStep) {
      if (((AlternationRunTimeWidget) w.getWidget()).checkValueWithinLimit()) {
         if (nextStep != null) startNext(nextStep);
      } else
         Toast.makeText(R10kHomeScreen.getInstance(), R10kHomeScreen.getInstance().getString(R.string.lclcd_number_error), Toast.LENGTH_LONG).show();
   }

   private void handleAlternationStarts(AssistWidgetAbstraction w, AssistWidgetAbstraction nextStep) {
      if (((AlternationStartsWidget) w.getWidget()).checkValueWithinLimit()) {
         if (nextStep != null) startNext(nextStep);
      } else
         Toast.makeText(R10kHomeScreen.getInstance(), R10kHomeScreen.getInstance().getString(R.string.lclcd_number_error), Toast.LENGTH_LONG).show();
   }

   /**
    * Collects the delegate's choices into an insertion-ordered map of URI to float and writes it
    * in one call. Alternation and control mode entries are added only for twin pumps.
    */
   private void writeInitialPumpSetupDetails(InitialSetupGuiContextDelegateScala gcd) {
      LinkedHashMap<LdmUri, Float> initialPumpSetValues = new LinkedHashMap<>();
      if (ScalaDashboardWidget.isScalaTwinPump()) {
         // Control mode is 2 when the chosen text matches the duty-assist option and 1 otherwise;
         // the alternation runtime is multiplied by 3600, so 2 becomes 7200.0.
         initialPumpSetValues.put(LdmUris.SCALA_CONTROLMODE, (float) (gcd.getControlMode().equalsIgnoreCase(activityContext.getString(R.string.ov_dutyassist)) ? 2 : 1));
         initialPumpSetValues.put(LdmUris.ALTERNATION_RUN_TIME, (float) (gcd.getAlternationRuntime() * 3600.0));
         // Each alternation enable flag is 1 when the chosen type names that kind of alternation
         // or both kinds, e.g. "both" enables runtime and starts together.
         initialPumpSetValues.put(LdmUris.ALTERNATION_RUN_TIME_ENABLED, (float) ((gcd.getAlternationType().equalsIgnoreCase(activityContext.getString(R.string.ov_alternation_runtime)) || gcd
               .getAlternationType().equalsIgnoreCase(activityContext.getString(R.string.ov_alternation_on_both))) ? 1 : 0));
         initialPumpSetValues.put(LdmUris.ALTERNATION_STARTS, (float) gcd.getNoOfStarts());
         initialPumpSetValues.put(LdmUris.ALTERNATION_STARTS_ENABLED, (float) ((gcd.getAlternationType().equalsIgnoreCase(activityContext.getString(R.string.ov_alternation_starts)) || gcd
               .getAlternationType().equalsIgnoreCase(activityContext.getString(R.string.ov_alternation_on_both))) ? 1 : 0));
      }
      initialPumpSetValues.put(LdmUris.EXTERNAL_INPUT_ENABLED, (float) (gcd.isExternalSetupOn() ? 1 : 0));
      // Any choice other than the normally-open text writes 1.
      initialPumpSetValues.put(LdmUris.EXTERNAL_INPUT_DIGITAL_INPUT_CLOSED,
            (float) (gcd.getExternalInput().equalsIgnoreCase(activityContext.getResources().getString(R.string.ov_normally_open)) ? 0 : 1));
      initialPumpSetValues.put(LdmUris.RUN_ON_INPUT_ENABLED, (float) (gcd.isRunOnInputOn() ? 1 : 0));
      // The delegate's run time is scaled by 60, e.g. 5 becomes 300.0.
      initialPumpSetValues.put(LdmUris.MAX_RUNNNING_TIME, gcd.getRunTime() * 60);
      initialPumpSetValues.put(LdmUris.MAX_RUNNNING_TIME_ENABLED, (float) (gcd.isRunTimeEnabled() ? 1 : 0));
      initialPumpSetValues.put(LdmUris.CYCLING_ALARM, (float) (gcd.isCyclingAlarm() ? 1 : 0));
      initialPumpSetValues.put(LdmUris.AUTO_RESET, (float) (gcd.isAutoReset() ? 1 : 0));
      WriteDataUtil.writeDataToPump(guiContext, initialPumpSetValues, new WriteDataUtil.DataWriteCallBack() {
         // Only after a successful write is setup marked complete and the print dialog shown; on
         // failure a toast appears and the wizard stays open.
         @Override public void onSuccess() {
            writeInitial();
            showPrintReportDialog();
            TrackerUtils.getTrackerInstance().trackAdobeScreenState("printReportDialogShown",
                  "printReportDialog");

         }

         @Override public void onFailure() {

            Toast.makeText(guiContext.getContext(), guiContext.getContext().getString(R.string.firmware_update_failed_title), Toast.LENGTH_LONG).show();
         }
      });
   }

   /**
    * Acts only when the current measurement is a GeniClass10ValueType: it updates that value,
    * sends it back without a piggy-back poll, then calls afterInitialSetup.
    */
   private void writeInitial() {
      //initial setup complete
      LdmValue oldSetup_ = gc.getCurrentMeasurements().getValue(LdmUris.XCONNECT_INITIAL_SETUP);
      if (oldSetup_ instanceof GeniClass10ValueType) {
         GeniClass10ValueType setup = (GeniClass10ValueType) oldSetup_;
         setup.updateDataValueToParent(0, 0, 1L, 1);
         LdmRequestSet req = new LdmRequestSet();
         req.setObject(LdmUris.XCONNECT_INITIAL_SETUP, setup);
         req.setNoPiggyBackPoll(true);
         gc.sendRequestSet(req, null);
         gc.afterInitialSetup();
      }
   }

   private void setVisibility() {
      AssistWidgetAbstraction currentStep = getCurrentAssistWidget();
      // Only ever makes the header visible and sets the list background; hiding is left to
      // setHeader.
      if (currentStep != null && !currentStep.isLastWidget() && currentStep.isHeaderVisible()) {
         assistWidgetRoot_.findViewById(R.id.initial_setup_root_layout).setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);
         assistWidgetRoot_.findViewById(R.id.initial_setup_header).setVisibility(View.VISIBLE);
      }
   }

   @Override public void startNext(AssistWidgetAbstraction newTop) {
      // Pushing the object already on top is ignored (reference comparison), so a repeated call
      // does not stack the same step twice.
      if (stepStack_.isEmpty() || newTop != stepStack_.get(stepStack_.size() - 1)) {
         currentPageNumberLocal = ++currentPageNumberLocal;
         setCurrentPageNumber(currentPageNumberLocal);
         if (newTop != null) {
            final GuiWidget newWidget = newTop.getWidget();
            if (newWidget != null) {
               stepStack_.add(newTop);
               // The header and buttons are redrawn before the delegate enters the new step.
               reflectCurrentWidget(newTop);
               gcd.enterAssistGuiWidget(newTop);
            } else
               Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
         } else
            Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
      }
   }

   /**
    * Pops one step and redraws for the new top; with one step or none left, it tears down the
    * whole wizard instead.
    */
   private void goBackInStack() {
      if (stepStack_.size() > 1) {
         stepStack_.remove(stepStack_.size() - 1);
         currentPageNumberLocal = --currentPageNumberLocal;
         setCurrentPageNumber(currentPageNumberLocal);
         reflectCurrentWidget(stepStack_.get(stepStack_.size() - 1));
      } else {
         this.recycle();
      }
   }

   private void reflectCurrentWidget(AssistWidgetAbstraction i) {
      setHeader(i);
      setVisibility();
      setupButtons(assistWidgetRoot_);
   }

   /**
    * Resets both page counters, clears the delegate's stored values, destroys the keyboard, drops
    * the root view and the step stack, and removes the first InitialSetupGuiContextDelegateScala
    * from the delegate list. The break stops the loop right after the removal, so it never
    * iterates over the changed list.
    */
   @Override public void recycle() {
      super.recycle();
      currentPageNumberLocal = 0;
      setCurrentPageNumber(currentPageNumberLocal);
      gcd.getUriKeyValue().clear();
      guiContext.getKeyboardManager().destroyKeyboard();
      assistWidgetRoot_ = null;
      stepStack_.clear();
      for (GuiContextDelegate del : guiContext.getListDelegate())
         if (del instanceof InitialSetupGuiContextDelegateScala) {
            guiContext.getListDelegate().remove(del);
            break;
         }
   }

   private GuiWidget getStepStackTop() {
      return stepStack_.isEmpty() ? null : stepStack_.get(stepStack_.size() - 1).getWidget();
   }

   /**
    * This and the overrides below forward to the top step's widget, using a neutral default
    * (nothing, defaultConfig, false or NO) when the stack is empty.
    */
   @Override public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind kind) {
      final GuiWidget sst = getStepStackTop();
      if (sst != null) sst.valueNotificationAsRootWidget(measurements, kind);
   }

   @Override public void valueNotificationAsListItem(LdmValues measurements) {
      final GuiWidget sst = getStepStackTop();
      if (sst != null) sst.valueNotificationAsListItem(measurements);
   }

   @Override public R10kActionBar getActionBar(R10kActionBar defaultConfig) {
      final GuiWidget sst = getStepStackTop();
      return sst != null ? sst.getActionBar(defaultConfig) : defaultConfig;
   }

   @Override public boolean skipWidgetOnReturn() {
      final GuiWidget sst = getStepStackTop();
      return sst != null && sst.skipWidgetOnReturn();
   }

   @Override public SwitchDevicePreference shouldSwitchDevice(LdmDevice wantedDevice) {
      final GuiWidget sst = getStepStackTop();
      return sst != null ? sst.shouldSwitchDevice(wantedDevice) : SwitchDevicePreference.NO;
   }

   @Override public void onGainingFocus() {
      final GuiWidget sst = getStepStackTop();
      if (sst != null) sst.onGainingFocus();
   }

   @Override public void onLoosingFocus() {
      final GuiWidget sst = getStepStackTop();
      if (sst != null) sst.onLoosingFocus();
   }

   @Override public void onDeviceDiscoveryStarted() {
      final GuiWidget sst = getStepStackTop();
      if (sst != null) sst.onDeviceDiscoveryStarted();
   }

   @Override public void onDeviceDiscoveryStopped() {
      final GuiWidget sst = getStepStackTop();
      if (sst != null) sst.onDeviceDiscoveryStopped();
   }

   @Override public void onDeviceDiscovered(LdmDevice device) {
      final GuiWidget sst = getStepStackTop();
      if (sst != null) sst.onDeviceDiscovered(device);
   }

   /**
    * The system back press first goes to the top widget; if that widget doesn't handle it, the
    * delegate finishes rather than guiContext.
    */
   @Override public boolean onBackPressed() {
      final GuiWidget sst = getStepStackTop();
      if (sst != null && !sst.onBackPressed())
         gcd.widgetFinished();
      // Always consume the back press.
      return true;

   }

   @Override public void popWidget() {
      goBackInStack();
   }

   @Override public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
      if (getCurrentAssistWidget() != null) return getCurrentAssistWidget().getPageNumber(); else return null;
   }

   @Override public void updateButtons() {
      if (null != assistWidgetRoot_) setupButtons(assistWidgetRoot_);
   }

   /**
    * This context keeps no assist map: lookups return null and puts are discarded.
    */
   @Override public Object getFromAssistMap(String id) {
      return null;
   }

   @Override public void putInAssistMap(String key, Object val) {
   }

   @Override public boolean isBottomPanelVisible() {
      return false;
   }

   /**
    * Has a side effect: a visible keyboard is hidden and true is returned, so the first tap on
    * back or next only closes the keyboard and a second tap acts.
    */
   private boolean isKeyboardVisible() {
      if (guiContext != null && guiContext.getKeyboardManager() != null && guiContext.getKeyboardManager().isKeyboardVisible()) {
         guiContext.getKeyboardManager().hideKeyboard();
         return true;
      } else
         return false;

   }

   /**
    * Each of the three exits (print, skip, close cross) hides the dialog and tears down the
    * wizard; print also opens the report screen on the UI thread, which requires activityContext
    * to be an R10kHomeScreen.
    */
   private void showPrintReportDialog() {
      R10kDialog dialog = guiContext.createDialog();
      dialog.setTitle(R.string.wn_print_report);
      dialog.setText(R.string.msg_inital_setup_print_report);
      dialog.setNoButtonText(R.string.caps_login_skip);
      dialog.setYesButtonText(R.string.general_print);
      dialog.showDarkBg(R.color.blackOverlayAlpha50);
      dialog.showCrossCloseImage();
      dialog.setTextAtCenter();
      dialog.setYesListener(() -> {
         dialog.hide();
         clearAllScreenFromStack();
         guiContext.runOnUiThread(() -> {
            TrackerUtils.getTrackerInstance().trackAdobeStartState("printClicked", "printReport");
            ((R10kHomeScreen) activityContext).showReportScreen();
         });
      });
      dialog.setNoListener(() -> {
         TrackerUtils.getTrackerInstance().trackAdobeStartState("skipClicked",
               "printReportDialogClose");
         dialog.hide();
         clearAllScreenFromStack();
      });
      dialog.setCloseListener(() -> {
         TrackerUtils.getTrackerInstance().trackAdobeStartState("crossClicked",
               "printReportDialogClose");
         dialog.hide();
         clearAllScreenFromStack();
      });
      dialog.show();

   }

   /**
    * Recycles this widget's state before telling the context it is finished.
    */
   protected void clearAllScreenFromStack() {
      this.recycle();
      guiContext.widgetFinished();
   }

}
