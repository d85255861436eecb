/*
 * An array adapter whose two addAll overloads ignore a null argument and add items one at a time
 * through add.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Collection;

/**
 * This class adds the add all methods.
 */
public class CapsListAdapter<T> extends ArrayAdapter<T> {

    public CapsListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public void addAll(Collection<? extends T> items) {
        // A null collection adds nothing and leaves the adapter unchanged.
        if(items ==null){
            return;
        }
        // Each item goes through add, so add's behaviour applies to every item in turn.
        for (T item : items) {
            add(item);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addAll(T... items) {
        if(items==null){
            return;
        }
        for (T item : items) {
            add(item);
        }
    }
}
