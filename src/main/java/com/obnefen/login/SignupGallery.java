package com.obnefen.login;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.ImageItem;
import com.obnefen.r10k.gui.MenuReportGallery;
import com.obnefen.r10k.gui.PictureAcquiredCallback;
import com.obnefen.r10k.gui.report.ProfileGridViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The picture gallery used to choose a profile picture: the report gallery, starting with nothing selected, whose grid
 * takes one picture (ProfileGridViewAdapter), which it stores as the profile's picture.
 */
public class SignupGallery extends MenuReportGallery {

    private ProfileGridViewAdapter pictures;

    public SignupGallery(GuiContext gc, String name, int id, PictureAcquiredCallback callback) {
        super(gc, name, id, callback, new HashMap<Integer, String>());
    }

    @Override
    protected ListAdapter gridAdapter(Context context, ArrayList<ImageItem> items, HashMap<Integer, String> selected) {
        pictures = new ProfileGridViewAdapter(context, R.layout.gallery_item_profile, items, selected);
        return pictures;
    }

    @Override
    protected void changeSelection(View v, int position, String imagePath) {
        pictures.changeSelection(v, position, imagePath);
    }
}
