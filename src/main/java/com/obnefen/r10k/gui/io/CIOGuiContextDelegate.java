/*
 * Runs a stack of assistant steps inside a ViewFlipper, with one flipper page per entered step,
 * and holds the state those steps share. enterAssistGuiWidget pushes a step. widgetFinished pops
 * it, along with any steps below it that ask to be skipped on return. buildDynamicGUI then brings
 * the page count back in line with the stack, animates the change, refreshes the title, buttons
 * and data, and reports the page view. When the stack empties, the first CIOGuiContextDelegate is
 * removed from the parent's list and the parent is told it finished. Steps share choices through
 * the current CIOData and a list of stored entries.
 */
package com.obnefen.r10k.gui.io;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The different screens in the assistant are implemented as java objects, but
 * instead of registering one delegate listener per screen in the GuiContext
 * (which would register a lot of delegates), then the different screens have to
 * register at the assist delegate by using enterAssistGuiWidget() method.
 */
public class CIOGuiContextDelegate implements GuiContextDelegate {

	private final Context ctx;
	private final ViewFlipper viewFlipper;
	private final AssistContext ac;
	private final GuiContext parentGuiContext;
	/**
	 * Steps in entry order. The last element is the step on screen, and the list's size is what
	 * buildDynamicGUI compares with the flipper's child count.
	 */
	private final List<AssistWidgetAbstraction> widgetStack;
	private final static String LOG = "AssistGuiContextDelegate";
	/**
	 * Stored CIOData entries in insertion order, at most one per key when added through
	 * addCIOData; popCIOData takes them from the end.
	 */
	private final ArrayList<CIOData> dataStack = new ArrayList<>();
	/**
	 * Data most recently set by a step or taken by popCIOData; it is null when popCIOData finds
	 * the list empty.
	 */
	private CIOData cioData = null;
	/**
	 * Stays -1 until a step calls setPosition.
	 */
	private int Position = -1;
	private String ProductName = "";
	private String selectedUnit = "";
	private String optionName = "";
	private CIOData unitCIOData = null;
	private IOUtils.Groups group;
	
	public CIOGuiContextDelegate(ViewGroup contentHolder, AssistContext ac, GuiContext parent, IOUtils.Groups group) {
		this.ac = ac;
		this.parentGuiContext = parent;
		ctx = contentHolder.getContext();
		viewFlipper = (ViewFlipper) contentHolder.findViewById(R.id.cio_viewflipper);
		widgetStack = new ArrayList<AssistWidgetAbstraction>();
		this.group = group;
	}

	public void enterAssistGuiWidget(AssistWidgetAbstraction awi) {

		// Nothing changes if the widget overrides entering, if awi is already on top, or if the
		// flipper is still animating.
		if (awi.getWidget().overrideEnterwidget()) {
			return;
		}
		if (widgetStack.size() > 0) {
			if (awi == widgetStack.get(widgetStack.size() - 1)) {
				return;
			}
		}
		if (viewFlipper.isFlipping()) {
			Log.d("enterGuiWidget",
					"Did not enter, as viewFlipepr is animating");
			return;
		}
		// Notify the top widget to exit before we change to the new widget -
		// handle it in a stack like way!
		if (widgetStack.size() > 0) {
			AssistWidgetAbstraction oldTop = widgetStack
					.get(widgetStack.size() - 1);
			if (oldTop == awi) {
				Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
				return;
			}
			// Before the switch, any parent dialog is hidden and the old top widget is told it is
			// losing focus.
			parentGuiContext.hideDialogIfAny();
			oldTop.getWidget().onLoosingFocus();
		}

		// The push must come before buildDynamicGUI, which then sees one more step than pages and
		// adds a page.
		widgetStack.add(awi);
		buildDynamicGUI();
	}

	/**
	 * Called when each widget is completed.
	 */
	@Override
	public void widgetFinished() {
		// Pops the top step, hides any parent dialog, and has its widget lose focus and recycle
		// before the assist context pops as well.
		if (widgetStack.size() > 0) {
			AssistWidgetAbstraction removeWidget = widgetStack
					.remove(widgetStack.size() - 1);
			parentGuiContext.hideDialogIfAny();
			removeWidget.getWidget().onLoosingFocus();
			removeWidget.getWidget().recycle();
			ac.popWidget();
		}
		// Remove any widgets below that want to be skipped
		// (Typically an animation/wait screen, or a previous widget that was
		// made into a summary widget)
		while (widgetStack.size() > 0) {
			// Steps below that report skipWidgetOnReturn are dropped too. Their page sits just
			// under the finished step's page, hence childCount - 2, so the finished page stays on
			// top for buildDynamicGUI to slide away.
			AssistWidgetAbstraction peekIn = widgetStack
					.get(widgetStack.size() - 1);
			if (!peekIn.getWidget().skipWidgetOnReturn()) {
				break;
			}
			peekIn.getWidget().recycle();
			ac.popWidget();
			widgetStack.remove(widgetStack.size() - 1);
			int childCount = viewFlipper.getChildCount();
			viewFlipper.removeViewAt(childCount - 2);
		}

		// An empty stack ends the assistant. The loop stops right after removing the delegate,
		// before its iterator is used again.
		if (widgetStack.size() == 0) {
			for (GuiContextDelegate gcd : parentGuiContext.getListDelegate()) {
				if (gcd instanceof CIOGuiContextDelegate) {
					parentGuiContext.getListDelegate().remove(gcd);
					break;
				}
			}
			parentGuiContext.widgetFinished();
		}
		// With an empty stack this returns at once, because there is no top widget.
		buildDynamicGUI();
	}

	private GuiWidget currentWidget() {
		if (widgetStack.size() > 0) {
			return widgetStack.get(widgetStack.size() - 1).getWidget();
		}
		return null;
	}

	/**
	 * Brings the flipper in line with the stack by one page. One extra page means going back, so
	 * it slides to the previous page and removes the last one. One missing page means going
	 * forward, so it adds a full-size FrameLayout and shows the top widget in it. Equal counts
	 * only refresh the title, focus, data and buttons.
	 */
	private void buildDynamicGUI() {
		GuiWidget topWidget = currentWidget();

		if (topWidget == null) {
			return;
		}

		int childCount = viewFlipper.getChildCount();
		// If there is more pages than strictly needed then remove the top view
		// and make the new top view visible
		if (childCount > widgetStack.size()) {
			viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
			viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim);
			viewFlipper.showPrevious();
			viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
		} else if (childCount < widgetStack.size()) {
			// If there is not enough pages then add a new top view and
			// make it visible
			FrameLayout fl = new FrameLayout(viewFlipper.getContext());
			// -1 in both dimensions is Android's MATCH_PARENT value, so the page fills the
			// flipper.
			fl.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			// No animation is set for the very first page; later pages are set to slide in from
			// the right.
			if (childCount > 0) {
				viewFlipper
						.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim);
				viewFlipper
						.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim);
			}
			viewFlipper.addView(fl);
			viewFlipper.showNext();
			topWidget.showAsRootWidget(fl);
		}
		parentGuiContext
				.updateActionBarTitle(topWidget.getTopTitle(viewFlipper
						.getContext()));
		topWidget.onGainingFocus();
		updatePollTables();
		ac.updateButtons();
		List<String> trackingScreenStack = new ArrayList<String>();
		trackingScreenStack.add(topWidget.getTrackingStringInEnglish(ctx));
		parentGuiContext.trackPageView(trackingScreenStack);
	}

	/**
	 * Sends the current measurements to the top widget as a manual refresh. A RuntimeException is
	 * rethrown when developer features are on; otherwise it is only logged, so the page change
	 * still completes.
	 */
	private void updatePollTables() {
		try {
			GuiWidget w = currentWidget();
			if (w != null) {
				w.valueNotificationAsRootWidget(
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

	@Override
	public void enterGuiWidget(GuiWidget gw) {
		// Not used
	}

	@Override
	public void sendRequestSetThenFinish(LdmRequestSet rs,
			RequestSetStatus requestSetStatus) {
		// Not used
	}

	/**
	 * Returns the list itself, so changes made by callers affect the stored entries.
	 */
	public ArrayList<CIOData> getCIODataList() {
		return dataStack;
	}

	/**
	 * Replaces any stored entry whose key matches data's key, ignoring case, then appends data at
	 * the end.
	 */
	public void addCIOData(CIOData data) {
		removeDuplicate(data);
		dataStack.add(data);
	}

	/**
	 * Removes only the first entry whose key matches, ignoring case.
	 */
	public void removeDuplicate(CIOData data) {
		for (int i = 0; i < dataStack.size(); i++) {
			if (dataStack.get(i).getKey().equalsIgnoreCase(data.getKey())) {
				dataStack.remove(i);
				break;
			}
		}
	}
	
	public void setUnitCIOData(CIOData data) {
		unitCIOData = data;
	}
	
	public CIOData getUnitCIOData() {
		return unitCIOData;
	}

	/**
	 * Moves the last stored entry into cioData and removes it from the list; with an empty list,
	 * cioData becomes null.
	 */
	public void popCIOData() {
		if (getCIODataList().size() > 0) {
			cioData = getCIODataList().get(getCIODataList().size() - 1);
			getCIODataList().remove(getCIODataList().size() - 1);
		} else {
			cioData = null;
		}
	}

	public CIOData getCIOData() {
		return cioData;
	}

	public void setCIOData(CIOData cioData) {
		this.cioData = cioData;
	}

	public int getPosition() {
		return Position;
	}

	public void setPosition(int position) {
		Position = position;
	}

	public IOUtils.Groups getGroup() {
		return group;
	}
	
	public int getStackSize() {
		return widgetStack.size();
	}

	@Override
	public void startNext(AssistWidgetAbstraction nextWidget) {
		ac.startNext(nextWidget);
	}

	public void popWidget() {
		ac.popWidget();
	}

	public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
		return ac.getLastPageNumber();
	}

	@Override
	public AssistContext getAssistContext() {
		return ac;
	}

	public void setProductName(String productName) {
		this.ProductName = productName;
	}


	public void setSelectedUnit(String unitSelected) {
		selectedUnit = unitSelected;
	}

	public String getSelectedUnit() {
		return selectedUnit;
	}

	public String getOptionName() {
		return optionName;
	}
	
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}
	/**
	 * Set by skipUnitScreen and read through getSkipOption; it starts at 0.
	 */
	private float skipOption;
	public float getSkipOption() {
		return skipOption;
	}
	
	/**
	 * Stores the skip option value.
	 * @param skipOption
	 */
	public void skipUnitScreen(float skipOption) {
		this.skipOption = skipOption;
	}
}
