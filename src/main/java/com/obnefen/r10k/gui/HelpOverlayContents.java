package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/// The goal of this class is to make it easier to handle help contents. This is done by storing the help texts in a map instead of setting a tag on the view.

public class HelpOverlayContents {

	private static final String	TAG			= "HelpOverlayContents";	   //$NON-NLS-1$

	/**
	 * Maps views to their title and long help resource ids
	 */
	private Map<View, Integer>	titleHelp	= new HashMap<>();
	private Map<View, Integer>	help	= new HashMap<>();

	/**
	 * Add helptext to associate with a view
	 */
	public void put(View view, int shortHelpResId, int longHelpResId) {
		// Both maps are written even for id 0, so hasHelpFor is true for such views until
		// removeEmptyHelpTexts drops them. A repeated view replaces its earlier ids.
		titleHelp.put(view, shortHelpResId);
		help.put(view, longHelpResId);
		if (longHelpResId == 0) {
			Log.d(TAG, "longhelp had resource id == 0");
		}

		if (shortHelpResId == 0) {
			Log.d(TAG, "shorthelp had resource id == 0");
		}

	}
	
	public void put(HelpOverlayContents helpMap) {
		if (helpMap != null) {
			// Entries from the given map overwrite existing ones for the same view.
			titleHelp.putAll(helpMap.titleHelp);
			help.putAll(helpMap.help);
		} else {
			Log.d(TAG, "tried to add null help-map");
		}
	}

	public int getTitleHelp(View view) {
		Integer shortHelpRes = titleHelp.get(view);
		// An unknown view yields 0, which callers treat as no help.
		return shortHelpRes == null ? 0 : shortHelpRes;
	}

	public int getHelp(View view) {
		Integer longHelpRes = help.get(view);
		return longHelpRes == null ? 0 : longHelpRes;
	}


	public boolean hasHelpFor(View view) {
		// Only titleHelp is checked, so a view counts as having help even if its long help id is
		// 0.
		return titleHelp.containsKey(view);
	}


	/**
	 * Remove help texts that are null or empty, and untranslated keys unless
	 * developer features are enabled
	 * @param context
	 */
	public void removeEmptyHelpTexts(Context context) {
		// Removal waits until after the loop, because changing titleHelp while iterating its
		// entrySet would throw ConcurrentModificationException.
		List<View> viewsToRemove = new ArrayList<>();
		for (Map.Entry<View, Integer> entry: titleHelp.entrySet()) {
			View view = entry.getKey();
			Integer shortHelpRes = entry.getValue();
			Integer longHelpRes = help.get(view);
			if (shortHelpRes == null || shortHelpRes == 0 || longHelpRes == null || longHelpRes == 0) {
				viewsToRemove.add(view);
				continue;
			}
			String title = null;
			String longHelp = null;
			try {
				title = context.getResources().getString(shortHelpRes);
				longHelp = context.getResources().getString(longHelpRes);
			} catch (Exception e) {
				// Ignore, if we could't find the strings, then we can't show anything
			}
			if(title == null || title.length() == 0 || longHelp == null || longHelp.length() == 0) {
				// Text that still starts with its key prefix is treated as untranslated and kept
				// only with developer features enabled.
				viewsToRemove.add(view);
			} else if (((title != null && title.startsWith("helptitle."))
					|| (longHelp != null && longHelp.startsWith("help.")))
					&& !R10KApplication.globalDeveloperFeatureEnable()) {
				viewsToRemove.add(view);
			}
		}
		for (View view: viewsToRemove) {
			titleHelp.remove(view);
			help.remove(view);
		}
	}


}
