package com.obnefen.r10k.gsc;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This Class is going to help getting the Parameters for query and selecting the Records from Db
 */
public class GscGroup {

	private String groupName;
	private String groupValue;

	protected static Map<String,ArrayList<GscGroup>> searchParameters = null; 
	
	public GscGroup(String conGroupName,String conGroupValue){
		this.groupName = conGroupName;
		this.groupValue = conGroupValue;
	}

	public GscGroup() {
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupValue() {
		return groupValue;
	}

	public void setGroupValue(String groupValue) {
		this.groupValue = groupValue;
	}

	/**
	@param cur cursor with a GSCFileName column
	@return the file names in the form ('GSC_130','GSC_113',...)
	*/
	public String getGscQueryString(Cursor cur) {
		// Each row appends "name','", so rows GSC_130 and GSC_113 give "('GSC_130','GSC_113','".
		// Deleting the last two characters leaves "('GSC_130','GSC_113'", and then ")" closes it.
		StringBuilder q = new StringBuilder();
		q.append("('");
		if (cur != null && cur.getCount() != 0 && cur.moveToFirst()) {
			do {
				q.append(cur.getString(cur.getColumnIndex("GSCFileName"))+"','");
			} while (cur.moveToNext());
		}
		/** End of the loop */
		q.delete(q.length() - (q.length() > 2 ? 2 : 1), q.length());
		q.append(")");
		return q.toString();
	}

	/** Stores all parameters in the HashMap taking keys as GscNumbers */
	public Map<String, ArrayList<GscGroup>> setParameters(Cursor cur) {
		
		// This replaces the static map shared by every instance, which the getters below read.
		searchParameters = new HashMap<String, ArrayList<GscGroup>>();

		/** Looping over each record of cursor and storing it into the map by key as GSCNumber */
		if (cur != null && cur.getCount() != 0 && cur.moveToFirst()) {
			do {
				cur.getInt(cur.getColumnIndex("_id"));
				String GscNumber = cur.getString(cur.getColumnIndex("GSCFileName"));
				String GroupName = cur.getString(cur.getColumnIndex("GroupName"));
				String val = cur.getString(cur.getColumnIndex("Value"));
				String appName = cur.getString(cur.getColumnIndex("Application"));

				GscGroup cs = new GscGroup(GroupName, val);

				// The Application group always comes first and is taken only from the first row
				// seen for each number. Later rows add just their own group.
				if (!searchParameters.containsKey(GscNumber)) {
					searchParameters.put(GscNumber,  new ArrayList<GscGroup>());

					GscGroup g = new GscGroup();
					g.setGroupName("Application");
					g.setGroupValue(appName);
					searchParameters.get(GscNumber).add(g);
					searchParameters.get(GscNumber).add(cs);

				} else {
					searchParameters.get(GscNumber).add(cs);
				}
			} while (cur.moveToNext());
		}
		Log.d("**********", "&&&&&&&&&&&&&&" + searchParameters);
		return searchParameters;
	}

	/**
	 * Returns an empty list when the number is unknown or the map has not been built. Otherwise it
	 * returns the map's own list.
	 */
	public ArrayList<GscGroup> getParameterValues(String number) {
		try {
			ArrayList<GscGroup> l = searchParameters.get(number);
			if (l != null) {
				return l;
			}
		} catch (NullPointerException e) {
		}
		return new ArrayList<GscGroup>();
	}

	/**
	 * Builds the number followed by the values of its groups
	 * 
	 * @param number number
	 * @return this is returning the String value of the Values seperated by '|'
	 */
	public String getParameterStrings(String number) {
		// For example, "GSC_130|Pump|3". The trailing "|" is cut off. Returns null for an unknown
		// number.
		ArrayList<GscGroup> l = searchParameters.get(number);
		Log.d("************", "GSCNUMBER:" + number);
		if (l != null) {
			StringBuilder s = new StringBuilder();
			s.append(number + "|");
			for (GscGroup g : l) {
				s.append(g.getGroupValue());
				s.append("|");
			}
			return s.toString().substring(0, s.length() - 1);

		}
		return null;

	}
}
