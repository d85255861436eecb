/*
 * Keeps the stack of assistant pages for the motor protection flow and mirrors it in a
 * ViewFlipper, with one FrameLayout child per stacked page. enterAssistGuiWidget pushes a page and
 * widgetFinished pops one, along with any pages below it that ask to be skipped on return. Both
 * then call buildDynamicGUI, which adds or removes one flipper child to match the stack size and
 * refreshes the top widget's title, focus, measurements, buttons and tracking. When the stack
 * empties, the delegate removes itself from the parent context's delegate list and finishes the
 * parent. Two static maps, shared by every instance, collect the values the screens enter.
 */
package com.obnefen.r10k.gui.motor_current;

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

public class MotorProtectionGuiContextDelegate implements GuiContextDelegate {
    private static final String LOG = "AssistGuiContextDelegate";

    private final AssistContext ac;
    private final GuiContext parentGuiContext;
    private final List<AssistWidgetAbstraction> widgetStack;
    private final ViewFlipper viewFlipper;
    private final Context ctx;
    private String hint;
    /**
     * Static, so values stored in one flow stay visible to later instances. The screens key it by
     * URI string and store entered nominal currents and trip curves here, with -1 meaning no
     * measurement was found.
     */
    private static HashMap<String, Float> motoreUriKeyValue = new HashMap<>();
    private static HashMap<String, Float> selectedMotoreUriKeyValue = new HashMap<>();
    private LdmUri ldmUri;
    public static int selectedPosition = 0;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * The container must hold the motor_protection_viewflipper view. The stack starts empty, and
     * the hint stays null until setHint is called, yet the screens read it while building.
     */
    public MotorProtectionGuiContextDelegate(ViewGroup container, AssistContext ac, GuiContext gc) {
        this.ac = ac;
        parentGuiContext = gc;
        ctx = container.getContext();
        viewFlipper = (ViewFlipper) container.findViewById(R.id.motor_protection_viewflipper);
        widgetStack = new ArrayList<AssistWidgetAbstraction>();
    }

    @Override
    public void sendRequestSetThenFinish(LdmRequestSet req, RequestSetStatus statusHandler) {
    }

    @Override
    public void enterGuiWidget(GuiWidget gw) {
    }

    @Override
    public void startNext(AssistWidgetAbstraction nextAWA) {
        ac.startNext(nextAWA);
    }

    /**
     * Pushes gw and rebuilds the view; each guard that returns leaves both the stack and the
     * flipper unchanged.
     */
    public void enterAssistGuiWidget(AssistWidgetAbstraction gw) {
        // Widgets that handle entering themselves are not pushed here.
        if (gw.getWidget().overrideEnterwidget()) {
            return;
        }

        // If top widget already equals this widget, don't enter again.
        // If however widgetStack is empty, enter anyway.
        if (widgetStack.size() > 0 && gw == widgetStack.get(widgetStack.size() - 1)) {
            return;
        }

        // If the view flipper is currently animating, it won't make sense to begin a new animation.
        if (viewFlipper.isFlipping()) {
            Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
            return;
        }
        // A new widget is started as the current one begins to loose focus
        if (widgetStack.size() > 0) {
            AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
            if (oldTop == gw) {
                Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
                return;
            }
            // Any dialog is closed and the old top loses focus before the new page is pushed, so
            // the old page can release things such as an attached keyboard first.
            parentGuiContext.hideDialogIfAny();
            oldTop.getWidget().onLoosingFocus();
        }

        widgetStack.add(gw);
        buildDynamicGUI();
    }

    /**
     * Pops and recycles the top page and also pops the assist context.
     */
    @Override
    public void widgetFinished() {
        if (widgetStack.size() > 0) {
            AssistWidgetAbstraction oldTop = widgetStack.remove(widgetStack.size() - 1);
            parentGuiContext.hideDialogIfAny();

            oldTop.getWidget().onLoosingFocus();
            oldTop.getWidget().recycle();
            ac.popWidget();
        }
        // Pages below that ask to be skipped are dropped too; their flipper child sits at n - 2,
        // just under the child of the page popped above, which is still present. For example, with
        // stack [A,B,C] and B skippable, popping C and B leaves stack [A] and flipper children A
        // and C, and buildDynamicGUI then steps back and removes C.
        while (widgetStack.size() > 0 &&
                widgetStack.get(widgetStack.size() - 1).getWidget().skipWidgetOnReturn()) {
            AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
            oldTop.getWidget().recycle();
            ac.popWidget();

            widgetStack.remove(widgetStack.size() - 1);
            int n = viewFlipper.getChildCount();
            viewFlipper.removeViewAt(n - 2);
        }
        if (widgetStack.size() == 0) {
            List<GuiContextDelegate> listDelegate = parentGuiContext.getListDelegate();
            // Removes only the first matching delegate; the break ends the loop right after the
            // removal, so the iterator is never advanced over the changed list.
            for (GuiContextDelegate delegate : listDelegate) {
                if (delegate instanceof MotorProtectionGuiContextDelegate) {
                    listDelegate.remove(delegate);
                    break;
                }
            }
            parentGuiContext.widgetFinished();
        }

        // Also runs when the stack is empty; buildDynamicGUI then returns at once.
        buildDynamicGUI();
    }

    private GuiWidget currentWidget() {
        return widgetStack.size() > 0 ?
                widgetStack.get(widgetStack.size() - 1).getWidget() :
                null;
    }

    /**
     * Brings the flipper in line with the stack by one child per call. One page fewer slides back
     * and removes the last child, one page more adds a full-size FrameLayout, and an equal count
     * keeps the views. In every case the top widget then gets its title, focus, measurements,
     * button state and a page view.
     */
    private void buildDynamicGUI() {
        GuiWidget gw = currentWidget();
        if (gw == null) {
            return;
        }

        int newsize = widgetStack.size();
        int oldsize = viewFlipper.getChildCount();
        if (oldsize > newsize) {
            viewFlipper.setInAnimation(ctx,
                    R.anim.homescreen_viewflipper_in_fromleft_anim);
            viewFlipper.setOutAnimation(ctx,
                    R.anim.homescreen_viewflipper_out_toright_anim);

            viewFlipper.showPrevious();
            viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
        } else if (oldsize < newsize) {
            FrameLayout fl = new FrameLayout(viewFlipper.getContext());
            fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Animations are set only when a page is already showing, so the first page added gets
            // none set here.
            if (oldsize > 0) {
                viewFlipper.setInAnimation(ctx,
                        R.anim.homescreen_viewflipper_in_fromright_anim);
                viewFlipper.setOutAnimation(ctx,
                        R.anim.homescreen_viewflipper_out_toleft_anim);
            }

            viewFlipper.addView(fl);
            viewFlipper.showNext();
            gw.showAsRootWidget(fl);
        }

        parentGuiContext.updateActionBarTitle(gw.getTopTitle(viewFlipper.getContext()));

        gw.onGainingFocus();

        updatePollTables();
        ac.updateButtons();
        List<String> trackingScreen = new ArrayList<>();
        String trackingStringInEnglish = gw.getTrackingStringInEnglish(ctx);
        trackingScreen.add(trackingStringInEnglish);
        parentGuiContext.trackPageView(trackingScreen);
    }

    /**
     * Passes the current measurements to the top widget.
     */
    private void updatePollTables() {
        // The catch keeps a failing widget from stopping buildDynamicGUI before updateButtons and
        // page tracking run.
        try {
            GuiWidget gw = currentWidget();
            if (gw != null) {
                gw.valueNotificationAsRootWidget(parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL);
            }
        } catch (java.lang.RuntimeException ex) {
            if (R10KApplication.globalDeveloperFeatureEnable()) {
                // Rethrow only with developer features enabled, keep running otherwise.
                throw ex;
            }
            Log.e(LOG, "updatePollTables", ex);
        }
    }

    public int getStackSize() {
        return widgetStack.size();
    }

    public void popWidget() {
        ac.popWidget();
    }

    /**
     * Returns the static map itself, so callers write straight into the shared state.
     */
    public HashMap<String, Float> getMotorUriKeyValue() {
        return motoreUriKeyValue;
    }

    public HashMap<String, Float> getSelectedMotorUriKeyValue() {
        return selectedMotoreUriKeyValue;
    }

    public LdmUri getLdmUri() {
        return ldmUri;
    }

    public void setLdmUri(LdmUri ldmUri) {
        this.ldmUri = ldmUri;
    }

    public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
        return ac.getLastPageNumber();
    }

    @Override
    public AssistContext getAssistContext() {
        return this.ac;
    }
}
