/*
 * Drives the Scala initial setup wizard: keeps a stack of assist steps, mirrors it as pages in a
 * ViewFlipper, and holds the values the setup pages collect so later steps can read them. Entering
 * a step pushes it, and buildDynamicGUI adds and animates in a new page. Finishing pops it, also
 * drops any uncovered steps that ask to be skipped on return, and lets buildDynamicGUI slide back.
 * When the stack empties, the first setup delegate in the parent context's list is removed and the
 * parent is told the widget finished.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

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

public class InitialSetupGuiContextDelegateScala implements GuiContextDelegate {

	private final static String LOG = "AssistGuiContextDelegate";
	private final Context ctx;
	private final AssistContext ac;
	private final GuiContext parentGuiContext;
	/**
	 * Steps in entry order; the last element is the visible one. The flipper holds one page per
	 * step, plus one extra while a finished step's page waits to be removed.
	 */
	private final List<AssistWidgetAbstraction> widgetStack;
	private final ViewFlipper viewFlipper;
	/**
	 * Both maps are returned by reference, so callers fill and read them directly.
	 */
	private final HashMap<String, Float> UriKeyValue = new HashMap<String, Float>();
	private final HashMap<String, Float> MotorUriKeyValue = new HashMap<String, Float>();

	private String controlMode  = "";
	/**
	 * Values collected by the setup pages and read back by later steps; they stay empty, zero or
	 * false until a page sets them.
	 */
	private float runTime = 0;
	private int noOfStarts = 0;
	private String alternationType = "";
	private double alternationRuntime = 0.0;
	private boolean autoReset = false;
	private boolean cyclingAlarm = false;
	private String operatingMode = "";
	private String externalInput = "";
	private boolean isExternalSetupOn = false;
	private boolean isRunOnInputOn = false;
	private boolean isRunTimeEnabled = false;

	private GuiWidget.AvailableLevelTerminalURI Terminal;
	private LdmUri ldmUri;
	
	public InitialSetupGuiContextDelegateScala(ViewGroup innerRootContainer, AssistContext an, GuiContext gc) {
		this.ac = an;
		this.parentGuiContext = gc;
		this.ctx = innerRootContainer.getContext();
		this.viewFlipper = (ViewFlipper) innerRootContainer.findViewById(R.id.initial_setup_viewflipper);
		this.widgetStack = new ArrayList<AssistWidgetAbstraction>();

	}
	
	@Override
	public void startNext(AssistWidgetAbstraction wn) {
		ac.startNext(wn);
	}

	public void enterAssistGuiWidget(AssistWidgetAbstraction gw) {

		// A widget that overrides entry is never pushed, so no page is added for it.
		if (gw.getWidget().overrideEnterwidget()) {
			return;
		}
		if (this.widgetStack.size() > 0 && gw == this.widgetStack.get(this.widgetStack.size() - 1)) {
			// If enterGui gets called twice, as it may do in some cases,
			// we need to ignore that.
			return;
		}
		// While the flipper animates, the request is dropped rather than queued, so the step is
		// not entered.
		if (this.viewFlipper.isFlipping()) {
			Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
			return;
		}
		if (this.widgetStack.size() > 0) {
			AssistWidgetAbstraction wn2 = this.widgetStack.get(this.widgetStack.size() - 1);
			if (wn2 == gw) {
				Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
				return;
			}

			// Any dialog is hidden and the outgoing top loses focus before the new step is pushed.
			// Its page stays in the flipper so going back can show it again.
			this.parentGuiContext.hideDialogIfAny();
			wn2.getWidget().onLoosingFocus();
		}

		this.widgetStack.add(gw);
		buildDynamicGUI();
	}

	@Override
	public void widgetFinished() {
		if (this.widgetStack.size() > 0) {
			// The finished step's page is left in the flipper. buildDynamicGUI then sees one more
			// page than steps and removes it after sliding back.
			AssistWidgetAbstraction gw0 = this.widgetStack.remove(this.widgetStack.size() - 1);
			this.parentGuiContext.hideDialogIfAny();
			gw0.getWidget().onLoosingFocus();
			gw0.getWidget().recycle();
			// Keeps the assist context's own stack in step with this one.
			this.ac.popWidget();
		}

		while (this.widgetStack.size() > 0) {
			// A child widget has finished. Now we return to the parent widget.
			// But that one might not be a widget we want to show
			// because maybe the child widget was shown modal above it.
			AssistWidgetAbstraction gw1 = this.widgetStack.get(this.widgetStack.size() - 1);

			if (!gw1.getWidget().skipWidgetOnReturn()) {
				break;
			}
			gw1.getWidget().recycle();
			this.ac.popWidget();
			this.widgetStack.remove(this.widgetStack.size() - 1);

			int nviews = this.viewFlipper.getChildCount();
			// Removes the page just below the finished step's page, which is still last. Example:
			// steps A,B,C with pages a,b,c; C finishes, leaving A,B; if B is skipped, b at index 1
			// is removed, leaving pages a,c for step A, and buildDynamicGUI shows a and drops c.
			this.viewFlipper.removeViewAt(nviews - 2);
		}

		if (this.widgetStack.size() == 0) {
			// Only the first setup delegate found is removed; the loop stops right after removing
			// it.
			for (GuiContextDelegate smd : this.parentGuiContext.getListDelegate())
			{
				if (smd instanceof InitialSetupGuiContextDelegateScala)
				{
					this.parentGuiContext.getListDelegate().remove(smd);
	
					break;
				}
			}
			
			this.parentGuiContext.widgetFinished();
		}

		// Returns at once if the stack is now empty.
		buildDynamicGUI();
	}
	
	private GuiWidget currentWidget() {
		if (this.widgetStack.size() > 0) {
			AssistWidgetAbstraction gw = this.widgetStack.get(this.widgetStack.size() - 1);
			return gw.getWidget();
		}
		return null;
	}

	public void buildDynamicGUI() {
		GuiWidget gw = currentWidget();
		if (gw == null) {
			return;
		}

		int nviews = this.viewFlipper.getChildCount();
		// Comparing the flipper's page count with the stack size gives the direction: more pages
		// means back, fewer means forward, equal means only a refresh.
		if (nviews > this.widgetStack.size()) {
			// We are going backwards, so we animate like that
			this.viewFlipper.setInAnimation(this.ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
			this.viewFlipper.setOutAnimation(this.ctx, R.anim.homescreen_viewflipper_out_toright_anim);
			this.viewFlipper.showPrevious();
			// The ViewFlipper still has an old nextView. Recycle it.
			this.viewFlipper.removeViewAt(this.viewFlipper.getChildCount() - 1);

		} else if (nviews < this.widgetStack.size()) {
			// We are going forwards, so we animate like that
			FrameLayout fl = new FrameLayout(this.viewFlipper.getContext());
			fl.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			if (nviews > 0) {
				// If the viewFlipper ever got a next view,
				// then we use this animation.
				// That is, if not the first
				// It should not be done for the
				// first one because in this
				// particular case it is:
				// From nothing
				// to something.
				this.viewFlipper.setInAnimation(this.ctx,

						R.anim.homescreen_viewflipper_in_fromright_anim);
				this.viewFlipper.setOutAnimation(this.ctx,

						R.anim.homescreen_viewflipper_out_toleft_anim);
			}

			this.viewFlipper.addView(fl);
			this.viewFlipper.showNext();

			// The widget builds its views only when its page is created going forward; going back
			// reuses the page built earlier.
			gw.showAsRootWidget(fl);
		} else {
			// We have the right number of views, so let us simply show the
			// topmost widget.
		}

		// These steps run in all three cases, so even an equal count refreshes the title, focus,
		// measurements, buttons and page tracking.
		this.parentGuiContext.updateActionBarTitle(gw.getTopTitle(this.viewFlipper.getContext()));

		gw.onGainingFocus();
		updatePollTables();
		ac.updateButtons();

		List<String> pageViews = new ArrayList<String>();
		pageViews.add(gw.getTrackingStringInEnglish(this.ctx));
		parentGuiContext.trackPageView(pageViews);
	}

	public void updatePollTables() {

		try {
			GuiWidget gw = currentWidget();
			if (gw != null) {
				// Pushes the current measurements to the visible widget as a manual refresh; does
				// nothing on an empty stack.
				gw.valueNotificationAsRootWidget(this.parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL);
			}
		} catch (RuntimeException e) {

			// With developer features on, a widget's runtime error is rethrown; otherwise it is
			// only logged and the wizard keeps running.
			if (R10KApplication.globalDeveloperFeatureEnable()) {
				throw e;
			} else {
				Log.e(LOG, "updatePollTables", e);
			}
		}
	}

	@Override
	public void enterGuiWidget(GuiWidget gw) {
		
	}

	@Override
	public void sendRequestSetThenFinish(LdmRequestSet reqset, RequestSetStatus from) {
		
	}

	public int getStackSize() {
		return this.widgetStack.size();
	}

	/**
	 * Pops only the assist context; widgetStack and the flipper are left unchanged.
	 */
	public void popWidget() {
		this.ac.popWidget();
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
		this.Terminal = terminal;
	}
	
	public LdmUri getLdmUri() {
		return ldmUri;
	}

	public void setLdmUri(LdmUri ldmUri) {
		this.ldmUri = ldmUri;
	}
	
	public AssistWidgetAbstraction.PageNumber getLastPageNumber()
	{
		return this.ac.getLastPageNumber();
	}
	
	@Override
	public AssistContext getAssistContext() {
		return this.ac;
	}
	
	public void setControlMode(String controlMode)
	{
		this.controlMode = controlMode;
	}
	
	public String getControlMode()
	{
		return this.controlMode;
	}
	
	public float getRunTime()
	{
		return this.runTime;
	}
	
	public void setRunTime(float runTime)
	{
		this.runTime = runTime;
	}
	
	public String getAlternationType()
	{
		return this.alternationType;
	}
	
	public void setAlternationType(String alternationType)
	{
		this.alternationType = alternationType;
	}
	
	public double getAlternationRuntime()
	{
		return this.alternationRuntime;
	}
	
	public void setAlternationRuntime(double alternationRuntime)
	{
		this.alternationRuntime = alternationRuntime;
	}
	
	public boolean isAutoReset()
	{
		return this.autoReset;
	}
	
	public void setAutoReset(boolean autoReset)
	{
		this.autoReset = autoReset;
	}
	
	public boolean isCyclingAlarm()
	{
		return this.cyclingAlarm;
	}
	
	public void setCyclingAlarm(boolean cyclingAlarm)
	{
		this.cyclingAlarm = cyclingAlarm;
	}
	
	public String getOperatingMode()
	{
		return this.operatingMode;
	}
	
	public void setOperatingMode(String operatingMode)
	{
		this.operatingMode = operatingMode;
	}
	
	public String getExternalInput()
	{
		return this.externalInput;
	}
	
	public void setExternalInput(String externalInput)
	{
		this.externalInput = externalInput;
	}

	public boolean isExternalSetupOn() {
		return isExternalSetupOn;
	}

	public void setExternalSetupOn(boolean isExternalSetupOn) {
		this.isExternalSetupOn = isExternalSetupOn;
	}
	
	public boolean isRunOnInputOn()
	{
		return isRunOnInputOn;
	}
	
	public void setRunOnInputOn(boolean isRunOnInputOn)
	{
		this.isRunOnInputOn = isRunOnInputOn;
	}
	
	public boolean isRunTimeEnabled()
	{
		return isRunTimeEnabled;
	}
	
	public void setRunTimeEnabled(boolean isRunTimeEnabled)
	{
		this.isRunTimeEnabled = isRunTimeEnabled;
	}

	public int getNoOfStarts() {
		return noOfStarts;
	}

	public void setNoOfStarts(int noOfStarts) {
		this.noOfStarts = noOfStarts;
	}
}
