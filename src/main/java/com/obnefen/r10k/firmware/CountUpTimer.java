/*
 * Stopwatch run on a main-thread Handler: start posts a runnable that recomputes elapsed time and
 * reposts itself, passing each reading to the callback as minutes:seconds:milliseconds until stop
 * removes it. Stop adds the last span into timeBuff, so a later start resumes from the total.
 */
package com.obnefen.r10k.firmware;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class CountUpTimer {

    private final Runnable runnable = new Runnable() {
        public void run() {

            millisecondTime = SystemClock.uptimeMillis() - startTime;
            updateTime = timeBuff + millisecondTime;
            seconds = (int) (updateTime / 1000);
            minutes = seconds / 60;
            seconds = seconds % 60;
            milliSeconds = (int) (updateTime % 1000);
            // For example 125432 ms gives 125 s, so 2 minutes, 5 seconds and 432 ms, shown as
            // 2:05:432.
            result = minutes + ":"
                    + String.format("%02d", seconds) + ":"
                    + String.format("%03d", milliSeconds);
            mTimerCallback.onUpdate(result);
            // A zero delay reposts as soon as the main looper is free, so updates run continuously
            // while started.
            handler.postDelayed(this, 0);
        }
    };
    private static CountUpTimer singleInstance;
    long millisecondTime = 0L;
    long startTime = 0L;
    long timeBuff = 0L;
    long updateTime = 0L;
    int seconds = 0;
    int minutes = 0;
    int milliSeconds = 0;
    String result = "00:00:000";


    Handler handler;

    TimerCallBack mTimerCallback;

    public CountUpTimer(TimerCallBack timerCallBack) {
        mTimerCallback = timerCallBack;
        handler = new Handler(Looper.getMainLooper());
    }
    /**
     * Returns the first instance ever created; a callback passed on later calls is ignored.
     */
    public static CountUpTimer getInstance(TimerCallBack timerCallBack) {
        if(singleInstance == null){
            singleInstance = new CountUpTimer(timerCallBack);
        }
        return singleInstance;
    }


    public void start(){
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(runnable, 0);
    }

    public void stop(){
        timeBuff += millisecondTime;
        millisecondTime = 0L;
        handler.removeCallbacks(runnable);
    }




}
