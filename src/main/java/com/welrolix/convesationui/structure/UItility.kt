/*
 * Provides TextView helpers that apply a StyleConfig and tint compound drawables, plus constraint
 * side ids chosen by platform version; both helpers read certain sentinel numbers as skip or clear
 * signals instead of real values.
 */
package com.welrolix.convesationui.structure

import android.graphics.PorterDuff
import android.os.Build
import android.util.TypedValue
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet

import com.welrolix.nanoengine.model.configuration.StyleConfig

// Constraint side ids: RIGHT (2) / END (7) before / from API 17
val ConstraintEndCompat: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ConstraintSet.RIGHT else ConstraintSet.END

// Constraint side ids: LEFT (1) / START (6) before / from API 17
val ConstraintStartCompat: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) ConstraintSet.LEFT else ConstraintSet.START

/**
 * Each attribute takes the value from styleConfig, falling back to defaultStyle; when both are
 * null, that attribute of the TextView is left unchanged.
 */
fun TextView.setStyleConfig(styleConfig: StyleConfig, defaultStyle: StyleConfig = StyleConfig.empty()) {

    (styleConfig.size ?: defaultStyle.size)?.let {

        // A size of -1 leaves the current text size as it is; any other value is applied in sp
        // units.
        if (it != -1) {

            setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }
    }

    (styleConfig.color ?: defaultStyle.color)?.let {
        // A color of -666 leaves the current text color as it is.
        if (it != -666) {
            setTextColor(it)
        }
    }

    (styleConfig.font ?: defaultStyle.font)?.let {

        typeface = it
    }
}

/**
 * compoundLocation indexes the four-slot left, top, right, bottom array, so values outside 0 to 3
 * throw; an empty slot is skipped.
 */
fun TextView.setCompoundDrawableColor(compoundLocation: Int, color: Int) {
    this.compoundDrawables[compoundLocation]?.run {
        if (color == -666) {
            clearColorFilter()
        } else {
            // SRC_ATOP tints only the drawable's visible pixels and keeps its transparency.
            setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
