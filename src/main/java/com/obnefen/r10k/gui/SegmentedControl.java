/*
 * Styles the RadioGroup children once inflation finishes so they look like one segmented bar.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.soldarel.go.R;

public class SegmentedControl extends RadioGroup { 
    public SegmentedControl(Context context, AttributeSet attrs) { 
        super(context, attrs); 
    } 
 
    public SegmentedControl(Context context) { 
        super(context); 
    } 
 
    @Override 
    protected void onFinishInflate() { 
        super.onFinishInflate(); 
        setCustomButtons(); 
    } 
     
    /**
     * Three children get left, middle and right backgrounds; two get left and right; one gets the
     * single style; none is left alone. Children added after inflation are not restyled.
     */
    private void setCustomButtons() { 
        final int count = super.getChildCount(); 
         
        if (count > 1) { 
            super.getChildAt(0).setBackgroundResource(R.drawable.segmented_control_button_left); 
             
            for (int i = 1; i < count - 1; ++i) { 
                super.getChildAt(i).setBackgroundResource(R.drawable.segmented_control_button_middle); 
            } 
             
            super.getChildAt(count - 1).setBackgroundResource(R.drawable.segmented_control_button_right); 
        } else if (count == 1) { 
            super.getChildAt(0).setBackgroundResource(R.drawable.segmented_control_single_button); 
        } 
    } 
}
