/*
 * Runs the initial-setup wizard inside a ViewFlipper, keeping a stack of steps whose top is the
 * visible page. Entering a step pushes it and adds a view slot; finishing pops it, drops any steps
 * marked to be skipped on return, and reconciles the flipper with the stack. Whenever a page is
 * built, the action bar title, focus, polling, buttons and page tracking are refreshed. When the
 * stack empties, the delegate unregisters itself from the parent context and finishes the parent.
 * Its maps and fields hold values that individual wizard screens write and later steps read.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.gui.SetpointWidget;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.assist.mixitsystemsetup.SystemSetupWidget;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InitialSetupGuiContextDelegate implements GuiContextDelegate {

	private final AssistContext ac;
	private final GuiContext parentGuiContext;
	private static final String LOG = "AssistGuiContextDelegate";
	/**
	 * Expected to match the flipper's children one to one; buildDynamicGUI restores that after
	 * each single push or pop.
	 */
	private final List<AssistWidgetAbstraction> widgetStack;
	private final ViewFlipper viewFlipper;
	private final Context ctx;
	private GuiWidget.AvailableLevelTerminalURI Terminal;
	/**
	 * Keyed by state URI, holding 1 or 0 as written by the setup screens; the getter hands out
	 * this live map, not a copy.
	 */
	private HashMap<String, Float> UriKeyValue = new HashMap<>();
	private HashMap<String, Float> MotorUriKeyValue = new HashMap<>();
	private LdmUri ldmUri;
	private LdmOptionValue ldmOptionValue;
	private HashMap<Integer, Float> dataValues = new HashMap<Integer, Float>();
	private HashMap<Integer, Float> errorList = new HashMap<Integer, Float>();

	private String ProductName = "";
	private ViewGroup root;
	
	public InitialSetupGuiContextDelegate(ViewGroup root, AssistContext an,
			GuiContext parentGuiContext) {
		this.ac = an;
		this.parentGuiContext = parentGuiContext;
		this.ctx = root.getContext();
		this.viewFlipper = (ViewFlipper) root
				.findViewById(R.id.initial_setup_viewflipper);
		this.widgetStack = new ArrayList<AssistWidgetAbstraction>();
		this.root = root;
	}

	@Override
	public void startNext(AssistWidgetAbstraction awi) {
		this.ac.startNext(awi);
	}

	@Override
	public void enterGuiWidget(GuiWidget gw) {

	}

	/**
	 * Ignored when the widget overrides entry, when it is already on top, or while the flipper is
	 * animating. Otherwise the old top loses focus, then the new step is pushed and shown.
	 */
	public void enterAssistGuiWidget(AssistWidgetAbstraction awi) {
		if (awi.getWidget().overrideEnterwidget())
			return;

		if (widgetStack.size() > 0) {
			AssistWidgetAbstraction oldTop = widgetStack
					.get(widgetStack.size() - 1);
			if (awi == oldTop) {
				return;
			}
		}

		if (viewFlipper.isFlipping()) {
			Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
			return;
		}

		if (widgetStack.size() > 0) {
			AssistWidgetAbstraction oldTop = widgetStack
					.get(widgetStack.size() - 1);
			if (oldTop == awi) {
				Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
				return;
			}
			// Dialogs are hidden and focus is taken from the old page before the push, so no
			// dialog stays over the new page.
			parentGuiContext.hideDialogIfAny();
			oldTop.getWidget().onLoosingFocus();
		}
		widgetStack.add(awi);
		buildDynamicGUI();
	}

	/**
	 * Example: stack [A,B,C] with views [vA,vB,vC]. Finishing C leaves stack [A,B]. If B skips on
	 * return, it is removed too and the view at index 1 (vB) is dropped, leaving [vA,vC].
	 * buildDynamicGUI then sees 2 views for 1 step and removes vC while showing vA.
	 */
	@Override
	public void widgetFinished() {
		if (widgetStack.size() > 0) {
			AssistWidgetAbstraction gwi = widgetStack.remove(widgetStack.size() - 1);
			parentGuiContext.hideDialogIfAny();
			gwi.getWidget().onLoosingFocus();
			gwi.getWidget().recycle();
			
			ac.popWidget();
		}

		while (widgetStack.size() > 0) {
			AssistWidgetAbstraction gwi = widgetStack.get(widgetStack.size() - 1);
			boolean doSkip = gwi.getWidget().skipWidgetOnReturn();
			if (!doSkip) {
				break;
			}
			gwi.getWidget().recycle();

			ac.popWidget();
			
			
			widgetStack.remove(widgetStack.size() - 1);
			int viewCount = viewFlipper.getChildCount();
			// The finished step's view is still the last child here, so the skipped step's view
			// sits just before it.
			viewFlipper.removeViewAt(viewCount - 2);

		}
		
		// Leaving the wizard clears the static Mixit assist state before the parent context is
		// finished.
		if (widgetStack.size() == 0) {
			if(LdmUtils.isMixit(parentGuiContext.getCurrentMeasurements()))
			{
				SetPointUtil.AssistUriKeyValue.clear();
				SystemSetupWidget.setup_det.clear();
				SetPointUtil.issetpointAssist = false;
			}
			
			for (GuiContextDelegate cd : parentGuiContext.getListDelegate()) {
				if (cd instanceof InitialSetupGuiContextDelegate) {
					parentGuiContext.getListDelegate().remove(cd);
					// Breaking right after the removal stops the loop from continuing over the
					// list it just changed.
					break;
				}
			}
			parentGuiContext.widgetFinished();
		}

		// Does nothing when the stack is empty.
		buildDynamicGUI();

	}

	public void setUnitOption(LdmOptionValue ldmOptionValue) {

		this.ldmOptionValue = ldmOptionValue;
	}

	public LdmOptionValue getUnitOption() {
		return this.ldmOptionValue;
	}

	private GuiWidget currentWidget() {
		if (widgetStack.size() > 0) {
			AssistWidgetAbstraction awa = widgetStack.get(widgetStack.size() - 1);
			return awa.getWidget();
		}
		return null;
	}

	/**
	 * Each call corrects at most one view: with more views than steps it animates back and removes
	 * the last view; with fewer it adds a new full-size slot and renders the top widget into it.
	 * The first slot appears without a slide animation.
	 */
	private void buildDynamicGUI() {
		GuiWidget newGuiWidget = currentWidget();

		if (newGuiWidget == null) {
			return;
		}

		int viewCount = viewFlipper.getChildCount();
		if (viewCount > widgetStack.size()) {
			viewFlipper.setInAnimation(ctx,
					R.anim.homescreen_viewflipper_in_fromleft_anim);
			viewFlipper.setOutAnimation(ctx,
					R.anim.homescreen_viewflipper_out_toright_anim);
			viewFlipper.showPrevious();

			viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);

		} else if (viewCount < widgetStack.size()) {

			FrameLayout nextSlot = new FrameLayout(viewFlipper.getContext());
			nextSlot.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			if (viewCount > 0) {
				viewFlipper.setInAnimation(ctx,
						R.anim.homescreen_viewflipper_in_fromright_anim);
				viewFlipper.setOutAnimation(ctx,
						R.anim.homescreen_viewflipper_out_toleft_anim);
			}

			viewFlipper.addView(nextSlot);
			viewFlipper.showNext();
			newGuiWidget.showAsRootWidget(nextSlot);
		}

		parentGuiContext.updateActionBarTitle(newGuiWidget
				.getTopTitle(viewFlipper.getContext()));

		// For Mixit controllers a setpoint page gets the default setpoint title instead of its
		// own.
		if(LdmUtils.isMixit(parentGuiContext.getCurrentMeasurements()))
		{
			if (newGuiWidget instanceof SetpointWidget) {
				parentGuiContext.updateActionBarTitle(viewFlipper.getContext().getResources().getString(R.string.ov_default_setpoint));
			} else {
				parentGuiContext.updateActionBarTitle(newGuiWidget.getTopTitle(viewFlipper.getContext()));
			}
		}
		newGuiWidget.onGainingFocus();

		// Only non-Mixit pages get an immediate manual value refresh.
		if(!LdmUtils.isMixit(parentGuiContext.getCurrentMeasurements()))
			updatePollTables();

		ac.updateButtons();

		List<String> path = new ArrayList<String>();

		path.add(newGuiWidget.getTrackingStringInEnglish(ctx));
		
		parentGuiContext.trackPageView(path);
		
	}

	/**
	 * Pushes the current measurements into the top widget as a manual refresh; runtime failures
	 * are rethrown when developer features are on and only logged otherwise.
	 */
	private void updatePollTables() {
		try {
			GuiWidget gw = currentWidget();
			if (gw != null) {
				gw.valueNotificationAsRootWidget(
						parentGuiContext.getCurrentMeasurements(),
						RefreshKind.MANUAL);
			}
		} catch (RuntimeException e) {
			if (R10KApplication.globalDeveloperFeatureEnable()) {
				throw e;
			}
			Log.e(LOG, "updatePollTables", e);
		}
	}
	public String getProductName() {
		return this.ProductName;
	}

	public void setProductName(String productname) {
		this.ProductName = productname;
	}
	public int getStackSize()
	{
		return widgetStack.size();
	}
public void popWidget(){
	ac.popWidget();
}
	public HashMap<String, Float> getUriKeyValue() {
		return UriKeyValue;
	}
	public HashMap<String, Float> getMotorUriKeyValue() {
		return MotorUriKeyValue;
	}
	public HashMap<Integer, Float> getLevelDataValues() {
		return this.dataValues;
	}

	public HashMap<Integer, Float> getLevelErrorValues() {
		return this.errorList;
	}

	public GuiWidget.AvailableLevelTerminalURI getTerminal() {
		return Terminal;
	}

	public void setTerminal(GuiWidget.AvailableLevelTerminalURI terminal) {
		this.Terminal = terminal;
	}

	public LdmUri getLdmUri() {
		return ldmUri;
	}

	public void setLdmUri(LdmUri ldmUri) {
		this.ldmUri = ldmUri;
	}

	/**
	 * This method will return the last page number in current
	 * initialsetup/launch wizard
	 */
	public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
		return ac.getLastPageNumber();
	}

	@Override
	public AssistContext getAssistContext() {
		return ac;
	}
	
	/**
	 * Returns the first registered setup delegate, or null when none is registered.
	 */
	public static InitialSetupGuiContextDelegate getCurrentDelegate(GuiContext gc) {
		for (GuiContextDelegate cd : gc.getListDelegate()) {
			if (cd instanceof InitialSetupGuiContextDelegate) {
				return (InitialSetupGuiContextDelegate) cd;
			}
		}
		return null;
	}

	@Override
	public void sendRequestSetThenFinish(LdmRequestSet req, RequestSetStatus st) {
		if (LdmUtils.isMixit(parentGuiContext.getCurrentMeasurements())) {
			
			// Wraps st so that, once delivery has been reported to it, the whole wizard closes.
			GuiContext.RequestSetStatusDelegating inner = new GuiContext.RequestSetStatusDelegating(
					st) {
				@Override
				public void delivered() {
					super.delivered();
					widgetStack.clear();
					// The empty stack's path clears the Mixit assist state, unregisters this
					// delegate and finishes the parent.
					InitialSetupGuiContextDelegate.this.widgetFinished();

				}
			};

			parentGuiContext.sendRequestSet(req, inner);
		}

	}
	
	/**
	 * Hides the page counter, its divider and the total, all looked up in the root passed to the
	 * constructor.
	 */
	public void removePageNumber(){
		
		TextView pageNumber = (TextView) root.findViewById(R.id.cio_page_counter_pagenumber);
		pageNumber.setVisibility(View.GONE);

		TextView slash = (TextView) root.findViewById(R.id.cio_page_counter_divider);
		slash.setVisibility(View.GONE);
		
		TextView totalPages = (TextView) root.findViewById(R.id.cio_page_counter_total_pages);
		totalPages.setVisibility(View.GONE);
	}
}
