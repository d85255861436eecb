/*
 * Runs a multi-step assist flow inside a skeleton layout, keeping a stack of steps whose last
 * entry is the visible one, and forwards value, focus, device and action-bar callbacks to that
 * step's widget. showAsRootWidget has to run first: it inflates the skeleton, wires the buttons
 * and creates and pushes the delegate that startNext, sendValues, onBackPressed and recycle all
 * dereference. Every push or pop goes through reflectCurrentWidget, which redraws the page
 * counter, title, buttons, enable callbacks and header visibility. On the last step, send turns
 * the delegate's uri-to-value map into a class 10 request set; once it is delivered a class 10
 * read follows, and an acknowledge code of 0 recycles and finishes the widget. recycle empties the
 * stack and map, drops the root view and removes this flow's delegate from the context.
 */
package com.obnefen.r10k.gui.overheat_protection;

import android.text.TextUtils;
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
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractOverheatProtectionWidget extends MeasureWidget implements AssistContext {

    private static final String TAG = AbstractOverheatProtectionWidget.class.getSimpleName();

    /**
     * Stays null until showAsRootWidget runs, so any method that reaches it before then fails.
     */
    protected OverheatProtectionGuiContextDelegate gcd;
    /**
     * The last element is the current step; a size of exactly 1 means the flow is on its first
     * step.
     */
    protected final List<AssistWidgetAbstraction> stepStack = new ArrayList<AssistWidgetAbstraction>();

    private Map<String, Object> assistMap = new HashMap<>();
    /**
     * Set to null by recycle, after which setupButtons does nothing and the header methods cannot
     * find their views until showAsRootWidget inflates again.
     */
    private ViewGroup assistWidgetRoot;
    private View back;
    private View next;
    private View send;

    public AbstractOverheatProtectionWidget(GuiContext gc, String t, int backButtonTitle) {
        super(gc, t, backButtonTitle);
        assistMap.clear();
        stepStack.clear();

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        // The base widget is shown inside the skeleton. The stack is still empty here, so
        // setupButtons takes the not-first branch: back and next get handlers and send is hidden.
        // The buttons are laid out again once startNext reflects the first step.
        assistWidgetRoot = inflateViewGroup(R.layout.motor_protection_widget_skeleton, rootLayout);
        super.showAsRootWidget(assistWidgetRoot);
        setupButtons(assistWidgetRoot);
        gcd = new OverheatProtectionGuiContextDelegate(assistWidgetRoot, this, gc);
        // recycle later removes this delegate from the context's delegate list.
        gc.pushDelegate(gcd);
        assistMap.clear();
    }

    /**
     * A resource id other than -1 wins over a title string; with neither, the title text is
     * cleared.
     */
    private void setHeader(AssistWidgetAbstraction newTop) {
        // Title
        int widgetTitleResId = newTop.widgetTitleResId(assistWidgetRoot.getResources());
        String widgetTitleString = newTop.widgetTitleString(assistWidgetRoot.getResources());

        if (widgetTitleResId != -1) {
            setHeaderTitle(widgetTitleResId);
        } else if (widgetTitleString != null) {
            setHeaderTitle(widgetTitleString);
        } else {
            // No title: clear it
            View m = assistWidgetRoot.findViewById(R.id.cio_header);
            TextView titleView = (TextView) m.findViewById(R.id.header_title);
            titleView.setText("");
        }
    }

    public void setHeaderTitle(String titTxt) {
        View m = assistWidgetRoot.findViewById(R.id.motor_protection_header);
        TextView titleView = (TextView) m.findViewById(R.id.header_title);
        titleView.setText(titTxt);
    }

    /**
     * -1 is the marker for no string and clears the title.
     */
    public void setHeaderTitle(int stringResId) {
        View m = assistWidgetRoot.findViewById(R.id.motor_protection_header);
        TextView titleView = (TextView) m.findViewById(R.id.header_title);

        if (stringResId == -1) {
            titleView.setText("");
        } else {
            updateText(titleView, stringResId);
        }
    }

    /**
     * Also forces the header visible. The counter views may be absent from the layout, so each is
     * null-checked. For example, page 2 of 5 shows "2" and "5" followed by three spaces.
     */
    public View setHeaderPageNumber(int pageNumber, int totalPages) {
        View m = assistWidgetRoot.findViewById(R.id.motor_protection_header);
        m.setVisibility(View.VISIBLE);

        TextView pageNumberTextView = (TextView) m.findViewById(R.id.cio_page_counter_pagenumber);
        TextView totalPagesTextView = (TextView) m.findViewById(R.id.cio_page_counter_total_pages);

        if (pageNumberTextView != null) {
            pageNumberTextView.setText(pageNumber + "");
        }

        if (totalPagesTextView != null) {
            totalPagesTextView.setText(totalPages + "   ");
        }

        return m;
    }

    /**
     * First sets back, next and send by position in the stack, then lets the current step's own
     * next handling override that, and otherwise shows send on the last step.
     */
    private void setupButtons(ViewGroup v) {
        if (v != null) {

            back = v.findViewById(R.id.motor_protection_button_goleft);
            next = v.findViewById(R.id.motor_protection_button_goright);
            send = v.findViewById(R.id.motor_protection_button_send);

            if (isCurrentWidgetTheFirst()) {
                back.setVisibility(View.GONE);
                setNextButtonHandler(next);
                send.setVisibility(View.GONE);
            } else {
                setBackButtonHandler(back);
                // visible back button
                setNextButtonHandler(next);
                send.setVisibility(View.GONE);

            }

            // This check comes before the last-step check, so a step that handles next never shows
            // send even when it is the last one. If such a step also hides next, both buttons are
            // gone.
            if (getCurrentAssistWidget() != null && getCurrentAssistWidget().handlesNextButton()) {
                // Run the widgets action instead of default behaviour when next is clicked. Must be hidden otherwise but may become re-enabled
                send.setVisibility(View.GONE);

                if (getCurrentAssistWidget().isNextButtonVisible()) {
                    // Enable next button -> run the widgets action when next is clicked

                    setNextButtonHandler(next);
                } else {
                    next.setVisibility(View.GONE);
                }

            } else if (isCurrentWidgetTheLast()) {
                next.setVisibility(View.GONE);
                setSendButtonHandler((TextView) send);


            }
        }
    }

    /**
     * Returns null when the stack is empty.
     */
    @Override
    public AssistWidgetAbstraction getCurrentAssistWidget() {
        if (stepStack != null && stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1);
        }

        return null;
    }

    private boolean isCurrentWidgetTheFirst() {
        return stepStack != null && stepStack.size() == 1;
    }

    private boolean isCurrentWidgetTheLast() {
        AssistWidgetAbstraction current = getCurrentAssistWidget();
        return current != null && current.isLastWidget();
    }

    /**
     * On the first step, back recycles and finishes the whole widget. Otherwise the step's
     * onBackClicked decides: false finishes the widget, and true leaves everything to the step.
     * The stack is not popped here.
     */
    private void setBackButtonHandler(View back) {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("backClicked");

                if (getCurrentAssistWidget() != null && getCurrentAssistWidget().isFirstWidget()) {
                    recycle();
                    gc.widgetFinished();
                } else if (getCurrentAssistWidget() != null && !getCurrentAssistWidget().onBackClicked())
                    gc.widgetFinished();
            }
        });

    }

    private void setSendButtonHandler(final TextView send) {
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendValues();

            }
        });
    }

    /**
     * Works in three passes over the delegate's map. First every key, valued or not, goes to
     * getParentUris to fill uriMap. Then setLdmRequest writes each usable value into those
     * entries. Finally each collected value object is added to the request set under its model
     * node.
     */
    private void sendValues() {

        LdmRequestSet requestSet = new LdmRequestSet();
        HashMap<String, GeniClass10ValueType> uriMap = new HashMap<String, GeniClass10ValueType>();

        //Get uris of select values
        for (Map.Entry<String, Float> it : gcd.getMotorUriKeyValue().entrySet()) {
            getParentUris(new LdmUriImpl(it.getKey()), uriMap);
        }

        //Set Values, skipping entries without a value (-1)
        for (Map.Entry<String, Float> it : gcd.getMotorUriKeyValue().entrySet()) {
            // Empty keys and the -1.0F marker are skipped, so for example a map of {"a": 3.0, "b":
            // -1.0} writes only a.
            if (!TextUtils.isEmpty(it.getKey()) && it.getValue().floatValue() != -1.0F) {
                // String as LdmUri
                setLdmRequest(new LdmUriImpl(it.getKey()), uriMap, it.getValue().floatValue());
            }
        }

        for (Map.Entry<String, GeniClass10ValueType> it : uriMap.entrySet()) {
            requestSet.setObject(it.getValue().getModelNode(), it.getValue());
        }

        // The flag is set before the set is handed to setClass10Value.
        requestSet.setNoPiggyBackPoll(true);

        setClass10Value(requestSet);
    }


    /**
     * The reply list is read by the same index as the request list. Each reply with acknowledge
     * code 0 posts recycle and finishWidget to the UI thread through gc.runOnUiThread.
     */
    private LdmGeniTelegramResponse response = new LdmGeniTelegramResponse() {
        @Override
        public void onGeniAPDUResponse(List<GeniAPDU> reqApduList, List<GeniAPDU> replyApduList, int SubId) {
            for (int i = 0; i < reqApduList.size(); i++) {
                if (replyApduList.get(i).getAcknowledgeCode() == 0) {
                    gc.runOnUiThread(() -> {
                        recycle();
                        gc.finishWidget();
                    });
                }
            }
        }
    };

    /**
     * Only once the request set is reported delivered does the read start. Its second argument is
     * 116 when the delegate's hint equals "overheat1" and 180 otherwise. Its replies go to the
     * response listener above.
     */
    private void setClass10Value(LdmRequestSet class10Setup) {
        GuiContext.RequestSetStatusAdapter adapter = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                if (gcd.getHint().equals("overheat1")) {
                    gc.readGeniClass10(87, 116, response);
                } else {
                    gc.readGeniClass10(87, 180, response);
                }
            }
        };

        gc.sendRequestSet(class10Setup, adapter);
    }

    /**
     * If the step's onNextClicked returns false, the default runs: advance to getNextStep, or stay
     * put when that is null. A true result means the step handled next itself.
     */
    private void setNextButtonHandler(View next) {
        next.setVisibility(View.VISIBLE);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("nextClicked");

                if (getCurrentAssistWidget() != null && !getCurrentAssistWidget().onNextClicked()) {
                    AssistWidgetAbstraction nextStep = getCurrentAssistWidget().getNextStep();
                    if (nextStep != null) {
                        startNext(nextStep);
                    }
                }
            }
        });
    }

    /**
     * A visible header pairs with the list-item background colour and a hidden header with the
     * white drawable. With no current step, both are left as they are.
     */
    private void setVisibility() {
        AssistWidgetAbstraction currentAssistWidget = getCurrentAssistWidget();

        // sets visibility of header
        if (currentAssistWidget != null) {
            if (currentAssistWidget.isHeaderVisible()) {
                assistWidgetRoot.findViewById(R.id.motor_protection_root_layout).setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);
                assistWidgetRoot.findViewById(R.id.motor_protection_header).setVisibility(View.VISIBLE);
            } else {
                assistWidgetRoot.findViewById(R.id.motor_protection_root_layout).setBackgroundResource(R.drawable.go_merge_white_elem_single);
                assistWidgetRoot.findViewById(R.id.motor_protection_header).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Hands the step a callback that enables or disables next. Next is then re-enabled at once, so
     * a disable left by the previous step does not carry over.
     */
    private void setNextDisability(ViewGroup v) {
        final View next = v.findViewById(R.id.motor_protection_button_goright);

        AssistWidgetAbstraction as = getCurrentAssistWidget();
        if (as != null) {
            as.setNextDisable(new NextDisability() {
                @Override
                public void setNextDisability(boolean b) {
                    next.setEnabled(b);
                }
            });
            next.setEnabled(true);
        }
    }


    /**
     * While the keyboard is shown, back, next and send are all disabled, and they come back when
     * it hides.
     */
    private void setKeyboardVisibility(ViewGroup v) {
        final View back = v.findViewById(R.id.motor_protection_button_goleft);
        final View next = v.findViewById(R.id.motor_protection_button_goright);
        final View send = v.findViewById(R.id.motor_protection_button_send);

        AssistWidgetAbstraction as = getCurrentAssistWidget();
        if (as != null) {
            as.setKeyboardVisible(new KeyboardVisibility() {
                @Override
                public void setKeyboardVisible(boolean b) {
                    back.setEnabled(!b);
                    next.setEnabled(!b);
                    send.setEnabled(!b);
                }
            });
        }

    }


    /**
     * Pushing the step that is already on top, compared by identity, is ignored, and so is a null
     * step or one without a widget. The step is pushed before reflectCurrentWidget because every
     * helper it calls reads the top of the stack.
     */
    @Override
    public void startNext(AssistWidgetAbstraction newTop) {
        if (stepStack.size() > 0 && newTop == stepStack.get(stepStack.size() - 1))
            return;

        if (newTop != null && newTop.getWidget() != null) {
            stepStack.add(newTop);
            reflectCurrentWidget(newTop);
            gcd.enterAssistGuiWidget(newTop);
        }
    }

    /**
     * Pops one step and redraws for the one revealed. With one step or none left it recycles
     * instead, which clears the stack.
     */
    public void goBackInStack() {
        if (stepStack.size() > 1) {
            stepStack.remove(stepStack.size() - 1);
            reflectCurrentWidget(stepStack.get(stepStack.size() - 1));
        } else {
            // if we are back at the first 'step' of the assist stack, we initiate a 'hard' back
            recycle();
        }
    }

    /**
     * setupButtons runs before setNextDisability so that next ends enabled with the new step's
     * callback attached.
     */
    private void reflectCurrentWidget(AssistWidgetAbstraction newTop) {

        //Total number of steps in assist widget.
        int totalSteps = newTop.totalNumberOfSteps();

        setHeaderPageNumber(newTop.widgetNumber(), totalSteps);

        setHeader(newTop);
        setupButtons(assistWidgetRoot);

        setNextDisability(assistWidgetRoot);
        setKeyboardVisibility(assistWidgetRoot);

        setVisibility();

    }

    // begin Widget stuff

    @Override
    public void recycle() {
        // The loop stops right after removing the first delegate of this type, because it iterates
        // over the same list it removes from.
        super.recycle();

        gcd.getMotorUriKeyValue().clear();
        assistWidgetRoot = null;
        assistMap.clear();
        stepStack.clear();
        for (GuiContextDelegate x : gc.getListDelegate()) {
            if (x instanceof OverheatProtectionGuiContextDelegate) {
                gc.getListDelegate().remove(x);
                break;
            }
        }
    }

    /**
     * Every forwarding method below goes through this lookup and does nothing, or returns its
     * default, while the stack is empty.
     */
    private GuiWidget getStepStackTop() {
        if (stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1).getWidget();
        }
        return null;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.valueNotificationAsRootWidget(measurements, rk);
        }
    }

    @Override
    public void valueNotificationAsListItem(LdmValues measurements) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.valueNotificationAsListItem(measurements);
        }
    }

    /**
     * With no step, the incoming bar is returned unchanged.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar currentBar) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            return top.getActionBar(currentBar);
        }
        return currentBar;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            return top.skipWidgetOnReturn();
        }
        return false;
    }

    /**
     * The bottom panel is hidden regardless of the step.
     */
    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice device) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            return top.shouldSwitchDevice(device);
        }
        // With no step, NO is returned.
        return SwitchDevicePreference.NO;
    }

    @Override
    public void onGainingFocus() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onGainingFocus();
        }
    }

    @Override
    public void onLoosingFocus() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onLoosingFocus();
        }
    }

    @Override
    public void onDeviceDiscoveryStarted() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onDeviceDiscoveryStarted();
        }
    }

    @Override
    public void onDeviceDiscoveryStopped() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onDeviceDiscoveryStopped();
        }
    }

    @Override
    public void onDeviceDiscovered(LdmDevice device) {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            top.onDeviceDiscovered(device);
        }
    }

    /**
     * Always returns true, so the press is consumed even with an empty stack. When the top widget
     * does not handle it, the delegate finishes the widget.
     */
    @Override
    public boolean onBackPressed() {
        GuiWidget top = getStepStackTop();
        if (top != null) {
            if (!top.onBackPressed())
                gcd.widgetFinished();
        }
        return true;
    }

    /**
     * Ignores its arguments and stores nothing.
     */
    @Override
    public void putInAssistMap(String key, Object val) {

    }

    public boolean overrideWidgetFinished() {
        return false;
    }

    /**
     * Same as goBackInStack, including recycling when only one step remains.
     */
    @Override
    public void popWidget() {
        goBackInStack();
    }

    /**
     * Always returns null, whatever the key.
     */
    @Override
    public Object getFromAssistMap(String key) {
        return null;
    }

    /**
     * Returns null when there is no current step.
     */
    @Override
    public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
        AssistWidgetAbstraction.PageNumber pn = null;
        if (getCurrentAssistWidget() != null) {
            pn = getCurrentAssistWidget().getPageNumber();
        }

        return pn;
    }

    /**
     * Re-runs the button layout for the current step, for example after its handlesNextButton or
     * isNextButtonVisible answers change.
     */
    @Override
    public void updateButtons() {
        setupButtons(assistWidgetRoot);
    }
}
