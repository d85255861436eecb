package com.obnefen.r10k.gui.initialsetup.xconnect;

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
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps a stack of assist wrappers in step with the children of a ViewFlipper: one flipper child
 * per stacked wrapper, with the top wrapper shown.
 */
public class InitialSetupGuiContextDelegateXconnect implements GuiContextDelegate {
    private static final String LOG = "AssistGuiContextDelegate";

    // These static variables to save the user's choice. It's will help us to figure out forward Ui trace
    public static int screen1Value;
    public static int screen2Value;
    private final Context ctx;
    private final ViewFlipper viewFlipper;
    private final List<AssistWidgetAbstraction> widgetStack;
    private final AssistContext ac;
    private final GuiContext parentGuiContext;
    private final HashMap<String, Float> UriKeyValue = new HashMap<>();
    private final HashMap<String, Float> MotorUriKeyValue = new HashMap<>();
    private GuiWidget.AvailableLevelTerminalURI Terminal;
    private LdmUri ldmUri;
    private String ProductName = "";
    private double setPointValue;
    private String controlMode = "";
    private int controlModeValue;


    /**
     * Constructs a new assist context delegate.
     *
     * @param root            The root UI.
     * @param alistener       The listener.
     * @param parentGuiContext The parent gui context.
     */
    public InitialSetupGuiContextDelegateXconnect(final ViewGroup root, AssistContext alistener, GuiContext parentGuiContext) {
        ac = alistener;
        this.parentGuiContext = parentGuiContext;

        ctx = root.getContext();
        // The root passed in must contain a ViewFlipper with this id.
        viewFlipper = root.findViewById(R.id.initial_setup_viewflipper);
        widgetStack = new ArrayList<>();
    }

    @Override
    public void startNext(AssistWidgetAbstraction awi) {
        ac.startNext(awi);
    }

    /**
     * Enters a widget (brings it on top of the widget stack) and puts it in the
     * context screen of the UI.
     *
     * @param awi The assist guiWidget wrapper.
     */
    public void enterAssistGuiWidget(AssistWidgetAbstraction awi) {

        // A widget that handles entering itself stops the push here.
        if (awi.getWidget().overrideEnterwidget()) {
            return;
        }

        // don't allow to enter the same widget several times
        if (widgetStack.size() > 0 && awi == widgetStack.get(widgetStack.size() - 1)) {
            return;
        }

        // While the flipper animates, the request is dropped, not queued.
        if (viewFlipper.isFlipping()) {
            Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
            return;
        }

        // Inform the top of widget stack that it has lost focus.
        if (widgetStack.size() > 0) {
            AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
            if (oldTop == awi) {
                Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
                return;
            } else {
                // hide the dialog in case it was not done before
                parentGuiContext.hideDialogIfAny();

                oldTop.getWidget().onLoosingFocus();
            }
        }
        // Pushed before the rebuild: buildDynamicGUI compares stack size with flipper child count
        // to tell forward from back.
        widgetStack.add(awi);
        buildDynamicGUI();
    }


    @Override
    public void sendRequestSetThenFinish(LdmRequestSet req, RequestSetStatus optionalStatus) {
    }

    @Override
    public void enterGuiWidget(GuiWidget gw) {
    }

    @Override
    public void widgetFinished() {
        // Pops and recycles the finished top widget. Its flipper child is removed later, in
        // buildDynamicGUI, after the flipper has moved back.
        if (widgetStack.size() > 0) {
            AssistWidgetAbstraction assistWidgetAbstraction = widgetStack.remove(widgetStack.size() - 1);
            // hide the dialog in case it was not done before
            parentGuiContext.hideDialogIfAny();
            assistWidgetAbstraction.getWidget().onLoosingFocus();
            assistWidgetAbstraction.getWidget().recycle();
            // and then remove the screen from the assist context
            ac.popWidget();
        }

        // Also pops any widgets below that ask to be skipped on return, so going back lands on the
        // first one that does not.
        while (widgetStack.size() > 0) {
            AssistWidgetAbstraction assistWidgetAbstraction = widgetStack.get(widgetStack.size() - 1);
            if (assistWidgetAbstraction.getWidget().skipWidgetOnReturn()) {
                assistWidgetAbstraction.getWidget().recycle();
                // and then remove the screen from the assist context
                ac.popWidget();

                // remove t top of stack
                widgetStack.remove(widgetStack.size() - 1);
                // The finished screen is still the last child, so the skipped one sits just below
                // it. With 4 children, index 2 is removed and index 3 stays for buildDynamicGUI to
                // drop.
                int viewCount = viewFlipper.getChildCount();
                viewFlipper.removeViewAt(viewCount - 2);
            } else {
                break;
            }
        }

        // Once the stack is empty, this delegate removes itself from the parent's list and
        // finishes the parent widget. The break right after removal stops the loop from continuing
        // over the modified list.
        if(widgetStack.size()==0)
        {
            List<GuiContextDelegate> arrayList = parentGuiContext.getListDelegate();
            for (GuiContextDelegate gcd : arrayList) {
                if (gcd instanceof InitialSetupGuiContextDelegateXconnect) {
                    arrayList.remove(gcd);
                    break;
                }
            }
            parentGuiContext.widgetFinished();
        }

        // With an empty stack this returns at once.
        buildDynamicGUI();
    }

    private GuiWidget currentWidget() {
        if (widgetStack.size() > 0) {
            AssistWidgetAbstraction top = widgetStack.get(widgetStack.size() - 1);
            return top.getWidget();
        } else {
            return null;
        }
    }


    /**
     * Build the GUI by the help of view flipper. Build next screen if user click
     * on next button otherwise build previous screen.
     */
    private void buildDynamicGUI() {
        GuiWidget top = currentWidget();
        if (top == null) {
            return;
        }

        // More children than stack entries means back navigation; fewer means a new page was
        // pushed. When they are equal, only title, focus, values and buttons are refreshed.
        int currentFlipperCount = viewFlipper.getChildCount();

        if (currentFlipperCount > widgetStack.size()) {
            // Apply out anim the current and in anim to the next
            viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
            viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim);

            // handles back navigation
            viewFlipper.showPrevious();
            // Removes the screen being left, which is the last child after showPrevious.
            viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
        } else if (currentFlipperCount < widgetStack.size()) {

            final FrameLayout vg = new FrameLayout(viewFlipper.getContext());
            vg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The very first page appears without animation.
            if (currentFlipperCount > 0) {
                // If the current count > 0, only then apply animation
                viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim);
                viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim);
            }
            viewFlipper.addView(vg);
            viewFlipper.showNext();
            // The widget draws into its frame only after the frame is added and shown.
            top.showAsRootWidget(vg);
        }

        String title = top.getTopTitle(viewFlipper.getContext());
        parentGuiContext.updateActionBarTitle(title);
        top.onGainingFocus();
        updatePollTables();
        ac.updateButtons();

        List<String> trlist = new ArrayList<>();
        String tr = top.getTrackingStringInEnglish(ctx);
        trlist.add(tr);
        parentGuiContext.trackPageView(trlist);
    }

    private void updatePollTables() {
        try {
            GuiWidget top = currentWidget();
            if (top != null) {
                top.valueNotificationAsRootWidget(parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL);
            }
        } catch (RuntimeException e) {
            // Developer builds let the exception propagate. Otherwise it is logged and the page
            // stays up.
            if(R10KApplication.globalDeveloperFeatureEnable()) {
                throw e;
            }
            Log.e(LOG, "updatePollTables", e);
        }
    }

    /**
     * Gets the current stack size.
     *
     * @return The stack size
     */
    public int getStackSize() {
        return widgetStack.size();
    }

    /**
     * Pops the widget out from assist context.
     */
    public void popWidget() {
        ac.popWidget();
    }


    public HashMap<String, Float> getUriKeyValue() {
        return UriKeyValue;
    }

    public HashMap<String, Float> getMotorUriKeyValue() {
        return MotorUriKeyValue;
    }

    public GuiWidget.AvailableLevelTerminalURI getTerminal() {
        return Terminal;
    }

    public void setTerminal(GuiWidget.AvailableLevelTerminalURI terminal) {
        Terminal = terminal;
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
    public AssistContext getAssistContext() {
        return this.ac;
    }

    public void setProductName(String productName) {
        this.ProductName = productName;
    }

    public String getProductName() {
        return this.ProductName;
    }

    public void setValueSetPoint(double value) {
        this.setPointValue = value;
    }

    public double getValueSetPoint() {
        return this.setPointValue;
    }

    public void setControlMode(String controlMode) {
        this.controlMode = controlMode;
    }

    public String getControlMode() {
        return this.controlMode;
    }

    public void setControlModeValue(int controlModeValue) {
        this.controlModeValue = controlModeValue;
    }

    public int getControlModeValue() {
        return this.controlModeValue;
    }

}
