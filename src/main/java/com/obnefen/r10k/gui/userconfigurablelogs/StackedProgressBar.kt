package com.obnefen.r10k.gui.userconfigurablelogs

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/*
Stacked progress bar for the log display
 */
class StackedProgressBar : ProgressBar {
    internal var primaryProgress: Int = 0
    internal var maxValue: Int = 0
    private var paint: Paint? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    /**
     * maxValue mirrors the max so both progress setters can clamp against it.
     */
    @Synchronized
    override fun setMax(max: Int) {
        maxValue = max
        super.setMax(max)
    }

    /*
    clamp progress to maxValue and remember it as primary progress
     */
    @Synchronized
    override fun setProgress(progress: Int) {
        // Only the upper bound is clamped. Values below zero go through to ProgressBar unchanged.
        var primaryProgress = progress
        if (primaryProgress > maxValue) {
            primaryProgress = maxValue
        }
        this.primaryProgress = primaryProgress
        super.setProgress(primaryProgress)
    }

    /*
    passed secondary progress should be integrated with primary progress
    */
    @Synchronized
    override fun setSecondaryProgress(secondaryProgress: Int) {
        // modify the secondary progress accordingly
        var secondaryProgress = secondaryProgress

        //control for maximum amount of progress possible
        if (primaryProgress + secondaryProgress > maxValue) {
            secondaryProgress = maxValue - primaryProgress
        }

        // ProgressBar draws the secondary bar from zero, so it is given the sum to appear stacked
        // after the primary.
        super.setSecondaryProgress(primaryProgress + secondaryProgress)
    }

    private fun init() {
        paint = Paint()
        paint!!.color = Color.BLACK
        primaryProgress = 0

        // initialize maxValue from the max the bar was built with
        maxValue = max
    }
}
