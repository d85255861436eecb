/*
 * Runs one shared 40-second countdown that ticks each second, passing the seconds left to the
 * registered listener and telling it when time runs out. Because the state sits in a singleton, a
 * listener set once serves every later timer. getStatus reports the completion flag.
 */
package com.obnefen.r10k.gui.assist.multipump

import android.os.CountDownTimer
import android.util.Log
import com.obnefen.r10k.firmware.CountDownListener
import java.util.concurrent.TimeUnit

object SearchCountDown {

    private val MAXVALUE: Long = 40000
    const val TAG = "SearchCountDown"
    private var mSecValue: Long = 0
    private var isCompleted: Boolean = true
    private  var startTimer: CountDownTimer? = null
    private var mCountDownListener: CountDownListener? = null



    /*Start the timer*/
    fun startTimer() {
        startTimer = object : CountDownTimer(MAXVALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Keeps only the seconds within the current minute; under the 40000 ms maximum the
                // minute part is zero, so 39500 ms left gives 39.
                var sec: Long = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                )
                mSecValue = sec
                mCountDownListener?.updateValue(mSecValue.toString())
                // The flag turns false only on a tick, so getStatus still returns true between
                // start and the first delivered tick.
                isCompleted = false
                Log.e("SearchCountDown", "onTick: $mSecValue")
            }

            override fun onFinish() {
                isCompleted = true
                mCountDownListener?.onFinish()
                Log.e("SearchCountDown", "onTick: Finish")
            }


        }.start()

    }


    fun updateListener(listener: CountDownListener) {
        Log.e("SearchCountDown", "updateListener: updateListener")
        this.mCountDownListener = listener
    }

    fun getStatus(): Boolean {
        return isCompleted
    }


    fun stopTimer() {

        startTimer?.cancel()
        // Sets the flag directly because a cancelled CountDownTimer never calls onFinish, so the
        // listener isn't notified.
        isCompleted = true
    }
}
