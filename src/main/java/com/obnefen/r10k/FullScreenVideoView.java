/*
 * A VideoView that ignores its parent's measure specs and always reports a fixed size, which by
 * default is the display's full pixel width and height read at construction.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    private int heightPixels;
    private int widthPixels;

    public FullScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        this.widthPixels = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Takes effect at the next measure pass; neither setter requests a layout itself.
     */
    public void setHeightPixels(int height) {
        this.heightPixels = height;
    }

    public void setWidthPixels(int width) {
        this.widthPixels = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthPixels, heightPixels);
    }
}
