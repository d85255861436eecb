/*
 * Runs a multi-step assist flow inside one skeleton layout with a header and left/right buttons,
 * keeping the visited steps on stepStack with the current step on top. showAsRootWidget must run
 * first: it inflates the skeleton, wires the buttons, and creates and pushes the delegate kept in
 * gcd. Each startNext pushes a step and redraws the header, page counter and button state from it.
 * The next button walks getNextStep until it returns null, then passes the delegate's data to its
 * reconfig object and finishes. Value, focus, discovery, back and action-bar calls go to the
 * widget of the top step, and recycle unregisters the delegate and clears the stack.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction.PageNumber;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractReconfigureInitialSetupWidget extends MeasureWidget implements AssistContext {

    /**
     * Created in showAsRootWidget, so it is null before the first show; recycle and the final next
     * click dereference it.
     */
    protected ReconfigureInitialSetupGuiContextDelegate gcd;
    /**
     * The last element is the current step; when only one element is left, back leaves the whole
     * flow instead of stepping back.
     */
    protected final List<AssistWidgetAbstraction> stepStack = new ArrayList<AssistWidgetAbstraction>();
    /**
     * Skeleton view holding the header and both buttons; set to null by recycle, so header and
     * button calls need a fresh showAsRootWidget after that.
     */
    private ViewGroup assistWidgetRoot;
    private static final String TAG = "AbstractAssistWidget";
    private Map<String, Object> assistMap = new HashMap<String, Object>();
    /**
     * Overwritten with the page-number view on each setHeaderPageNumber call.
     */
    private TextView pageNumberTV;

    public AbstractReconfigureInitialSetupWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        // The skeleton is inflated into rootLayout and then handed to super, so the base class
        // treats the skeleton, not rootLayout, as this widget's root.
        this.assistWidgetRoot = inflateViewGroup(R.layout.security_widget_skeleton, rootLayout);
        super.showAsRootWidget(assistWidgetRoot);
        // set button handlers
        setupButtons(assistWidgetRoot);
        gcd = new ReconfigureInitialSetupGuiContextDelegate(assistWidgetRoot, this, gc);
        // Pushing the delegate onto gc lets recycle find and remove it again through
        // getListDelegate.
        gc.pushDelegate(gcd);
        assistMap.clear();

    }


    /**
     * Picks the title in a fixed order: a resource id other than -1 wins, otherwise a non-null
     * string, otherwise the title is blanked.
     */
    private void setHeader(AssistWidgetAbstraction newTop) {
        int widgetTitleResId = newTop.widgetTitleResId(assistWidgetRoot.getResources());
        String widgetTitleString = newTop.widgetTitleString(assistWidgetRoot.getResources());
        if (widgetTitleResId != -1)
            setHeaderTitle(widgetTitleResId);
        else if (widgetTitleString != null)
            setHeaderTitle(widgetTitleString);
        else

            ((TextView) assistWidgetRoot.findViewById(R.id.security_header).findViewById(R.id.header_title)).setText("");
    }

    public void setHeaderTitle(String titleStr) {
        ((TextView) assistWidgetRoot.findViewById(R.id.security_header).findViewById(R.id.header_title)).setText(titleStr);
    }

    /**
     * -1 is treated as no resource and blanks the title instead of resolving an id.
     */
    public void setHeaderTitle(int titleResId) {
        TextView view = (TextView) assistWidgetRoot.findViewById(R.id.security_header).findViewById(R.id.header_title);
        if (titleResId == -1) view.setText("");
        else updateText(view, titleResId);

    }

    /**
     * Either counter view may be missing from the header; each is only written when found, and the
     * header view is returned either way.
     */
    public View setHeaderPageNumber(final int pageNumber, final int totalPages) {

        final View headerView = assistWidgetRoot.findViewById(R.id.security_header);
        pageNumberTV = ((TextView) headerView.findViewById(R.id.cio_page_counter_pagenumber));
        TextView pageNumberTV2 = ((TextView) headerView.findViewById(R.id.cio_page_counter_total_pages));

        Log.w(TAG, "updating page numbers for " + pageNumberTV + " to " + pageNumber + " and " + pageNumberTV2 + " to " + totalPages);
        if (pageNumberTV != null) {
            pageNumberTV.setText(pageNumber + "");
        }
        if (pageNumberTV2 != null) {
            // The total is written with three trailing spaces, e.g. 10 becomes "10   ".
            pageNumberTV2.setText(totalPages + "   ");
        }

        return headerView;
    }


    /**
     * Called again for every step shown, so each call replaces the earlier click listeners and
     * makes both buttons visible again.
     */
    private void setupButtons(ViewGroup assistWidgetRoot) {

        final View goLeftButton = assistWidgetRoot.findViewById(R.id.security_button_goleft);
        final View goRightButton = assistWidgetRoot.findViewById(R.id.security_button_goright);

        setBackButtonHandler(goLeftButton);
        setNextButtonHandler(goRightButton);
    }

    public boolean overrideWidgetFinished() {
        return false;
    }

    @Override
    public AssistWidgetAbstraction getCurrentAssistWidget() {
        if (stepStack != null && stepStack.size() > 0)
            return stepStack.get(stepStack.size() - 1);
        else
            return null;
    }

    private boolean isCurrentWidgetTheFirst() {
        return (stepStack != null && stepStack.size() == 1);
    }

    /**
     * On the first step, back recycles this widget and finishes it through gc; on later steps it
     * calls gc.widgetFinished instead of popping the stack here.
     */
    private void setBackButtonHandler(final View goLeftButton) {

        goLeftButton.setVisibility(View.VISIBLE);

        goLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrentWidgetTheFirst()) {
                    recycle();
                    gc.finishWidget();
                } else {
                    gc.widgetFinished();
                }

            }
        });
    }

    /**
     * The top step gets the click first: when onNextClicked returns true the step has handled it
     * and nothing else happens here.
     */
    private void setNextButtonHandler(final View goRightButton) {
        goRightButton.setVisibility(View.VISIBLE);
        goRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getCurrentAssistWidget() != null) {
                    if (!getCurrentAssistWidget().onNextClicked()) {
                        AssistWidgetAbstraction next = getCurrentAssistWidget().getNextStep();
                        if (next != null) startNext(next);
                        else {
                            // Last step reached: the delegate's data goes to its reconfig object
                            // before recycle, which clears the delegate's URI key-value map and
                            // the stack.
                            gcd.getReconfig().valueUpdate(gcd.getData());
                            AbstractReconfigureInitialSetupWidget.this.recycle();
                            gc.finishWidget();
                        }
                    } else
                        Log.d(TAG, "Next click consumed by assist step");
                }

            }
        });

    }


    /**
     * Only ever shows the header and sets the list background, and only for a step that is not the
     * last and wants its header; nothing here hides them again.
     */
    private void setVisibility() {
        AssistWidgetAbstraction currentAssistWidget = getCurrentAssistWidget();
        if (currentAssistWidget != null && !currentAssistWidget.isLastWidget() && currentAssistWidget.isHeaderVisible()) {
            assistWidgetRoot.findViewById(R.id.security_root_layout).setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);
            assistWidgetRoot.findViewById(R.id.security_header).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The callback passes its flag straight to setEnabled, so true enables the next button and
     * false disables it; the button is enabled right after, until the step calls the callback.
     */
    public void setNextDisability(ViewGroup v) {
        final View next = v.findViewById(R.id.security_button_goright);
        AssistWidgetAbstraction currentAssistWidget = getCurrentAssistWidget();
        if (currentAssistWidget != null) {
            currentAssistWidget.setNextDisable(new NextDisability() {

                @Override
                public void setNextDisability(boolean bNextDisable) {
                    next.setEnabled(bNextDisable);
                }
            });
            next.setEnabled(true);
        }
    }

    /**
     * While the step reports the keyboard as visible, both buttons are disabled; they are enabled
     * again when it reports it hidden.
     */
    private void setKeyboardVisibility(ViewGroup v) {
        final View back = v.findViewById(R.id.security_button_goleft);
        final View next = v.findViewById(R.id.security_button_goright);
        AssistWidgetAbstraction currentAssistWidget = getCurrentAssistWidget();
        if (currentAssistWidget != null) {
            currentAssistWidget.setKeyboardVisible(new KeyboardVisibility() {

                @Override
                public void setKeyboardVisible(boolean bKeyboardVisibility) {
                    back.setEnabled(!bKeyboardVisibility);
                    next.setEnabled(!bKeyboardVisibility);
                }
            });
        }
    }

    @Override
    public void startNext(AssistWidgetAbstraction newTop) {
        // Pushing the same instance that is already on top does nothing, so a repeated call does
        // not stack it twice.
        if (stepStack.size() > 0 && newTop == stepStack.get(stepStack.size() - 1))
            return;
        if (newTop != null) {
            // A step is pushed only when getWidget returns non-null; a null step or a null widget
            // is only logged and the stack is unchanged.
            if (newTop.getWidget() != null) {
                stepStack.add(newTop);
                reflectCurrentWidget(newTop);
                gcd.enterAssistGuiWidget(newTop);
            } else Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
        } else Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
    }


    /**
     * Pops the top step and redraws header and buttons for the one below; with one step or none
     * left, recycles the whole flow instead.
     */
    public void goBackInStack() {
        if (stepStack.size() > 1) {
            //this will go back to the previous GuiWidget
            stepStack.remove(stepStack.size() - 1);
            reflectCurrentWidget(stepStack.get(stepStack.size() - 1));
        } else {
            recycle();
        }
    }

    /**
     * Order matters: the page counter and title come first, then visibility, and the button
     * listeners and next/keyboard callbacks are rebound for the new top step.
     */
    private void reflectCurrentWidget(AssistWidgetAbstraction newTop) {
        int pageNum = newTop.widgetNumber();
        final int totalNumberOfSteps = newTop.totalNumberOfSteps();
        setHeaderPageNumber(pageNum, totalNumberOfSteps);
        setHeader(newTop);
        setVisibility();
        setupButtons(assistWidgetRoot);
        setNextDisability(assistWidgetRoot);
        setKeyboardVisibility(assistWidgetRoot);
    }

    /**
     * Needs gcd, so it expects showAsRootWidget to have run; afterwards the root view is gone and
     * the stack is empty.
     */
    @Override
    public void recycle() {

        super.recycle();
        // Only the first matching delegate is removed, and breaking right after the removal keeps
        // the loop from advancing over the list it just changed.
        for (GuiContextDelegate gd : gc.getListDelegate())
            if (gd instanceof ReconfigureInitialSetupGuiContextDelegate) {
                gc.getListDelegate().remove(gd);
                break;
            }
        gcd.getUriKeyValue().clear();
        assistWidgetRoot = null;
        assistMap.clear();
        // clear stack
        stepStack.clear();
    }

    /**
     * Returns whatever getWidget of the top step returns, or null for an empty stack; the
     * forwarding methods below use it and do nothing, or return a default, when it is null.
     */
    private GuiWidget getStepStackTop() {
        if (stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1).getWidget();
        }
        return null;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            stepStackTop.valueNotificationAsRootWidget(measurements, rk);
    }

    @Override
    public void valueNotificationAsListItem(LdmValues measurements) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            stepStackTop.valueNotificationAsListItem(measurements);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        GuiWidget stepStackTop = getStepStackTop();
        // With no step, the caller's default bar is returned unchanged.
        return (stepStackTop != null) ? stepStackTop.getActionBar(defBar) : defBar;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            return stepStackTop.skipWidgetOnReturn();
        return false;
    }

    @Override
    public void putInAssistMap(String key, Object value) {
    }


    @Override
    public Object getFromAssistMap(String key) {

        return null;
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    /**
     * Rebinds the buttons on the current skeleton, so it needs showAsRootWidget to have run and
     * recycle not to have cleared the root.
     */
    @Override
    public void updateButtons() {
        setupButtons(assistWidgetRoot);
    }


    /**
     * Always reports the back press as handled. If the top widget does not consume it, a flow with
     * more than one step asks gcd to finish the step; a single-step flow detaches the keyboard,
     * recycles and finishes.
     */
    @Override
    public boolean onBackPressed() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            if (!stepStackTop.onBackPressed()) {
                if (stepStack.size() > 1) {
                    gcd.widgetFinished();
                } else {
                    gc.getKeyboardManager().detach();
                    recycle();
                    gc.finishWidget();
                }
            }
        return true;
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice device) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            return stepStackTop.shouldSwitchDevice(device);
        // With no step on the stack the answer is NO.
        return SwitchDevicePreference.NO;
    }

    @Override
    public void onGainingFocus() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            stepStackTop.onGainingFocus();
    }

    @Override
    public void onLoosingFocus() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            stepStackTop.onLoosingFocus();
    }

    @Override
    public void onDeviceDiscoveryStarted() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            stepStackTop.onDeviceDiscoveryStarted();
    }

    @Override
    public void onDeviceDiscoveryStopped() {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            stepStackTop.onDeviceDiscoveryStopped();
    }

    @Override
    public void onDeviceDiscovered(LdmDevice device) {
        GuiWidget stepStackTop = getStepStackTop();
        if (stepStackTop != null)
            stepStackTop.onDeviceDiscovered(device);
    }

    @Override
    public void popWidget() {
        goBackInStack();
    }

    @Override
    public PageNumber getLastPageNumber() {
        // Null when the stack is empty; otherwise the page number reported by the current step.
        if (getCurrentAssistWidget() != null) return getCurrentAssistWidget().getPageNumber();
        else return null;
    }
}
