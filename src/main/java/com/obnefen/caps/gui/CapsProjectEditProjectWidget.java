/*
 * Lists a project's products with checkboxes and offers bulk actions on the checked ones. The
 * widget itself is the adapter's check listener, so each toggle rebuilds the action bar. The
 * actions appear only while at least one product is checked. Delete and add-to-compare write to
 * storage and then finish the widget. Products are loaded once, when the view is built.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;

public class CapsProjectEditProjectWidget extends CapsGuiWidget implements CompoundButton.OnCheckedChangeListener {

    /**
     * Fixed at construction; every action in this widget applies to this project.
     */
    final PersistentProject project;
    CapsProjectEditProjectAdapter adapter;

    private static final String TAG = "CapsProjectsEditProjectWidget";

    public CapsProjectEditProjectWidget(GuiContext gc, int hashCode, PersistentProject project) {
        super(gc, "CapsProjectEditProjectWidget", hashCode);
        this.project = project;
    }

    @Override public String getTopTitle(Context context) {
        return context.getString(R.string.caps_projects_edit_title);
    }
    
	@Override public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx,R.string.caps_projects_edit_title);
	}

    /**
     * Reads the adapter, so it needs showAsRootWidget to have run first.
     */
    @Override public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        if (adapter.getCheckedProductsCount() > 0) {
            defBar.addItem(R10kActionBar.ActionType.SHARE, 1, new Runnable() {
                @Override public void run() {
                }
            });
            // Removes all checked products from the project in a single storage call, then closes
            // the screen.
            defBar.addItem(R10kActionBar.ActionType.DELETE, 1, new Runnable() {
                @Override public void run() {
                    Log.d(TAG, "deleting " + adapter.getCheckedProductsCount() + " products from project " + project.getName());
                    gc.getCapsProductStorage().removeProductsFromProject(adapter.getCheckedProducts(), project);
                    gc.widgetFinished();
                }
            });
            // Saves the checked products as compare products and closes the screen.
            defBar.addItem(R10kActionBar.ActionType.ADD_TO_COMPARE, 0, new Runnable() {
                @Override
                public void run() {
                    gc.getCapsProductStorage().saveCompareProducts(adapter.getCheckedProducts());
                    gc.widgetFinished();
                }
            });
        }
        return defBar;
    }

    @Override public void showAsRootWidget(ViewGroup root) {
        Context context = root.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.caps_projects_edit_project_widget, root);
        ListView list = (ListView) v.findViewById(R.id.caps_projects_edit_project_list);
        // Passing this widget as the listener connects checkbox changes to action bar rebuilds.
        adapter = new CapsProjectEditProjectAdapter(context, 0, this);
        adapter.addAll(gc.getCapsProductStorage().getAllProductsForProject(project));
        list.setAdapter(adapter);
    }

    /**
     * Any checkbox change rebuilds the action bar, so getActionBar sees the new checked count.
     */
    @Override
    public void onCheckedChanged(CompoundButton group, boolean arg1) {
        gc.updateActionBar();
    }
}
