package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kAndroid11;

/**
 * 
 * The SetModeGallery is a horizontal gallery of the adapter's items that snaps
 * to the item closest to its center.
 * 
 */
public class SetModeGallery extends HorizontalScrollView {

  private AdapterView.OnItemClickListener onItemClickListener;
  private BaseAdapter adapter;

  // adjusts how the gallery items fade in and out
  private static final float ALPHA_LOWER_BOUND = 0.2f;

  // the linear layout which contains the gallery items
  private LinearLayout container;
  
  // which item of the adapter is currently selected
  private int selectedItemPosition;


  public SetModeGallery(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public SetModeGallery(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SetModeGallery(Context context) {
    super(context);
  }

  private boolean supportsAlphaChangeInOnDraw() {
    // This choice decides which fade path is used: the plain LinearLayout with onDraw, or
    // ContainerLinearLayout.
    return Build.VERSION.SDK_INT >= 11;
  }

  /**
   * returns the pixel offset between the center of the child, and the center of the 
   * displayed area of this view. return value is negative if the center of the child
   * is to the left of the center of SetModeGallery.
   * 
   */
  private int getChildOffsetFromDisplayCenter(View child) {
    // getScrollX puts this center in content coordinates, the same space as child.getLeft(). With
    // scrollX 300 and width 400 the center is 500. A child at left 450, width 100, is centered
    // there too, giving an offset of 0.
    int centerOfThis = this.getScrollX() + this.getWidth() / 2;
    int centerOfChild = child.getLeft() + child.getWidth() / 2;
    return centerOfChild - centerOfThis;
  }

  private float calculateAlpha(View child) {
    int childWidth = child.getWidth();

    // centerOfChild - centerOfThis
    float offset = getChildOffsetFromDisplayCenter(child);

    // offset is negative if the center of the child is to the left of the center of SetModeGallery. 

    // 0 if offset is 0, 1 if offset is childWidth
    float distanceFromCenter = Math.abs(offset) / (childWidth * 1f);

    // Alpha falls linearly from 1 at the center to 0 one child width away. For example, width 100
    // and offset 60 give 0.4. The lower bound then raises anything under 0.2.
    float alpha = 1.0f - distanceFromCenter;

    return alphaWithLowerBound(alpha, ALPHA_LOWER_BOUND);
  }


  @Override
  protected void onDraw(Canvas canvas) {

    // updates the alpha of the itemActive layers on android 3 and newer devices.
    // For android 2.3 the alpha is updated by using transitions, because this is supported
    // in the methods in view.
    if (supportsAlphaChangeInOnDraw()) {
      // This relies on setAdapter having run, because only update() creates the container.
      for (int i = 0; i < container.getChildCount(); i++) {
        View child = container.getChildAt(i);

        float alpha = calculateAlpha(child);
        R10kAndroid11.setAlpha(child.findViewById(R.id.modeselect_item_active), alpha);
      }
    }

    super.onDraw(canvas);
  }



  public void setAdapter(BaseAdapter myGalleryImageAdapter) {
    this.adapter = myGalleryImageAdapter;
    this.update();
  }

  private void clear() {
    if (container != null) {
      container.removeAllViews();
      this.removeView(container);
      container = null;
    }
  }

  /**
   * initializes container, and adds children by calling adapter.getView.
   * Centers itself. updates selectedItemPosition.
   * 
   */
  private void update() {
    // Removing the old container keeps a repeated setAdapter from stacking containers.
    clear();

    if (supportsAlphaChangeInOnDraw()) {
      container = new LinearLayout(getContext());
    }
    else {
      container = new ContainerLinearLayout(getContext());
    }

    container.setGravity(Gravity.CENTER_VERTICAL);
    container.setOrientation(LinearLayout.HORIZONTAL);
    this.addView(container);

    // A null convertView means every item view is newly created, with no recycling.
    for (int i = 0; i < adapter.getCount(); i++) {
      View v = adapter.getView(i, null, container);


      final int position = i;
      v.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, v, position, -1);
          }
        }
      });

      container.addView(v);
    }                                                                    

    // centers the container in this view.
    final int paddingForThisView = getResources().getDisplayMetrics().widthPixels / 2;
    container.setPadding(paddingForThisView, 0, paddingForThisView, 0);
    // the scroll offset cannot be set on initialization, so by posting a runner, we 
    // are guaranteed that the runner is only executed after init on the ui thread
    post(new Runnable() {
      public void run() {
        // The previous selectedItemPosition is kept across adapter changes.
        setSelection(selectedItemPosition);
        container.invalidate();
      }
    });


  }

  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    this.onItemClickListener = listener;
  }

  public int getSelectedItemPosition() {
    return this.selectedItemPosition;
  }

  /**
   * Scrolls so that mode icon indexed i is in the middle of the view.
   * Updates selectedItemPosition.
   */
  public void setSelection(int i) {
    selectedItemPosition = i;
    // An out-of-range index gives a null child. The index is still stored, but no scroll happens.
    View selectedItem = container.getChildAt(selectedItemPosition);

    if (selectedItem != null) {
      // if we want the selected item to be in the middle, we just need to scroll to the
      // distance between the view centers.
      int differenceBetweenCenters = getChildOffsetFromDisplayCenter(selectedItem);
      // The scroll is relative, so the offset from center is exactly the distance needed.
      smoothScrollBy(differenceBetweenCenters, 0);
    }
  }

  private void snapToClosestItem() {
    int minDistance = Integer.MAX_VALUE;
    int closestChildIndex = -1;

    for (int i = 0; i < container.getChildCount(); i++) {
      View child = container.getChildAt(i);
      int distance = Math.abs(getChildOffsetFromDisplayCenter(child));
      // The strict comparison sends ties to the lower index. Without children the index stays -1.
      if (distance < minDistance) {
        closestChildIndex = i;
        minDistance = distance;
      }
    }

    if (closestChildIndex != -1) {
      setSelection(closestChildIndex);
    }
  }

  /**
   * Disables "flinging" - scrolling by swiping an arbitrary distance.
   */
  @Override
  public void fling(int velocityX) {
    // A velocity of 0 stops momentum, so snapping decides the final position.
    super.fling(0);
  }

  /**
   * snapToClosestItem is called when the finger is lifted off the screen,
   * so that the containers scroll snaps into the center of the closet element
   */
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_UP) {
      snapToClosestItem();
      // Consuming ACTION_UP skips the superclass's handling of the lift.
      return true;
    }
    return super.onTouchEvent(ev);
  }

  public void setMarked(int i) {
    for (int j = 0; j < container.getChildCount(); j++) {
      final View child = container.getChildAt(j);
      final View marker = child.findViewById(R.id.modeselect_item_check);
      // Only child i shows the check marker. An out-of-range i hides every marker.
      marker.setVisibility((j == i) ? View.VISIBLE : View.INVISIBLE);
    }
    invalidate();
  }

  /**
   * for android 2.3 devices, the gallery items are faded in and out of view using this sub-class of
   * LinearLayout, because android 4's layouts use the onDraw-method's canvas instead.
   * 
   */
  private class ContainerLinearLayout extends LinearLayout {

    public ContainerLinearLayout(Context context) {
      super(context);
      this.setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {

      if (SetModeGallery.this.supportsAlphaChangeInOnDraw()) {
        // no need to change the transformation as the alpha is set in SetModeGallery.onDraw()
        return false;
      }

      float alpha = SetModeGallery.this.calculateAlpha(child);
      ImageView itemActive = (ImageView) child.findViewById(R.id.modeselect_item_active);
      // Alpha 0..1 maps to 0..255, so the floor of 0.2 becomes 51.
      itemActive.getDrawable().setAlpha((int) (alpha * 255));
      return true;
    }
  }

  private float alphaWithLowerBound(float alpha, float alphaLowerBound) {
    // Only the floor is enforced. The distance is never negative, so alpha never goes above 1.
    if (alpha < alphaLowerBound) {
      alpha = alphaLowerBound;
    }
    return alpha;
  }
}
