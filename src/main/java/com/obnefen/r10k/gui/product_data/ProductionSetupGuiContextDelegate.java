/*
 * Manages a stack of assist widgets inside a ViewFlipper, with one flipper page per stacked
 * widget. enterAssistGuiWidget pushes a widget and widgetFinished pops it, along with any widgets
 * below it that ask to be skipped on return. After either call, buildDynamicGUI compares the
 * flipper's child count with the stack size. It adds a page when going forward or drops the last
 * page when going back, then refreshes the title, focus, measurements, buttons and page tracking
 * for the top widget. When the stack empties, the delegate removes the first
 * ProductionSetupGuiContextDelegate from the parent's delegate list and passes the finish on to
 * the parent context.
 */
package com.obnefen.r10k.gui.product_data;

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

public class ProductionSetupGuiContextDelegate implements GuiContextDelegate
{
    private static final String LOG = "ProductionSetupGuiContextDelegate";
    private final AssistContext ac;
    private final GuiContext parentGuiContext;

    private final Context ctx;
    private final ViewFlipper viewFlipper;
    private final List<AssistWidgetAbstraction> widgetStack;

    private LdmUri ldmUri;
    private String hint;
    /**
     * Starts as an empty map; setProductUriKeyValue swaps in the caller's map object itself, so
     * the getter returns that same object and any later changes to it are shared.
     */
    private HashMap<String, String> productUriKeyValue = new HashMap<String,String>();

    /**
     * Stores product data uri key values
     *
     * @param  productUriKeyValue HashMap
     */
    public void setProductUriKeyValue(HashMap<String, String> productUriKeyValue) {

        this.productUriKeyValue = productUriKeyValue;

    }

    public ProductionSetupGuiContextDelegate(ViewGroup root, AssistContext ac, GuiContext gc)
    {
        this.ac = ac;
        this.parentGuiContext  = gc;
        this.ctx = root.getContext();

        // buildDynamicGUI keeps this flipper's child count in step with widgetStack, one
        // FrameLayout page per stacked widget.
        viewFlipper = (ViewFlipper)root.findViewById(R.id.production_viewflipper);

        // Used as a stack whose top widget sits at the last index.
        widgetStack = new ArrayList<AssistWidgetAbstraction>();
    }

    public LdmUri getLdmUri() { return ldmUri; }

    public void setLdmUri(LdmUri ldmUri) { this.ldmUri = ldmUri; }

    public String getHint() { return hint; }

    public void setHint(String hint) { this.hint = hint; }

    @Override
    public void widgetFinished() {
        // Pops the top widget: any dialog is hidden, the widget loses focus and is recycled, and
        // it is popped from the AssistContext too. Its flipper page is left in place here;
        // buildDynamicGUI drops it later because the child count then exceeds the stack size.
        if ( widgetStack.size() > 0 ) {
            AssistWidgetAbstraction awi = widgetStack.remove(widgetStack.size() - 1);

            parentGuiContext.hideDialogIfAny();
            awi.getWidget().onLoosingFocus();
            awi.getWidget().recycle();

            ac.popWidget();
        }
        // Unwinds widgets that ask to be skipped on return. Each skipped page sits just below the
        // page of the popped widget, so removeViewAt(count - 2) removes it and leaves the last
        // page for buildDynamicGUI. Example: stack [A,B,C] with pages [pA,pB,pC]; C is popped and
        // B skips, so pB at index 1 goes, leaving [pA,pC] and stack [A]; buildDynamicGUI then
        // shows pA and removes pC.
        while ( widgetStack.size() > 0 ) {
            AssistWidgetAbstraction awi = widgetStack.get(widgetStack.size() - 1);
            if ( awi.getWidget().skipWidgetOnReturn() ) {
                awi.getWidget().recycle();
                ac.popWidget();
                widgetStack.remove(widgetStack.size() - 1);
                int nbrOfChilds = viewFlipper.getChildCount();
                viewFlipper.removeViewAt(nbrOfChilds - 2);
            } else {
                break;
            }
        }
        // With nothing left, the first delegate of this class is removed from the parent's list;
        // the break stops iterating the list right after it was changed. The finish is then handed
        // on to the parent context.
        if ( widgetStack.size() == 0 ) {
            // Locate our self and remove
            for ( GuiContextDelegate gcd : parentGuiContext.getListDelegate() ) {
                if ( gcd instanceof ProductionSetupGuiContextDelegate ) {
                    parentGuiContext.getListDelegate().remove(gcd);
                    break;
                }
            }
            parentGuiContext.widgetFinished();
        }
        // On an empty stack this returns at once, because currentWidget gives null.
        buildDynamicGUI();
    }

    public void startNext(AssistWidgetAbstraction awi)
    {
        // Only forwards to the AssistContext; widgetStack and the flipper are not touched here.
        ac.startNext(awi);
    }

    public AssistContext getAssistContext()
    {
        return ac;
    }

    public void enterAssistGuiWidget(AssistWidgetAbstraction awi) {
        // A widget may handle its own entry, in which case nothing is pushed.
        if ( awi.getWidget().overrideEnterwidget() )
            return;

        // Re-entering the current top widget is ignored, so the same widget is never stacked twice
        // in a row.
        if ( widgetStack.size() > 0 && awi == widgetStack.get(widgetStack.size() - 1) ) {
            return;
        }
        // While the flipper reports isFlipping, the widget is dropped rather than queued.
        if ( viewFlipper.isFlipping() ) {
            Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
            return;
        }
        if ( widgetStack.size() > 0 ) {
            AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
            if (oldTop == awi) {
                Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
                return;
            }
            // The old top only loses focus; it is neither recycled nor removed, so it is still
            // there to return to.
            parentGuiContext.hideDialogIfAny();
            oldTop.getWidget().onLoosingFocus();
        }
        widgetStack.add(awi);
        buildDynamicGUI();
    }

    @Override
    public void enterGuiWidget(GuiWidget gw) {
        // No implementation this delegate.
    }

    @Override
    public void sendRequestSetThenFinish(LdmRequestSet req, RequestSetStatus rcb) {
        // No implementation this delegate.
    }

    /**
     * Returns the top widget, or null when the stack is empty; callers treat null as nothing to
     * show.
     */
    private GuiWidget currentWidget() {
        if ( widgetStack.size() > 0 ) {
            AssistWidgetAbstraction awi = widgetStack.get(widgetStack.size() - 1);
            return awi.getWidget();
        } else {
            return null;
        }
    }

    private void buildDynamicGUI() {
        GuiWidget gw = currentWidget();
        if ( gw == null )
            return;
        // Child count against stack size decides the direction. More pages than widgets means a
        // pop (e.g. 2 pages, 1 widget: go back), fewer means a push (1 page, 2 widgets: add a
        // page), and equal means only a refresh.
        int nbrOfChilds = viewFlipper.getChildCount();
        if ( nbrOfChilds > widgetStack.size() ) {
            // GoBack
            viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
            viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim);
            viewFlipper.showPrevious();
            // After showPrevious, the outgoing last page is removed so pages and stack match
            // again.
            viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
        } else if ( nbrOfChilds < widgetStack.size() ) {
            // GoFront
            FrameLayout fl = new FrameLayout(viewFlipper.getContext());
            fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The first page gets no slide animation because there is no earlier page to slide
            // from.
            if ( nbrOfChilds > 0 ) {
                viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim);
                viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim);
            }
            viewFlipper.addView(fl);
            viewFlipper.showNext();
            // Only a new page gets showAsRootWidget; on a return, the widget's existing page is
            // reused.
            gw.showAsRootWidget(fl);
        }

        // Title, focus, measurement refresh, buttons and tracking run on every build, whether the
        // step went forward, back or stayed the same.
        parentGuiContext.updateActionBarTitle(gw.getTopTitle(viewFlipper.getContext()));
        gw.onGainingFocus();
        updatePollTables();

        ac.updateButtons();

        List <String> pageArray = new ArrayList<String>();
        pageArray.add(gw.getTrackingStringInEnglish(ctx));
        parentGuiContext.trackPageView(pageArray);
    }

    private void updatePollTables()
    {
        try
        {
            GuiWidget gw = currentWidget();
            if ( gw != null )
                gw.valueNotificationAsRootWidget(parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL);
        }
        catch (RuntimeException e)
        {
            // With developer features enabled, failures in the widget's value notification
            // surface; otherwise they are only logged and the screen carries on.
            if (R10KApplication.globalDeveloperFeatureEnable())
            {
                // Rethrow the error.
                throw e;
            }
            Log.e(LOG, "updatePollTables", e);
        }
    }

    public HashMap<String, String> getProductUriKeyValue() {
        return productUriKeyValue;
    }
}
