/*
 * A fly-in menu entry that inflates an archive layout. Tapping it ends the current widget, closes
 * the fly-in menu and opens a MySoldarelCloudWidget. Child items added with add are placed into
 * the layout's expandable list container each time getView runs, and clear empties that list for
 * later calls.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.archive.MySoldarelCloudWidget;
import com.obnefen.r10k.gui.GuiContext;

import java.util.ArrayList;
import java.util.List;

public class R10kFlyInArchiveContainer extends R10kAbstractFlyInMenuItem {

	private List<R10kFlyInMenuItem> items = new ArrayList<R10kFlyInMenuItem>();

	/**
	 * Set once in the constructor and read only by the click listener, so it must be non-null
	 * before the entry is tapped.
	 */
	GuiContext guiContext;

	private LinearLayout createContainerLayout(Context ctx) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.flyin_exp_archive_layout1, null);

		// The fly-in menu is closed before the new widget is entered.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guiContext.widgetFinished();
				guiContext.closeFlyInMenu();
				MySoldarelCloudWidget widget = new MySoldarelCloudWidget(guiContext, "My Soldarel cloud", 22222);
				guiContext.enterGuiWidget(widget);

			}
		});
		return layout;
	}

	public R10kFlyInArchiveContainer(Context ctx, int titleId, int iconId, GuiContext cont) {
		// The base gets zero resources and no click task. Only the GuiContext is kept; ctx,
		// titleId and iconId are not stored.
		super(0, 0, null);
		this.guiContext = cont;

	}

	@Override
	protected View getView(Context ctx) {
		// A new layout is inflated and every child's view rebuilt on each call.
		LinearLayout layout = createContainerLayout(ctx);
		ViewGroup viewContainer = (ViewGroup)layout.findViewById(R.id.fly_in_expandable_list_container);
		for (R10kFlyInMenuItem item : items) {
			viewContainer.addView(item.getView(ctx));
		}
		return layout;
	}

	public void add(R10kFlyInMenuItem item) {
		this.items.add(item);
	}

	public void clear() {
		this.items.clear();
	}

}
