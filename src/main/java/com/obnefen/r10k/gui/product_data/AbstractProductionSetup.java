/*
 * Hosts a production setup flow as a stack of assist steps inside one skeleton layout, the last
 * entry of stepStack being the current step. showAsRootWidget inflates the skeleton and pushes a
 * ProductionSetupGuiContextDelegate onto the context, so it must run before startNext, which
 * pushes a step and hands it to that delegate, while goBackInStack pops one. After each push or
 * pop, reflectCurrentWidget rewires the back, next and send buttons, the next-enabled and keyboard
 * hooks and the background from the top step. Lifecycle, value and device callbacks are forwarded
 * to the top step's widget, and recycle clears the stack, the shared product values and the
 * delegate.
 */
package com.obnefen.r10k.gui.product_data;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AbstractProductionSetup extends GuiWidget implements AssistContext {

    private static final String TAG = "AbstractOverheatProtectionWidget";
    private TextView back;
    private ViewGroup assistWidgetRoot;

    protected ProductionSetupGuiContextDelegate gcd;
    /**
     * Index 0 is the step the flow began with, which setupButtons reads to choose the back label;
     * the last index is the current step.
     */
    protected final List<AssistWidgetAbstraction> stepStack = new ArrayList<>();
    private final Map<String, Object> assistMap = new HashMap<>();

    public AbstractProductionSetup(GuiContext gc, String defaultHelptextId, int whoami) {
        super(gc, defaultHelptextId, whoami);
        assistMap.clear();
        stepStack.clear();
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }



    @Override
    public void showAsRootWidget(ViewGroup widgetRoot) {
        // The inflated skeleton, not the passed root, becomes both the base widget's root and
        // assistWidgetRoot, which every later button lookup uses.
        super.showAsRootWidget(assistWidgetRoot = inflateViewGroup(R.layout.production_widget_skeleton, widgetRoot));

        gcd = new ProductionSetupGuiContextDelegate(assistWidgetRoot, this, gc);
        // Pushed before any step is built because ProductDataManualWidget casts gc.getDelegate()
        // to this delegate type in its constructor.
        gc.pushDelegate(gcd);
        assistMap.clear();
    }

    /**
     * Labels and wires the three bottom buttons for the current step. Send starts hidden and is
     * shown only for the last step when that step does not handle next itself; next stays visible
     * unless the step hides it or the step is the last.
     */
    private void setupButtons(ViewGroup widgetRoot) {
        back = widgetRoot.findViewById(R.id.production_button_goleft);
        TextView next = widgetRoot.findViewById(R.id.production_button_goright);
        TextView send = widgetRoot.findViewById(R.id.production_button_send);

        setBackButtonHandler(back);
        setNextButtonHandler(next);
        send.setVisibility(View.GONE);
        if (getCurrentAssistWidget() instanceof ProductionSetupDetailsWrapper) {
            // The first step decides the label: a flow begun with manual entry offers re-enter,
            // any other start offers re-scan.
            if(stepStack.get(0) instanceof ProductDataManualWrapper) {
                back.setText(R.string.lclcd_re_enter_button_text);
            } else {
                back.setText(R.string.lclcd_re_scan_button_text);
            }
            back.setTextColor(ContextCompat.getColor(gc.getContext(), R.color.red));
        } else if (getCurrentAssistWidget() instanceof ProductDataManualWrapper) {
            back.setText(R.string.lclcd_qr_bottom_button_text);
            back.setTextColor(ContextCompat.getColor(gc.getContext(), R.color.black));
        }

        if (getCurrentAssistWidget() != null && getCurrentAssistWidget().handlesNextButton()) {
            send.setVisibility(View.GONE);
            if (getCurrentAssistWidget().isNextButtonVisible()) {
                setNextButtonHandler(next);
            } else {
                next.setVisibility(View.GONE);
            }
        } else if (isCurrentWidgetTheLast()) {
            next.setVisibility(View.GONE);
            setSendButtonHandler(send);
        }
    }

    @Override
    public AssistWidgetAbstraction getCurrentAssistWidget() {
        // Returns null on an empty stack, which the callers below check for.
        if (stepStack.size() > 0)
            return stepStack.get(stepStack.size() - 1);
        else
            return null;
    }

    protected boolean isCurrentWidgetTheLast() {
        AssistWidgetAbstraction t = getCurrentAssistWidget();
        if (t != null)
            return t.isLastWidget();
        return false;
    }

    private void setBackButtonHandler(View viewBack) {
        viewBack.setVisibility(View.VISIBLE);
        viewBack.setOnClickListener(v -> {
                    // The tracked event is chosen by comparing the label text set in setupButtons,
                    // so it follows whatever label that method last applied.
                    if (back.getText().toString().equals(gc.getContext().getString(R.string.lclcd_re_enter_button_text))) {
                        TrackerUtils.getTrackerInstance().trackEvent("reEnterDetails");
                        Log.d(TAG, "TrackingEvent.reEnterDetails: reEnterDetails");
                    } else {
                        TrackerUtils.getTrackerInstance().trackEvent("backToscanQRTapped");
                        Log.d(TAG, "TrackingEvent.backToscanQRTapped: backToscanQRTapped");
                    }
                    // At the first step the whole flow is recycled and finished; otherwise the
                    // step may consume the click, and a false from onBackClicked finishes the
                    // widget. requireNonNull throws if the stack is empty at click time.
                    if (getCurrentAssistWidget() != null && getCurrentAssistWidget().isFirstWidget()) {
                        recycle();
                        gc.widgetFinished();
                    } else if (!Objects.requireNonNull(getCurrentAssistWidget()).onBackClicked())
                        gc.widgetFinished();
                }
        );
    }

    private void setSendButtonHandler(final TextView send) {
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("sendClicked");
            Log.d(TAG, "TrackingEvent.sendClicked: sendClicked");
        });
    }

    private void setNextButtonHandler(View next) {
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(v -> {
            // onNextClicked returning true means the step consumed the click; otherwise
            // getNextStep may return null to stay put, as ProductDataManualWrapper does while any
            // field error flag is set.
            if (getCurrentAssistWidget() != null && !getCurrentAssistWidget().onNextClicked()) {
                TrackerUtils.getTrackerInstance().trackEvent("nextButtonTapped");
                Log.d(TAG, "TrackingEvent.nextButtonTapped: nextButtonTapped");
                AssistWidgetAbstraction nt;
                if ((nt = getCurrentAssistWidget().getNextStep()) != null)
                    startNext(nt);
            }
        });
    }

    private void setVisibility() {
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null) {
            if (currentWidget.isHeaderVisible()) {
                assistWidgetRoot.findViewById(R.id.production_root_layout).setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);
            } else {
                assistWidgetRoot.findViewById(R.id.production_root_layout).setBackgroundResource(R.drawable.go_merge_white_elem_single);
            }
        }
    }

    private void setNextDisability(ViewGroup widgetRoot) {
        View view = widgetRoot.findViewById(R.id.production_button_goright);
        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null) {
            // Hands the step a hook to enable or disable next, then enables the button so a
            // disabled state left by the previous step does not carry over.
            currentWidget.setNextDisable(view::setEnabled);
            view.setEnabled(true);
        }
    }

    private void setKeyboardVisibility(ViewGroup widgetRoot) {
        View left = widgetRoot.findViewById(R.id.production_button_goleft);
        View right = widgetRoot.findViewById(R.id.production_button_goright);
        View send = widgetRoot.findViewById(R.id.production_button_send);

        AssistWidgetAbstraction currentWidget = getCurrentAssistWidget();
        if (currentWidget != null) {
            // While the keyboard is shown all three bottom buttons are disabled, and they are
            // re-enabled when it hides.
            currentWidget.setKeyboardVisible((isShown) -> {
                left.setEnabled(!isShown);
                right.setEnabled(!isShown);
                send.setEnabled(!isShown);
            });
        }
    }


    @Override
    public void startNext(AssistWidgetAbstraction newWidget) {
        // Ignores a request to push the step already on top (same instance), and any null step or
        // one whose getWidget returns null.
        if (stepStack.size() > 0 && newWidget == stepStack.get(stepStack.size() - 1))
            return;
        if (newWidget == null || newWidget.getWidget() == null)
            return;

        // Pushed before reflectCurrentWidget so getCurrentAssistWidget sees the new step while the
        // buttons are rebuilt.
        stepStack.add(newWidget);
        reflectCurrentWidget(newWidget);
        gcd.enterAssistGuiWidget(newWidget);
    }

    public void goBackInStack() {
        // The last remaining step is never popped; with one or no entries the whole flow is
        // recycled instead.
        if (stepStack.size() > 1) {
            stepStack.remove(stepStack.size() - 1);
            reflectCurrentWidget(stepStack.get(stepStack.size() - 1));
        } else {
            recycle();
        }
    }

    /**
     * Each helper reads the current step from the top of stepStack, so callers must update the
     * stack first.
     */
    private void reflectCurrentWidget(AssistWidgetAbstraction assistWidget) {
        setupButtons(assistWidgetRoot);
        setNextDisability(assistWidgetRoot);
        setKeyboardVisibility(assistWidgetRoot);
        setVisibility();
    }

    @Override
    public void recycle(){
        super.recycle();
        // Clears the values ProductDataManualWidget stored in the delegate; gcd must already
        // exist, so recycle assumes showAsRootWidget ran.
        gcd.getProductUriKeyValue().clear();
        assistWidgetRoot = null;
        assistMap.clear();
        stepStack.clear();
        // Removes the first ProductionSetupGuiContextDelegate found and breaks at once, so the
        // for-each iterator is not advanced over the modified list.
        for (GuiContextDelegate guiContextDelegate : gc.getListDelegate()) {
            if (guiContextDelegate instanceof ProductionSetupGuiContextDelegate) {
                gc.getListDelegate().remove(guiContextDelegate);
                break;
            }
        }
    }

    /**
     * Widget of the current step, or null on an empty stack; the overrides below forward to it and
     * fall back to defaults when it is null.
     */
    private GuiWidget getStepStackTop() {
        if (stepStack.size() > 0)
            return stepStack.get(stepStack.size() - 1).getWidget();
        return null;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues v, RefreshKind refreshKind) {
        GuiWidget child = getStepStackTop();
        if (child != null)
            child.valueNotificationAsRootWidget(v, refreshKind);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues v) {
        GuiWidget child = getStepStackTop();
        if (child != null)
            child.valueNotificationAsListItem(v);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {

        GuiWidget child = getStepStackTop();
        if (child != null)
            return child.getActionBar(actionBar);
        else
            return actionBar;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        GuiWidget child = getStepStackTop();
        if (child != null)
            return child.skipWidgetOnReturn();
        return false;
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice ld) {
        GuiWidget child = getStepStackTop();
        if (child != null)
            return child.shouldSwitchDevice(ld);
        return SwitchDevicePreference.NO;
    }

    @Override
    public void onGainingFocus() {
        GuiWidget child = getStepStackTop();
        if (child != null)
            child.onGainingFocus();
    }

    @Override
    public void onLoosingFocus() {
        GuiWidget child = getStepStackTop();
        if (child != null)
            child.onLoosingFocus();
    }

    @Override
    public void onDeviceDiscoveryStarted() {
        GuiWidget child = getStepStackTop();
        if (child != null)
            child.onDeviceDiscoveryStarted();
    }

    @Override
    public void onDeviceDiscoveryStopped() {
        GuiWidget child = getStepStackTop();
        if (child != null)
            child.onDeviceDiscoveryStopped();
    }

    @Override
    public void onDeviceDiscovered(LdmDevice ld) {
        GuiWidget child = getStepStackTop();
        if (child != null)
            child.onDeviceDiscovered(ld);
    }

    @Override
    public boolean onBackPressed() {
        GuiWidget child = getStepStackTop();
        if (child != null) {
            if (!child.onBackPressed())
                gcd.widgetFinished();
        }
        return true;
    }

    @Override
    public void putInAssistMap(String key, Object value) {
    }

    @Override
    public Object getFromAssistMap(String key) {
        return null;
    }

    @Override
    public void popWidget() {
        goBackInStack();
    }

    public boolean overrideWidgetFinished() {
        return false;
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
        // Null when no step is on the stack.
        if (getCurrentAssistWidget() != null)
            return getCurrentAssistWidget().getPageNumber();
        return null;
    }

    @Override
    public void updateButtons() {
        setupButtons(assistWidgetRoot);
    }
}
