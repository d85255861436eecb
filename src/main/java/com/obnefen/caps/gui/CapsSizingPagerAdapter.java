package com.obnefen.caps.gui;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Serves a fixed array of pages. The same view instances are added to and removed from the
 * container, and are never recreated.
 */
public class CapsSizingPagerAdapter extends PagerAdapter
{
	private View[] views;
	
	public CapsSizingPagerAdapter(View[] views)
	{
		super();
		this.views = views;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		String pageTitle = "";
		// A String tag is used as the title as is, and a CapsSizingViewConstructor tag supplies
		// its own title. Any other tag, or none, gives an empty title.
		Object sizingId = views[position].getTag();
		if (sizingId == null)
		{
			pageTitle = "";
		}
		else if (sizingId instanceof String)
		{
			pageTitle = (String) sizingId;
		}
		else if (sizingId instanceof CapsSizingViewConstructor)
		{
			pageTitle = ((CapsSizingViewConstructor) sizingId).getSizingTypeTitle();
		}
		else
		{
			pageTitle = "";
		}
		return pageTitle;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Returns the view's index, never POSITION_NONE, so pages stay in place. An unknown object
		// gets index 0.
		return this.getViewIndex(object);
	}
	
	/**
	 * Searches for view object in the List views, using the equals method of objects to decide whether the specific object is referenced in the list.
	 * @param object the view to look for
	 * @return The index of views, where the "object" is located; in error cases it will return 0.
	 */
	private int getViewIndex(Object object)
	{
		for (int index = 0; index < views.length; ++index)
		{
			if (object.equals(views[index]))
			{
				return index;
			}
		}
		return 0;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = views[position];
		// The view must have no parent here, which is why destroyItem removes it. addView throws
		// for a view already attached elsewhere.
		container.addView(view);
		return view;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
    {
		container.removeView((View) object);
    }
	
	@Override
	public int getCount()
	{
		return views.length;
	}
	
	/**
	 * Returns true if the views are a match
	 */
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// instantiateItem returns the view itself, so identity is enough.
		return view == object;
	}

}
