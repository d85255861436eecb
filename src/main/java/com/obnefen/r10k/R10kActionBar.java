/*
 * Keeps the ordered list of action items for one screen and turns them into Android menu entries
 * in install. invoke later runs the task whose type matches a tapped entry. Each ActionType's val
 * is used as the menu item id in both places, which is what links a tapped MenuItem back to its
 * ActionItem. The flags for hidden bar, hidden help and schedule state are kept here for callers.
 * Of these, install reads only the schedule flag, through setTextColor.
 */
package com.obnefen.r10k;

import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.soldarel.go.R;
import com.obnefen.r10k.actionbar.ActionDropDown;
import com.obnefen.r10k.actionbar.ActionItem;
import com.obnefen.r10k.gui.ChatAgentAvailability;

import java.util.ArrayList;
import java.util.List;

public class R10kActionBar {

	/**
	 * Each constant's val becomes the Android menu item id, so values must stay unique; the
	 * numbering skips 5 and 16.
	 */
	public enum ActionType {
		REFRESH(1), 
		HELP(2), 
		DOCS(3), 
		NEW_REPORT(4), 
		FEEDBACK(6), 
		DEV_NO_IR(7), 
		DEV_LIST_SNAPSHOTS(8), 
		DEV_LIST_SIMULATOR(9), 
		DEV_MAKE_SAFE_SNAPSHOT(10), 
		SHARE(11), 
		DELETE(12), 
		SUB_MENU_SORT(13),
		SUB_MENU_SORT_ALPHA(14),
		SUB_MENU_SORT_SIZE(15),
		DEV_START_CAPS_SIZING(17),
		DEV_START_CAPS_SEARCH(18),
		DEV_START_CAPS_PROD_CATALOGUE(19),
		DEV_START_CAPS_FAVOURITES(20),
		DEV_START_CAPS_PROJECTS(21),
		ADD_TO_FAVORITE(22),
		PROJECT_ADD_NEW(23),
		PROJECT_SORT(24),
		ADD_TO_PROJECT(25),
		PROJECT_EDIT(26),
		ADD_TO_COMPARE(27),
		DEV_START_CAPS_COMPARE(28),
		EDIT(29),
		COMPARE_SPECS(30),
		COMPARE_CURVES(31),
		QR_SEARCH(32),
		BROWSE_REPORTS(33),
		DELETE_PRODUCTS(34),
		SHARE_PRODUCTS(35),
		DELETE_PROJECT(36),
		SHARE_PROJECT(37),
		DISCONNECT_PUMP(38),
		DOWNLOAD_GSC_NOUPDATE(39),
		DOWNLOAD_GSC_UPDATE(40),
		DOWNLOAD_GSC_NOINTERNET(41),
		IMAGE_SELECTION(42),
		MOVE_TO_ARCHIVE(43),
		SUMMER_MODE(44),
		USE_TEMPLATE(45),
		LIVE_CHAT(46),
		EVENTS(47),
		SETTINGS(48);


		private final int val;

		private ActionType(int val) {
			this.val = val;
		}

		public int getVal() {
			return val;
		}

	}

	/**
	 * Holds plain items and ActionDropDown entries together; install and invoke both walk it in
	 * insertion order.
	 */
	private final List<ActionItem> items = new ArrayList<ActionItem>();

	/**
	 * state of the action bar.
	 */
	private boolean hidden = false;
	private boolean hideHelp;
	private boolean isScheduleEnable;

	/**
	 * Duplicates are dropped through List.contains, which compares with ActionItem's equals;
	 * adding an equal item a second time leaves the list unchanged.
	 */
	public void addItem(ActionType type, Runnable task) {
		final ActionItem item = new ActionItem(type, task);
		if (!items.contains(item)) {
			items.add(item);
		}
	}
	/**
	 * Removes by equality with a newly built item, so it only removes an entry that ActionItem's
	 * equals treats as the same type and task.
	 */
	public void removeItem(ActionType type, Runnable task) {
		final ActionItem item = new ActionItem(type, task);
		if (items.contains(item)) {
			items.remove(item);
		}
	}

	public void addItem(ActionType type, int showAsActionFlag, Runnable task) {
		final ActionItem item = new ActionItem(type, showAsActionFlag, task);
		if (!items.contains(item)) {
			items.add(item);
		}
	}

	public void addItem(ActionType type, int showAsActionFlag, Runnable task, String textOverride) {
		final ActionItem item = new ActionItem(type, showAsActionFlag, task, textOverride);
		if (!items.contains(item)) {
			items.add(item);
		}
	}

	public void addDropDown(ActionDropDown dropDown) {
		if (!items.contains(dropDown)) {
			items.add(dropDown);
		}
	}

	/**
	 * Returns the live list, not a copy, so a caller's changes affect what install and invoke see.
	 */
	public List<ActionItem> getActionItems() {
		return items;
	}

	/**
	 * Read the ActionItems we have defined for our action bar and apply them to the Menu object.
	 */
	public static void install(final Menu menu, final R10kActionBar bar) {
		// Items are added to the menu in list order, each with group 0 and order 0.
		final List<ActionItem> actionItems = bar.getActionItems();
		if (actionItems == null)
			return;

		MenuItem menuItem = null;

		for (final ActionItem item : actionItems) {
			// Reset for each item so that a type with no case below leaves it null and skips the
			// title and show-as-action step. This applies to SHARE_PROJECT and to the two sort
			// sub-entries at top level.
			menuItem = null;
			final ActionType type = item.getType();
			switch (type) {
			case REFRESH:
				menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_refresh);
				menuItem.setIcon(R.drawable.actionbar_refresh);
				break;

			case HELP:
				menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_help);
				menuItem.setIcon(R.drawable.bottombar_help);
				break;

			case DOCS:
				menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_docs);
				menuItem.setIcon(R.drawable.bottombar_documents);
				break;

			case NEW_REPORT:
				menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_reporting);
				menuItem.setIcon(R.drawable.bottombar_reporting);
				break;

			case IMAGE_SELECTION:
				menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_refresh);
				menuItem.setIcon(R.drawable.selection_done);
				break;

			case FEEDBACK:
				menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_feedback);
				break;

			case DEV_NO_IR:
				menuItem = menu.add(0, type.getVal(), 0, "no ir");
				break;
			case DEV_LIST_SNAPSHOTS:
				menuItem = menu.add(0, type.getVal(), 0, "list snapshots");
				break;
			case DEV_LIST_SIMULATOR:
				menuItem = menu.add(0, type.getVal(), 0, "Demo mode");
				break;
			case DEV_MAKE_SAFE_SNAPSHOT:
				menuItem = menu.add(0, type.getVal(), 0, "make safesnapshot");
				break;

			case DELETE:
				menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_delete);
				menuItem.setIcon(R.drawable.actionbar_trash);
				break;

			case SHARE:
				menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_share);
				menuItem.setIcon(R.drawable.actionbar_share);
				break;

			// Only an ActionDropDown yields a submenu item; for a plain item handleSubMenu returns
			// null and nothing is added.
			case SUB_MENU_SORT:
				menuItem = handleSubMenu(menu, item);
				if (menuItem != null) {
					menuItem.setTitle("HW:sort");
					menuItem.setIcon(android.R.drawable.ic_menu_save);
				}
				break;

			case DEV_START_CAPS_SIZING:
				menuItem = menu.add(0, type.getVal(), 0, "Caps Sizing");
				break;

			case DEV_START_CAPS_SEARCH:
				menuItem = menu.add(0, type.getVal(), 0, "Caps Search");
				break;

			case DEV_START_CAPS_PROD_CATALOGUE:
				menuItem = menu.add(0, type.getVal(), 0, "Caps Prod Catalogue");
				break;

			case DEV_START_CAPS_FAVOURITES:
				menuItem = menu.add(0, type.getVal(), 0, "Caps Favorites");
				break;

			case DEV_START_CAPS_PROJECTS:
				menuItem = menu.add(0, type.getVal(), 0, "Caps Projects");
				break;

			case ADD_TO_FAVORITE:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_productView_actions_addToFavourites);
				break;

			case PROJECT_ADD_NEW:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_projects_list_add);
				break;

			case ADD_TO_PROJECT:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_productView_actions_addToProject);
				break;

			case PROJECT_EDIT:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_projects_details_edit);
				break;

			case PROJECT_SORT:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_projects_list_sortList);
				break;
			case ADD_TO_COMPARE:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_projects_select_compare);
				break;

			case DEV_START_CAPS_COMPARE:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_projects_select_compare);
				break;
			case EDIT:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_projects_details_edit);
				break;

			case COMPARE_SPECS:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_compare_list_actions_compareAllSpecs);
				break;

			case COMPARE_CURVES:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_compare_list_actions_compareAllCurves);
				break;

			case QR_SEARCH:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_search_segmented_qr);
				menuItem.setIcon(R.drawable.caps_search_qr_icon);
				break;

			case BROWSE_REPORTS:
				menuItem = menu.add(0, type.getVal(), 0, R.string.menu_browse_report);
				break;

			case DELETE_PRODUCTS:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_projects_remove_products);
				menuItem.setIcon(R.drawable.actionbar_trash);
				break;

			case SHARE_PRODUCTS:
				menuItem = menu.add(0, type.getVal(), 0, R.string.caps_projects_share_products);
				menuItem.setIcon(R.drawable.actionbar_share);
				break;

			case DELETE_PROJECT:
				menuItem = menu.add(0, type.getVal(), 0, R.string.help_caps_projects_delete_project);
				menuItem.setIcon(R.drawable.actionbar_trash);
				break;

			case DISCONNECT_PUMP:
				menuItem = menu.add(0, type.getVal(), 0, R.string.connect_disconnect);
				menuItem.setIcon(R.drawable.menu_disconnect_icon);
				break;

			// This case and DOWNLOAD_GSC_NOINTERNET share the same title and drawable. They differ
			// only in icon alpha: 0xFF (255, fully opaque) here versus 120 there, about 47%
			// opacity.
			case DOWNLOAD_GSC_NOUPDATE:
		        menuItem = menu.add(0, type.getVal(), 0, R.string.download_gsc_latest);
		        menuItem.setIcon(R.drawable.menu_toolbar_downloadicon_noupdate);
		        menuItem.getIcon().setAlpha(0xFF);
		        break;
	         case DOWNLOAD_GSC_UPDATE:
	               menuItem = menu.add(0, type.getVal(), 0, R.string.download_gsc_latest);
	               menuItem.setIcon(R.drawable.menu_toolbar_downloadicon_update);
	               break;
	         case MOVE_TO_ARCHIVE:
	        	 menuItem = menu.add(0, type.getVal(), 0, R.string.wn_Move_to_archive);
	        	 menuItem.setIcon(R.drawable.menu_report_archive);
	        	 break;
	         case DOWNLOAD_GSC_NOINTERNET:
	               menuItem = menu.add(0, type.getVal(), 0, R.string.download_gsc_latest);
	               menuItem.setIcon(R.drawable.menu_toolbar_downloadicon_noupdate);
	               menuItem.getIcon().setAlpha(120);
	               break;
	         case SUMMER_MODE:
					// These four entries go through setTextColor, which dims the title when the
					// bar's schedule flag is false.
					menuItem = setTextColor(bar.isScheduleEnable(), menu, type, R10kHomeScreen.getInstance().getString(R.string.wn_summer_mode));
					break;
	         case USE_TEMPLATE:
	        	 menuItem = setTextColor(bar.isScheduleEnable(), menu, type, R10kHomeScreen.getInstance().getString(R.string.toolbar_usetemplate_title));
				break;
	         case SETTINGS:
	        	 menuItem = setTextColor(bar.isScheduleEnable(), menu, type, R10kHomeScreen.getInstance().getString(R.string.actionbar_settings));
				break;
	         case EVENTS:
	        	 menuItem = setTextColor(bar.isScheduleEnable(), menu, type, R10kHomeScreen.getInstance().getString(R.string.wn_events));
				break;
	         case LIVE_CHAT:
	        	 menuItem = menu.add(0, type.getVal(), 0, R.string.actionbar_livechat);

	        	 // Icon priority: the notification icon wins when the dot should show, otherwise
	        	 // availability picks the on or off icon.
	        	 if(R10kHomeScreen.showLiveChatDot()){
	        		 menuItem.setIcon(R.drawable.menu_livechat_notifications);
	        	 }else if(ChatAgentAvailability.chatAvailable){
					 menuItem.setIcon(R.drawable.menu_livechat_icon);
				 }else {
					 menuItem.setIcon(R.drawable.menu_livechat_icon_off);
				 }
	        	 break;
			}

			if (menuItem != null) {
				// A text override set on the item replaces the title chosen by the switch,
				// including the submenu's "HW:sort".
				if (item.getTextOverride() != null)
					menuItem.setTitle(item.getTextOverride());

				// API 11 is Honeycomb, the first level with setShowAsAction. On older devices the
				// entry is hidden rather than shown with a different flag.
				if (Build.VERSION.SDK_INT >= 11) {
					menuItem.setShowAsAction(item.getShowAsActionFlag());
				} else {
					menuItem.setVisible(false);
				}
			}

		}

	}

	/**
	 * Adds a submenu with the drop-down's type val as its id. Only SUB_MENU_SORT_ALPHA and
	 * SUB_MENU_SORT_SIZE children get entries, each with a placeholder title and a system sort
	 * icon. It returns the MenuItem that represents the submenu in the parent menu, or null for a
	 * non-drop-down item.
	 */
	private static MenuItem handleSubMenu(final Menu menu, final ActionItem item) {
		MenuItem menuItem = null;
		if (item instanceof ActionDropDown) {
			final ActionDropDown dropDown = (ActionDropDown) item;
			final List<ActionItem> subItems = dropDown.getItems();

			final SubMenu subMenu = menu.addSubMenu(0, item.getType().getVal(), 0, "tobeoverwritten");
			for (final ActionItem subItem : subItems) {
				switch (subItem.getType()) {
				case SUB_MENU_SORT_ALPHA:
					subMenu.add(0, subItem.getType().getVal(), 0, "tobeoverwritten").setIcon(android.R.drawable.ic_menu_sort_alphabetically);
					break;

				case SUB_MENU_SORT_SIZE:
					subMenu.add(0, subItem.getType().getVal(), 0, "tobeoverwritten").setIcon(android.R.drawable.ic_menu_sort_by_size);
					break;

				default:
					break;
				}

			}

			menuItem = subMenu.getItem();
		}
		return menuItem;

	}

	/**
	 * Also clears the hidden flag, but leaves hideHelp and the schedule flag as they were.
	 */
	public void clear() {
		items.clear();
		hidden = false;
	}

	/**
	 * Adds the entry with the given text; when isSchedule is false the whole title is tinted
	 * #33ffffff. That is white with alpha 0x33 (51 of 255, about 20%), so the entry reads as
	 * disabled.
	 */
	public static MenuItem setTextColor(boolean isSchedule, final Menu menu, ActionType type, String scheduleString){
		MenuItem menuItem = menu.add(0, type.getVal(), 0, scheduleString);
		if(!isSchedule){
			SpannableString title = new SpannableString(scheduleString);
			title.setSpan(new ForegroundColorSpan(Color.parseColor("#33ffffff")), 0, title.length(), 0);
			menuItem.setTitle(title);
		}
		return menuItem;
	}

	/**
	 * For a drop-down, only its children's vals are compared, not the drop-down's own id, so
	 * tapping the submenu header runs nothing. The first match in list order runs and returns
	 * true. A false result means no task ran, so the caller can fall back to other handling.
	 */
	public boolean invoke(MenuItem menu_item) {
		for (final ActionItem item : items) {
			if (item instanceof ActionDropDown) {
				final ActionDropDown dropDown = (ActionDropDown) item;
				final List<ActionItem> subItems = dropDown.getItems();
				for (final ActionItem subItem : subItems) {
					if (subItem.getType().getVal() == menu_item.getItemId()) {
						subItem.run();
						return true;
					}
				}

			} else {
				if (item.getType().getVal() == menu_item.getItemId()) {
					item.run();
					return true;
				}
			}
		}

		// nothing handled the event.
		return false;

	}

	public void hide(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void hideHelp(boolean hidden) {
		this.hideHelp = hidden;
	}

	public boolean isHelpHidden() {
		return hideHelp;
	}

	public void setScheduleEnable(boolean isScheduleEnable) {
		this.isScheduleEnable = isScheduleEnable;
	}
	public boolean isScheduleEnable() {
		return isScheduleEnable;
	}

}
