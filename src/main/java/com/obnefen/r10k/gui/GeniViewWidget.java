/*
 * Hosts five GENI request views in a ViewFlipper, chosen by radio buttons, with one send button
 * that forwards to whichever handler is active. showAsRootWidget inflates the layout into a new
 * FrameLayout and builds one handler per view with the flipper as its root. It starts on the get
 * view and wires each radio to switch the displayed child, swap the active handler and let that
 * handler refill its fields. The widget reports itself as a remote app and hides the bottom panel.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.soldarel.go.R;

public class GeniViewWidget extends GuiWidget {

	// Positions of the views in the view flipper
	private static final int GET = 0;
	private static final int SET = 1;
	private static final int CMD = 2;
	private static final int ASC = 3;
	private static final int C10 = 4;
	
	private ViewFlipper viewFlipper;
	
	public GeniViewWidget(GuiContext gc, String title, int mnemonic) {
		super(gc, title, mnemonic);
	}

	@Override
	public void showAsRootWidget(final ViewGroup rootLayout) {
		// Wrap rootLayout in a FrameLayout
		Context context = rootLayout.getContext();
		FrameLayout contentLayout = new FrameLayout(context);
		
		// Inflate the widget content
		inflateViewGroup(R.layout.geniviewwidget, contentLayout);
		
		this.viewFlipper = ((ViewFlipper) contentLayout.findViewById(R.id.geniview_view_flipper));
		
		RadioButton getRadio =  (RadioButton) contentLayout.findViewById(R.id.geniview_radio_get);
		RadioButton setRadio =  (RadioButton) contentLayout.findViewById(R.id.geniview_radio_set);
		RadioButton cmdRadio =  (RadioButton) contentLayout.findViewById(R.id.geniview_radio_cmd);
		RadioButton ascRadio =  (RadioButton) contentLayout.findViewById(R.id.geniview_radio_asc);
		RadioButton c10Radio =  (RadioButton) contentLayout.findViewById(R.id.geniview_radio_class_ten);
		// Each handler looks up its own fields under the flipper, so all five views exist at once
		// and keep their contents while hidden.
		final GeniViewGetHandler getHandler = new GeniViewGetHandler(gc, viewFlipper);
		final GeniViewSetHandler setHandler = new GeniViewSetHandler(gc, viewFlipper);
		final GeniViewCmdHandler cmdHandler = new GeniViewCmdHandler(gc, viewFlipper);
		final GeniViewAsciiHandler ascHandler = new GeniViewAsciiHandler(gc, viewFlipper);
		final GeniViewClass10Handler c10Handler = new GeniViewClass10Handler(gc, viewFlipper);
        
		this.handler = getHandler;
		// Fills the get view now, because the radio listeners are attached only below and nothing
		// else would fill it at start.
		handler.onFocusGained();
		
		getRadio.setOnCheckedChangeListener((arg0, isChecked) -> {
            if (isChecked) {
                // Moving to a lower position counts as forward. For example, from CMD (2) to GET
                // (0) the new view slides in from the left, and moving to a higher position it
                // slides in from the right.
                boolean forward = viewFlipper.getDisplayedChild() > GET;
                setAnimationDirection(forward);
                GeniViewWidget.this.viewFlipper.setDisplayedChild(GET);
                GeniViewWidget.this.handler = getHandler;
                getHandler.onFocusGained();
            }
        });
		setRadio.setOnCheckedChangeListener((arg0, isChecked) -> {
            if (isChecked) {
                boolean forward = viewFlipper.getDisplayedChild() > SET;
                setAnimationDirection(forward);
                GeniViewWidget.this.viewFlipper.setDisplayedChild(SET);
                GeniViewWidget.this.handler = setHandler;
                setHandler.onFocusGained();
            }
        });
		cmdRadio.setOnCheckedChangeListener((arg0, isChecked) -> {
            if (isChecked) {
                boolean forward = viewFlipper.getDisplayedChild() > CMD;
                setAnimationDirection(forward);
                GeniViewWidget.this.viewFlipper.setDisplayedChild(CMD);
                GeniViewWidget.this.handler = cmdHandler;
                cmdHandler.onFocusGained();
            }
        });
		ascRadio.setOnCheckedChangeListener((arg0, isChecked) -> {
            if (isChecked) {
                boolean forward = viewFlipper.getDisplayedChild() > ASC;
                setAnimationDirection(forward);
                GeniViewWidget.this.viewFlipper.setDisplayedChild(ASC);
                GeniViewWidget.this.handler = ascHandler;
                ascHandler.onFocusGained();
            }
        });
		c10Radio.setOnCheckedChangeListener((arg0, isChecked) -> {
            if (isChecked) {
                boolean forward = viewFlipper.getDisplayedChild() > C10;
                setAnimationDirection(forward);
                GeniViewWidget.this.viewFlipper.setDisplayedChild(C10);
                GeniViewWidget.this.handler = c10Handler;
                c10Handler.onFocusGained();
            }
        });
		
		// The send button is found after the content is attached. Its listener reads the handler
		// field at click time, so it reaches the handler chosen by the latest radio.
		rootLayout.addView(contentLayout);
		((Button) rootLayout.findViewById(R.id.geniview_send_button)).setOnClickListener(v -> handler.send());
	}

	/**
	 * Active handler; each radio listener replaces it and the send button uses it.
	 */
	private GeniViewHandler handler;

	private void setAnimationDirection(boolean forward) {
		if(forward) {
			viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.homescreen_viewflipper_in_fromleft_anim);
			viewFlipper.setOutAnimation(viewFlipper.getContext(), R.anim.homescreen_viewflipper_out_toright_anim);
		} else {
			viewFlipper.setInAnimation(viewFlipper.getContext(), R.anim.homescreen_viewflipper_in_fromright_anim);
			viewFlipper.setOutAnimation(viewFlipper.getContext(), R.anim.homescreen_viewflipper_out_toleft_anim);
		}
	}

	@Override
	public GuiWidget.App getAppKind() {
		return GuiWidget.App.REMOTE;
	}
	

	@Override
	public boolean isBottomPanelVisible() {
		return false;
	}

}
