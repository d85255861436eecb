/*
 * Drives a stack of assist steps inside a ViewFlipper: each AssistWidgetAbstraction on widgetStack
 * has one page in the flipper, and buildDynamicGUI brings the flipper's child count back in line
 * with the stack by adding or removing one page. enterAssistGuiWidget pushes a step and
 * widgetFinished pops it, together with any steps below that ask to be skipped on return, keeping
 * AssistContext in step via popWidget. When the stack empties, the parent GuiContext's delegate
 * list loses its first MixitGuiContextDelegate and the parent is told the widget finished. It also
 * holds values that assist steps share, mainly the URI-to-float map they fill.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MixitGuiContextDelegate implements GuiContextDelegate {

    private static final String LOG = "AssistGuiContextDelegate";
    private final AssistContext ac;
    private final GuiContext parentGuiContext;
    private final Context ctx;
    private final ViewFlipper viewFlipper;
    private final List<AssistWidgetAbstraction> widgetStack;
    private double setPointValue;
    /**
     * Keyed by LDM URI strings; steps such as LocalFixedSetpointWrpper put floats here, and the
     * same map object lives as long as the delegate.
     */
    private HashMap<String,Float> uriKeyValue = new HashMap<>();
    private HashMap<String,Object> summaryValue = new HashMap<>();
    private LdmUri ldmUri;
    private String controlMode = "";
    private int controlModeValue;
    private String productName;
    private long eventStartTime;
    private long eventEndTime;
    private long eventActionMode;
    private boolean isApplicationTypeWritten;
    private float previousValue;
    private float previouscontrolMode;
    private float abPort;
    private boolean visibility;
    private boolean isFeedbackSensorConfigured;

    public MixitGuiContextDelegate(ViewGroup viewgroup,AssistContext ac, GuiContext gc) {
        this.ac =ac;
        this.parentGuiContext = gc;


        this.ctx = viewgroup.getContext();
        // The viewgroup must contain security_viewflipper; every later page change goes through
        // this flipper.
        viewFlipper = (ViewFlipper) viewgroup.findViewById(R.id.security_viewflipper);
        widgetStack = new ArrayList<AssistWidgetAbstraction>();
        summaryValue.clear();

    }

    @Override
    public void enterGuiWidget(GuiWidget guiWidget) {

    }

    /**
     * Guards run in order: the widget may take over entry itself, the same step is not pushed
     * twice in a row, and nothing happens while the flipper reports that it is flipping.
     */
    public void enterAssistGuiWidget(AssistWidgetAbstraction gw) {

        if(gw.getWidget().overrideEnterwidget())
                return;


        if (!widgetStack.isEmpty() && gw == widgetStack.get(widgetStack.size()-1)) return;
        if(viewFlipper.isFlipping()) {
            Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
            return;
        }
        if (!widgetStack.isEmpty()) {
            AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
            if (oldTop == gw) {
                Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
                return;
            }
            // The old top stays on the stack; it only loses focus, and any dialog it showed is
            // hidden first.
            parentGuiContext.hideDialogIfAny();
            oldTop.getWidget().onLoosingFocus();
        }
        widgetStack.add(gw);
        // With one more step than pages, buildDynamicGUI adds a page for the new top.
        buildDynamicGUI();

    }

    @Override
    public void widgetFinished() {
        if (!widgetStack.isEmpty()) {
            // The finished step leaves the stack here but its page stays in the flipper until
            // buildDynamicGUI removes the last child.
            AssistWidgetAbstraction assistWidgetAbstraction = widgetStack.remove(widgetStack.size() - 1);
            parentGuiContext.hideDialogIfAny();
            assistWidgetAbstraction.getWidget().onLoosingFocus();
            assistWidgetAbstraction.getWidget().recycle();
            ac.popWidget();
        }
        // Steps that skip on return are dropped one by one. Example: steps A, B, C with three
        // pages; finishing C leaves A, B; if B skips, it is popped and the page at 3 - 2 = 1 (B's)
        // removed, leaving A's and C's pages, and buildDynamicGUI then sees 2 pages for 1 step and
        // removes C's.
        while(!widgetStack.isEmpty()){
            AssistWidgetAbstraction  currentAssistwidget = widgetStack.get(widgetStack.size() - 1);
            if(currentAssistwidget.getWidget().skipWidgetOnReturn()){
                currentAssistwidget.getWidget().recycle();
                ac.popWidget();
                widgetStack.remove(widgetStack.size() - 1);

                final int childCount = viewFlipper.getChildCount();
                final int removeViewAt = childCount - 2;
                viewFlipper.removeViewAt(removeViewAt);
            } else{
                break;
            }
        }

        if (widgetStack.isEmpty()) {
            if(LdmUtils.isMixit(parentGuiContext.getCurrentMeasurements())){
                SetPointUtil.issetpointAssist = false;
            }
            List<GuiContextDelegate> listGuiContext = parentGuiContext.getListDelegate();
            for(GuiContextDelegate gCDelegateObj : listGuiContext) {

                // The loop stops right after remove, so the enhanced for never steps over the
                // changed list.
                if(gCDelegateObj instanceof MixitGuiContextDelegate){
                    List<GuiContextDelegate> listdata = parentGuiContext.getListDelegate();
                    listdata.remove(gCDelegateObj);
                    break;
                }

            }
            // Control goes back to the parent; the buildDynamicGUI call below then does nothing
            // because currentWidget returns null.
            parentGuiContext.widgetFinished();
        }
        buildDynamicGUI();
    }

    private GuiWidget currentWidget() {
        if (!widgetStack.isEmpty()) {
            return widgetStack.get(widgetStack.size() - 1).getWidget();
        }
        return null;
    }

    /**
     * Handles a difference of one page per call: more pages than steps shows the previous page and
     * removes the last, fewer adds a page. With equal counts no page changes, but the title,
     * focus, values, buttons and page tracking below are still refreshed.
     */
    private void buildDynamicGUI() {
        GuiWidget gw = currentWidget();
        if (gw == null) return;
        final int childCount = viewFlipper.getChildCount();
        if (childCount > widgetStack.size()) {
            viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
            viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim);
            viewFlipper.showPrevious();
            viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
        } else if (childCount < widgetStack.size()) {
            FrameLayout flContent = new FrameLayout(viewFlipper.getContext());
            flContent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The very first page is added without setting animations here.
            if (childCount > 0) {
                viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim);
                viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim);
            }
            viewFlipper.addView(flContent);
            viewFlipper.showNext();
            // The widget builds its views into the new FrameLayout only after the frame is added
            // and shown.
            gw.showAsRootWidget(flContent);
        }
        parentGuiContext.updateActionBarTitle(gw.getTopTitle(viewFlipper.getContext()));
        gw.onGainingFocus();
        updatePollTables();
        ac.updateButtons();
        List<String> hierarchy = new ArrayList<>();
        hierarchy.add(gw.getTrackingStringInEnglish(ctx));
        parentGuiContext.trackPageView(hierarchy);
    }

    /**
     * Feeds the current measurements to the top widget as a manual refresh.
     */
    private void updatePollTables() {
        try {
            GuiWidget gw = currentWidget();
            if (gw != null) {
                gw.valueNotificationAsRootWidget(parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL);
            }
        } catch (RuntimeException ex) {
            // In developer builds a RuntimeException from the widget is rethrown; otherwise it is
            // logged and the page stays up.
            if (R10KApplication.globalDeveloperFeatureEnable()) throw ex;
            else {
                Log.e(LOG, "updatePollTables", ex);
            }
        }
    }

    @Override
    public void sendRequestSetThenFinish(LdmRequestSet req, RequestSetStatus rs) {

    }

    public int getStackSize(){
        return widgetStack.size();
    }
    public void popWidget(){
        ac.popWidget();
    }

    @Override
    public void startNext(AssistWidgetAbstraction assistWidget) {
        ac.startNext(assistWidget);
    }

    /**
     * Returns the live map, not a copy, so one step's puts are seen by every other step holding
     * this delegate.
     */
    public HashMap<String,Float> getUriKeyValue() {
        return uriKeyValue;
    }

    public HashMap<String,Object> getSummaryValue() {
        return summaryValue;
    }

    public LdmUri getLdmUri() {
        return ldmUri;
    }

    public void setLdmUri(LdmUri ldmUri) {
        this.ldmUri = ldmUri;
    }

    public AssistWidgetAbstraction.PageNumber getLastPageNumber(){
        return ac.getLastPageNumber();
    }

    @Override
    public AssistContext getAssistContext(){
        return  ac;
    }

    /**
     * Stores the value only; within this class only getValueSetPoint reads it.
     */
    public void setValueSetPoint(double setPointValue){
        this.setPointValue = setPointValue;
    }

    public double getValueSetPoint(){
        return setPointValue;
    }

    public void setControlMode(String controlMode){this.controlMode = controlMode;}
    public String getControlMode(){return controlMode;}

    public void setControlModeValue(int controlModeValue){this.controlModeValue = controlModeValue;}
    public int getControlModeValue(){return controlModeValue;}

    public String getProductName() {return productName;}
    public void setProductName(String productName) {this.productName = productName;}


    public long getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(long eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public long getEventEndTime() {
        return eventEndTime;
    }

    public void setEventEndTime(long eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public long getEventActionMode() {
        return eventActionMode;
    }

    public void setEventActionMode(long eventActionMode) {
        this.eventActionMode = eventActionMode;
    }

    public boolean isApplicationTypeWritten() {
        return isApplicationTypeWritten;
    }

    public void setApplicationTypeWritten(boolean applicationTypeWritten) {
        isApplicationTypeWritten = applicationTypeWritten;
    }

    public float getPreviousValue() {
        return previousValue;
    }

    public void setPreviousValue(float previousValue) {
        this.previousValue = previousValue;
    }

    public float getPreviouscontrolMode() {
        return previouscontrolMode;
    }

    public void setPreviouscontrolMode(float previouscontrolMode) {
        this.previouscontrolMode = previouscontrolMode;
    }

    public float getAbPort() {
        return abPort;
    }

    public void setAbPort(float abPort) {
        this.abPort = abPort;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public boolean isFeedbackSensorConfigured() {
        return isFeedbackSensorConfigured;
    }

    public void setFeedbackSensorConfigured(boolean feedbackSensorConfigured) {
        isFeedbackSensorConfigured = feedbackSensorConfigured;
    }
}
