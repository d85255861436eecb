/*
 * Single callback receiving a boxed success flag and an exception.
 */
package com.obnefen.r10k;

public interface ReportCallBack {
	public void callback(Boolean success, Exception exception);
}
