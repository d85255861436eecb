/*
 * Builds the wizard step where the user picks how many samples the current log gets, using a
 * SeekBar with a floating value label above a stacked progress bar of used and free samples.
 * showAsRootWidget inflates the layout, binds the views and wires the listeners. onGainingFocus
 * asks LogHelper to refresh the sample counts, and its callback runs refreshView, which sets the
 * SeekBar limit and the start value. Releasing the thumb writes the chosen count to
 * LogHelper.sampleSize and, when present, to LogHelper.currentLogData. refreshView uses lateinit
 * views, so showAsRootWidget must have run before focus is gained.
 */
package com.obnefen.r10k.gui.userconfigurablelogs

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.soldarel.go.R
import com.obnefen.adobeanalytics.TrackerUtils
import com.obnefen.r10k.gui.GuiContext
import com.obnefen.r10k.gui.GuiWidget
import com.obnefen.r10k.gui.R10kButton
import com.obnefen.r10k.gui.io.NextDisability

/**
 * nextDisability may be null; the safe call in showAsRootWidget then skips it.
 */
class UserConfigLog5UI(gc:GuiContext,name:String,id:Int,private val nextDisability:NextDisability?): GuiWidget(gc,name,id) {
    private lateinit var sampleFree: TextView
    private var stackedProgressBarSample: StackedProgressBar? = null
    private lateinit var maxValue: TextView
    private lateinit var btFreeSpace: R10kButton
    private lateinit var sampleConsumed: TextView
    private var allocatedSample: Int = 0
    private var sampleAllocatedCurrentLog: Int = 0
    private var sampleTotal: Int = 0
    /**
     * Set by init to the first matching delegate of gc, or left null when none matches.
     */
    private var gcd: UserConfigLogGuiContextDelegate? = null
    private var defaultSampleSize: Int = 4000
    private lateinit var seekBar: SeekBar
    private lateinit var seekBarHint: TextView
    /**
     * Multiplies the released thumb value; with 1 the stored sample size equals the thumb
     * position.
     */
    var STEP = 1
    init {
        for (delegate in gc.listDelegate) {
            if (delegate is UserConfigLogGuiContextDelegate) {
                gcd = delegate
                break
            }
        }
    }
    override fun showAsRootWidget(root: ViewGroup) {
        // Passes false each time this step is shown; does nothing when no NextDisability was
        // supplied.
        nextDisability?.setNextDisability(false)
        TrackerUtils.getTrackerInstance().trackPage("userSamplesCountViewShown")
        val view = inflateViewGroup(R.layout.user_configure_log_sample, root)

        stackedProgressBarSample = view.findViewById(R.id.stackedProgressbarSample)
        seekBar = view.findViewById(R.id.seekBarSampleSet)
        sampleConsumed = view.findViewById(R.id.tv_sampleConsumed)
        sampleFree = view.findViewById(R.id.tv_sampleFree)
        maxValue =view.findViewById(R.id.maxValue)
        seekBarHint = view.findViewById(R.id.tvCurrentLogSample)
        // Stays hidden until a drag starts or refreshView places it through textHover.
        seekBarHint.visibility = View.INVISIBLE
        btFreeSpace = view.findViewById(R.id.btFreeSpace)
        seekBar.setPadding(0, 0, 0, 0)
        //Move hint tooltip on seekbar
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Kept across callbacks so that onStopTrackingTouch can store the last value reported
            // by onProgressChanged.
            var tempProgressValue = 1
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                tempProgressValue = progressValue
                // A zero position is shown and stored as 1.
                if (progressValue == 0)
                    tempProgressValue = 1
                seekBarHint.visibility = View.VISIBLE
                seekBarHint.text=tempProgressValue.toString()
                //Determine percent of progress
                val progressPercent = tempProgressValue / seekBar.max.toDouble()
                //Calculate the x-position of the thumb + additional left distance of seekbar
                val thumbOffset = seekBar.thumbOffset
                // Places the label over the thumb. Example: thumbOffset 20, width 440 and fraction
                // 0.5 give a track of 400 and a position of x + 220. The code subtracts round(20 *
                // 0.5) = 10 and, for a 60 px label, round(0.5 * 60 / 2) = 15, which gives x + 195.
                val seekBarOffset: Int = thumbOffset * 2
                val seekBarWidth: Int = seekBar.width - seekBarOffset
                val hintPosition: Float = thumbOffset + seekBar
                        .getX() + Math.round(seekBarWidth * progressPercent)
                val hintOffset: Long = Math.round(thumbOffset * progressPercent)
                val hintWidth: Int = seekBarHint.width
                val hintOffsetPercent: Long = Math.round(progressPercent * hintWidth / 2)
                val hintPositionAdjusted: Float = hintPosition - hintOffset - hintOffsetPercent
                seekBarHint.setX(hintPositionAdjusted)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

                seekBarHint.visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The new size is shown as the bar's secondary segment. currentLogData is updated
                // only when it exists.
                sampleAllocatedCurrentLog = tempProgressValue * STEP
                stackedProgressBarSample!!.secondaryProgress = sampleAllocatedCurrentLog
                LogHelper.sampleSize = sampleAllocatedCurrentLog
                if(LogHelper.currentLogData!=null)
                    LogHelper.currentLogData!!.sampleSize = sampleAllocatedCurrentLog
            }

        })
        btFreeSpace.setOnClickListener{

            TrackerUtils.getTrackerInstance().trackEvent("freeupSpaceButtonClicked");
            // Opens the sample management step; on return, onGainingFocus refreshes the counts
            // again.
            gc.startNextWidget(UserConfigLogSampleManagementWrapper(gc, name, 5841623))
        }
    }

    private fun refreshView() {

        // Free space is the total minus the allocated count. Example: a total of 30000 with 25000
        // allocated leaves 5000 free.
        allocatedSample= LogHelper.getTotalAllocatedSample(gc.currentMeasurements)
         sampleTotal = LogHelper.getTotalSample(gc.currentMeasurements)
        val sampleOSFree :Int =  sampleTotal -allocatedSample
        // The stacked bar spans the whole total, so both segments are scaled against it.
        stackedProgressBarSample!!.max = sampleTotal
        sampleFree.text = sampleOSFree.toString() + "  " + gc.context.getString(R.string.wn_free)
        sampleConsumed.text = allocatedSample.toString() + "  " + gc.context.getString(R.string.wn_used)

        // Existing log: its own samples already count as allocated.
        if(LogHelper.currentLogData!=null){
            sampleAllocatedCurrentLog= LogHelper.currentLogData!!.sampleSize
            // With at most 22000 allocated, the limit is getSampleMaxSize. Above that, the limit
            // is free space plus this log's own size, unless that sum reaches 8000. Example: 5000
            // free plus 2000 gives a limit of 7000.
            if(allocatedSample <= 22000){
                seekBar.max = LogHelper.getSampleMaxSize(gc.currentMeasurements)
                maxValue.text = LogHelper.getSampleMaxSize(gc.currentMeasurements).toString()
            }
            else{
                var seekModeTotalSample = sampleOSFree + LogHelper.currentLogData!!.sampleSize
                if(seekModeTotalSample >= 8000){
                    seekBar.max = LogHelper.getSampleMaxSize(gc.currentMeasurements)
                    maxValue.text = LogHelper.getSampleMaxSize(gc.currentMeasurements).toString()
                }else{
                    seekBar.max = seekModeTotalSample
                    maxValue.text = seekModeTotalSample.toString()
                }
            }

            seekBar.progress = sampleAllocatedCurrentLog
            textHover(sampleAllocatedCurrentLog)
            // Subtracts this log's share so it is not drawn twice. Example: 25000 allocated with
            // 2000 for this log gives 23000 primary and 2000 secondary.
            val previousLogSize = allocatedSample - sampleAllocatedCurrentLog
            stackedProgressBarSample!!.progress = previousLogSize
            stackedProgressBarSample!!.secondaryProgress = sampleAllocatedCurrentLog
        }else{
            // New log: starts from defaultSampleSize.
            sampleAllocatedCurrentLog = defaultSampleSize
            if(allocatedSample <= 22000){
                seekBar.max = LogHelper.getSampleMaxSize(gc.currentMeasurements)
                maxValue.text = LogHelper.getSampleMaxSize(gc.currentMeasurements).toString()
            }
            else{
                // Above 22000 allocated, the limit is the free space alone.
                seekBar.max = sampleOSFree
                maxValue.text = sampleOSFree.toString()
            }

            // Keeps the default when it fits in free space; otherwise uses half the free space.
            // Example: 3000 free gives 1500.
            if(sampleOSFree >= sampleAllocatedCurrentLog){
                seekBar.progress = sampleAllocatedCurrentLog
                textHover(sampleAllocatedCurrentLog)
                LogHelper.sampleSize = sampleAllocatedCurrentLog
            }else {
                sampleAllocatedCurrentLog = sampleOSFree/2

                seekBar.progress = sampleOSFree/2
                textHover(sampleOSFree/2)
                LogHelper.sampleSize = sampleOSFree/2
            }

            // The primary segment is the whole allocation, because a new log is not yet part of
            // it.
            stackedProgressBarSample!!.progress = allocatedSample
             stackedProgressBarSample!!.secondaryProgress = sampleAllocatedCurrentLog

        }
        }

    /**
     * Unlike the drag listener, this does not raise 0 to 1. The position is computed 50 ms later
     * on the current looper, using the widths measured at that time.
     */
    private fun textHover(i: Int) {
        seekBarHint.visibility = View.VISIBLE
        Handler().postDelayed({
            seekBarHint.text=i.toString()
            val progressPercent = i.toDouble() /seekBar.max.toDouble()
            //Calculate the x-position of the thumb + additional left distance of seekbar
            val thumbOffset = seekBar.thumbOffset
            val seekBarOffset: Int = thumbOffset * 2
            val seekBarWidth: Int = seekBar.width - seekBarOffset
            val hintPosition: Float = thumbOffset + seekBar.x + Math.round(seekBarWidth * progressPercent)
            val hintOffset: Long = Math.round(thumbOffset * progressPercent)
            val hintWidth: Int = seekBarHint.width
            val hintOffsetPercent: Long = Math.round(progressPercent * hintWidth / 2)
            val hintPositionAdjusted: Float = hintPosition - hintOffset - hintOffsetPercent
            seekBarHint.x=hintPositionAdjusted

        }, 50)
    }

    override fun getAppKind(): GuiWidget.App? {
        return null
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onGainingFocus() {
        // refreshView runs whatever value success has.
        LogHelper.refreshLogSampleCount(object : GeniCallBack {
            override fun onCompleted(success: Boolean) {
                refreshView()
            }
        })

    }
    }
