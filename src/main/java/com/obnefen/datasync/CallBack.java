/*
 * Single-method callback reporting a result code and any exception once work ends.
 */
package com.obnefen.datasync;

public interface CallBack {
    void onCompleted(String resultCode, Exception exception);
}
