/*
 * Pairs a widget's integer id with a Bundle of extra state and makes the pair Parcelable, so
 * Android can save and restore it. writeToParcel writes the id and then the bundle, and the Parcel
 * constructor reads them back in that order. The two must stay in the same order.
 */
package com.obnefen.r10k.gui;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class GuiWidgetState implements Parcelable
{
	final int widgetId;
	final Bundle bundle;
	
	public static final Parcelable.Creator<GuiWidgetState> CREATOR = new Parcelable.Creator<GuiWidgetState>() 
	{
		public GuiWidgetState createFromParcel(Parcel in)
		{
			return new GuiWidgetState(in);
		}
		
		public GuiWidgetState[] newArray(int size)
		{
			return new GuiWidgetState[size];
		}
	};
	
	public GuiWidgetState(Parcel in)
	{
		widgetId = in.readInt();
		bundle = in.readBundle();
	}

	public GuiWidgetState(int widgetId)
	{
		this.widgetId = widgetId;
		this.bundle = new Bundle();
	}
	
	public int getWidgetId() 
	{
		return widgetId;
	}
	
	public Bundle getBundle()
	{
		return bundle;
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(widgetId);
		dest.writeBundle(bundle);
	}
}
