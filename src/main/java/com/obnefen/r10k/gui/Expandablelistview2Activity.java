/*
 * Shows a two-level list of report categories: six top-level entries, where positions 3 and 4
 * expand into seven sub-options each and the others are chosen directly with a check mark.
 * Selection state lives in the sharedpref store, not in the views. The click handlers write the
 * chosen label, group name and group position there, and getGroupView and getChildView read them
 * back to decide which check marks, arrows and edit fields to show. Visible rows are also marked
 * or unmarked directly, found by the view ids the adapter assigns. R10KPreferences receives the
 * lifecycle group and the maintenance or service child index, and a back press hands the stored
 * label to the callback. showAsRootWidget must run first, since it sets the context, data, adapter
 * and listeners that everything else uses.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;

import java.util.ArrayList;
import java.util.List;

/**
 * A GuiWidget that builds its list when shown as a root widget and reports the final selection
 * through the callback.
 */
public class Expandablelistview2Activity extends GuiWidget {

	/**
	 * The callback is kept only for onBackPressed, which passes it the label currently stored in
	 * sharedpref.
	 */
	public Expandablelistview2Activity(GuiContext context, String id,
			int titlePaneId, OnListItemClicked<String> callback) {
		super(context, id, titlePaneId);
		this.callback = callback;

	}

	private ExpandableListView expandableListView;
	private ExpandableAdapter adapter;
	/**
	 * Six group labels in a fixed order. Positions 3 and 4 are used throughout as the two
	 * expandable groups, so reordering loadData changes which groups expand.
	 */
	private List<String> groupDataList;
	/**
	 * Parallel to groupDataList, one child list per group. Groups 3 and 4 hold seven entries,
	 * indexes 0 to 6; every other group holds one.
	 */
	private List<List<String>> childDataList;
	private Context context;
	private LayoutInflater infalter;
	private static final String TAG = "Expandablelistview";
	private ViewGroup expandableList;
	/**
	 * Static, so the last typed parts text is shared by every instance of this widget; the text
	 * watchers write it before storing it in sharedpref.
	 */
	private static String otherMaintenaceParts, otherServiceParts;
	/**
	 * Holds the stored selection that both listeners and both adapter view methods read, so views
	 * can be rebuilt from it at any time.
	 */
	private IqPilotSharedPreferences sharedpref = new IqPilotSharedPreferences();
	/**
	 * Counts consecutive clicks on group 3; at 2 the group is collapsed and the count starts
	 * again, so clicks alternate between expanding and collapsing.
	 */
	private int group3Count = 0;
	private int group4Count = 0;
	/**
	 * The label of the last clicked non-expandable group; it is written to sharedpref and used to
	 * find the row to mark.
	 */
	private String parentdata = null;
	private final OnListItemClicked<String> callback;

	@Override
	public void showAsRootWidget(ViewGroup parent) {
		super.showAsRootWidget(parent);
		// The context must be set before loadData, because each label is looked up through it.
		context = parent.getContext();
		infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// loads group and child names for Adapter
		loadData();
		expandableList = (ViewGroup) inflateViewGroup(
				R.layout.expandablelistview1, parent);
		expandableListView = (ExpandableListView) expandableList
				.findViewById(R.id.expandableListView1);
		// Removes the built-in group indicator; getGroupView draws its own up or down arrow in
		// imageView for groups 3 and 4.
		expandableListView.setGroupIndicator(null);

		adapter = new ExpandableAdapter();
		expandableListView.setAdapter(adapter);

		// group Listener
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					// Expansion is handled by hand here instead of by the list. tempPrefBoolean is
					// the last stored label (a group or child label) and tempgroupPos the last
					// stored expandable group position.
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						String tempPrefBoolean;
						// Extracting the data from shared preferences
						tempPrefBoolean = sharedpref
								.getIqpilotPreferences(context);
						// Extracting the group positions from preferences
						int tempgroupPos = sharedpref.getGroupPosition(context);

						// removes the check mark of a previously selected other group
						if ((groupPosition != 3 && groupPosition != 4))
							if (!tempPrefBoolean
									.equals(groupDataList
											.get(groupPosition))) {
								// For a group other than 3 or 4 whose label differs from the
								// stored one, the old group mark is hidden before the new one is
								// set further down.
								removeParentSelectedCheckbox(tempPrefBoolean,
										v, groupPosition);
							}

						// Switching to another group hides the old group mark and the old child
						// mark. removeChildPreferences only acts when tempgroupPos is 3 or 4.
						if (tempgroupPos != groupPosition) {
							removeParentSelectedCheckbox(tempPrefBoolean, v,
									groupPosition);
							removeChildPreferences(tempPrefBoolean, v,
									tempgroupPos);
						}
						// Clicking the group that is already stored re-applies the child mark;
						// setChildCheckBox only acts for groups 3 and 4.
						if (tempgroupPos == groupPosition) {
							setChildCheckBox(groupPosition, tempPrefBoolean, v,
									id, tempgroupPos);
						}
						// Only non-expandable groups are stored as a selection in their own right;
						// clicks on 3 and 4 leave the stored label unchanged.
						if (groupPosition != 3 && groupPosition != 4) {
							parentdata = groupDataList.get(groupPosition);
							sharedpref.setIqpilotPreferences(context,
									parentdata);
						}
						// Checking for the group's position 3
						if (groupPosition == 3) {
							// Expands 3 and collapses 4, so at most one of the two is open. The
							// position stored here is what later clicks compare against.
							expandableListView.expandGroup(groupPosition);
							sharedpref.setGroupPosition(context, groupPosition);
							group3Count++;
							group4Count = 0;
							expandableListView.collapseGroup(4);
						}

						// a second click on group 3 collapses it
						if (group3Count == 2) {
							// Trace: the first click on group 3 expands it and sets group3Count to
							// 1. The second click expands it again, raises the count to 2, and
							// this step collapses it, sets the count to 0 and resets the stored
							// position.
							expandableListView.collapseGroup(3);
							group3Count = 0;
							sharedpref.resetGroupPosition(context);
						}
						// Checking for the group's position 4
						if (groupPosition == 4) {
							// Mirrors the group 3 branch: expands 4, closes 3 and resets group 3's
							// click count.
							expandableListView.expandGroup(groupPosition);
							sharedpref.setGroupPosition(context, groupPosition);
							expandableListView.collapseGroup(3);
							group4Count++;
							group3Count = 0;
						}

						// a second click on group 4 collapses it
						if (group4Count == 2) {
							// As for group 3, a second consecutive click collapses group 4 and
							// clears the stored group position.
							expandableListView.collapseGroup(4);
							group4Count = 0;
							sharedpref.resetGroupPosition(context);
						}

						// check mark is applied to the selected group
						if (groupPosition != 3 && groupPosition != 4) {
							// Choosing a plain group closes both expandable groups and clears the
							// stored group position, the maintenance or service group name and
							// both typed parts texts. Only then is this group's check mark shown.
							expandableListView.collapseGroup(3);
							expandableListView.collapseGroup(4);
							sharedpref.resetGroupPosition(context);
							sharedpref.resetServiceReportPartsPreferences(context);
							sharedpref.resetMaintenanceAndService(context);
							sharedpref.resetMaintenanceReportParts(context);
							setParentCheckbox(groupPosition, v, parentdata);
							group3Count = 0;
							group4Count = 0;
						}
						// The lifecycle value is the raw group index 0 to 5, including 3 and 4.
						R10KPreferences.setLifeCycle(groupPosition);
						// Returning true consumes the click, so the list does not also toggle the
						// group and undo the expand and collapse done above.
						return true;
					}

				});

		// Child Listener
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					// Stores the child label as the selection and the parent group label as the
					// maintenance-or-service value. It then fixes up check marks and edit fields
					// on the row and asks the adapter to redraw.
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Extracting all values from shared preferences
						String tempPrefBoolean = sharedpref
								.getIqpilotPreferences(context);

						// Clears any old group or child mark first. The child reset uses the
						// clicked group position, so it only finds a previous child within the
						// same group.
						if (tempPrefBoolean != null) {
							removeParentSelectedCheckbox(tempPrefBoolean, v,
									groupPosition);
							removeChildPreferences(tempPrefBoolean, v,
									groupPosition);
						}

						// Both labels are read by index. A child index of 6 therefore only exists
						// in groups 3 and 4.
						String selectedItemFromGroup = groupDataList
								.get(groupPosition);
						String selectedItemFromChild = childDataList.get(
								groupPosition).get(childPosition);

						// Storing values in shared preferences
						sharedpref.setIqpilotPreferences(context,
								selectedItemFromChild);
						sharedpref.setMaintenanceAndService(context,
								selectedItemFromGroup);

						// Extracting the data from shared preferences
						String prefereBool = sharedpref
								.getIqpilotPreferences(context);
						// The group position stored by onGroupClick picks which group's child list
						// the mark is looked up in.
						int tempgrouppos = sharedpref.getGroupPosition(context);

						// The stored label is read back just after writing it, so this marks the
						// clicked child.
						setChildCheckBox(groupPosition, prefereBool, v, id,
								tempgrouppos);

						((ViewHolder) v.getTag()).edittext1
								.setVisibility(View.GONE);
						((ViewHolder) v.getTag()).edittext2
								.setVisibility(View.GONE);
						// For maintenance group if "others" is clicked then edit text functions
						if (childPosition == 6
								&& sharedpref.getMaintenanceAndService(context)
										.equals(groupDataList.get(3))) {
							((ViewHolder) v.getTag()).edittext1
									.setVisibility(View.VISIBLE);
							((ViewHolder) v.getTag()).edittext2
									.setVisibility(View.GONE);
							// Index 6 in groups 3 and 4 holds the same label, so the stored group
							// name, not the child label, decides which edit field opens. Opening
							// the maintenance field clears any stored service parts text.
							sharedpref
									.resetServiceReportPartsPreferences(context);
						}

						// for service group if others is clicked then edit text functions
						else if (childPosition == 6
								&& sharedpref.getMaintenanceAndService(context)
										.equals(groupDataList.get(4))) {
							((ViewHolder) v.getTag()).edittext1
									.setVisibility(View.GONE);
							((ViewHolder) v.getTag()).edittext2
									.setVisibility(View.VISIBLE);
							// Opening the service field clears any stored maintenance parts text,
							// so at most one parts text is kept.
							sharedpref.resetMaintenanceReportParts(context);
						}

						else {
							((ViewHolder) v.getTag()).edittext1
									.setVisibility(View.GONE);
							((ViewHolder) v.getTag()).edittext2
									.setVisibility(View.GONE);
						}
						// any choice other than "others" clears the entered parts
						if (!selectedItemFromChild
								.equals(childDataList.get(groupPosition).get(6))) {
							// Compares with entry 6 of the clicked group. In groups with one
							// child, get(6) is reached for any click there, so those groups depend
							// on this list having at least seven entries.
							sharedpref
									.resetServiceReportPartsPreferences(context);
							sharedpref.resetMaintenanceReportParts(context);
							((ViewHolder) v.getTag()).edittext1.setText("");
							((ViewHolder) v.getTag()).edittext2.setText("");
						}
						// Only one of the two choice indexes is non-zero at a time: choosing in
						// group 3 resets the service choice to 0, and the reverse for group 4.
						if (groupPosition == 3) {
							R10KPreferences.setChooseMaintence(childPosition);
							R10KPreferences.setChooseService(0);
						} else if (groupPosition == 4) {
							R10KPreferences.setChooseService(childPosition);
							R10KPreferences.setChooseMaintence(0);
						}
						// Rebinds all visible rows, so getChildView redraws every check mark and
						// edit field from the values just stored.
						adapter.notifyDataSetChanged();

						// Returns false, leaving the list's own child click handling in place
						// after this listener runs.
						return false;
					}

				});
	}

	/**
	 * One holder shape for both row kinds: group rows fill textView, imageView and checkBox; child
	 * rows fill textView, checkBox and the two edit fields.
	 */
	private class ViewHolder {
		TextView textView;
		ImageView imageView;
		CheckBox checkBox;
		EditText edittext1, edittext2;

	}

	/**
	 * setParentCheckbox method to set check mark at group position
	 */

	public void setParentCheckbox(int groupPos, View labelview, String parentdata) {
		// Marks only non-expandable groups. It scans the six labels for parentdata and finds the
		// row by the id getGroupView gave it. Example: for the label at index 2 it looks up id
		// 202.
		if (groupPos != 3 && groupPos != 4) {
			View itemview = labelview.getRootView();
			for (int i = 0; i < 6; i++) {
				String str = groupDataList.get(i);
				if (str.equals(parentdata)) {
					// Looks in the root view, so only a row that is currently laid out can be
					// marked. If none is found nothing happens, and getGroupView shows the mark on
					// the next redraw.
					labelview = itemview.findViewById(200 + i);
					if (labelview != null) {
						CheckBox check = (CheckBox) labelview
								.findViewById(R.id.checkBox1);
						if (check != null) {
							check.setVisibility(View.VISIBLE);
							check.setButtonDrawable(R.drawable.selection_done);
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * SetChildCheckBox method to set check mark at child position
	 */
	public void setChildCheckBox(int grouppos, String data, View v, long sid,
			int pos) {
		// Child marks exist only in groups 3 and 4, so any other group position is ignored.
		if (grouppos == 3) {
			childCheckBox(grouppos, data, v, sid);
		}
		if (grouppos == 4) {
			childCheckBox(grouppos, data, v, sid);
		}
	}

	/**
	 * childCheckBox to set check mark at child position
	 */
	public void childCheckBox(int grouppos, String data, View view, long sId) {
		// grouppos must be 3 or 4, since the loop reads seven entries. The first entry equal to
		// data decides which row is looked up.
		View itemview = view.getRootView();
		for (int i = 0; i < 7; i++) {
			if (childDataList.get(grouppos).get(i).equals(data)) {
				// The id is the label's hash with the sign bit masked off, the same value
				// getChildView sets, so it is never negative. Equal labels give equal ids, and
				// findViewById returns the first such view it reaches.
				view = itemview.findViewById(childDataList.get(grouppos).get(i)
						.hashCode() & 0x7fffffff);
				if (view != null) {

					CheckBox check = (CheckBox) view
							.findViewById(R.id.checkBox2);
					if (check != null) {
						check.setVisibility(View.VISIBLE);
						check.setButtonDrawable(R.drawable.selection_done);
						break;
					}
				}
			}
		}

	}

	/**
	 * removeParentSelectedCheckbox
	 */

	public void removeParentSelectedCheckbox(String data, View v, int groupPos) {
		// Only non-expandable groups carry a group mark. Clicks with position 3 or 4 leave any
		// existing mark alone.
		if (groupPos != 3 && groupPos != 4) {

			View itemview = v.getRootView();
			for (int i = 0; i < 6; i++) {
				String str = groupDataList.get(i);
				if (str.equals(data)) {
					// Same 200 plus index id scheme as setParentCheckbox. Hiding the mark here
					// undoes what setParentCheckbox showed.
					v = itemview.findViewById(200 + i);
					if (v != null) {
						CheckBox check = (CheckBox) v
								.findViewById(R.id.checkBox1);
						if (check != null) {
							check.setVisibility(View.GONE);
							break;
						}
					}
				}

			}
		}

	}

	/**
	 * removeChildPreferences
	 */
	public void removeChildPreferences(String data, View v, int groupPos) {
		// Like setChildCheckBox, only groups 3 and 4 have child marks to clear.
		if (groupPos == 3) {
			resetchildCheckbox(data, v, groupPos);
		}
		if (groupPos == 4) {
			resetchildCheckbox(data, v, groupPos);
		}
	}

	/**
	 * resetchildCheckbox
	 */

	public void resetchildCheckbox(String data, View v, int groupPos) {
		// Reverse of childCheckBox, with the same lookup and the same requirement that groupPos be
		// 3 or 4. The matching row's check box is hidden, not removed.
		View itemview = v.getRootView();
		for (int i = 0; i < 7; i++) {
			if (childDataList.get(groupPos).get(i).equals(data)) {
				v = itemview.findViewById(childDataList.get(groupPos).get(i)
						.hashCode() & 0x7fffffff);
				if (v != null) {
					CheckBox check = (CheckBox) v
							.findViewById(R.id.checkBox2);
					if (check != null) {
						check.setVisibility(View.GONE);
						break;
					}
				}
			}
		}
	}

	/**
	 * loadData
	 */
	private void loadData() {

		// Builds the lists again on each call, in the fixed order that the hard-coded indexes 3, 4
		// and 6 elsewhere rely on. All labels come from mapStringKeyToString with the current
		// context.
		groupDataList = new ArrayList<String>();

		groupDataList.add(GuiWidget
				.mapStringKeyToString(context, "report.normal.operation"));
		groupDataList.add(GuiWidget
				.mapStringKeyToString(context, "report.installation"));
		groupDataList.add(GuiWidget
				.mapStringKeyToString(context, "report.commissioning"));
		groupDataList.add(GuiWidget
				.mapStringKeyToString(context, "report.normal.maintenance"));
		groupDataList.add(GuiWidget
				.mapStringKeyToString(context, "report.service.repair"));
		groupDataList.add(GuiWidget
				.mapStringKeyToString(context, "report.product.replacement"));

		// Each group gets its own list object, even where the contents match, so the lists can
		// differ per group.
		childDataList = new ArrayList<List<String>>();

		List<String> child = new ArrayList<String>();
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.inspection"));
		childDataList.add(child);

		child = new ArrayList<String>();
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.inspection"));
		childDataList.add(child);

		child = new ArrayList<String>();
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.inspection"));
		childDataList.add(child);

		// Group 3's children. The entry at index 6, report.change.other.service.parts, is the one
		// that opens the maintenance edit field.
		child = new ArrayList<String>();
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.inspection"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.configuration.product"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.lubrication"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.change.bearings"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.change.shaft.seal"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.change.sensor"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.change.other.service.parts"));
		childDataList.add(child);

		// Group 4 repeats group 3's seven labels. The two groups are told apart by the stored
		// group name, not by child labels.
		child = new ArrayList<String>();
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.inspection"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.configuration.product"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.lubrication"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.change.bearings"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.change.shaft.seal"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.change.sensor"));
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.change.other.service.parts"));
		childDataList.add(child);

		child = new ArrayList<String>();
		child.add(GuiWidget
				.mapStringKeyToString(context, "report.inspection"));
		childDataList.add(child);
	}

	@Override
	public GuiWidget.App getAppKind() {
		// Marks this widget as a REMOTE app kind for the GuiWidget framework.
		return App.REMOTE;
	}
	
	@Override
	public boolean onBackPressed() {
		Log.d("kkkkkkk","onBackPressed()");
		String tempPrefBoolean = sharedpref.getIqpilotPreferences(context);
		// Passes whatever label is stored, a group or a child label, or whatever the store returns
		// when nothing was chosen.
		callback.onItemClicked(tempPrefBoolean);
		// Returns false, so this handler does not claim the back press after notifying the
		// callback.
		return false;

	}

	/**
	 * Adapter class for expandable listview
	 * 
	 */

	private class ExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupDataList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childDataList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupDataList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childDataList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which is why hasStableIds returns false: the same id can
			// refer to different rows across groups.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder;
			Log.d(TAG, "" + "getGroupView");
			// A recycled convertView already has a holder, so inflating and lookups happen only
			// for new rows.
			if (convertView == null) {
				convertView = infalter.inflate(
						R.layout.expandablelistview2_groups, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.imageView.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views may carry a mark from another group, so the check box is hidden
			// before the state is worked out again.
			holder.checkBox.setVisibility(View.GONE);
			holder.textView.setText(groupDataList.get(groupPosition));
			if (groupPosition == 0 || groupPosition == 1 || groupPosition == 2
					|| groupPosition == 5) {
				holder.imageView.setVisibility(View.GONE);
			}
			// Only the expandable groups show the arrow image, and they never show a group check
			// mark.
			if (groupPosition == 3 || groupPosition == 4) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.checkBox.setVisibility(View.GONE);
			}

			// isExpanded comes from the list's own state, which onGroupClick drives by hand.
			if (isExpanded) {
				holder.imageView.setBackgroundResource(R.drawable.qh_up_arrow);
			} else {
				holder.imageView.setBackgroundResource(R.drawable.qh_down_arrow);
			}
			String tempPrefBoolean;
			// Extracting the data from shared preferences
			tempPrefBoolean = sharedpref.getIqpilotPreferences(context);
			if (groupPosition != 3 && groupPosition != 4) {

				// The group mark is shown when the stored label equals this group's label, so
				// after a child is clicked no group row is marked.
				if (groupDataList.get(groupPosition).equals(tempPrefBoolean)) {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setButtonDrawable(R.drawable.selection_done);
				}
			}

			// group views are found again by this id
			convertView.setId(groupPosition + 200);
			return convertView;
		}

		/**
		 * Rebuilds a child row entirely from sharedpref: text, check mark, which edit field is
		 * visible and its text. It also sets the row id used by the check box helpers.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View myView;
			ViewHolder holder;
			if (convertView == null) {
				myView = infalter.inflate(R.layout.expandablelistview2_child,
						null);
				holder = new ViewHolder();
				holder.textView = (TextView) myView.findViewById(R.id.textView2);
				holder.checkBox = (CheckBox) myView
						.findViewById(R.id.checkBox2);
				holder.edittext1 = (EditText) myView
						.findViewById(R.id.edittextView1);
				holder.edittext2 = (EditText) myView
						.findViewById(R.id.edittextView2);
				myView.setTag(holder);
			} else {
				myView = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			// Everything is reset first because rows are recycled across groups; the steps below
			// only switch things on.
			holder.checkBox.setVisibility(View.GONE);
			holder.textView.setText(childDataList.get(groupPosition).get(childPosition));
			holder.edittext1.setVisibility(View.GONE);
			holder.edittext2.setVisibility(View.GONE);

			String tempPrefBoolean;
			// Extracting the data from shared preferences
			tempPrefBoolean = sharedpref.getIqpilotPreferences(context);
			// Extracting the data from shared preferences
			String prefeBool = sharedpref.getMaintenanceAndService(context);

			// Both the stored group name and the stored child label must match, because the seven
			// labels in groups 3 and 4 are identical.
			if (prefeBool != null && prefeBool.equals(groupDataList.get(groupPosition))
					&& tempPrefBoolean.equals(childDataList.get(groupPosition).get(childPosition))) {
				if (tempPrefBoolean.equals(childDataList.get(groupPosition).get(childPosition))) {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setButtonDrawable(R.drawable.selection_done);
				}
			}
			// For a stored name that is neither group 3 nor group 4, both fields stay hidden. For
			// either of them, one of the two checks still hides both; the branches below reopen
			// the right one.
			if (prefeBool != null) {

				if (!prefeBool.equals(groupDataList.get(3))) {
					holder.edittext1.setVisibility(View.GONE);
					holder.edittext2.setVisibility(View.GONE);
				}
				if (!prefeBool.equals(groupDataList.get(4))) {
					holder.edittext2.setVisibility(View.GONE);
					holder.edittext1.setVisibility(View.GONE);
				}
			}
			// "Others" in the maintenance group is selected
				if (prefeBool != null
						&& prefeBool.equals(groupDataList.get(3))
						&& tempPrefBoolean.equals(childDataList.get(3).get(6))
						&& groupPosition == 3) {
					// Taken for group 3 rows when group 3 is the stored group and its entry 6 is
					// the stored child. Only row 6 keeps edittext1 visible, because rows 0 to 5
					// are hidden again below.
					Log.d(TAG, "" + "getChildView");
					holder.edittext1.setVisibility(View.VISIBLE);
					holder.edittext2.setVisibility(View.GONE);
					// resetting the preference values as null
					sharedpref.resetServiceReportPartsPreferences(context);
					if (sharedpref.getMaintenanceReportParts(context) != null) {
						String temp = sharedpref.getMaintenanceReportParts(context);
						holder.edittext1.setText(temp);
						Log.d("Editrext", "edit1       " + temp);
					}
					// Every row in the group reaches this branch, so rows 0 to 5 are hidden again
					// here, leaving only row 6 with an edit field.
					if (childPosition == 0 || childPosition == 1 || childPosition == 2
							|| childPosition == 3 || childPosition == 4
							|| childPosition == 5) {
						holder.edittext1.setVisibility(View.GONE);
						holder.edittext2.setVisibility(View.GONE);
					}
				} else if (prefeBool != null && prefeBool.equals(groupDataList.get(4))
						&& tempPrefBoolean.equals(childDataList.get(4).get(6))
						&& groupPosition == 4) {
					// The service counterpart: for group 4 rows with entry 6 stored, edittext2 is
					// shown with the stored service parts text, and the maintenance text is
					// cleared.
					holder.edittext2.setVisibility(View.VISIBLE);
					holder.edittext1.setVisibility(View.GONE);
					// resetting the preference values as null
					sharedpref.resetMaintenanceReportParts(context);
					if (sharedpref.getServiceReportParts(context) != null) {
						String temp = sharedpref.getServiceReportParts(context);
						holder.edittext2.setText(temp);
						Log.d("Editrext", "edit2       " + temp);
					}

					if (childPosition == 0 || childPosition == 1 || childPosition == 2
							|| childPosition == 3 || childPosition == 4
							|| childPosition == 5) {
						holder.edittext1.setVisibility(View.GONE);
						holder.edittext2.setVisibility(View.GONE);
					}
				}
				else {
					holder.edittext1.setVisibility(View.GONE);
					holder.edittext2.setVisibility(View.GONE);
				}

			// Implementing value changed listener
			if (convertView == null) {
			// Watchers are added only to a freshly inflated row. A recycled row already has them,
			// so adding them again would stack duplicate writers.
			holder.edittext1.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// Trimmed text is saved on every change, so leading or trailing spaces are
					// never stored.
					otherMaintenaceParts = s.toString().trim();
					Log.d("add text", "edittext 1         "
							+ otherMaintenaceParts);
					sharedpref.setMaintenanceReportParts(context,
							otherMaintenaceParts);
				}
			});

			holder.edittext2.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// The service field's text is stored separately from the maintenance text,
					// under its own sharedpref entry.
					otherServiceParts = s.toString().trim();
					Log.d("add text", "edittext 1         " + otherServiceParts);
					sharedpref.setServiceReportParts(context,
							otherServiceParts);
				}
			});
			}

			// setText triggers the watchers above, so the restored text is written straight back,
			// trimmed. When nothing is stored, the field is emptied and the stored value reset.
			if (sharedpref.getMaintenanceReportParts(context) != null) {
				holder.edittext1.setText(sharedpref.getMaintenanceReportParts(context));
			} else {
				holder.edittext1.setText("");
				sharedpref.resetMaintenanceReportParts(context);
			}

			if (sharedpref.getServiceReportParts(context) != null) {
				holder.edittext2.setText(sharedpref.getServiceReportParts(context));
			} else {
				holder.edittext2.setText("");
				sharedpref.resetServiceReportPartsPreferences(context);
			}

			// These listeners let the edit texts scroll without the
			// expandable list view intercepting the touch
			holder.edittext1.setOnTouchListener(new View.OnTouchListener() {
				// Stops the enclosing list from intercepting touches while the field is pressed,
				// so the field can scroll its own text. Interception is allowed again on
				// ACTION_UP.
				public boolean onTouch(View v, MotionEvent event) {

					if (v.getId() == R.id.edittextView1) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						// Masking with ACTION_MASK drops the pointer index bits, so the check also
						// matches in multi-touch.
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
							break;
						}
					}
					// Returning false lets the EditText still handle the touch normally, for focus
					// and cursor placement.
					return false;
				}
			});

			holder.edittext2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (v.getId() == R.id.edittextView2) {
						v.getParent().requestDisallowInterceptTouchEvent(true);
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(
									false);
							break;
						}
					}
					return false;
				}
			});
			// child views are found again by this id
			myView.setId(childDataList.get(groupPosition).get(childPosition).hashCode() & 0x7fffffff);
			// Example: a label whose hashCode is negative keeps only its low 31 bits, giving a
			// positive id that childCheckBox computes the same way.
			return myView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets every child row receive clicks, which is what routes them to
			// onChildClick.
			return true;
		}

	}
}
