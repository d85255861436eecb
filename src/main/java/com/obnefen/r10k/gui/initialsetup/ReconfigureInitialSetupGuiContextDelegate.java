/*
 * Runs the reconfigure setup flow as a stack of assist steps shown in a ViewFlipper.
 * enterAssistGuiWidget pushes a step, and widgetFinished pops it together with any steps that ask
 * to be skipped on return. buildDynamicGUI then brings the flipper's child count in line with the
 * stack, animating forward or back, before refreshing the title, focus, values, buttons and page
 * tracking. When the stack empties, the delegate removes itself from the parent context and
 * finishes that context. The setup data, reconfig object and URI value map are held here for the
 * steps to share.
 */
package com.obnefen.r10k.gui.initialsetup;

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

public class ReconfigureInitialSetupGuiContextDelegate implements GuiContextDelegate {
	
	private static final String LOG = "AssistGuiContextDelegate";
	/**
	 * buildDynamicGUI adds or removes one flipper child per call to keep the child count matching
	 * the size of this stack.
	 */
	private final List<AssistWidgetAbstraction> widgetStack;
	private final ViewFlipper viewFlipper;
	private final Context ctx;
	private final GuiContext parentGuiContext;
	private final AssistContext ac;
	private HashMap<String, Float> UriKeyValue = new HashMap<String, Float>();
	private LdmUri ldmUri;
	private InitialSetupAnalogScreen7UI.ReconfigData data;
	private InitialSetupAnalogScreen7UI.Reconfig reconfig;
	
	public ReconfigureInitialSetupGuiContextDelegate(ViewGroup rootLayout, AssistContext ac, GuiContext parentGuiContext) {
		this.ac = ac;
		this.parentGuiContext = parentGuiContext;
		this.ctx = rootLayout.getContext();
		this.viewFlipper = (ViewFlipper) rootLayout.findViewById(R.id.security_viewflipper);
		this.widgetStack = new ArrayList<AssistWidgetAbstraction>();
	}
	
	@Override
	public void startNext(AssistWidgetAbstraction awi) {
		ac.startNext(awi);
	}
	
	public void enterAssistGuiWidget(AssistWidgetAbstraction awi) {
		// Steps whose widget overrides entry, or that are already on top, are not pushed.
		if (awi.getWidget().overrideEnterwidget() == true) {
			return;
		} else if (widgetStack.size() > 0 && awi == widgetStack.get(widgetStack.size() - 1)) {
			return;
		}
		
		// Entries that arrive while the flipper is animating are dropped, not queued.
		if (viewFlipper.isFlipping()) {
			Log.d("enterGuiWidget", "Did not enter, as viewFlipepr is animating");
			return;
		}
		
		if (widgetStack.size() > 0) {
			AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
			if (oldTop == awi) {
				Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
				return;
			}
			parentGuiContext.hideDialogIfAny();
			oldTop.getWidget().onLoosingFocus();
		}
		widgetStack.add(awi);
		buildDynamicGUI();
	}
	
	@Override
	public void enterGuiWidget(GuiWidget gw) {
		// Do nothing
	}
	
	@Override
	public void widgetFinished() {
		if (widgetStack.size() > 0) {
			AssistWidgetAbstraction oldTop = widgetStack.remove(widgetStack.size() - 1);
			parentGuiContext.hideDialogIfAny();
			oldTop.getWidget().onLoosingFocus();
			// The popped step's view stays on screen here; buildDynamicGUI removes it after
			// animating back.
			oldTop.getWidget().recycle();
			ac.popWidget();
		}
		
		while (widgetStack.size() > 0) {
			AssistWidgetAbstraction oldTop = widgetStack.get(widgetStack.size() - 1);
			if (oldTop.getWidget().skipWidgetOnReturn() == false) {
				break;
			} else {
				oldTop.getWidget().recycle();
				ac.popWidget();
				widgetStack.remove(widgetStack.size() - 1);
				// Remove view without actually flipping it
				int viewCount = viewFlipper.getChildCount();
				// The shown view still belongs to the finished step and is the last child, so
				// count-2 is the skipped step's view. E.g. with stack A,B,C and B skipped: C is
				// popped, then B and its view are removed, leaving views A,C; buildDynamicGUI then
				// shows A and drops C.
				viewFlipper.removeViewAt(viewCount - 2);
			}
			
		}
		
		if (widgetStack.size() == 0) {
			List<GuiContextDelegate> delegates = parentGuiContext.getListDelegate();
			for (GuiContextDelegate d : delegates) {
				if (d instanceof ReconfigureInitialSetupGuiContextDelegate) {
					// The loop ends right after the removal, so the list is not iterated after it
					// changes.
					parentGuiContext.getListDelegate().remove(d);
					break;
				}
			}
			
			parentGuiContext.widgetFinished();
		}
		buildDynamicGUI();
		
	}
	
	private GuiWidget currentWidget() {
		if (widgetStack.size() > 0) {
			return widgetStack.get(widgetStack.size() - 1).getWidget();
		} else {
			return null;
		}
	}
	
	private void buildDynamicGUI() {
		GuiWidget ag = currentWidget();
		if (ag == null) {
			return; // Finished already
		}
		int viewCount = viewFlipper.getChildCount();
		// One more view than steps means a step was popped: animate back to the previous child,
		// then remove the last one.
		if (viewCount > widgetStack.size()) {
			viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromleft_anim);
			viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toright_anim);
			viewFlipper.showPrevious();
			viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
			
		} else if (viewCount < widgetStack.size()) {
			FrameLayout mainScreenLayout = new FrameLayout(viewFlipper.getContext());
			mainScreenLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
			// The first view is added without setting any animations.
			if (viewCount > 0) {
				viewFlipper.setInAnimation(ctx, R.anim.homescreen_viewflipper_in_fromright_anim);
				viewFlipper.setOutAnimation(ctx, R.anim.homescreen_viewflipper_out_toleft_anim);
			}
			viewFlipper.addView(mainScreenLayout);
			viewFlipper.showNext();
			ag.showAsRootWidget(mainScreenLayout);
		}
		
		parentGuiContext.updateActionBarTitle(ag.getTopTitle(viewFlipper.getContext()));
		
		ag.onGainingFocus();
		
		updatePollTables();
		ac.updateButtons();
		
		List<String> screenNameArray = new ArrayList<String>();
		screenNameArray.add(ag.getTrackingStringInEnglish(ctx));
		parentGuiContext.trackPageView(screenNameArray);
	}
	
	private void updatePollTables() {
		try {
			GuiWidget ag = currentWidget();
			if (ag != null) {
				ag.valueNotificationAsRootWidget(parentGuiContext.getCurrentMeasurements(), RefreshKind.MANUAL);
			}
		} catch (RuntimeException e) {
			// Developer builds rethrow refresh errors; other builds log them and keep the screen.
			if (R10KApplication.globalDeveloperFeatureEnable()) {
				throw e;
			} else {
				Log.e(LOG, "updatePollTables", e);
			}
		}
	}
	
	@Override
	public void sendRequestSetThenFinish(LdmRequestSet req, RequestSetStatus status) {
	}
	
	public InitialSetupAnalogScreen7UI.ReconfigData getData() {
		return data;
	}
	
	public void setData(InitialSetupAnalogScreen7UI.ReconfigData data) {
		this.data = data;
	}
	
	public InitialSetupAnalogScreen7UI.Reconfig getReconfig() {
		return reconfig;
	}
	
	public void setReconfig(InitialSetupAnalogScreen7UI.Reconfig reconfig) {
		this.reconfig = reconfig;
	}
	
	public int getStackSize() {
		return widgetStack.size();
	}
	
	public void popWidget() {
		ac.popWidget();
	}
	
	/**
	 * Returns the live map, so steps write values into it directly.
	 */
	public HashMap<String, Float> getUriKeyValue() {
		return UriKeyValue;
	}
	
	public LdmUri getLdmUri() {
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
