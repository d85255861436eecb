package com.obnefen.r10k.gui.overheat_protection;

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
 * Keeps a stack of assist widgets that mirrors the view flipper's children, one full-size
 * FrameLayout page per stacked widget; buildDynamicGUI compares the two counts to tell forward
 * from back.
 */
public class OverheatProtectionGuiContextDelegate implements GuiContextDelegate {

	private static final String LOG 					= "AssistGuiContextDelegate";
	private final AssistContext ac;
	private final Context ctx;
	private final ViewFlipper viewFlipper;
	private final List<AssistWidgetAbstraction> widgetStack;
	private final GuiContext parentGuiContext;
	/**
	 * "overheat1" selects pump 1 on every screen and any other value selects pump 2; the screens
	 * call equals on it, so it must be set before they are shown.
	 */
	private String hint;
	private LdmUri ldmUri;
	/**
	 * Keyed by the write-menu URI string; holds the list position of the chosen option, while the
	 * map below holds that option's value.
	 */
	private HashMap<String, Float> motoreUriKeyValue =  new HashMap<String, Float>();
	private HashMap<String, Float> selectedMotoreUriKeyValue =  new HashMap<String, Float>();
	
	public OverheatProtectionGuiContextDelegate(ViewGroup viewParent, AssistContext assistContext, GuiContext gc) {
		this.ac = assistContext;
		this.parentGuiContext = gc;

		// Internal gui structure (view flipper + list of active widgets)
		this.ctx = viewParent.getContext();
		this.viewFlipper = (ViewFlipper) viewParent.findViewById(R.id.motor_protection_viewflipper);

		this.widgetStack = new ArrayList<AssistWidgetAbstraction>();
	}
	
	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	@Override
	public void startNext(AssistWidgetAbstraction awi) {
		ac.startNext(awi);
	}

	public void enterAssistGuiWidget(AssistWidgetAbstraction awi) {
		if (awi.getWidget().overrideEnterwidget()) {
			return;
		}
		// Re-entering the widget that is already on top does nothing.
		if(widgetStack.size() > 0 && awi == widgetStack.get(widgetStack.size()-1)) {
			return;
		}

		// Do nothing, if in the stage of animating a view
		if (viewFlipper.isFlipping()) {
			Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
			return;
		}

		// Do nothing, if top is already shown
		if (widgetStack.size()>0)
		{
			AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size()-1);
			if (oldTop == awi) {
				Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
				return;
			}

			// Push the old top down.
			parentGuiContext.hideDialogIfAny(); // hide whatever dialog might be active
			oldTop.getWidget().onLoosingFocus();
		}

		// Add the node to the stack
		widgetStack.add(awi);

		// The stack is now one larger than the flipper's child count, so buildDynamicGUI adds and
		// shows a new page.
		buildDynamicGUI();
	}

	@Override
	public void widgetFinished() {

		// Pop the top of the stack
		if (widgetStack.size()>0) {
			AssistWidgetAbstraction oldTop = widgetStack.remove(widgetStack.size() - 1);
			parentGuiContext.hideDialogIfAny(); // hide whatever dialog might be active
			oldTop.getWidget().onLoosingFocus();
			// Recycled only after losing focus; ac.popWidget keeps the assist context in step with
			// this stack.
			oldTop.getWidget().recycle();
			ac.popWidget();
		}

		// Also pop every widget below that should be skipped when returning
		while (widgetStack.size() > 0 && widgetStack.get(widgetStack.size()-1).getWidget().skipWidgetOnReturn() ) {
			widgetStack.get(widgetStack.size() - 1).getWidget().recycle();
			ac.popWidget();

			widgetStack.remove(widgetStack.size()-1);
			int chindCount = viewFlipper.getChildCount();

			// The last child still holds the page of the widget just popped, which buildDynamicGUI
			// removes. Removing childCount-2 drops the skipped widget's page beneath it, so the
			// back step lands on the first widget that is not skipped.
			viewFlipper.removeViewAt(chindCount-2);
		}

		if (widgetStack.size() == 0) {

            // Removed the delegate if the stack is empty
            for(GuiContextDelegate delegate : parentGuiContext.getListDelegate()){

                if (delegate instanceof OverheatProtectionGuiContextDelegate) {
                	parentGuiContext.getListDelegate().remove(delegate);
                    // The loop is left right after the removal, so the for-each never advances
                    // over the modified list.
                    break;
                }
            }

			// If the widget stack is empty, we will revert to the normal mode
			parentGuiContext.widgetFinished();
		}

		// With an empty stack this returns at once, because currentWidget is null.
		buildDynamicGUI();
	}

	private GuiWidget currentWidget() {
		if (widgetStack.size() > 0) {
			return widgetStack.get(widgetStack.size()-1).getWidget();
		}
		return  null;
	}

	/**
	 * More flipper children than stacked widgets means back, and fewer means forward. When the
	 * counts are equal, only the title, focus, poll values, buttons and tracking are refreshed.
	 */
	private void buildDynamicGUI() {
		GuiWidget widget = currentWidget();
		if (widget == null) return;


		int count = widgetStack.size();	// Which is the number of views in the list
		int childCount = this.viewFlipper.getChildCount(); // Number of views to show in the viewflipper

		if (childCount > count)
		{	// Back button is pressed
			this.viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
			this.viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim);
			this.viewFlipper.showPrevious(); // Previous = back in history


			// Remove old view, as the widget has finished
			this.viewFlipper.removeViewAt(this.viewFlipper.getChildCount() - 1);


		}else  if (childCount < count)
		{	// Next button is pressed
			FrameLayout view = new FrameLayout(viewFlipper.getContext());
			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


			// The first page is shown without a slide animation.
			if (childCount > 0) {
				// The widget was not shown before, lets add the animation effects
				this.viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim);
				this.viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim);
			}

			// Make a new layout
			this.viewFlipper.addView(view);
			this.viewFlipper.showNext();

			widget.showAsRootWidget(view);
		}

		parentGuiContext.updateActionBarTitle( widget.getTopTitle(viewFlipper.getContext()) );
		widget.onGainingFocus();
		updatePollTables();
		ac.updateButtons();

		// Tracking:
		List<String> newTrackingStrings = new ArrayList<String>();
		newTrackingStrings.add( widget.getTrackingStringInEnglish( ctx ) );
		parentGuiContext.trackPageView(newTrackingStrings);

	}


	private void updatePollTables() {
		try {
			GuiWidget gw = currentWidget();
			if (gw != null) {
				gw.valueNotificationAsRootWidget( this.parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL );
			}

		} catch (RuntimeException e) {
			// Runtime failures while pushing values stop the app only when developer features are
			// on; otherwise they are logged.
			if (R10KApplication.globalDeveloperFeatureEnable()) throw e;
			Log.e(LOG, "updatePollTables", e);
		}

	}

	@Override
	public void sendRequestSetThenFinish(LdmRequestSet req, RequestSetStatus status) {
	}

	public int getStackSize()
	{
		return widgetStack.size();
	}

	@Override
	public void enterGuiWidget(GuiWidget gw) {
	}

	public void popWidget() {
		ac.popWidget();
		
	}

	public HashMap<String, Float> getMotorUriKeyValue() {
		return motoreUriKeyValue;
	}

	public HashMap<String, Float> getSelectedMotorUriKeyValue() {
		return selectedMotoreUriKeyValue;
	}

	public LdmUri  getLdmUri() {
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
		return ac;
	}
}
