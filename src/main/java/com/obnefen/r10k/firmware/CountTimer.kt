/*
 * Runs one shared 60-second countdown that ticks once a second and pushes the remaining seconds to
 * a single registered listener. Calling startTimer again cancels the earlier timer first, so only
 * one countdown ever drives these fields. isCompleted tracks whether a countdown is running, and
 * getSec returns the last tick value.
 */
package com.obnefen.r10k.firmware

import android.os.CountDownTimer
import android.util.Log
import java.util.concurrent.TimeUnit

object CountTimer {
    private var startTimer: CountDownTimer? = null
    /**
     * Countdown length in milliseconds; ticks arrive every 1000 ms.
     */
    private val MAXVALUE: Long = 60000
    const val TAG = "CountTimer"
    private var mSecValue = 0L
    private var mCountDownListener: CountDownListener? = null
    /**
     * Becomes false only on the first tick, not when startTimer is called.
     */
    private var isCompleted = true

    fun startTimer() {
        // Cancel before replacing, or the old timer keeps ticking into the same fields.
        startTimer?.cancel()
        startTimer = object : CountDownTimer(MAXVALUE, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds part of the remaining time (0..59)
                mSecValue = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                // For example, 59400 ms left gives 59 - 0 = 59.
                mCountDownListener?.updateValue(mSecValue.toString())
                isCompleted = false
                Log.e(TAG, "onTick: $mSecValue")
            }

            override fun onFinish() {
                isCompleted = true
                mCountDownListener?.onFinish()
                Log.e(TAG, "onTick: Finish")
            }
        }
        startTimer!!.start()
    }

    fun updateListener(listener: CountDownListener) {
        mCountDownListener = listener
    }

    fun getStatus(): Boolean {
        return isCompleted
    }

    fun getSec(): Long {
        return mSecValue
    }

    fun stopTimer() {
        if (startTimer != null) {
            startTimer!!.cancel()
        }
        // Set here because cancel() does not invoke onFinish.
        isCompleted = true
    }

}
