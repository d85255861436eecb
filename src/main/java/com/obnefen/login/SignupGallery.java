package com.obnefen.login;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.MenuReportGallery;
import com.obnefen.r10k.gui.PictureAcquiredCallback;

import java.util.HashMap;

/**
 * The picture gallery used to choose a profile picture. It is the report gallery, starting with
 * nothing selected.
 */
public class SignupGallery extends MenuReportGallery {

    public SignupGallery(GuiContext gc, String name, int id, PictureAcquiredCallback callback) {
        super(gc, name, id, callback, new HashMap<Integer, String>());
    }
}
