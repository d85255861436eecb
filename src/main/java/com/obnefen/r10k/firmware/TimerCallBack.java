package com.obnefen.r10k.firmware;

/**
 * Interface used to provide callback.
 */
public interface TimerCallBack {

    /**
     * @param time text representing time.
     */
    void onUpdate(String time);
}
