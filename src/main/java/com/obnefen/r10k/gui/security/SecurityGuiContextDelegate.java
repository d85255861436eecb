/*
 * Keeps a stack of assist widgets for the security screens and mirrors it as a stack of child
 * frames in a ViewFlipper. enterAssistGuiWidget pushes a widget, and widgetFinished pops it
 * together with any widgets below that ask to be skipped on return. Both then call
 * buildDynamicGUI, which compares the flipper's child count with the stack size to decide whether
 * to slide forward with a new frame or slide back and drop a frame. Each pop is matched by a
 * popWidget call on the shared AssistContext. When the stack empties, the delegate removes itself
 * from the parent GuiContext's delegate list and hands control back to the parent.
 */
package com.obnefen.r10k.gui.security;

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

public class SecurityGuiContextDelegate implements GuiContextDelegate {
	private static final String LOG = "AssistGuiContextDelegate";
	
	private final Context ctx;
	private final ViewFlipper viewFlipper;
	private final GuiContext parentGuiContext;
	private final AssistContext assistContext;
	/**
	 * The top of the stack is the last element; its frame is the flipper's displayed child.
	 */
	private final List<AssistWidgetAbstraction> widgetStack;
	private HashMap<String, Integer> uriKeyValue = new HashMap<String, Integer>();
	private LdmUri ldmUri;
	
	public SecurityGuiContextDelegate(ViewGroup screenContainer, AssistContext assitContext, GuiContext parentGuiContext) {
		this.assistContext = assitContext;
		this.parentGuiContext = parentGuiContext;
		this.ctx = screenContainer.getContext();
		this.viewFlipper = (ViewFlipper) screenContainer.findViewById(R.id.security_viewflipper);
		this.widgetStack = new ArrayList<AssistWidgetAbstraction>();
	}
	
	

	@Override
	public void sendRequestSetThenFinish(LdmRequestSet request, RequestSetStatus status) {
		
	}

	@Override
	public void startNext(AssistWidgetAbstraction awi) {
		assistContext.startNext(awi);
	}
	
	public void enterAssistGuiWidget(AssistWidgetAbstraction awi) {
		if (awi.getWidget().overrideEnterwidget()) return;
		// Re-entering the widget that is already on top is ignored, so it is not pushed twice.
		if (widgetStack.size() > 0) {
			if (awi == widgetStack.get(widgetStack.size() - 1)) {
				return;
			}
		}

		// While the flipper is animating, the request is dropped rather than queued.
		if (viewFlipper.isFlipping()) {
			Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
			return;
		}
		if (widgetStack.size() > 0) {
			final AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
			if (oldTop == awi) {
				Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
				return;
			}
			parentGuiContext.hideDialogIfAny();
			// The previous top widget loses focus but keeps its frame, so it can be shown again
			// when the new widget finishes.
			oldTop.getWidget().onLoosingFocus();
		}
		widgetStack.add(awi);
		buildDynamicGUI();
	}

	
	@Override
	public void widgetFinished() {
		if (widgetStack.size() > 0) {
			// The popped widget's frame stays in the flipper here; buildDynamicGUI removes it
			// after sliding back.
			final AssistWidgetAbstraction oldTopAw = widgetStack.remove(widgetStack.size() - 1);
			parentGuiContext.hideDialogIfAny();

			oldTopAw.getWidget().onLoosingFocus();
			oldTopAw.getWidget().recycle();
			assistContext.popWidget();
		}
		// Widgets that answer skipWidgetOnReturn are popped in turn until a widget that wants to
		// be shown again is on top.
		while (widgetStack.size() > 0) {
			final AssistWidgetAbstraction newTopAw = widgetStack.get(widgetStack.size() - 1);
			if (!newTopAw.getWidget().skipWidgetOnReturn()) break;
			newTopAw.getWidget().recycle();
			assistContext.popWidget();
			widgetStack.remove(widgetStack.size() - 1);
			
			int viewCount = viewFlipper.getChildCount();
			// Removes the frame just below the displayed one, keeping the outgoing top frame for
			// the slide-back animation. For example, with frames A, B and C, if C finishes and B
			// is skipped, index 1 (B) is removed, leaving A and C, and the stack is [A].
			viewFlipper.removeViewAt(viewCount -2);
		}
		if (widgetStack.size() == 0) {
			// Only the first matching delegate is removed; the break ends the loop right after
			// changing the list it iterates.
			for(GuiContextDelegate delegageTmp : parentGuiContext.getListDelegate()){
				if(delegageTmp instanceof SecurityGuiContextDelegate){
					parentGuiContext.getListDelegate().remove(delegageTmp);
					break;
				}	
			}
			
			parentGuiContext.widgetFinished();
		}
		buildDynamicGUI();

	}
	
	/**
	 * Returns null when the stack is empty.
	 */
	private GuiWidget currentWidget() {
		GuiWidget topwidget = null;
		if (widgetStack.size() > 0) {
			final AssistWidgetAbstraction topAw = widgetStack.get(widgetStack.size() - 1);
			topwidget = topAw.getWidget();
		} 
		return topwidget;
	}

	
	private void buildDynamicGUI() {
		final GuiWidget topwidget = currentWidget();
		if (topwidget == null) {
			return;
		}
		int viewCount = viewFlipper.getChildCount();
		// More frames than widgets means a widget was popped. With two frames and a stack of one,
		// the flipper slides back to the previous frame and then removes the last one.
		if (viewCount > widgetStack.size()) {
			viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
			viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim);
			viewFlipper.showPrevious();
			viewFlipper.removeViewAt(viewFlipper.getChildCount()-1);
		}
		else if (viewCount < widgetStack.size()) {
			final FrameLayout newStackFrame = new FrameLayout(viewFlipper.getContext());
			newStackFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// The first frame is added without setting slide animations.
			if (viewCount > 0) {
				viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim);
				viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim);
			}
			viewFlipper.addView(newStackFrame);
			viewFlipper.showNext();
			topwidget.showAsRootWidget(newStackFrame);
		}
		// These steps run for both directions and for an unchanged stack, refreshing title, focus,
		// values, buttons and page tracking for the top widget.
		parentGuiContext.updateActionBarTitle(topwidget.getTopTitle(viewFlipper.getContext()));
		topwidget.onGainingFocus();
		updatePollTables();
		assistContext.updateButtons();
		
		List<String> menuStructure = new ArrayList<String>();
		menuStructure.add(topwidget.getTrackingStringInEnglish(ctx));
		parentGuiContext.trackPageView(menuStructure);
	}
	
	private void updatePollTables() {
		try {
			final GuiWidget topwidget = currentWidget();
			if (topwidget != null) {
				topwidget.valueNotificationAsRootWidget(parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL);
			}
		}
		catch (RuntimeException e) {
			// In developer builds the exception is rethrown so it surfaces; otherwise it is only
			// logged.
			if (R10KApplication.globalDeveloperFeatureEnable()) {
				throw e;
			}
			Log.e(LOG, "updatePollTables", e);
		}
	}

	@Override
	public void enterGuiWidget(GuiWidget gw) {
		
	}

	@Override
	public AssistContext getAssistContext() {
		return assistContext;
	}

	public int getStackSize(){
		return widgetStack.size();
	}
	
	public void popWidget(){
		assistContext.popWidget();
	}
	
	public HashMap<String, Integer> getUriKeyValue() {
		return uriKeyValue;
	}
	
	public LdmUri getLdmUri() {
		return ldmUri;
	}

	public void setLdmUri(LdmUri ldmUri) {
		this.ldmUri = ldmUri;
	}
	
	public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
		return assistContext.getLastPageNumber();
	}

	
}
