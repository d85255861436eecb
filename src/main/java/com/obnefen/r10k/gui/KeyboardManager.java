/*
 * Manages one on-screen numeric keyboard inside a ViewFlipper, where child 0 shows no keyboard and
 * child 1 shows the numeric layout. setActiveKeyboard builds a plain or address keyboard over that
 * same layout and forgets any scroll views. getScrollableViewGroup or getScrollableListContainer
 * then wraps the content in a scroll view. attachToTextView shows the keyboard, binds it to a
 * field and scrolls the field above the keyboard area. hideKeyboard only flips the keyboard away,
 * detach also unbinds the field, and destroyKeyboard drops the keyboard and both scroll views.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;

import java.text.DecimalFormat;

public class KeyboardManager {
	public enum Type{
		NUMERIC_KEYBOARD,ADDRESS_KEYBOARD
	}

	/**
	 * Never intercepts touches meant for its children, and it consumes its own touches without
	 * calling super, so dragging does not scroll it; only the programmatic smoothScroll calls move
	 * it.
	 */
	private class FriendlyScrollView extends ScrollView{

		public FriendlyScrollView(Context context) {
			super(context);
		}
		public FriendlyScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return false;
		}
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return true;
		}
	}

	/**
	 * Child indices in the ViewFlipper.
	 */
	private static final int FLIPPER_NO_KEYBOARD=0;
	private static final int FLIPPER_NUMERIC_KEYBOARD=1;

	private Type activeKeyboardType;
	private KeyboardNumericView activeKeyboard;
	private final ViewFlipper viewFlipper;
	private final Context context;
	private float density;
	private DecimalFormat df=new DecimalFormat();
	public KeyboardManager(ViewFlipper viewFlipper) {
		super();
		this.viewFlipper=viewFlipper;
		context=viewFlipper.getContext();
		density=viewFlipper.getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * @param kbType the type of the keyboard which should be used
	 * @return the keyboard, which can handle the current keyboard request
	 */
	public KeyboardNumericView setActiveKeyboard(Type kbType) {
		activeKeyboardType=kbType;
		// Switching keyboards forgets both scroll views. Call getScrollableViewGroup or
		// getScrollableListContainer after this, or attach will not scroll fields into view.
		scrollView = null;
		r10kScrollView = null;

		
		KeyboardNumericView kb = null;
		// Both types wrap the same numeric layout and differ only in the view class.
		switch (kbType) {
		case NUMERIC_KEYBOARD:
			ViewGroup layout = (ViewGroup) viewFlipper.findViewById(R.id.keyboard_type_numeric);
			kb=new KeyboardNumericView(context,layout);
			break;
		case ADDRESS_KEYBOARD:
			ViewGroup layout1 = (ViewGroup) viewFlipper.findViewById(R.id.keyboard_type_numeric);
			kb = new KeyboardAddressView(context, layout1);
			break;
		}

		activeKeyboard=kb;
		return kb;
	}

	public KeyboardNumericView getKeyboard() {
		return activeKeyboard;
	}
	public boolean isKeyboardVisible() {
		return activeKeyboard!=null && viewFlipper.getDisplayedChild()>FLIPPER_NO_KEYBOARD;
	}

	public void showKeyboard() {
		if (activeKeyboard!=null) {
			switch (activeKeyboardType) {
			case NUMERIC_KEYBOARD:
			case ADDRESS_KEYBOARD:
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.viewflipper_in_frombottom_anim));
				viewFlipper.setOutAnimation(null);
				// Clearing the out animation stops the one set by hideKeyboard from playing on the
				// child that is leaving.
				viewFlipper.setDisplayedChild(FLIPPER_NUMERIC_KEYBOARD); 
				break;
			}

			// Keys are enabled only after the keyboard is shown; hideKeyboard disables them before
			// flipping it away.
			activeKeyboard.enableKeys();
		}
	}

	public void hideKeyboard() {
		if (activeKeyboard!=null) {
			activeKeyboard.disableKeys();
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.viewflipper_out_tobottom_anim));
			viewFlipper.setInAnimation(null);
			viewFlipper.setDisplayedChild(FLIPPER_NO_KEYBOARD); 

			// Scrolls both containers back to the top, which also undoes any shift made when a
			// field was attached.
			if (scrollView != null) {
				scrollView.smoothScrollTo(0,0);
			}
			if (r10kScrollView != null) {
				r10kScrollView.smoothScrollTo(0,0);
			}
		}
	}

	public void attachToTextView(final TextView editText) {
		if (activeKeyboard != null) {
			if (!isKeyboardVisible()) {
				showKeyboard();
			}
			activeKeyboard.attachToTextView(editText, this);

			// The distance is checked now, then computed again inside the posted task so that the
			// scroll uses positions from after the current layout pass.
			if (scrollView != null && scrollDistance(editText) != 0) {
				scrollView.post(() -> {
					scrollView.smoothScrollBy(0, scrollDistance(editText));
				});
			}
			if (r10kScrollView != null && scrollDistance(editText) != 0) {
				r10kScrollView.post(() -> {
					r10kScrollView.smoothScrollBy(0, scrollDistance(editText));
				});
			}
		}
	}

	public void attachToTextView(final TextView editText, ViewGroup viewGroup) {
		// A click on viewGroup dismisses the keyboard. An empty field is first filled with the
		// keyboard minimum as a float string, so a minimum of 5 becomes "5.0". The emptiness test
		// reads editText, but the text is written to whichever field the keyboard holds at click
		// time.
		viewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(editText.getText())) {
					Float force=Float.parseFloat(""+activeKeyboard.min);
					getKeyboard().editText.setText(""+force);
				}
				if (isKeyboardVisible()) {
					if (R10KApplication.isViewSelected) {
						R10KApplication.isViewSelected = false;
						getKeyboard().unHighlightView(getKeyboard().editText);
					}
					hideKeyboard();
				}
			}
		});
		if (activeKeyboard != null) {
			if (!isKeyboardVisible()) {
				showKeyboard();
			}
			activeKeyboard.attachToTextView(editText, this);

			if (scrollView != null && scrollDistance(editText) != 0) {
				scrollView.post(() -> {
					scrollView.smoothScrollBy(0, scrollDistance(editText));
				});
			}
			if (r10kScrollView != null && scrollDistance(editText) != 0) {
				r10kScrollView.post(() -> {
					r10kScrollView.smoothScrollBy(0, scrollDistance(editText));
				});
			}
		}
	}

	public int getKeyboardHeight() {
		// 220 dp in pixels; at density 2.0 this is 440 px.
		return (int) (220 * density);
	}
	
	private FriendlyScrollView scrollView; 
	private R10kScrollView r10kScrollView;
	/**
	 * Needs at least one scroll view set. The scroll view's location written into xy is
	 * overwritten by the field's; only the screen height is taken from the scroll view. Example:
	 * screen 1920 px, keyboard 440 px, stable area 1480; a field at y 1400 with height 60 gives
	 * 1400 + 120 = 1520, so it scrolls by 40 px.
	 */
	private int scrollDistance(TextView tv) {
		// Scroll as little as possible in order to make the 
		// textview become visible above the keyboard
		int[] xy = new int[2];
		int windowHeight;
		if (r10kScrollView != null) {
			r10kScrollView.getLocationOnScreen(xy);
			windowHeight = r10kScrollView.getContext().getResources()
					.getDisplayMetrics().heightPixels;
		}else{
			scrollView.getLocationOnScreen(xy);
			windowHeight = scrollView.getContext().getResources()
					.getDisplayMetrics().heightPixels;
		}
		tv.getLocationOnScreen(xy);
		int stableHeight=windowHeight - getKeyboardHeight();
		
		// Adding the height twice leaves one field height of margin below the field.
		int textViewHeight = xy[1] + tv.getHeight() * 2;
		if (textViewHeight > stableHeight) {
			return textViewHeight - stableHeight;
		}else{
			return 0;
		}		
	}
	
	public void detach() {
		if (activeKeyboard != null) {
			hideKeyboard();
			activeKeyboard.detach();
		}
	}

	public boolean isAttached() {
		if (activeKeyboard != null) {
			return activeKeyboard.isAttached();
		}
		return false;
	}
	public View getKeyboardSizedView() {
		View view=new View(viewFlipper.getContext());
		// Spacer 320 dp wide and one keyboard tall; at density 2.0 this is 640 by 440 px.
		view.setLayoutParams(new ViewGroup.LayoutParams((int) (density * 320), getKeyboardHeight()));
		return view;
	}

	/**
	 * Builds scroll view, then a vertical layout holding the returned container and a
	 * keyboard-sized spacer, so the bottom fields can still be scrolled above the keyboard. It
	 * records the scroll view so attach and hide can move it.
	 */
	public ViewGroup getScrollableViewGroup(ViewGroup viewGroup) {
		Context uiContext=viewGroup.getContext();
		scrollView=new FriendlyScrollView(uiContext);
		LinearLayout vertical=new LinearLayout(uiContext);
		vertical.setOrientation(LinearLayout.VERTICAL);
		vertical.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		FrameLayout container=new FrameLayout(uiContext);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		vertical.addView(container);
		vertical.addView(getKeyboardSizedView());
		scrollView.addView(vertical);
		viewGroup.addView(scrollView);
		return container;
	}

	public ViewGroup getScrollableListContainer(ViewGroup viewGroup) {
		// A null group returns null and leaves r10kScrollView as it was.
		if (viewGroup==null) return null;
		Context uiContext=viewGroup.getContext();
		r10kScrollView=new R10kScrollView(uiContext);
		// Unlike getScrollableViewGroup, no keyboard spacer is added under the list.
		R10kListContainer vertical=new R10kListContainer(uiContext);
		vertical.setOrientation(LinearLayout.VERTICAL);
		vertical.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		r10kScrollView.addView(vertical);
		viewGroup.addView(r10kScrollView);
		return vertical;
	}
	
	public void destroyKeyboard(){
		if(isAttached()) detach();
		activeKeyboard=null;
	    scrollView = null;
		r10kScrollView = null;
	}

	/**
	 * If a field is attached, detach also hides the keyboard; otherwise a visible keyboard is only
	 * hidden. It returns false when neither applies, so the caller handles the back press itself.
	 */
	public boolean onBackPressed(){
		if(isAttached()) {
			detach();
			return true;
		}
		else if(isKeyboardVisible()) {
			hideKeyboard();
			return true;
		} 
		else return false;
		
	}
	
	public void setPointStatusForIP(boolean disableKey){
		if(activeKeyboard!=null){
			activeKeyboard.pointStatusForIP(disableKey);
		}

	}

	public void hidePointKey(){
		if(activeKeyboard!=null){
			activeKeyboard.hideKey(R.id.keyboard_number_sign);
        }
	}

	public void hidePointAndSignKey() {
		if(activeKeyboard!=null){
			activeKeyboard.hideKey(R.id.keyboard_number_sign);
			activeKeyboard.hideKey(R.id.keyboard_number_point_text);
		}
	}

}
