/*
 * Base for fly-in menu entries. It holds a title resource id, an icon resource id and an optional
 * click task, and subclasses build the entry's view in getView.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.view.View;

public abstract class R10kAbstractFlyInMenuItem {
  private final int titleResource;
  private final int iconResource;

  /**
   * Not final, so setOnClick can replace it after construction; it may be null, as the shown
   * subclasses pass null.
   */
  private Runnable onClick;

  public R10kAbstractFlyInMenuItem(int titleresource, int iconResource, Runnable onclick) {
    this.titleResource = titleresource;
    this.iconResource = iconResource;
    this.onClick = onclick;
  }

  protected abstract View getView(Context ctx);

  protected int getTitleResource() {
    return this.titleResource;
  }

  protected int getIconResource() {
    return this.iconResource;
  }

  protected Runnable getOnClick() {
    return this.onClick;
  }

  public void setOnClick(Runnable onClick) {
    this.onClick = onClick;
  }
}
