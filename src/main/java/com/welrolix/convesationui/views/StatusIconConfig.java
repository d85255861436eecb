package com.welrolix.convesationui.views;

import android.graphics.drawable.Drawable;

/**
 * The icons a status view shows for an element's status (ok or sent, pending, broken), with the
 * icon's size and its margin to the text. A size of 0 or less means the icon's own size.
 */
public class StatusIconConfig {

    private Drawable iconOk;
    private Drawable iconPending;
    private Drawable iconBroken;
    private int width;
    private int height;
    private int margin;
    private int status = com.welrolix.sdkcore.model.StatementModels.StatusNone;

    public void setIconOk(Drawable icon) {
        iconOk = icon;
    }

    public void setIconPending(Drawable icon) {
        iconPending = icon;
    }

    public void setIconBroken(Drawable icon) {
        iconBroken = icon;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The icon of the current status; null for a status without an icon.
     */
    public Drawable getIcon() {
        switch (status) {
            case com.welrolix.sdkcore.model.StatementModels.StatusOk:
            case com.welrolix.sdkcore.model.StatementModels.StatusSent:
                return iconOk;
            case com.welrolix.sdkcore.model.StatementModels.StatusPending:
                return iconPending;
            case com.welrolix.sdkcore.model.StatementModels.StatusBroken:
                return iconBroken;
            default:
                return null;
        }
    }
}
