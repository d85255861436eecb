/*
 * Applies typefaces loaded from the app's assets to text views, one view at a time or across the
 * direct children of a ViewGroup. Buttons get GRF_SANS_EB and other text views get GRF_SANS_SL.
 */
package com.viewpagerindicator;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class FontUtils {
	public static String GRF_SANS_EB ="soldarel_the_sansv2_extra_bold.ttf";
	public static String GRF_SANS_SL ="soldarel_the_sansv2_semi_light.ttf";
	
	/**
	 * Each overload loads a new Typeface from the view's context assets on every call, and sets it
	 * with the NORMAL style.
	 */
	public static void setFont(Button button, String fontName){
	        Typeface font = Typeface.createFromAsset(button.getContext().getAssets(), fontName);
	        button.setTypeface(font, Typeface.NORMAL);
	}
	public static void setFont(TextView textView, String fontName){
	        Typeface font = Typeface.createFromAsset(textView.getContext().getAssets(), fontName);
	        textView.setTypeface(font, Typeface.NORMAL);
	}
	public static void setFont(EditText editText, String fontName){
	        Typeface font = Typeface.createFromAsset(editText.getContext().getAssets(), fontName);
	        editText.setTypeface(font, Typeface.NORMAL);
	}
	public static void setFont(ViewGroup group) {

	    // Only direct children are visited, so views inside nested ViewGroups keep their fonts.
	    int count = group.getChildCount();
	    View v;
	    for(int i = 0; i < count; i++) {
	        v = group.getChildAt(i);
	        // Button is tested before TextView because Button is a subclass of TextView, so this
	        // order gives buttons GRF_SANS_EB.
	        if (v instanceof Button) {
	            setFont((Button)v, FontUtils.GRF_SANS_EB);
	        } else if (v instanceof TextView) {
	            setFont((TextView)v, FontUtils.GRF_SANS_SL);      
	        } else if (v instanceof EditText) {
	            setFont((EditText)v, FontUtils.GRF_SANS_SL);      
	        }
	    }
	}
}
