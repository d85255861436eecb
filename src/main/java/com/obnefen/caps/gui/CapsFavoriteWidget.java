/*
 * Lists the favourite products held in product storage. The user can open one, jump into a compare
 * screen, or check several and share, delete, add them to compare or add them to a project.
 * showAsRootWidget creates the adapter, fills it from storage and inflates the list, or swaps in
 * an empty-state screen when nothing is stored. Checkbox changes call gc.updateActionBar, which
 * rebuilds the bar through getActionBar, so the bulk actions appear only while something is
 * checked. The products list and the adapter hold the same items, and a delete updates both.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.CapsProductSharer;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CapsFavoriteWidget extends CapsGuiWidget
        implements OnListItemClicked<PersistentProduct>, CompoundButton.OnCheckedChangeListener {

    /**
     * Null until showAsRootWidget runs; updateList returns early while it is null, but
     * getActionBar and disableCheckMode dereference it.
     */
    private CapsResultAdapter<PersistentProduct> adapter = null;
    /**
     * Replaced wholesale by the storage's list in updateList; the compare callback uses it both to
     * find the clicked index and as the compare widget's list.
     */
    private List<PersistentProduct> products = new ArrayList<>();
    private ListView listView;

    /**
     * Kept so the empty-state screen can clear the whole root, including the list inflated into
     * it.
     */
    private ViewGroup root;

    public CapsFavoriteWidget(GuiContext gc, int id) {
        super(gc, "CapsFavoriteWidget", id);
    }

    @Override
    public String getTopTitle(Context ctx) {
        return ctx.getString(R.string.caps_main_yourFavourites_title);
    }

    @Override
    public String getTrackingStringInEnglish(Context ctx) {
        return mapStringToTrackingStringInEnglish(ctx, R.string.caps_tabbar_more_favourites);
    }

    protected void trackShowEvent() {
        Track t = new Track();
        t.setEventId(31);

        // Slot 11 carries the screen name as both prop and evar, the same slot the shared tracking
        // helpers use for their area name.
        int i = 11;
        t.setProp(i, "Favourites");
        t.setEvar(i, "Favourites");

        gc.track(t);
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        HelpOverlayContents hmp = super.getShowAsRootHelpMap(ctx);
        // Only rows currently laid out are children of the ListView, so help areas are registered
        // for the visible rows only.
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View value = listView.getChildAt(i);
                hmp.put(value.findViewById(R.id.caps_result_item_help_area),
                        R.string.helptitle_caps_favorites_product_list,
                        R.string.help_caps_favorites_product_list);
                hmp.put(value.findViewById(R.id.caps_result_item_icon),
                        R.string.helptitle_caps_open_curve_view,
                        R.string.help_caps_open_curve_view);
            }
        }

        return hmp;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        // With nothing checked the bar stays cleared.
        if (adapter.getCheckedProductsCount() > 0) {
            defBar.addItem(R10kActionBar.ActionType.SHARE, 1, () -> {
                shareCheckedFavorites();
                disableCheckMode();
            });

            defBar.addItem(R10kActionBar.ActionType.DELETE, 1, () -> {
                removeCheckedFavorites();
                disableCheckMode();
            });

            defBar.addItem(R10kActionBar.ActionType.ADD_TO_COMPARE, 0, () -> {
                addCheckedToCompare();
                disableCheckMode();
            });

            // Unlike the other actions, this one does not leave check mode here; the project-pick
            // callback does that after saving.
            defBar.addItem(R10kActionBar.ActionType.ADD_TO_PROJECT, 0, () -> addCheckedToProject());
        }
        return defBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup viewRoot) {
        root = viewRoot;
        trackShowEvent();
        TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("favouritesShown", "widgetName", "slideInMenu");
        Context ctx = viewRoot.getContext();
        /*
         * Opens the product view for the clicked product.
         */
        OnListItemClicked<PersistentProduct> onOpen = item -> CapsProductOpener.openProductViewFor(
                item.getPumpSystemId(), gc, CapsFavoriteWidget.this, item.getCapsFrequency());

        /*
         * Opens the compare view positioned at the clicked product.
         */
        OnListItemClicked<PersistentProduct> onCompare = item -> {
            // The compare widget receives this same list, so the index points at the clicked
            // product inside it.
            int currIdx = products.indexOf(item);
            CapsCompareCurvesWidget cw = new CapsCompareCurvesWidget(gc, getId() + 100, products);
            cw.setCurrentIndex(currIdx);
            gc.enterGuiWidget(cw);
        };
        // Any checkbox change rebuilds the action bar, so its actions track the checked count.
        CompoundButton.OnCheckedChangeListener checkListener = (compoundButton, b) -> gc.updateActionBar();

        adapter = new CapsResultAdapter<>(ctx, 0, onOpen, onCompare,
                new CapsResultProductInputPersistentProduct());
        adapter.setAllowCheckModeStatus(true);
        adapter.setCheckListener(checkListener);
        // Must come after the adapter is created, since updateList does nothing while the adapter
        // is null.
        updateList();
        super.showAsRootWidget(viewRoot);

        View rootView = inflateViewGroup(R.layout.caps_favorites_widget, viewRoot);
        listView = rootView.findViewById(R.id.caps_facories_widget_list);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // displayNoProductsMessage empties root, so the list just inflated is dropped before the
        // empty-state screen is shown.
        if (products.isEmpty()) {
            displayNoProductsMessage();
        }
    }

    private void displayNoProductsMessage() {
        root.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        CapsUIHelper.displayMissingScreenIn(inflater, root, R.drawable.favourites_no_products, R.string.caps_compare_list_empty_subtitle, 0);
    }

    /**
     * Rows open through the onOpen callback given to the adapter; this listener method has no
     * effect.
     */
    @Override
    public void onItemClicked(PersistentProduct item) {
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        gc.updateActionBar();
    }

    private void removeCheckedFavorites() {
        // Each checked product is removed from storage, from the adapter and from products. It is then dropped
        // from the checked collection through the iterator, so the loop never changes that
        // collection directly.
        Iterator<PersistentProduct> listIter = adapter.getCheckedProducts().iterator();
        while (listIter.hasNext()) {
            PersistentProduct checked = listIter.next();
            gc.getCapsProductStorage().removeFavoriteProduct(checked);
            adapter.remove(checked);
            products.remove(checked);
            listIter.remove();
        }
        // Rebuilds the bar after the checked set has been emptied, so the bulk actions disappear.
        gc.updateActionBar();
    }

    private void shareCheckedFavorites() {
        CapsProductSharer.shareProducts(adapter.getCheckedProducts(), null, gc);
    }

    private void addCheckedToCompare() {
        gc.getCapsProductStorage().saveCompareProducts(adapter.getCheckedProducts());
    }

    private void addCheckedToProject() {
        // Runs only when a project is picked, and reads the checked products at that moment.
        OnListItemClicked<PersistentProject> action = project -> {
            for (PersistentProduct pp : adapter.getCheckedProducts()) {
                gc.getCapsProductStorage().savePersistentProductToProject(pp, project);
            }
            disableCheckMode();
        };

        final CapsProjectPickWidget pickWidget = new CapsProjectPickWidget(gc, getId() + 100, action);
        gc.enterGuiWidget(pickWidget);
    }

    private void updateList() {
        if (adapter == null) {
            return;
        }
        // Cleared first so a reload never duplicates rows.
        adapter.clear();
        products = gc.getCapsProductStorage().getAllFavoriteProducts();
        adapter.addAll(products);
    }

    private void disableCheckMode() {
        adapter.setCheckModeStatus(false);
    }
}
