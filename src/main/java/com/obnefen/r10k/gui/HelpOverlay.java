/*
 * Darkens a help frame with a translucent overlay, marks each fully visible view that has help
 * with a centred icon, and shows the help text of the view the user taps. The constructor adds an
 * OverlayView at the back of the frame, hides the dialog and wires the OK button. The overlay's
 * bitmap and the shared canvas exist only after onSizeChanged, so drawing before layout does
 * nothing. A tap records x,y in the touch listener, then the click listener either dismisses
 * through the home screen or searches helpMaps for the hit view. getPosition maps views into frame
 * coordinates for both hit-testing and icon drawing.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kHomeScreen;

import java.util.List;

// Class to display the help overlay and its associated behaviour
public class HelpOverlay {
	private static final String	TAG		= "HelpOverlay";			   //$NON-NLS-1$
    
	/**
	 * Shared by every instance: set true when an OverlayView is constructed and false when one is
	 * detached from its window.
	 */
	public static boolean isHelpOverlayEnable = false;
	
	/**
	 * Set by showHelpBox and cleared by dismiss; it decides whether the next overlay click closes
	 * the overlay or hit-tests the views.
	 */
	public boolean hasVisibleHelpText = false;

	private final ViewGroup		helpFrame;
	private OverlayView			overlayView;
	/**
	 * Draws into OverlayView's bitmap; it stays null until the first onSizeChanged, and
	 * drawHelpFrames checks it before drawing.
	 */
	private Canvas				canvas;
	private TextView			textView, textViewTitle;
	private View				okButton;
	private Bitmap				help_icon;

	/**
	 * Suffix set by addTitleInfo; it is prefixed with "helptitle." and "help." to look up the
	 * title and text string resources.
	 */
	private String titleHelpId;


	private class OverlayView extends View {

		private Bitmap	mBitmap;										// Stores the actual drawn pixels
		private Paint	mBitmapPaint;
		protected int	x, y;											// These store the x,y position relating to
																		// the last touch event

		public OverlayView(Context context) {
			super(context);
			
			isHelpOverlayEnable = true;

			// Returning false lets the event go on to the click handling, which reads the x,y
			// stored here.
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					x = (int) event.getX();
					y = (int) event.getY();
					return false;
				}
			});

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View dontCare) {
					Log.v(TAG, "CLICK x,y=" + x + ',' + y); //$NON-NLS-1$
					// Erasing first means each branch below paints on a fresh tint; invalidate at
					// the end pushes the bitmap to screen.
					eraseOverlay();
					
					// A click while help text is shown dismisses the overlay
					if (hasVisibleHelpText) {
                        r10kHome.hideHelpOverLay();
                    }
					else
                    {
                        Pair<View, HelpOverlayContents> clickedView = findClickedView(x, y, helpMaps);

                        if (clickedView != null)
                        {
                            displayHelp(clickedView);
                        }
                        else
                        {
                            // A miss redraws every icon at full alpha because lastView is null.
                            drawHelpFrames(null);
                        }
                    }
					invalidate();
				}

			});
		}

		/**
		 * Calculate an alternative heigth that places the help text at the top,
		 * if the details or setup view is at the bottom
		 */
		int calcHelpBoxTopPadding(int y) {
			// Half the frame height is the push-down; a tap in the lower half moves the box to the
			// top. Example: frame 800 high, tap y=500 gives padding 0, tap y=300 gives 400.
			float yNew = helpFrame.getHeight() / 2f;
			if (y > yNew){
				yNew = 0;
			}
			return (int)yNew;
		}

		private void showHelpBox(int titleId_short, int textId_long) {

			helpFrame.findViewById(R.id.homescreen_helpoverlay_dialog).setVisibility(View.VISIBLE);
			textView.setTextColor(Color.BLACK);
			textView.scrollTo(0, 0);
			textView.setPadding(15, 15, 15, 15);
			ViewGroup helpDialogArea = (ViewGroup) helpFrame.findViewById(R.id.homescreen_helpoverlaytextpushdown);
			// y is the last touch position, or 0 when showTitleHelp set it.
			helpDialogArea.setPadding(0, calcHelpBoxTopPadding(y), 0, 0);
			hasVisibleHelpText = true;
			textViewTitle.setPadding(15, 5, 15, 5);

			GuiWidget.updateText(textView, textId_long);
			GuiWidget.updateText(textViewTitle, titleId_short);
		}

		protected void displayHelp(Pair<View, HelpOverlayContents> clickedView) {
			View view = clickedView.first;
			HelpOverlayContents helpMap = clickedView.second;

			int shortHelpTitle = helpMap.getTitleHelp(view);

			int longHelpId = helpMap.getHelp(view);

			// If either id is missing, the box is not made visible and the icons are not redrawn;
			// only the text view gets the message.
			if (longHelpId == 0 || shortHelpTitle == 0) {
				if (longHelpId == 0) {
					String message = "Clicked view with no attached help: " + view.getClass().getName();
					Log.v(TAG, message);
					textView.setText(message);
				}
				
				if (shortHelpTitle == 0) {
					String message = "Clicked view with no attached help: " + view.getClass().getName();
					Log.v(TAG, message);
					textView.setText(message);
				}
				
			} else {
				showHelpBox(shortHelpTitle, longHelpId);
				// Redraws the clicked view's icon at full alpha and all others dimmed.
				drawHelpFrames(view);
				
				r10kHome.trackHelpShown(shortHelpTitle);
				
				
			}

		}

		/**
		 * 
		 * @param x
		 * @param y
		 * @return returns the view at the x,y coordinate that has help
		 * attached to it, otherwise null
		 */
		protected Pair<View, HelpOverlayContents> findClickedView(final int x, final int y, List<Pair<ViewGroup, HelpOverlayContents>> helpMaps) {
			// The first map in list order that contains a hit wins, and it is returned with the
			// view so displayHelp reads ids from the same map.
			for (Pair<ViewGroup, HelpOverlayContents> helpMap: helpMaps) {
				View clickedView = findClickedView(x, y, helpMap.first, helpMap.second);
				if (clickedView != null) {
					return new Pair<>(clickedView, helpMap.second);
				}
			}
			return null;
		}

		protected View findClickedView(final int x, final int y, ViewGroup parentView, HelpOverlayContents helpMap) {
			// Depth-first: a group's children are searched before the group itself is tested, so
			// the innermost view with help at the point wins.
			for (int i = 0; i < parentView.getChildCount(); i++) {
				View v = parentView.getChildAt(i);
				if (v instanceof ViewGroup) {
					View result = findClickedView(x, y, (ViewGroup) v, helpMap);
					if (result != null) {
						return result;
					}
				}
				if (helpMap.hasHelpFor(v)) {
					if (isViewFullyVisible(parentView, v)) {
						Point pos = getPosition(v);
						if (pos == null) {
							return null;
						}
						// The rectangle is in the same frame coordinates as the overlay's touch
						// point, which is what makes contains() a valid hit test.
						Rect rect = new Rect();
						rect.left = pos.x;
						rect.top = pos.y;
						rect.right = rect.left + v.getWidth();
						rect.bottom = rect.top + v.getHeight();
						if (rect.contains(x, y)) {
							Log.v(TAG, "Hit view with rect=" + rect.toString());
							return v;
						}
					} else {
						Log.v(TAG, "findClickedView: view not fully visible, discarded: " + parentView);
					}
				}
			}
			return null;
		}

		@Override
		protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
			super.onSizeChanged(width, height, oldWidth, oldHeight);
			// The bitmap is recreated at the new size on every resize, so previous icons are lost
			// and are redrawn right after.
			mBitmapPaint = new Paint(Paint.DITHER_FLAG);
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
			canvas = new Canvas(mBitmap);
			eraseOverlay();
			drawHelpFrames(null);
		}

		protected void eraseOverlay() {
			// Fills every pixel with a translucent colour, wiping all drawn icons.
			mBitmap.eraseColor(0x99091928);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			
			isHelpOverlayEnable = false;
		}		
	}

	private final List<Pair<ViewGroup, HelpOverlayContents>> helpMaps;
	private final R10kHomeScreen r10kHome;

	public HelpOverlay(final R10kHomeScreen homeScreen, ViewGroup helpScreenFrameLayout, List<Pair<ViewGroup, HelpOverlayContents>> helpMaps) {
		this.r10kHome = homeScreen;
		helpFrame = helpScreenFrameLayout;
		this.helpMaps = helpMaps;
		overlayView = new OverlayView(helpFrame.getContext());
		// Index 0 puts the overlay behind the frame's other children, so the help dialog draws
		// above it.
		helpFrame.addView(overlayView, 0);
		helpFrame.findViewById(R.id.homescreen_helpoverlay_dialog).setVisibility(View.INVISIBLE);
		textView = (TextView) helpFrame.findViewById(R.id.homescreen_helpoverlaytext);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		textViewTitle = (TextView) helpFrame.findViewById(R.id.homescreen_helpoverlaytitle);
		okButton = helpFrame.findViewById(R.id.general_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homeScreen.hideHelpOverLay();
			}
		});
		// Decoded once and reused for every icon drawn.
		help_icon = BitmapFactory.decodeResource(homeScreen.getResources(), R.drawable.help_icon);
	}

	private void alphaAllIcons() {
		Context context = helpFrame.getContext();
		// A fresh view belongs to no help map, so it is never null and matches no child; every
		// icon is drawn at alpha 64.
		drawHelpFrames(new View(context));
	}

	/**
	 * lastView null draws all icons at full alpha; otherwise only lastView is full and the rest
	 * are dimmed.
	 */
	protected void drawHelpFrames(View lastView) {
		if (canvas != null) {
			for (Pair<ViewGroup, HelpOverlayContents> helpMap: helpMaps) {
				outlineChildren(helpMap.first, helpMap.second, lastView);
			}
		}
	}

	/**
	 * Outlines the views that have help information attached to it
	 * 
	 * @param viewGroup
	 */
	private void outlineChildren(ViewGroup viewGroup, HelpOverlayContents helpMap, View lastView) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			Log.v(TAG, child.getId() + " " + child.getClass().getSimpleName() + ": " + child.getContentDescription()); //$NON-NLS-1$

			// Unlike findClickedView, this also requires VISIBLE. Recursion below happens whether
			// or not the child has help, so nested views get icons.
			if (helpMap.hasHelpFor(child) && child.getVisibility() == View.VISIBLE) {
				if (isViewFullyVisible(viewGroup, child)) {
					drawChildHelpIcon(child, lastView);
				} else {
					Log.v(TAG, "outlineChildren: view not fully visible, not outlined: " + child); //$NON-NLS-1$
				}
			}
			if (child instanceof ViewGroup) {
				outlineChildren((ViewGroup) child, helpMap, lastView);
			}
		}
	}

	private boolean isViewFullyVisible(ViewGroup viewGroup, View child) {
		Point position = getPosition(child);
		if (position == null) {
			Log.v(TAG, "child not fully visible: " + child); //$NON-NLS-1$
		}
		// Visibility depends only on whether getPosition rejected the view.
		return position != null;
	}
	
	private Point getPosition(View child) {
		// Starts from the offset inside the direct parent and adds each ancestor's left/top while
		// walking up.
		int x = child.getLeft();
		int y = child.getTop();
		
		ViewParent parent = child.getParent();
		while (parent != null) {
			if (parent instanceof ViewGroup) {
				ViewGroup parentGroup = (ViewGroup) parent;
				if (parentGroup instanceof ScrollView) {
					ScrollView scrollView = (ScrollView) parentGroup;
					
					// A child is kept while no more than 70% is hidden left or top, but only 30%
					// right or bottom. Example: width 100, scrollX 0: x=-60 gives -30 < 0,
					// rejected; x=-20 gives 10, kept.
					if (x + child.getWidth() * 0.3 < scrollView.getScrollX()) {
						// Child is outside scroll view to the left
						return null;
					}
					if (y + child.getHeight() * 0.3 < scrollView.getScrollY()) {
						// Child is outside scroll view top
						return null;
					}
					if (x + child.getWidth() * 0.7 > scrollView.getWidth() + scrollView.getScrollX()) {
						// Child is outside scroll view to the right
						return null;
					}
					if (y + child.getHeight() * 0.7 > scrollView.getHeight() + scrollView.getScrollY()) {
						// Child is outside scroll view to the bottom
						return null;
					}
					// Converts from the scroll view's content coordinates to its visible area.
					x -= scrollView.getScrollX();
					y -= scrollView.getScrollY();
				} else if (parentGroup instanceof ViewPager) {
					ViewPager viewPager = (ViewPager) parentGroup;
					// Pages sit side by side, each one pager width wide; on page 2 with width 400
					// this subtracts 800.
					x -= viewPager.getCurrentItem() * viewPager.getWidth();
				}
				x += parentGroup.getLeft();
				y += parentGroup.getTop();
				
				// The walk stops after adding this container's own offset, so coordinates are
				// measured up to and including it.
				if (parentGroup.getId() == R.id.homescreen_nonscroll_bg) {
					break;
				}
			}
			parent = parent.getParent();
		}
		return new Point(x, y);
	}

	/**
	 * Draws the help icon on top of child
	 * 
	 * @param child
	 */
	private void drawChildHelpIcon(View child, View lastView) {
		float width_icon = help_icon.getWidth();
		float height_icon = help_icon.getHeight();
		Point position = getPosition(child);
		if (position == null) {
			return;
		}
		// Centres the icon on the child: child at x=100, width 80, icon width 40 gives
		// 100+40-20=120.
		float x_icon = position.x + child.getWidth() / 2f - width_icon / 2f;
		float y_icon = position.y + child.getHeight() / 2f - height_icon / 2f;

		Paint paint = new Paint();
		// Full alpha for the selected view or when none is selected; dimmed to 64 otherwise.
		if (lastView == null || (lastView != null && child == lastView)) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(64);
		}
		canvas.drawBitmap(help_icon, x_icon, y_icon, paint);
	}

	public void dismiss() {
		helpFrame.findViewById(R.id.homescreen_helpoverlay_dialog).setVisibility(View.INVISIBLE);
		hasVisibleHelpText = false;
		// Removing an attached overlay triggers its onDetachedFromWindow, which clears
		// isHelpOverlayEnable.
		helpFrame.removeView(overlayView);
	}


	public void showTitleHelp() {
		if (titleHelpId == null || helpFrame == null) return;

		// y=0 makes calcHelpBoxTopPadding return half the frame height, so the box sits mid-frame.
		overlayView.eraseOverlay();
		overlayView.y = 0;

		// The tint is already erased here, so the icons disappear even if no title help exists.
		if (!hasTitleHelp()) return;

		int titleHelpStringId = GuiWidget.mapStringKeyToResId(helpFrame.getResources(), "helptitle." + titleHelpId);
		int longHelpStringId = GuiWidget.mapStringKeyToResId(helpFrame.getResources(), "help." + titleHelpId);

		overlayView.showHelpBox(titleHelpStringId, longHelpStringId);
		// Dims every icon while the title help is shown.
		alphaAllIcons();
		hasVisibleHelpText = true;
		overlayView.invalidate();
	}

	public void addTitleInfo(String titleHelpId){
		this.titleHelpId = titleHelpId;
	}

	public boolean hasTitleHelp() {
		if (titleHelpId == null) {
			return false;
		}
		int titleHelpResId = GuiWidget.mapStringKeyToResId(helpFrame.getResources(), "helptitle." + titleHelpId);
		int longHelpResId = GuiWidget.mapStringKeyToResId(helpFrame.getResources(), "help." + titleHelpId);

		// Both resource ids must be non-zero; 0 is treated as absent, matching displayHelp.
		return titleHelpResId != 0 && longHelpResId != 0;
	}
}
