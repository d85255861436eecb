/*
 * Base for one assist step: it pairs a GuiWidget with a name, an id and an optional page number,
 * and gives default answers to the questions the assist flow asks. These cover the navigation,
 * header and step-counter visibility, the next step and the request hooks. Subclasses override
 * only the hooks they need, and the listener setters here do nothing.
 */
package com.obnefen.r10k.gui.assist;

import android.content.res.Resources;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.multipump.RequestCompleted;
import com.obnefen.r10k.gui.initialsetup.IMotorProtection;
import com.obnefen.r10k.gui.io.FullNameListner;
import com.obnefen.r10k.gui.io.IWidgetImageResource;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.io.ReconfigListener;
import com.obnefen.r10k.gui.security.EnabledDisabled;
import com.obnefen.r10k.gui.security.IConfirm;
import com.obnefen.r10k.ldm.LdmRequestSet;

public abstract class AssistWidgetAbstraction {

	/**
	 * Immutable step position; inc returns a new value one step further with the same total, e.g.
	 * (2, 5) becomes (3, 5).
	 */
	public static class PageNumber {

		public final int number;
		public final int total;

		public PageNumber(int number, int total) {
			this.number = number;
			this.total = total;
		}

		public PageNumber inc() {
			return new PageNumber(number + 1, total);
		}

	}

	private static final int DEFAULT_ICON_RES_ID = 0;

	/**
	 * Widgets are identified by their name and id.
	 */
	protected final String name;
	protected final int id;



	protected AssistWidgetAbstraction(GuiContext gc, String name, int id) {
		this.gc = gc;
		this.name = name;
		this.id = id;
	}

	protected final GuiContext gc;
	private PageNumber pageNumber;

	public int getId() {
		return id;
	}

	public void setPageNumber(PageNumber pageNumber) {
		this.pageNumber = pageNumber;
	}

	public boolean handlesNextButton() {
		return true;
	}

	public abstract GuiWidget getWidget();

	public void motorProtection(IMotorProtection i) {

	}

	public boolean onNextClicked() {
		return false;
	}

	public boolean onBackClicked() {
		return false;
	}

	public abstract int widgetTitleResId(Resources res);

	public String widgetTitleString(Resources ressources) {
		// Requires widgetTitleResId to return a valid string id, otherwise the Resources lookup
		// throws.
		return ressources.getString(widgetTitleResId(ressources));
	}

	public boolean isNextButtonVisible() {
		return true;
	}

	/**
	 * Returns -1 when no PageNumber has been set, as totalNumberOfSteps does.
	 */
	public int widgetNumber() {
		return pageNumber != null ? pageNumber.number : -1;
	}

	public int totalNumberOfSteps() {
		return pageNumber != null ? pageNumber.total : -1;
	}

	/**
	 * Null by default; AssistGuiContextDelegate.sendRequestSetThenFinish passes this result to
	 * startNext once a request set is delivered.
	 */
	public AssistWidgetAbstraction getNextStep() {
		return null;
	}

	public PageNumber getPageNumber() {
		return this.pageNumber;
	}

	public boolean isFirstWidget() {
		return false;
	}

	public boolean isLastWidget() {
		return false;
	}

	public LdmRequestSet getPreconfigureRequest() {
		return null;
	}

	public boolean isRequestBeforeNext() {
		return false;
	}

	public boolean isHeaderVisible() {
		return true;
	}

	public void widgetHeaderResId(IWidgetImageResource icon) {

	}

	// Reconfig related or common
	public boolean isNavigationVisible() {
		return true;
	}

	public boolean isReconfigWidget() {
		return false;
	}

	public PageNumber getCurrentStackPageNumber() {
		// Assumes that the GuiContext's delegate, when not null, is an AssistGuiContextDelegate,
		// otherwise the cast throws. The page number comes from the AssistContext, not from this
		// widget.
		AssistGuiContextDelegate assistGuiContextDelegate = (AssistGuiContextDelegate) gc.getDelegate();
		if (assistGuiContextDelegate != null){
			return (assistGuiContextDelegate).getLastPageNumber();
		}
		return null;
	}

	public void setConfirm(IConfirm c) {

	}


	public void setReconfigView(ReconfigListener mReconfigListner) {
		
	}


	public int getHeaderIconResId() {
		return DEFAULT_ICON_RES_ID;
	}

	public boolean isStepCounterVisible() {
		return true;
	}

	public void sendReq(RequestCompleted request) {
		
	}



	public void setNextDisable(NextDisability nextdisability) {
		
	}

	public void setKeyboardVisible(KeyboardVisibility k) {
		
	}

	public void setFullNameView(FullNameListner fullnameListner) {
		
	}

	public void setEnabledDisabled(EnabledDisabled e) {
		
	}

}
