/*
 * Forwards each MenuItem call to one fixed item and keeps no state of its own, so every read
 * reflects the wrapped item's current state and no call order matters. Setters return whatever the
 * wrapped item returns, not this wrapper.
 */
package com.obnefen.r10k;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.SubMenu;
import android.view.View;
import android.view.MenuItem;

/**
 * Hands an options menu item on to the drawer toggle as a plain android.view.MenuItem. Every
 * call goes to the wrapped item.
 */
public class FlyInMenuItemWrapper implements MenuItem {
    /**
     * Set once in the constructor and never replaced; it must be non-null, because every method
     * uses it without a check.
     */
    private final MenuItem item;

    /**
     * Keeps the reference as given, without a copy, so a change made through either object is seen
     * through both.
     */
    public FlyInMenuItemWrapper(MenuItem item) {
        this.item = item;
    }

    @Override
    public int getItemId() {
        return item.getItemId();
    }

    @Override
    public int getGroupId() {
        return item.getGroupId();
    }

    @Override
    public int getOrder() {
        return item.getOrder();
    }

    /**
     * MenuItem setters return the item so calls can be chained; here that is the wrapped item, so
     * a chain such as setTitle(...).setIcon(...) continues on it and leaves the wrapper behind.
     */
    @Override
    public MenuItem setTitle(CharSequence value) {
        return item.setTitle(value);
    }

    /**
     * The int is a string resource id, which the wrapped item resolves; it is not literal title
     * text.
     */
    @Override
    public MenuItem setTitle(int value) {
        return item.setTitle(value);
    }

    @Override
    public CharSequence getTitle() {
        return item.getTitle();
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence value) {
        return item.setTitleCondensed(value);
    }

    @Override
    public CharSequence getTitleCondensed() {
        return item.getTitleCondensed();
    }

    @Override
    public MenuItem setIcon(Drawable value) {
        return item.setIcon(value);
    }

    @Override
    public MenuItem setIcon(int value) {
        return item.setIcon(value);
    }

    @Override
    public Drawable getIcon() {
        return item.getIcon();
    }

    @Override
    public MenuItem setIntent(Intent value) {
        return item.setIntent(value);
    }

    @Override
    public Intent getIntent() {
        return item.getIntent();
    }

    /**
     * Sets both shortcut characters in one call; the two single setters below change one each.
     */
    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return item.setShortcut(numericChar, alphaChar);
    }

    @Override
    public MenuItem setNumericShortcut(char value) {
        return item.setNumericShortcut(value);
    }

    @Override
    public char getNumericShortcut() {
        return item.getNumericShortcut();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char value) {
        return item.setAlphabeticShortcut(value);
    }

    @Override
    public char getAlphabeticShortcut() {
        return item.getAlphabeticShortcut();
    }

    @Override
    public MenuItem setCheckable(boolean value) {
        return item.setCheckable(value);
    }

    @Override
    public boolean isCheckable() {
        return item.isCheckable();
    }

    @Override
    public MenuItem setChecked(boolean value) {
        return item.setChecked(value);
    }

    @Override
    public boolean isChecked() {
        return item.isChecked();
    }

    @Override
    public MenuItem setVisible(boolean value) {
        return item.setVisible(value);
    }

    @Override
    public boolean isVisible() {
        return item.isVisible();
    }

    @Override
    public MenuItem setEnabled(boolean value) {
        return item.setEnabled(value);
    }

    @Override
    public boolean isEnabled() {
        return item.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return item.hasSubMenu();
    }

    @Override
    public SubMenu getSubMenu() {
        return item.getSubMenu();
    }

    /**
     * The listener is stored by the wrapped item and the wrapper keeps no copy, so setting it here
     * replaces the one set there.
     */
    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener value) {
        return item.setOnMenuItemClickListener(value);
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return item.getMenuInfo();
    }

    /**
     * The only void method here, because MenuItem declares setShowAsAction with no return value;
     * setShowAsActionFlags below returns an item for chaining.
     */
    @Override
    public void setShowAsAction(int value) {
        item.setShowAsAction(value);
    }

    @Override
    public MenuItem setShowAsActionFlags(int value) {
        return item.setShowAsActionFlags(value);
    }

    /**
     * Both setActionView forms pass straight through; the int form takes a layout resource id that
     * the wrapped item inflates.
     */
    @Override
    public MenuItem setActionView(View value) {
        return item.setActionView(value);
    }

    @Override
    public MenuItem setActionView(int value) {
        return item.setActionView(value);
    }

    @Override
    public View getActionView() {
        return item.getActionView();
    }

    @Override
    public MenuItem setActionProvider(ActionProvider value) {
        return item.setActionProvider(value);
    }

    @Override
    public ActionProvider getActionProvider() {
        return item.getActionProvider();
    }

    /**
     * Returns the wrapped item's own answer on whether the action view changed state.
     */
    @Override
    public boolean expandActionView() {
        return item.expandActionView();
    }

    @Override
    public boolean collapseActionView() {
        return item.collapseActionView();
    }

    @Override
    public boolean isActionViewExpanded() {
        return item.isActionViewExpanded();
    }

    /**
     * The listener is attached to the wrapped item, so it fires for expansions started through
     * either the wrapper or the item.
     */
    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener value) {
        return item.setOnActionExpandListener(value);
    }
}
