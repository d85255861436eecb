/*
 * Shows one project's products in a list whose header holds the created and modified dates and a
 * link to the project details screen, and builds an action bar that changes with how many products
 * are checked. showAsRootWidget inflates the views, creates the adapter and loads the data.
 * onGainingFocus reloads both the products and the project from storage. Each checkbox change asks
 * the context to rebuild the action bar, so getActionBar runs again and adds or drops the bulk
 * product items. getActionBar, onGainingFocus and the private helpers use the adapter and header
 * views, so they depend on showAsRootWidget having run first.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.CapsProductSharer;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10kDialog;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;

/**
 * Project details widget.
 */

public class CapsProjectDetailsWidget extends CapsGuiWidget implements OnListItemClicked<PersistentProduct> {
    private static final String TAG = "capsProjectDetailsWidget";

    /**
     * Replaced in updateDates by a fresh copy loaded from storage by its id, so it stays current
     * after edits made on other screens.
     */
    private PersistentProject project;
    /**
     * The list last loaded by updateList. The compare listener and the share action read it, and
     * removeCheckedProducts removes entries from it.
     */
    private List<PersistentProduct> products;

    private CapsResultAdapter<PersistentProduct> adapter;
    private TextView dateCreated;
    private TextView dateModified;

    private View openProjectDetailsFrame;
    private View dateFrame;

    private ListView list;
    private Context context;
    /**
     * Static, so it is shared by every instance. Each showAsRootWidget call resets it to the
     * medium date format of the current context.
     */
    private static DateFormat formatter;

    public CapsProjectDetailsWidget(GuiContext gc, int id, PersistentProject project) {
        super(gc, "CapsProjectDetailsWidget", id);
        this.project = project;
    }

    @Override public String getTopTitle(Context context) {
        return context.getString(R.string.caps_projects_details_title);
    }
    
    @Override public String getTrackingStringInEnglish(Context ctx) {
    	return mapStringToTrackingStringInEnglish(ctx,R.string.caps_projects_details_title);
    }

    /**
     * Adds help entries for the date frame and the details link. For each child view the ListView
     * currently holds, it also adds entries for that row's help area and icon; a ListView only
     * holds the rows that are on screen.
     */
    @Override public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        HelpOverlayContents map = super.getShowAsRootHelpMap(ctx);
        map.put(dateFrame, R.string.helptitle_caps_projects_project_dates, R.string.help_caps_projects_project_dates);
        map.put(openProjectDetailsFrame, R.string.helptitle_caps_projects_project_edit, R.string.help_caps_projects_project_edit);
        // list is null until showAsRootWidget has inflated the layout.
        if(list != null){
	        for(int i = 0; i < list.getChildCount(); i++){
	            View v = list.getChildAt(i);
	            map.put(v.findViewById(R.id.caps_result_item_help_area), R.string.helptitle_caps_projects_project_list, R.string.help_caps_projects_project_list);
	            map.put(v.findViewById(R.id.caps_result_item_icon), R.string.helptitle_caps_open_curve_view, R.string.help_caps_open_curve_view);
	        }
        }
        return map;
    }

    @Override public R10kActionBar getActionBar(R10kActionBar defBar) {
        // Clearing first means only this widget's items appear, not the items passed in by
        // default.
        defBar.clear();

        // Deleting the project always goes through a confirmation dialog. Only the yes button
        // removes the project from storage and leaves this widget.
        defBar.addItem(R10kActionBar.ActionType.DELETE_PROJECT, 0, new Runnable() {
            @Override public void run() {
                R10kDialog d = gc.createDialog();
                d.setTitle(R.string.ov_Warning);
                d.setText(R.string.caps_projects_show_actions_delete_message);
                d.setYesButtonText(R.string.caps_projects_show_actions_delete_ok);
                d.setNoButtonText(R.string.caps_projects_show_actions_delete_cancel);
                d.setYesListener(new Runnable() {

                    @Override public void run() {
                        trackProjectsEvent(29, "Project deleted");
                        gc.getCapsProductStorage().removeProject(project);
                        gc.widgetFinished();

                    }
                });
                d.show();
            }
        });

        // The bulk items appear only while at least one product is checked. The check listener
        // calls gc.updateActionBar, so these items appear and disappear as boxes are toggled.
        if (adapter.getCheckedProductsCount() > 0) {

            defBar.addItem(R10kActionBar.ActionType.DELETE_PRODUCTS, 1, new Runnable() {
                @Override
                public void run() {
                    // Leaves check mode after the removal, because the selection has been
                    // consumed.
                    removeCheckedProducts();
                    disableCheckMode();
                }
            });

            defBar.addItem(R10kActionBar.ActionType.ADD_TO_COMPARE, 0, new Runnable() {
                @Override
                public void run() {
                    gc.getCapsProductStorage().saveCompareProducts(adapter.getCheckedProducts());
                }
            });

            defBar.addItem(R10kActionBar.ActionType.ADD_TO_FAVORITE, 0, new Runnable() {
                @Override
                public void run() {
                    gc.getCapsProductStorage().saveFavoriteProducts(adapter.getCheckedProducts());
                }
            });

        }

        // Shares only the checked products when there are any. Otherwise it shares every product
        // loaded for the project.
        defBar.addItem(R10kActionBar.ActionType.SHARE, 1, new Runnable() {
            @Override public void run() {
                trackProjectsEvent(30, "Project emailed");
                if (adapter.getCheckedProductsCount()>0) {
                    CapsProductSharer.shareProducts(adapter.getCheckedProducts(), project, gc);
                } else {
                    CapsProductSharer.shareProducts(products, project, gc);
                }
            }
        });
        return defBar;
    }

    @Override public void onGainingFocus() {
        updateList();
        updateDates();
    }


    /**
     * The formatter and header views must be set before updateDates runs at the end. The header is
     * added before setAdapter because older Android versions require that order.
     */
    @Override public void showAsRootWidget(ViewGroup root) {
        context = root.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        formatter = android.text.format.DateFormat.getMediumDateFormat(context);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.caps_projects_details_widget, root);
        list = (ListView) v.findViewById(R.id.caps_projects_details_product_list);

        // Inflated with no parent so it can be attached to the list as a header view.
        View headerView = inflater.inflate(R.layout.caps_project_details_list_header, null);
        openProjectDetailsFrame = headerView.findViewById(R.id.caps_projects_details_head_view_details);
        dateFrame = headerView.findViewById(R.id.caps_projects_details_date_frame);
        dateCreated = (TextView) headerView.findViewById(R.id.caps_projects_details_head_created_date);
        dateModified = (TextView) headerView.findViewById(R.id.caps_projects_details_head_modified_date);


        // The header itself does not act as a clickable list item. The details frame inside it
        // still gets its own click listener further down.
        headerView.setClickable(false);
        headerView.setFocusable(false);
        headerView.setEnabled(false);
        list.addHeaderView(headerView);
        list.setHeaderDividersEnabled(false);
        // Opens the product view using the clicked product's pump system id and frequency.
        OnListItemClicked open = new OnListItemClicked<PersistentProduct>() {
            @Override public void onItemClicked(PersistentProduct folderItem) {
                CapsProductOpener.openProductViewFor(folderItem.getPumpSystemId(), gc, CapsProjectDetailsWidget.this, folderItem.getCapsFrequency());
            }
        };

        // Opens the compare screen over the whole product list, starting at the clicked product's
        // position. For example, clicking the third product sets the current index to 2. The new
        // widget's id is this widget's id plus 100.
        OnListItemClicked compare = new OnListItemClicked<PersistentProduct>() {
            @Override
            public void onItemClicked(PersistentProduct folderItem) {
                CapsCompareCurvesWidget compareWidget = new CapsCompareCurvesWidget(gc, getId() + 100, products);
                compareWidget.setCurrentIndex(products.indexOf(folderItem));
                gc.enterGuiWidget(compareWidget);
            }
        };

        CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                gc.updateActionBar();
            }

        };

        // The adapter receives both click handlers and the input object that tells it how to read
        // a PersistentProduct.
        adapter = new CapsResultAdapter<PersistentProduct>(context, 0, open, compare, new CapsResultProductInputPersistentProduct());
        adapter.setAllowCheckModeStatus(true);
        adapter.setCheckListener(checkedListener);

        list.setAdapter(adapter);
        openProjectDetailsFrame.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The details widget's id is this widget's id plus 1000.
                CapsProjectViewDetailsWidget detailsWidget = new CapsProjectViewDetailsWidget(gc, getId()+1000, project);
                gc.enterGuiWidget(detailsWidget);
            }
        });
        updateList();
        updateDates();
        Log.d(TAG,"entering details widget for project: " + project);
    }

    /**
     * Does the same as the open listener built in showAsRootWidget.
     */
    @Override public void onItemClicked(PersistentProduct folderItem) {
        CapsProductOpener.openProductViewFor(folderItem.getPumpSystemId(), gc, this, folderItem.getCapsFrequency());
    }

    /**
     * Each checked product is removed from storage, from the adapter and from the loaded list. It
     * is then dropped from the checked list through the iterator, which keeps the loop valid while
     * that list shrinks. The action bar is rebuilt at the end so the bulk items disappear.
     */
    private void removeCheckedProducts() {
        Iterator<PersistentProduct> iter = adapter.getCheckedProducts().iterator();
        while(iter.hasNext()){
            PersistentProduct p = iter.next();
            gc.getCapsProductStorage().removeProductFromProject(p,project);
            adapter.remove(p);
            products.remove(p);
            iter.remove();
        }
        gc.updateActionBar();
    }

    /**
     * Clears the adapter before refilling it so rows are not duplicated. products is replaced by
     * the list returned from storage.
     */
    private void updateList() {
        adapter.clear();
        products = gc.getCapsProductStorage().getAllProductsForProject(project);
        adapter.addAll(products);
        Log.d(TAG,"Updateing the projects list for " + project);
    }

    /**
     * Reloads the project by id before formatting its dates, so the dates shown reflect changes
     * saved elsewhere.
     */
    private void updateDates() {
        project = gc.getCapsProductStorage().getProjectById(project.getId());
        dateCreated.setText(formatter.format(project.getDateCreated()));
        dateModified.setText(formatter.format(project.getDateModified()));
    }
    
    private void disableCheckMode() {
        adapter.setCheckModeStatus(false);
    }
}
