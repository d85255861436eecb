/*
 * A graph point whose x value is either a number or a Date, with a flag that tells the two apart.
 */
package com.obnefen.r10k.rolink;

import java.util.Date;

public class ROGraphDataPoint {

	
	private static final String TAG = "ROGraphDataPoint";
	
	private boolean isDateType = false;
	
	private double mDatapointX = 0.0;
	private double mDatapointY = 0.0;
	private Date mDatapointDate;

	public ROGraphDataPoint( double x, double y ) {
		mDatapointX = x;
		mDatapointY = y;
		isDateType = false;
	}
	
	public ROGraphDataPoint( Date x, double y ) {
		mDatapointDate = x;
		mDatapointY = y;
		isDateType = true;
	}

	/**
	 * True means the point was built with a Date x, so getDate holds the value and getX stays 0.0.
	 */
	public boolean getType() {
		return isDateType;
	}
	
	public double getX() {
		return mDatapointX;
	}
	
	/**
	 * Null for points built with a numeric x.
	 */
	public Date getDate() {
		return mDatapointDate;
	}
	
	public double getY() {
		return mDatapointY;
	}
	
	
}
