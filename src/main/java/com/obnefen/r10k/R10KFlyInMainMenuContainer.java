/*
 * Builds one fly-in menu entry from an inflated layout that shows a title and an icon. It also
 * keeps a list of child items, and their views go into the layout's expandable list container each
 * time getView runs. That container and the drill-down arrow start invisible. Tapping the entry
 * ends the current widget, closes the fly-in menu, resets the package id to 0 and opens a
 * SoftwarePurchaseWidget. Children must be added before getView is called to appear, and clear
 * only affects views built afterwards.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.software.SoftwarePurchaseWidget;

import java.util.ArrayList;
import java.util.List;

public class R10KFlyInMainMenuContainer extends R10kAbstractFlyInMenuItem {

  /**
   * Child entries in insertion order; getView adds their views in this same order.
   */
  private List<R10kFlyInMenuItem> items = new ArrayList<R10kFlyInMenuItem>();

  private int iconId;
  private int titleId;

  private GuiContext mGuiContext;

  R10KFlyInMainMenuContainer(Context ctx, int titleId, int iconId, GuiContext cont) {
    // The base gets 0 for both resources and a null click task, so the title and icon ids live in
    // this class's own fields and clicks go through the layout's listener instead.
    super(0, 0, null);
    mGuiContext = cont;
    this.titleId = titleId;
    this.iconId = iconId;

  }

  private LinearLayout createContainerLayout(Context ctx) {
    LayoutInflater inflater = LayoutInflater.from(ctx);
    // Inflated with a null root, so the view is returned unattached and the caller decides where
    // it goes.
    LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.flyin_exp_layout, null);

    TextView title = (TextView)layout.findViewById(R.id.fly_in_container_title);
    GuiWidget.updateText(title, titleId);

    ImageView icon = (ImageView)layout.findViewById(R.id.fly_in_container_icon);
    icon.setImageResource(iconId);

    ViewGroup viewContainer = (ViewGroup)layout.findViewById(R.id.fly_in_expandable_list_container);

    ImageView listElementIcon = (ImageView)layout.findViewById(R.id.list_item_drill_down_arrow);

    // INVISIBLE keeps the container's space in the layout, unlike GONE, so children added by
    // getView still take room but are not drawn.
    viewContainer.setVisibility(View.INVISIBLE);
    listElementIcon.setVisibility(View.INVISIBLE);
    // The menu is closed before the new widget is entered, and the package id is set to 0 before
    // the widget is built.
    layout.setOnClickListener(v -> {
      mGuiContext.widgetFinished();
      mGuiContext.closeFlyInMenu();
      Utils.getInstance().setPackageID(0);
      SoftwarePurchaseWidget widget = new SoftwarePurchaseWidget(mGuiContext, "license", 0, false, null, true);
      mGuiContext.enterGuiWidget(widget);
    });
    return layout;
  }

  @Override
  protected View getView(Context ctx) {
    // Each call inflates a fresh layout and asks every child for a new view, so no view is shared
    // between calls.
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
