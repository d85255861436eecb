/*
 * Applies the app's two typefaces to buttons, text views and edit fields, either from Typeface
 * objects or by loading font files by name from the assets folder. setFont(ViewGroup) loads both
 * fonts from resources, caches them in the two static fields that the getters return, and styles
 * each direct child. setFont_MultiStage does the same from asset files. Neither method descends
 * into nested groups, because a child ViewGroup matches none of the type checks.
 */
package com.obnefen.r10k;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.soldarel.go.R;

public class FontUtils {

    /**
     * Null until setGrfSansEb or setFont(ViewGroup) runs; each setFont(ViewGroup) call reloads and
     * overwrites both fields.
     */
    private static Typeface GRF_SANS_EB;
    private static Typeface GRF_SANS_SL;

    public static Typeface getGrfSansEb(){
        return GRF_SANS_EB;
    }
    public static void setGrfSansEb(Typeface font){
        GRF_SANS_EB = font;
    }

    public static Typeface getGrfSansSl(){
        return GRF_SANS_SL;
    }
    public static void setGrfSansSl(Typeface font){
        GRF_SANS_SL = font;
    }


    public static void setFont(Button mButton, Typeface font) {
        mButton.setTypeface(font, Typeface.NORMAL);
    }
    public static void setFont(TextView mTextView, Typeface font) {
        mTextView.setTypeface(font, Typeface.NORMAL);
    }
    /**
     * Passes Typeface.BOLD as the style, so Android adds fake bold when the given typeface has no
     * bold variant.
     */
    public static void setFontBold(TextView mTextView, Typeface font) {
        mTextView.setTypeface(font, Typeface.BOLD);
    }
    public static void setFont(EditText mEditView, Typeface font) {
        mEditView.setTypeface(font, Typeface.NORMAL);
    }


    /**
     * Creates a new Typeface from the named asset file on every call, so styling many views this
     * way loads the file once per view.
     */
    public static void setFont(Button mButton, String fontName) {
        Typeface typeface = Typeface.createFromAsset(mButton.getContext().getAssets(), fontName);
        mButton.setTypeface(typeface, Typeface.NORMAL);
    }

    public static void setFont(TextView mTextView, String fontName) {
        Typeface typeface = Typeface.createFromAsset(mTextView.getContext().getAssets(), fontName);
        mTextView.setTypeface(typeface, Typeface.NORMAL);
    }

    public static void setFont(EditText mEditView, String fontName) {
        Typeface typeface = Typeface.createFromAsset(mEditView.getContext().getAssets(), fontName);
        mEditView.setTypeface(typeface, Typeface.NORMAL);
    }

    public static void setFont(ViewGroup viewGroup) {
        GRF_SANS_EB = ResourcesCompat.getFont(viewGroup.getContext(), R.font.soldarel_the_sansv2_extra_bold);
        GRF_SANS_SL = ResourcesCompat.getFont(viewGroup.getContext(), R.font.soldarel_the_sansv2_semi_light);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            // Button is tested before TextView because Button is a TextView subclass; in the other
            // order, buttons would get the semi-light face instead of extra-bold.
            if (v instanceof Button) {
                setFont((Button) v, GRF_SANS_EB);
            } else if (v instanceof TextView) {
                setFont((TextView) v, GRF_SANS_SL);
            } else if (v instanceof EditText) {
                setFont((EditText) v, GRF_SANS_SL);
            }
        }
    }


    public static void setFont_MultiStage(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof Button) {
                setFont((Button) v, "soldarel_the_sansv2_extra_bold.ttf");
            } else if (v instanceof TextView) {
                setFont((TextView) v, "soldarel_the_sansv2_semi_light.ttf");
            } else if (v instanceof EditText) {
                setFont((EditText) v, "soldarel_the_sansv2_semi_light.ttf");
            }
        }
    }
}
