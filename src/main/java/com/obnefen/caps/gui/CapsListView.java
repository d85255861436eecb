/*
 * A ListView that reads its styled attributes once at construction. It applies defaults only for
 * the attributes that the layout or style leaves unset.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;

/**
 * Applies default divider, footer divider and background values when they are not set in XML.
 */
public class CapsListView extends ListView {
    public CapsListView(Context context) {
        super(context);
        init(context, null);
    }

    public CapsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CapsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.capsListView);

        // peekValue is null when the attribute was not supplied, which is the signal to apply the
        // default.
        if(a.peekValue(R.styleable.capsListView_android_divider)==null) {
            Drawable divider = ContextCompat.getDrawable(context, R.drawable.go_merge_list_seperator);
            setDivider(divider);
        }

        // The divider height and padding-clipping defaults hang on this same check, so setting
        // footerDividersEnabled in XML also skips them.
        if(a.peekValue(R.styleable.capsListView_android_footerDividersEnabled)==null) {
            setFooterDividersEnabled(false);
            setDividerHeight(2);
            setClipToPadding(false);
        }

        if(a.peekValue(R.styleable.capsListView_android_background)==null) {
            setBackgroundResource(R.color.go_list_item_background);
        }
        // The TypedArray must be recycled after the last peek.
        a.recycle();
    }

    @Override
    public int getSolidColor() {
        // Black is returned as the solid color, which ListView can use when drawing its fading
        // edges.
        return ContextCompat.getColor(getContext(), android.R.color.black);
    }
}
