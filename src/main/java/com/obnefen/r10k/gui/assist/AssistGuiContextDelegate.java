package com.obnefen.r10k.gui.assist;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.DutyPointWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.RequestSetStatus;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the {@link GuiContextDelegate} interface that
 * manages a stack of {@link AssistWidgetAbstraction}s shown in a
 * {@link ViewFlipper}.
 */
public class AssistGuiContextDelegate implements GuiContextDelegate {

	private static final String LOG = "AssistGuiContextDelegate";

	private final ViewFlipper viewFlipper;
	private final Context ctx;
	/**
	 * Mirrors the flipper's children: the top entry's view is the last child and the one shown.
	 * During widgetFinished the flipper briefly holds one extra view.
	 */
	private final List<AssistWidgetAbstraction> widgetStack;
	private final AssistContext ac;

	// Pre-Configuration data
	private ModeSelectWidget.Mode controlMode = null;
	private LdmUri ldmUri;

	/**
	 * @param viewGroup
	 *            The viewGroup that contains the layout for the
	 *            {@link ViewFlipper}.
	 * @param ac
	 *            The {@link AssistContext} driving the assist flow.
	 * @param gc
	 *            The {@link GuiContext} to which this delegate is attached.
	 */
	public AssistGuiContextDelegate(ViewGroup viewGroup, AssistContext ac, GuiContext gc) {

		this.ac = ac;
		this.parentGuiContext = gc;

		this.ctx = viewGroup.getContext();
		this.viewFlipper = (ViewFlipper) viewGroup.findViewById(R.id.assist_viewflipper);
		this.widgetStack = new ArrayList<AssistWidgetAbstraction>();
	}

	@Override
	public void enterGuiWidget(GuiWidget gw) {
		// Ignored. enterAssistGuiWidget() is used instead,
		// which supports passing an AssistWidgetAbstraction.
	}

	/**
	 * Goes to the given next step/widget via the {@link AssistContext}.
	 * 
	 * @param awi
	 */
	@Override
	public void startNext(AssistWidgetAbstraction awi) {
		this.ac.startNext(awi);
	}

	/**
	 * Pushes the given widget onto the stack and shows it.
	 * 
	 * @param awi
	 */
	public void enterAssistGuiWidget(AssistWidgetAbstraction awi) {
		// Entering a widget must not happen more than once, and we cannot always
		// tell whether we are coming from or going towards a widget. That's why
		// the current top is treated as 'oldTop' and awi as 'newTop'.

		if (awi.getWidget().overrideEnterwidget()) {
			return;
		}
		if (!widgetStack.isEmpty() && awi == widgetStack.get(widgetStack.size() - 1)) {
			// Entering the same widget twice, e.g. due to a double-click
			return;
		}

		// Calls that arrive while the flipper animates are dropped, not queued.
		if (viewFlipper.isFlipping()) {
			Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
			return; // 'no-op'
		}

		if (!widgetStack.isEmpty()) {
			AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
			if (oldTop == awi) {
				// Do nothing
				Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
				return; // 'no-op'
			} else {
				// If oldTop != awi, then we assume on coming from oldTop on
				// the track towards awi.
				parentGuiContext.hideDialogIfAny();
				oldTop.getWidget().onLoosingFocus();
			}
		}

		// Add
		widgetStack.add(awi);

		// and show.
		buildDynamicGUI();
		this.parentGuiContext.updateActionBar();
	}

	@Override
	public void widgetFinished() {
		if (!widgetStack.isEmpty()) {
			AssistWidgetAbstraction top = widgetStack.remove(widgetStack.size() - 1);
			// This extra step runs only when exactly four widgets remain under the popped one, the
			// popped widget is a DutyPointWidget and sendCommandCheck is set. sendAssistBack runs
			// after the widget was recycled and popped from the assist context.
			if (widgetStack.size() == 4 && (top.getWidget() instanceof DutyPointWidget) && R10KApplication.sendCommandCheck) {
				parentGuiContext.hideDialogIfAny();
				top.getWidget().onLoosingFocus();
				top.getWidget().recycle();
				this.ac.popWidget();
				((DutyPointWidget) top.getWidget()).sendAssistBack();
			} else {
				parentGuiContext.hideDialogIfAny();
				top.getWidget().onLoosingFocus();
				top.getWidget().recycle();
				this.ac.popWidget();
			}

		}

		while (!widgetStack.isEmpty()) {
			AssistWidgetAbstraction top = widgetStack.get(widgetStack.size() - 1);

			// Stop at the first widget that should be shown again. Widgets asking to be skipped on
			// return are dropped in turn.
			if (!top.getWidget().skipWidgetOnReturn()) {
				break; // out of while
			}

			// Drop skipped widgets without showing an animation
			top.getWidget().recycle();
			this.ac.popWidget();
			widgetStack.remove(widgetStack.size() - 1);

			int numViews = viewFlipper.getChildCount();
			// The skipped widget's view lies just below the still-shown view of the widget popped
			// above. Index count-2 removes it without changing what is on screen, and
			// buildDynamicGUI then animates back from that view.
			viewFlipper.removeViewAt(numViews - 2);
		}

		// With an empty stack, control returns to the parent. The buildDynamicGUI call below then
		// does nothing because there is no current widget.
		if (widgetStack.isEmpty()) {
			parentGuiContext.popDelegate();
			parentGuiContext.widgetFinished();
		}

		// and update GUI.
		buildDynamicGUI();

	}

	/**
	 * @return the GuiWidget at the top of the stack of - by the parent
	 *         activity - enqueued GuiWidgets.
	 */
	private GuiWidget currentWidget() {
		GuiWidget currentWidget = null;

		if (!widgetStack.isEmpty()) {
			currentWidget = widgetStack.get(widgetStack.size() - 1).getWidget();
		}
		return currentWidget;
	}

	/**
	 * @return the {@link AssistWidgetAbstraction} at the top of the stack of -
	 *         by the parent activity - enqueued GuiWidgets.
	 */
	public AssistWidgetAbstraction currentWidgetAbstraction() {
		AssistWidgetAbstraction currentWidgetAbstraction = null;

		if (!widgetStack.isEmpty()) {
			currentWidgetAbstraction = widgetStack.get(widgetStack.size() - 1);
		}
		return currentWidgetAbstraction;
	}

	/**
	 * Updates the GUI hierarchy with new (grand)children and calls the relevant
	 * methods.
	 */
	private void buildDynamicGUI() {
		// Find the GuiWidget that should be displayed.
		GuiWidget currentGuiWidget = currentWidget();
		if (currentGuiWidget == null) {
			// Nothing to update.
			return;
		}

		// view z-sorted stack
		int numViews = viewFlipper.getChildCount();

		// Comparing the flipper's child count with the stack size gives the direction. Equal
		// counts change no views but still refocus and refresh the top widget.
		if (numViews > widgetStack.size()) {
			// Going back: show the previous view and remove the top one.
			viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
			viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim);
			// showPrevious runs before the removal so the back animation starts from the departing
			// view.
			viewFlipper.showPrevious();
			viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
		} else if (numViews < widgetStack.size()) {
			// Going forward: add a new container for the new top widget.
			FrameLayout viewContainer = new FrameLayout(viewFlipper.getContext());
			viewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			// Change animations to pop in from the right
			if (numViews > 0) {
				viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim);
				viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim);
			}

			// Add root layout to flipper.
			viewFlipper.addView(viewContainer);
			// The new container is the last child, and showNext reaches it because the shown child
			// was the last one.
			viewFlipper.showNext();

			// Display it.
			currentGuiWidget.showAsRootWidget(viewContainer);
		}

		currentGuiWidget.onGainingFocus();

		updatePollTables();
		// Set the status of the Back-, next- & Restart-buttons
		ac.updateButtons();

		List<String> screeAccess = new ArrayList<String>();
		String onScreenName = currentGuiWidget.getTrackingStringInEnglish(this.ctx);
		screeAccess.add(onScreenName);
		parentGuiContext.trackPageView(screeAccess);

	}

	private void updatePollTables() {
		try {
			GuiWidget currentGuiWidget = currentWidget();
			if (currentGuiWidget != null) {
				currentGuiWidget.valueNotificationAsRootWidget(parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL);
			}
		} catch (RuntimeException e) {
			// With developer features enabled the exception is rethrown; otherwise it is logged
			// and the screen keeps running.
			if (R10KApplication.globalDeveloperFeatureEnable()) {
				throw e;
			} else {
				Log.e(LOG, "updatePollTables", e);
			}
		}
	}


	private final GuiContext parentGuiContext;

	/**
	 * @return the stack size.
	 */
	public int getStackSize() {
		return widgetStack.size();
	}

	/**
	 * @param key
	 * @return an {@link Object}.
	 */
	public Object getFromAssistMap(String key) {
		return ac.getFromAssistMap(key);
	}

	/**
	 * @param key
	 * @param val
	 */
	public void putInAssistMap(String key, Object val) {
		ac.putInAssistMap(key, val);
	}

	/**
	 * Remove the last widget from the stack.
	 */
	public void popWidget() {
		// Pops only from the AssistContext; widgetStack and the flipper are left unchanged.
		this.ac.popWidget();
	}

	/**
	 * @return the {@link AssistWidgetAbstraction.PageNumber} of last widget.
	 */
	public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
		return this.ac.getLastPageNumber();
	}

	/**
	 * @return the {@link AssistContext}.
	 */
	@Override
	public AssistContext getAssistContext() {
		return this.ac;
	}

	/**
	 * Sends the {@link LdmRequestSet} and starts the next step once it is
	 * delivered.
	 */
	@Override
	public void sendRequestSetThenFinish(LdmRequestSet stopFlowRequestSet, RequestSetStatus requestSetStatus) {
		Log.e("AssistGuiContext", "Alex sendRequestSetThenFinish req " + stopFlowRequestSet);

		// Wraps the caller's status so its callbacks still run. On delivery the flow advances to
		// the current widget's next step.
		GuiContext.RequestSetStatusDelegating rssDelegating = new GuiContext.RequestSetStatusDelegating(requestSetStatus) {

			@Override
			public void delivered() {
				super.delivered();

				// If there is no current assist widget at delivery time, the flow does not
				// advance.
				if (null != ac && null != ac.getCurrentAssistWidget()) {
					startNext(ac.getCurrentAssistWidget().getNextStep());
				}
			}
		};
		this.parentGuiContext.sendRequestSet(stopFlowRequestSet, rssDelegating);
	}

	/**
	 * @return the current {@link List} of {@link AssistWidgetAbstraction}s.
	 */
	public List<AssistWidgetAbstraction> getWidgetStack() {
		// Returns the live list, so changes made by callers alter the stack itself.
		return this.widgetStack;
	}

	/**
	 * Resets the control mode set during the assist process.
	 */
	public void resetPreConfiguredData() {

		// Only controlMode is cleared; ldmUri keeps its value.
		this.controlMode = null;
	}

	/**
	 * @return the {@link LdmUri}.
	 */
	public LdmUri getLdmUri() {
		return ldmUri;
	}

	/**
	 * @param ldmUri
	 *            is set to the object.
	 */
	public void setLdmUri(LdmUri ldmUri) {
		this.ldmUri = ldmUri;
	}

	/**
	 * @return the {@link ModeSelectWidget.Mode}.
	 */
	public ModeSelectWidget.Mode getControlMode() {
		return controlMode;
	}

	/**
	 * @param controlMode
	 *            is set to the object.
	 */
	public void setControlMode(ModeSelectWidget.Mode controlMode) {
		this.controlMode = controlMode;
	}

}
