/*
 * Runs a multi-step assist flow inside a shared skeleton layout. Steps sit on a stack whose top is
 * the current step. Each push or pop redraws the header, the page counter and the back and next
 * buttons from that top step. showAsRootWidget must run first: it inflates the skeleton and
 * installs the delegate that startNext relies on, and recycle undoes both and empties the stack.
 * Value, focus and device-discovery callbacks go to the top step's widget, and a string-keyed map
 * lets steps share values within one run.
 */
package com.obnefen.r10k.gui.assist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.dialog.DialogUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.ReportsWizardWidget;
import com.obnefen.r10k.gui.assist.multipump.BusConnectionChooserWidget;
import com.obnefen.r10k.gui.assist.multipump.ConfirmBusSelectionPumpWidget;
import com.obnefen.r10k.gui.assist.multipump.MultipumpHelper;
import com.obnefen.r10k.gui.assist.multipump.RequestCompleted;
import com.obnefen.r10k.gui.assist.multipump.SelectBusConnectionPumpWidget;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractAssistWidget extends GuiWidget implements AssistContext {

	private static final String TAG = "AbstractAssistWidget";
	/**
	 * Step history, with the last element as the current step; startNext pushes, goBackInStack
	 * pops and recycle clears it.
	 */
	private final List<AssistWidgetAbstraction> stepStack = new ArrayList<AssistWidgetAbstraction>();
	private ViewGroup assistWidgetRoot;
	/**
	 * Values shared between steps through putInAssistMap and getFromAssistMap; emptied on each
	 * showAsRootWidget and on recycle.
	 */
	private final Map<String, Object> assistMap = new HashMap<String, Object>();
	/**
	 * Set in showAsRootWidget and nulled in recycle, so startNext and onBackPressed need the
	 * widget to be shown.
	 */
	protected AssistGuiContextDelegate gcd;

	public AbstractAssistWidget(GuiContext gc, String name, int apiLevel) {
		super(gc, name, apiLevel);

	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		// The base class and setupButtons work inside the inflated skeleton, not directly in the
		// caller's layout.
		assistWidgetRoot = inflateViewGroup(R.layout.assist_widget_skeleton, rootLayout);
		super.showAsRootWidget(assistWidgetRoot);
		// With an empty stack the back button gets its handler and becomes visible, and the next
		// button is left as inflated; each pushed step redoes this through reflectCurrentWidget.
		setupButtons(assistWidgetRoot);

		gcd = new AssistGuiContextDelegate(assistWidgetRoot, this, gc);
		// Must exist before any startNext, which hands each new step to this delegate.
		gc.pushDelegate(gcd);

		assistMap.clear();

	}

	/**
	 * Title precedence: the resource id unless it is -1, then the string unless it is null,
	 * otherwise an empty header.
	 */
	private void setHeader(AssistWidgetAbstraction newTop) {
		int id = newTop.widgetTitleResId(assistWidgetRoot.getResources());
		String title = newTop.widgetTitleString(assistWidgetRoot.getResources());

		if (id != -1) {
			setHeaderTitle(id);
		} else {
			if (title != null) {
				setHeaderTitle(title);
			} else {
				View viewById = assistWidgetRoot.findViewById(R.id.assist_header);
				TextView tv = (TextView) viewById.findViewById(R.id.header_title);
				tv.setText("");
			}
		}

	}

	private void setHeaderTitle(String title) {
		View viewById = assistWidgetRoot.findViewById(R.id.assist_header);
		TextView tv = (TextView) viewById.findViewById(R.id.header_title);
		tv.setText(title);
	}

	public void setHeaderTitle(int textResourceId) {
		View viewById = assistWidgetRoot.findViewById(R.id.assist_header);
		TextView tv = (TextView) viewById.findViewById(R.id.header_title);
		// -1 means no title, so the text is cleared instead of looked up.
		if (textResourceId != -1) {
			updateText(tv, textResourceId);
		} else {
			tv.setText("");
		} 
	}

	public void setHeaderIcon(int iconResource) {
		View viewById = assistWidgetRoot.findViewById(R.id.assist_header);
		ImageView iv = (ImageView) viewById.findViewById(R.id.assist_header_icon);
		// 0 means no icon; GONE also removes the space the icon would take.
		if(iconResource != 0) {
			iv.setImageResource(iconResource);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setVisibility(View.GONE);
		}
	}
	/**
	 * A total of -1 hides the counter. The navigation bar is returned so callers can adjust it
	 * further.
	 */
	public View setHeaderPageNumber(int currentPage, int totalPages) {
		View findViewById = assistWidgetRoot.findViewById(R.id.assist_navigation_bar);
		if (totalPages == -1) {
			findViewById.findViewById(R.id.step_counter).setVisibility(View.GONE);
		} else {
			findViewById.findViewById(R.id.step_counter).setVisibility(View.VISIBLE);
			ReportsWizardWidget.setPageNumber(currentPage, totalPages, findViewById);
		}

		return findViewById;
	}

	/**
	 * Runs again on every step change. The next button is changed only in the branches below, so
	 * otherwise it keeps its earlier visibility and listener.
	 */
	private void setupButtons(ViewGroup navigationBar) {
		View backButton = navigationBar.findViewById(R.id.assist_button_goleft);
		View nextButton = navigationBar.findViewById(R.id.assist_button_goright);

		// Both buttons hide here, but the block below can still show next again if this step
		// handles its own next button.
		if (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() instanceof SelectBusConnectionPumpWidget) {
			nextButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		} else {
			if (isCurrentWidgetTheFirst()) {
				// If we are in the first widget, disable navigation
				backButton.setVisibility(View.INVISIBLE);
				backButton.setOnClickListener(null);
			} else {
				setBackButtonHandler(backButton);
			}

		}

		// Steps that handle next decide its visibility themselves; a hidden next also loses its
		// listener, so taps do nothing.
		if (getCurrentAssistWidget() != null && getCurrentAssistWidget().handlesNextButton()) {
			if (getCurrentAssistWidget().isNextButtonVisible()) {
				setNextButtonHandler(nextButton);
			} else {
				nextButton.setVisibility(View.INVISIBLE);
				nextButton.setOnClickListener(null);
			}
		} else {
			// For other steps the next button is touched only on the last step.
			if (isCurrentWidgetTheLast()) {
				// If we are in the last widget, disable navigation
				nextButton.setVisibility(View.INVISIBLE);
				nextButton.setOnClickListener(null);

				// This can show back again even on the first step, for example when a single-step
				// stack is also the last step.
				setBackButtonHandler(backButton);
			}
		}
	}

	@Override
	public AssistWidgetAbstraction getCurrentAssistWidget() {
		AssistWidgetAbstraction ret = null;
		if (!stepStack.isEmpty()) {
			ret = stepStack.get(stepStack.size() - 1);
		}
		return ret;
	}

	/**
	 * True only with exactly one step; an empty stack gives false.
	 */
	private boolean isCurrentWidgetTheFirst() {
		return (stepStack.size() == 1);
	}

	private boolean isCurrentWidgetTheLast() {
		final AssistWidgetAbstraction assist = getCurrentAssistWidget();
		if (assist == null) {
			return false;
		} else {
			// Last if the step says so, or if its number equals the known total; step 4 of 4 is
			// last, but a step with total -1 is not.
			return assist.isLastWidget() || (assist.totalNumberOfSteps() != -1 && assist.widgetNumber() != -1 && assist.totalNumberOfSteps() == assist.widgetNumber());
		}
	}

	private void setBackButtonHandler(View backButton) {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// On bus-connection steps, back asks whether to quit setup instead of stepping
				// back.
				if (getCurrentAssistWidget() != null && getCurrentAssistWidget().getWidget() != null
						&& (getCurrentAssistWidget().getWidget() instanceof BusConnectionChooserWidget
								|| getCurrentAssistWidget().getWidget() instanceof SelectBusConnectionPumpWidget
								|| getCurrentAssistWidget().getWidget() instanceof ConfirmBusSelectionPumpWidget)) {
					showBusConnectionCancelDialog(R.string.ov_Warning, R.string.do_you_really_want_to_quit);
				} else {
					// A false result means the step did not consume the click, so the whole widget
					// finishes.
					if (getCurrentAssistWidget() != null && !getCurrentAssistWidget().onBackClicked()) {
						gc.widgetFinished();
					}
				}
				TrackerUtils.getTrackerInstance().trackEventWithParam("backClicked", "assistSetupWidgetNavigatedOneScreenBack");
			}
		});
	}

	private void setNextButtonHandler(View nextButton) {
		nextButton.setVisibility(View.VISIBLE);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false result means the step did not consume the click, so the flow advances to
				// the step it names as next.
				if (getCurrentAssistWidget() != null && !getCurrentAssistWidget().onNextClicked()) {
					startNextStep(getCurrentAssistWidget().getNextStep());
				}
				TrackerUtils.getTrackerInstance().trackEventWithParam("nextClicked", "assistSetupWidgetNavigated");
			}
		});
	}

	private void startNextStep(final AssistWidgetAbstraction nextStep) {
		// Such steps send a request first and advance only when it completes; the callback turns
		// the GUI back on and then pushes. A null next step leaves the current step on top in both
		// branches.
		if (getCurrentAssistWidget().isRequestBeforeNext()) {
			final RequestCompleted requestCompleted = () -> {
				if (nextStep != null) {

					gc.setDisableEntireGui(false);
					startNext(nextStep);
				}
			};

			getCurrentAssistWidget().sendReq(requestCompleted);
		} else {
			if (nextStep != null) {
				startNext(nextStep);
			}
		}
	}

	private void setHeaderVisibility(boolean visibile) {
		if (null != assistWidgetRoot) {
			assistWidgetRoot.findViewById(R.id.assist_header).setVisibility(visibile ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void startNext(AssistWidgetAbstraction newTop) {
		// Don't start widget if this is already at top
		if (stepStack.isEmpty() || newTop != stepStack.get(stepStack.size() - 1)) {
			if (newTop != null && newTop.getWidget() != null) {
				stepStack.add(newTop);
				setHeaderVisibility(newTop.isHeaderVisible());

				gcd.enterAssistGuiWidget(newTop);

				reflectCurrentWidget(newTop);
			}
		}
	}

	/**
	 * Drops the top step and redraws from the new top. Popping the only step leaves the stack
	 * empty, get(-1) throws, and the exception is logged without a redraw.
	 */
	public void goBackInStack() {
		if (stepStack.size() >= 1) {
			stepStack.remove(stepStack.size() - 1);
		}
		try {
			reflectCurrentWidget(stepStack.get(stepStack.size() - 1));
		} catch (IndexOutOfBoundsException e) {
			Log.e(TAG, "IndexOutOfBoundsException :::::" + e);
		}
	}

	/**
	 * setHeaderPageNumber may show the step counter, but the later setStepCounterVisibility(false)
	 * wins, so the counter ends hidden. Buttons are set up last so they see the new top.
	 */
	private void reflectCurrentWidget(AssistWidgetAbstraction newTop) {
		final int totalPages = newTop.totalNumberOfSteps();

		setHeaderPageNumber(newTop.widgetNumber(), totalPages);

		setHeader(newTop);
		setHeaderIcon(newTop.getHeaderIconResId());
		setHeaderVisibility(newTop.isHeaderVisible());
		setStepCounterVisibility(false);
		setNavigationBarVisibility(newTop.isNavigationVisible());
		setupButtons(assistWidgetRoot);

	}

	private void setNavigationBarVisibility(boolean isNavigationVisible) {
		assistWidgetRoot.findViewById(R.id.assist_navigation_bar).setVisibility(isNavigationVisible ? View.VISIBLE : View.GONE);
	}

	private void setStepCounterVisibility(boolean isNavigationVisible) {
		assistWidgetRoot.findViewById(R.id.step_counter).setVisibility(isNavigationVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void recycle() {
		super.recycle();
		// Pops only when our delegate is still on top, so a delegate pushed after it stays.
		if (gc.getDelegate() == gcd) {
			gc.popDelegate();
		}

		assistWidgetRoot = null;
		assistMap.clear();
		gcd = null;

		stepStack.clear();
	}

	/**
	 * The current step's widget, or null when no step has been pushed.
	 */
	private GuiWidget getStepStackTop() {
		GuiWidget ret = null;

		if (!stepStack.isEmpty()) {
			ret = stepStack.get(stepStack.size() - 1).getWidget();
		}
		return ret;
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues dmv, RefreshKind rk) {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.valueNotificationAsRootWidget(dmv, rk);
		}
	}

	@Override
	public void valueNotificationAsListItem(LdmValues dmv) {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.valueNotificationAsListItem(dmv);
		} 
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		final GuiWidget widget = getStepStackTop();
		return (widget != null) ? widget.getActionBar(defBar) : defBar;
	}

	@Override
	public boolean skipWidgetOnReturn() {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.skipWidgetOnReturn();
		} 
		return false;
	}

	@Override
	public SwitchDevicePreference shouldSwitchDevice(LdmDevice newDevice) {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.shouldSwitchDevice(newDevice);
		}
		return SwitchDevicePreference.NO;
	}

	@Override
	public void onGainingFocus() {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.onGainingFocus();
		}
	}

	@Override
	public void onLoosingFocus() {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.onLoosingFocus();
		}
	}

	@Override
	public void onDeviceDiscoveryStarted() {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.onDeviceDiscoveryStarted();
		}
	}

	@Override
	public void onDeviceDiscoveryStopped() {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.onDeviceDiscoveryStopped();
		}
	}

	@Override
	public void onDeviceDiscovered(LdmDevice dev) {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			widget.onDeviceDiscovered(dev);
		}
	}

	@Override
	public boolean onBackPressed() {
		final GuiWidget widget = getStepStackTop();
		if (widget != null) {
			if (!widget.onBackPressed()) {
				gcd.widgetFinished();
			}
		}

		return true;
	}

	public boolean overrideWidgetFinished() {
		return false;
	}

	@Override
	public Object getFromAssistMap(String key) {
		return assistMap.get(key);
	}

	@Override
	public void putInAssistMap(String key, Object val) {
		assistMap.put(key, val);
	}

	@Override
	public void popWidget() {
		goBackInStack();
	}

	@Override
	public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
		AssistWidgetAbstraction.PageNumber pagenumber = null;
		if (getCurrentAssistWidget() != null) {
			pagenumber = getCurrentAssistWidget().getPageNumber();
		}
		return pagenumber;
	}

	@Override
	public void updateButtons() {
		setupButtons(assistWidgetRoot);
	}

	@Override
	public boolean isBottomPanelVisible() {
		return false;
	}

	/**
	 * Answering yes sends command 93 through MultipumpHelper. The widget finishes only after the
	 * command reports delivery, so declining leaves the flow unchanged.
	 */
	private void showBusConnectionCancelDialog(int titleId, int messageId) {
		R10kDialog dialog = DialogUtils.getInstance().showBusCancelDialog(this.gc, titleId, messageId);
		dialog.setYesListener(() -> {
			final GuiContext.RequestSetStatusAdapter requestCallback = new GuiContext.RequestSetStatusAdapter() {
				@Override
				public void delivered() {
					gc.finishWidget();
				}
			};
			new MultipumpHelper().sendCommand(gc, 93, requestCallback);
			TrackerUtils.getTrackerInstance().trackEventWithParam("quitSetupClicked", "dashBoardWidgetNavigate");
		});
		dialog.showDarkBg(R.color.go_merge_dark_transparent);
	}

}
