/*
 * Drives a multi-step security assistant. Steps are kept on a stack whose top is the current step.
 * The header and buttons are rebuilt from that step each time it changes, and host callbacks such
 * as value updates, focus changes and back presses are forwarded to the top step's widget.
 * showAsRootWidget must run first, because it creates the handler and the
 * SecurityGuiContextDelegate that startNext, recycle and updateSecurityValues use. Values
 * collected in the delegate's URI map, or a confirmed PIN, are packed into one LdmRequestSet and
 * sent. After delivery the GUI is locked for SecurityWidget.Delay and then the assistant is torn
 * down.
 */
package com.obnefen.r10k.gui.security;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbstractSecurityWidget extends MeasureWidget implements AssistContext {

	private final static String TAG = "AbstractAssistWidget";

	/**
	 * Ordered list of steps used as a stack: the last element is the current step, and an empty
	 * list means no current step.
	 */
	protected final List<AssistWidgetAbstraction> stepStack = new ArrayList<AssistWidgetAbstraction>();

	private ViewGroup assistWidgetRoot;

	protected SecurityGuiContextDelegate gcd;

	private Handler handler;

	/**
	 * Cleared in the constructor, in showAsRootWidget and in recycle; nothing else in this class
	 * reads from it or writes to it.
	 */
	private Map<String,Object> assistMap = new HashMap<String,Object>();

	public AbstractSecurityWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
		assistMap.clear();
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup root_layout) {
		super.showAsRootWidget(assistWidgetRoot = inflateViewGroup(
				R.layout.security_widget_skeleton, root_layout));
		setupButtons(assistWidgetRoot);
		handler = new Handler(Looper.getMainLooper());
		gcd = new SecurityGuiContextDelegate(assistWidgetRoot, this, gc);
		gc.pushDelegate(gcd);
		assistMap.clear();
	}

	/**
	 * Title precedence is a resource id other than -1 first, then a non-null string, otherwise the
	 * title is cleared.
	 */
	private void setHeader(AssistWidgetAbstraction newTop) {
		View headerView;
		int resIDTitle = newTop.widgetTitleResId(assistWidgetRoot
				.getResources());
		String stringTitle = newTop.widgetTitleString(assistWidgetRoot
				.getResources());
		if (resIDTitle != -1) {
			setHeaderTitle(resIDTitle);
		} else if (stringTitle != null) {
			setHeaderTitle(stringTitle);
		} else {
			headerView = assistWidgetRoot.findViewById(R.id.security_header);
			TextView headerTitleView = (TextView) headerView
					.findViewById(R.id.header_title);
			headerTitleView.setText("");
		}
	}

	private void setHeaderTitle(String stringTitle) {
		View headerView;
		headerView = assistWidgetRoot.findViewById(R.id.security_header);
		TextView headerTitleView = (TextView) headerView
				.findViewById(R.id.header_title);
		headerTitleView.setText(stringTitle);
	}

	public void setHeaderTitle(int resIDTitle) {
		View headerView;
		headerView = assistWidgetRoot.findViewById(R.id.security_header);
		TextView headerTitleView = (TextView) headerView
				.findViewById(R.id.header_title);
		if (resIDTitle == -1) {
			headerTitleView.setText("");
		} else {
			updateText(headerTitleView, resIDTitle);
		}
	}

	/**
	 * Missing counter views are tolerated; the total gets three trailing spaces, so for example
	 * page 2 of 5 shows "2" and "5   ".
	 */
	public View setHeaderPageNumber(int pageNumber, int numberOfPages) {
		View headerView = assistWidgetRoot
				.findViewById(R.id.security_header);
		TextView pageNumberView = (TextView) headerView
				.findViewById(R.id.cio_page_counter_pagenumber);
		TextView totalPagesView = (TextView) headerView
				.findViewById(R.id.cio_page_counter_total_pages);

		Log.w(TAG, "updating page numbers for " + pageNumberView + " to "
				+ pageNumber + " and " + totalPagesView + " to " + numberOfPages);
		if (pageNumberView != null) {
			pageNumberView.setText("" + pageNumber);
		}
		if (totalPagesView != null) {
			totalPagesView.setText(numberOfPages + "   ");
		}

		return headerView;
	}

	/**
	 * The back button is always wired. If the step handles Next, Done is hidden and Next is shown
	 * or hidden per the step. Otherwise, on the last step Next is hidden and Done is shown. On any
	 * other step neither button is touched here.
	 */
	private void setupButtons(ViewGroup root) {
		final View leftButton = root.findViewById(R.id.security_button_goleft);
		final View rightButton = root
				.findViewById(R.id.security_button_goright);
		final View done = root.findViewById(R.id.security_button_done);

		// We always have a back button
		setBackButtonHandler(leftButton);

		if (getCurrentAssistWidget() != null
				&& getCurrentAssistWidget().handlesNextButton()) {
			done.setVisibility(View.GONE);

			if (getCurrentAssistWidget().isNextButtonVisible()) {
				// We need a next button
				setNextButtonHandler(rightButton);
			} else {
				rightButton.setVisibility(View.GONE);
			}

		} else if (isCurrentWidgetTheLast()) {
			rightButton.setVisibility(View.GONE);
			setDoneButtonHandler(done);

		}
	}

	@Override
	public AssistWidgetAbstraction getCurrentAssistWidget() {
		if (stepStack != null && stepStack.size() > 0) {
			return stepStack.get(stepStack.size() - 1);
		} else {
			return null;
		}
	}

	private boolean isCurrentWidgetTheFirst() {
		return stepStack != null && stepStack.size() == 1;
	}

	/**
	 * Values of -1 mean unknown and never match. For example, totalNumberOfSteps 3 and
	 * widgetNumber 3 make the step last, while widgetNumber -1 only counts if isLastWidget returns
	 * true.
	 */
	private boolean isCurrentWidgetTheLast() {
		// The step is last if it says so explicitly, or if its widget number
		// equals the total number of steps
		AssistWidgetAbstraction currentstep = getCurrentAssistWidget();
		boolean isLast = currentstep != null
				&& (currentstep.isLastWidget() || (currentstep.totalNumberOfSteps() != -1
						&& currentstep.widgetNumber() != -1 && currentstep
							.totalNumberOfSteps() == currentstep.widgetNumber()));
		return isLast;
	}

	/**
	 * On the first step, back tears the assistant down and finishes it. On later steps the step
	 * may consume the click through onBackClicked, and if it returns false the widget is finished
	 * without popping the stack.
	 */
	private void setBackButtonHandler(View left) {
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCurrentWidgetTheFirst()) {
					recycle();
					gc.widgetFinished();
				} else if (!getCurrentAssistWidget().onBackClicked()) {
					gc.widgetFinished();
				}
			}
		});
	}

	/**
	 * Done clears the GO-enabled flag and sends every value gathered in the delegate's URI map.
	 */
	private void setDoneButtonHandler(View done) {
		done.setVisibility(View.VISIBLE);

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SecurityWidget.isGOEnabled = false;
				updateSecurityValues();

			}
		});

	}

	/**
	 * The current step may consume Next through onNextClicked. Otherwise its getNextStep result is
	 * pushed through startNext, and a null result is only logged.
	 */
	private void setNextButtonHandler(final View next) {
		next.setVisibility(View.VISIBLE);

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getCurrentAssistWidget() != null) {

					// The view represented by the assist widget gets first
					// shot at catching the click
					if (getCurrentAssistWidget().onNextClicked()) {
						Log.d(TAG, "Next click consumed by assist step");
					} else {

						// Next is not consumed by the AssistWidget, so we
						// get it
						AssistWidgetAbstraction nextstep = getCurrentAssistWidget()
								.getNextStep();
						if (nextstep != null) {
							startNext(nextstep);
						} else {
							Log.w(TAG,
									"Trying to start next widget, but it is null!");
						}
					}

				}
			}
		});

	}

	/**
	 * Only for a step that is not last and wants a header: the background is set, the header is
	 * shown and the page-counter views are hidden. In every other case the views are left as they
	 * were.
	 */
	private void setVisibility() {
		AssistWidgetAbstraction currentstep = getCurrentAssistWidget();
		if (currentstep != null && !currentstep.isLastWidget()
				&& currentstep.isHeaderVisible()) {

			View securityRootLayout = assistWidgetRoot
					.findViewById(R.id.security_root_layout);
			securityRootLayout
					.setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);

			View view = assistWidgetRoot.findViewById(R.id.security_header);
			view.setVisibility(View.VISIBLE);

			view.findViewById(R.id.cio_page_counter_pagenumber)
					.setVisibility(View.GONE);

			view.findViewById(R.id.cio_page_counter_divider).setVisibility(
					View.GONE);
			view.findViewById(R.id.cio_page_counter_total_pages)
					.setVisibility(View.GONE);

		}

	}

	/**
	 * Gives the step a callback whose boolean becomes the enabled state of both Next and Done.
	 * Both buttons start enabled, so a step that wants them disabled must call the callback, as
	 * GOEnableDisableScreenUI does with false.
	 */
	private void setNextDisability(ViewGroup root) {
		final View rightButton = root
				.findViewById(R.id.security_button_goright);
		final View doneButton = root.findViewById(R.id.security_button_done);

		AssistWidgetAbstraction currentstep = getCurrentAssistWidget();
		if (currentstep != null) {
			currentstep.setNextDisable(new NextDisability() {

				@Override
				public void setNextDisability(boolean nextdisable) {
					rightButton.setEnabled(nextdisable);
					doneButton.setEnabled(nextdisable);

				}
			});

			rightButton.setEnabled(true);
			doneButton.setEnabled(true);

		}
	}

	/**
	 * Lets the step switch the footer: true hides Done and wires Next, false hides Next and wires
	 * Done.
	 */
	private void setEnabledDisabled(ViewGroup root) {
		final View rightButton = root
				.findViewById(R.id.security_button_goright);
		final View doneButton = root.findViewById(R.id.security_button_done);

		AssistWidgetAbstraction currentstep = getCurrentAssistWidget();
		if (currentstep != null) {
			currentstep.setEnabledDisabled(new EnabledDisabled() {

				@Override
				public void setEnabledDisabled(boolean enabled) {
					if (enabled) {
						doneButton.setVisibility(View.GONE);
						setNextButtonHandler(rightButton);
					} else {
						rightButton.setVisibility(View.GONE);
						setDoneButtonHandler(doneButton);
					}
				}
			});
		}
	}

	private void setConfirm() {
		AssistWidgetAbstraction currentstep = getCurrentAssistWidget();
		if (currentstep != null) {
			// The PIN must have at least four characters, each a decimal digit, or parsing throws.
			// For example, "4071" gives digits 4, 0, 7 and 1. The enable flag and the PIN are
			// merged into one request set.
			currentstep.setConfirm(new IConfirm() {

				@Override
				public void onConfirm(String pincode) {
					int digit1 = Integer.parseInt(pincode.substring(0, 1));
					int digit2 = Integer.parseInt(pincode.substring(1, 2));
					int digit3 = Integer.parseInt(pincode.substring(2, 3));
					int digit4 = Integer.parseInt(pincode.substring(3, 4));
					LdmRequestSet set = new LdmRequestSet();
					HashMap<String, GeniClass10ValueType> tempStore = new HashMap<String, GeniClass10ValueType>();
					set = setLdmRequest(
							set,
							tempStore,
							LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED, 1.0F);
					getDataObject(set, tempStore,
							LdmUris.LCLCD_GO_SECURITY_PINCODE, digit1, digit2,
							digit3, digit4);
					set = getClass10Setup(set, tempStore);
					set.setNoPiggyBackPoll(true);
					setClass10Value(set);
				}
			});
		}
	}

	/**
	 * Copies every merged parent value from tempStore into the request set, keyed by its parent
	 * URI string.
	 */
	private LdmRequestSet getClass10Setup(LdmRequestSet class10Setup,
			HashMap<String, GeniClass10ValueType> tempStore) {
		for (Map.Entry<String, GeniClass10ValueType> entry : tempStore.entrySet()) {
			class10Setup.setObject(new LdmUriImpl(entry.getKey()),
					entry.getValue());
		}
		return class10Setup;
	}

	/**
	 * Pushing the instance that is already on top is ignored, so the same step is never stacked
	 * twice. Null steps and steps without a widget are logged and not pushed. gcd must already
	 * exist, because showAsRootWidget creates it.
	 */
	@Override
	public void startNext(AssistWidgetAbstraction newTop) {
		if (stepStack.size() > 0
				&& newTop == stepStack.get(stepStack.size() - 1)) {
			return;
		}
		if (newTop != null) {
			if (newTop.getWidget() != null) {
				stepStack.add(newTop);
				reflectCurrentWidget(newTop);
				gcd.enterAssistGuiWidget(newTop);

			} else {
				Log.d(TAG,
						"next AssistWidgetInterface did not contain a widget - was null!");
			}
		} else {
			Log.d(TAG,
					"next AssistWidgetInterface did not contain a widget - was null!");
		}
	}

	/**
	 * With two or more steps the top is popped and the UI is rebuilt for the new top; with one or
	 * none the whole assistant is recycled.
	 */
	public void goBackInStack() {

		if (stepStack.size() > 1) {
			stepStack.remove(stepStack.size() - 1);
			final AssistWidgetAbstraction newTop = stepStack
					.get(stepStack.size() - 1);
			reflectCurrentWidget(newTop);

		} else {
			recycle();
		}
	}

	/**
	 * The order matters: visibility and buttons are set after the header, then the step's
	 * Next/Done callbacks and confirm callback are reattached to the new top.
	 */
	private void reflectCurrentWidget(AssistWidgetAbstraction newTop) {
		int last = newTop.totalNumberOfSteps();

		setHeaderPageNumber(newTop.widgetNumber(), last);
		setHeader(newTop);
		setVisibility();
		setupButtons(assistWidgetRoot);
		setNextDisability(assistWidgetRoot);
		setEnabledDisabled(assistWidgetRoot);
		setConfirm();
	}

	@Override
	public void popWidget() {
		goBackInStack();
	}

	/**
	 * Clears the collected URI values, the stack and the root view, dismisses any open PIN dialog
	 * and removes the first SecurityGuiContextDelegate from the context's list.
	 */
	@Override
	public void recycle() {
		super.recycle();
		gcd.getUriKeyValue().clear();
		assistWidgetRoot = null;
		assistMap.clear();
		stepStack.clear();

		PinDialog dialog = gc.getPincodeDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		List<GuiContextDelegate> list = gc.getListDelegate();
		for (GuiContextDelegate guiContextDelegate : list) {
			if (guiContextDelegate instanceof SecurityGuiContextDelegate) {
				gc.getListDelegate().remove(guiContextDelegate);
				// Stopping right after the removal means the loop never continues over the list it
				// has just changed.
				break;
			}
		}

	}

	/** Simply delegates to the last step in the stepStack. */
	private GuiWidget getStepStackTop() {
		if (stepStack.size() > 0) {
			return stepStack.get(stepStack.size() - 1).getWidget();
		} else {

			return null;
		}
	}

	/**
	 * This and the following overrides forward to the top step's widget. With an empty stack they
	 * do nothing or return a default: defBar, false or SwitchDevicePreference.NO.
	 */
	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements,
			RefreshKind rk) {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			top.valueNotificationAsRootWidget(measurements, rk);
		}
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			top.valueNotificationAsListItem(measurements);
		}
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		GuiWidget top = getStepStackTop();
		return top != null ? top.getActionBar(defBar) : defBar;
	}

	@Override
	public boolean skipWidgetOnReturn() {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			return top.skipWidgetOnReturn();
		} else {
			return false;
		}
	}

	@Override
	public SwitchDevicePreference shouldSwitchDevice(LdmDevice newDevice) {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			return top.shouldSwitchDevice(newDevice);
		} else {
			return SwitchDevicePreference.NO;
		}
	}

	@Override
	public void onGainingFocus() {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			top.onGainingFocus();
		}
	}

	@Override
	public void onLoosingFocus() {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			top.onLoosingFocus();
		}
	}

	@Override
	public void onDeviceDiscoveryStarted() {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			top.onDeviceDiscoveryStarted();
		}
	}

	@Override
	public void onDeviceDiscoveryStopped() {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			top.onDeviceDiscoveryStopped();
		}
	}

	@Override
	public void onDeviceDiscovered(LdmDevice device) {
		GuiWidget top = getStepStackTop();
		if (top != null) {
			top.onDeviceDiscovered(device);
		}
	}

	/**
	 * Back is always reported as consumed. When the top widget does not handle it, the delegate
	 * finishes the widget; with an empty stack nothing happens.
	 */
	@Override
	public boolean onBackPressed() {
		GuiWidget top = getStepStackTop();
		if (top != null && !top.onBackPressed()) {
			gcd.widgetFinished();
		}

		return true;
	}

	@Override
	public Object getFromAssistMap(String s) {
		return null;
	}

	@Override
	public void updateButtons() {
	}

	@Override
	public void putInAssistMap(String s, Object o) {
	}

	@Override
	public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
		if (getCurrentAssistWidget() != null) {
			return getCurrentAssistWidget().getPageNumber();
		} else {
			return null;
		}

	}

	public boolean overrideWidgetFinished() {
		return false;
	}

	@Override
	public boolean isBottomPanelVisible() {
		return false;
	}

	/**
	 * Entries with an empty key or a value of -1 are skipped; the others are merged through
	 * setLdmRequest before one request set is sent without a piggy-back poll.
	 */
	private void updateSecurityValues() {
		LdmRequestSet set = new LdmRequestSet();
		HashMap<String, GeniClass10ValueType> tempStore = new HashMap<String, GeniClass10ValueType>();
		for (int i = 0; i < gcd.getUriKeyValue().size(); i++) {
			for (Map.Entry<String, Integer> entry : gcd.getUriKeyValue()
					.entrySet()) {
				if (!TextUtils.isEmpty(entry.getKey())
						&& entry.getValue() != -1) {
					set = setLdmRequest(set, tempStore,
							new LdmUriImpl(entry.getKey()), entry.getValue());
				}
			}
		}
		set = getClass10Setup(set, tempStore);
		set.setNoPiggyBackPoll(true);
		setClass10Value(set);
	}

	/**
	 * The current value of uri is looked up, and only GeniClass10ValueType values are used;
	 * anything else leaves set unchanged. A value with a parent URI is written into the parent
	 * value, one per parent in tempStore, so several child URIs sharing a parent end in a single
	 * object. A value without a parent is updated and added to set directly.
	 */
	protected LdmRequestSet setLdmRequest(LdmRequestSet set,
			HashMap<String, GeniClass10ValueType> tempStore, LdmUri uri, float f) {
		LdmValues ldmValues = gc.getCurrentMeasurements();
		LdmValue value = ldmValues.getValue(uri);

		if (value instanceof GeniClass10ValueType) {
			GeniClass10ValueType valueType = (GeniClass10ValueType) value;
			LdmUri long_uri = valueType.getParentUri();
			if (long_uri != null) {
				GeniClass10ValueType clone = tempStore.get(long_uri.getUri());
				if (clone == null) {
					GeniClass10ValueType longValue = (GeniClass10ValueType) ldmValues
							.getValue(long_uri);
					longValue.updateValueInParentUri(f,
							valueType.getExpression());
					tempStore.put(long_uri.getUri(), longValue);
				} // end clone==null
				else {
					clone.updateValueInParentUri(f, valueType.getExpression());
				} // end else clone!=null
			} // end if long_uri!=null
			else {
				valueType.updateDataValue(f);
				set.setObject(uri, valueType);
			} // end long_uri==null
		} // end if valueType
		return set;
	}

	/**
	 * Only the delivered status is handled. It locks the entire GUI and schedules the teardown
	 * runnable on the main-looper handler after SecurityWidget.Delay.
	 */
	protected void setClass10Value(LdmRequestSet set) {
		GuiContext.RequestSetStatusAdapter adapter = new GuiContext.RequestSetStatusAdapter() {
			@Override
			public void delivered() {
				gc.setDisableEntireGui(true);
				handler.postDelayed(runnable, SecurityWidget.Delay);
			}
		};
		gc.sendRequestSet(set, adapter);
	}

	/**
	 * Unlocks the GUI, recycles the assistant and calls widgetFinished twice on the context.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			gc.setDisableEntireGui(false);
			recycle();
			gc.widgetFinished();
			gc.widgetFinished();
		}
	};

}
