/*
 * Lists the products stored for comparison and lets the user open one, jump to its curve, or check
 * several to share, delete or add them to a project from the action bar. The list is reloaded from
 * product storage when the widget is shown and whenever it regains focus; when it is empty, a
 * placeholder screen replaces the list and the action bar has no items. Checking or unchecking a
 * row asks the GUI context to rebuild the action bar, and getActionBar adds share, delete and
 * add-to-project only while a product is checked. The curve and spec comparison widgets are
 * entered with this widget's id plus 100 and the current product list.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.CapsProductSharer;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CapsCompareWidget extends CapsGuiWidget implements OnListItemClicked<PersistentProduct> {
	/**
	 * Kept so displayNoProductsMessage can later replace the whole content with the empty screen.
	 */
	private ViewGroup root;
	private CapsResultAdapter<PersistentProduct> adapter;
	private ListView list;
	/**
	 * Replaced on every updateList call; it becomes an empty list when the adapter or the product
	 * storage is missing.
	 */
	private List<PersistentProduct> products;
	
	public CapsCompareWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_compare_list_title);
	}
	
	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_compare_list_title);
	}
	
	private void trackCompareStarted() {
		Track track = new Track();
		track.setEventId(26);
		Integer stateProp = 11;
		track.setProp(stateProp, "Compare");
		track.setEvar(stateProp, "Compare");
		gc.track(track);
	}
	
	/**
	 * Uses the same state values as trackCompareStarted, under event 27, and adds the product name
	 * in slot 15.
	 */
	private void trackCompareProductClicked(String productName) {
		Track track = new Track();
		track.setEventId(27);
		Integer stateProp = 11;
		track.setProp(stateProp, "Compare");
		track.setEvar(stateProp, "Compare");
		Integer productNameProp = 15;
		track.setProp(productNameProp, productName);
		track.setEvar(productNameProp, productName);
		gc.track(track);
	}
	
	/**
	 * Reloading here makes changes to the stored compare list, made while another widget was on
	 * top, show when returning.
	 */
	@Override
	public void onGainingFocus() {
		updateList();
	}
	
	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		// Cleared first so no items from an earlier state remain; with no products the empty bar
		// is returned.
		defBar.clear();
		if (products.isEmpty()) {
			return defBar;
		}
		defBar.addItem(R10kActionBar.ActionType.COMPARE_CURVES, 0, () -> {
				CapsCompareCurvesWidget widget = new CapsCompareCurvesWidget(gc, getId() + 100, products);
				gc.enterGuiWidget(widget);
				// Check mode is switched off after the child widget has been entered.
				disableCheckMode();
			});
		defBar.addItem(R10kActionBar.ActionType.COMPARE_SPECS, 0, () -> {
				CapsCompareSpecsWidget widget = new CapsCompareSpecsWidget(gc, "caps.compare.specs", getId() + 100, products);
				gc.enterGuiWidget(widget);
				disableCheckMode();
			});
		// The checkListener calls updateActionBar, so these three items appear and vanish as the
		// checked count moves between zero and one.
		if (adapter.getCheckedProductsCount() > 0) {
			defBar.addItem(R10kActionBar.ActionType.SHARE, 1, () -> { shareChecked(); disableCheckMode();});
			defBar.addItem(R10kActionBar.ActionType.DELETE, 1, () -> { removeChecked(); disableCheckMode();});
			// Unlike share and delete, check mode is left on here; addCheckedToProject turns it
			// off only after a project is picked.
			defBar.addItem(R10kActionBar.ActionType.ADD_TO_PROJECT, 0, this::addCheckedToProject);
		}
		return defBar;
	}
	
	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		HelpOverlayContents map = super.getShowAsRootHelpMap(ctx);
		// list stays null when the empty screen is shown; only rows currently laid out as children
		// get help entries, not every adapter item.
		if (list != null) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View itemView = list.getChildAt(i);
				map.put(itemView.findViewById(R.id.caps_result_item_help_area), R.string.helptitle_caps_compare_product_list, R.string.help_caps_compare_product_list);
				map.put(itemView.findViewById(R.id.caps_result_item_icon), R.string.helptitle_caps_open_curve_view, R.string.help_caps_open_curve_view);
			}
		}
		return map;
	}
	
	@Override
	public void showAsRootWidget(ViewGroup root) {
		// Stored first because displayNoProductsMessage, which may run below, draws into it.
		this.root = root;
		trackCompareStarted();
		AdobeTracker.getInstance().trackAdobeCompare();
		Context context = root.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// A row tap records analytics, then opens the product view with the product's stored
		// frequency.
		OnListItemClicked<PersistentProduct> listener = product -> {
				trackCompareProductClicked(product.getProductName());
				AdobeTracker.getInstance().trackAdobeEndState("compare", "products");
				CapsProductOpener.openProductViewFor(product.getPumpSystemId(), gc, CapsCompareWidget.this, product.getCapsFrequency());
			};
		// A tap on the curve icon opens the curve pager starting on the tapped product's page.
		OnListItemClicked<PersistentProduct> clickedCurve = product -> {
			CapsCompareCurvesWidget widget = new CapsCompareCurvesWidget(gc, getId() + 100, products);
			widget.setCurrentIndex(products.indexOf(product));
			gc.enterGuiWidget(widget);
		};
		CompoundButton.OnCheckedChangeListener checkListener = (button, checked) -> gc.updateActionBar();
		// The adapter must exist before updateList runs, or updateList falls back to an empty list
		// and the empty screen is shown.
		adapter = new CapsResultAdapter<>(context, 0, listener, clickedCurve, new CapsResultProductInputPersistentProduct());
		adapter.setAllowCheckModeStatus(true);
		adapter.setCheckListener(checkListener);
		updateList();
		// Returning here skips inflating the list, so list stays null.
		if (products.isEmpty()) {
			displayNoProductsMessage();
			return;
		}
		View view = inflater.inflate(R.layout.caps_compare_widget, root);		
		list = (ListView) view.findViewById(R.id.caps_compare_list);
		list.setAdapter(adapter);
	}

	private void displayNoProductsMessage() {
		root.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(root.getContext());
		CapsUIHelper.displayMissingScreenIn(inflater, root, R.drawable.compare_no_products, R.string.caps_compare_list_empty_subtitle, R.string.caps_compare_list_empty_message);
	}

	/**
	 * Opens the product like the row listener but without the analytics calls.
	 */
	@Override
	public void onItemClicked(PersistentProduct item) {
		CapsProductOpener.openProductViewFor(item.getPumpSystemId(), gc, this, item.getCapsFrequency());
	}
	
	/**
	 * Clearing before addAll keeps entries from being duplicated on repeated reloads.
	 */
	private void updateList() {
		if (adapter != null && gc.getCapsProductStorage() != null) {
			adapter.clear();
			products = gc.getCapsProductStorage().getAllCompareProducts();
			adapter.addAll(products);
		} else {
			products = Collections.emptyList();
		}		
	}
	
	private void shareChecked() {
		CapsProductSharer.shareProducts(adapter.getCheckedProducts(), null, gc);
	}
	
	private void removeChecked() {
		// iter.remove drops each product from the collection returned by getCheckedProducts as
		// soon as it has been handled.
		Iterator<PersistentProduct> iter = adapter.getCheckedProducts().iterator();
		while (iter.hasNext()) {
			PersistentProduct product = iter.next();
			// Storage, adapter and the local list are each updated, so all three stay in step.
			gc.getCapsProductStorage().removeCompareProduct(product);
			adapter.remove(product);
			products.remove(product);
			iter.remove();
		}
		// The checked count has changed, so the action bar is rebuilt.
		gc.updateActionBar();
		// Deleting the last product swaps the list for the empty screen.
		if (products.isEmpty()) {
			displayNoProductsMessage();
		}
	}
	
	private void addCheckedToProject() {
		// Saves every checked product into the chosen project, then leaves check mode.
		OnListItemClicked<PersistentProject> projectselected = (project ->
			{
				for (PersistentProduct product : adapter.getCheckedProducts()) {
					gc.getCapsProductStorage().savePersistentProductToProject(product, project);
				}
				disableCheckMode();
			});
		CapsProjectPickWidget widget = new CapsProjectPickWidget(gc, getId() + 100, projectselected);
		gc.enterGuiWidget(widget);
	}
	
	private void disableCheckMode() {
		adapter.setCheckModeStatus(false);
	}

}
