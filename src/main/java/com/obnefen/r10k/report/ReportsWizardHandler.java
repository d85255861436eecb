/*
 * Base class for the report wizard's step handlers. It keeps the shared GuiContext and file
 * manager, and provides empty addToJSON and recycle hooks for subclasses to override. It also
 * saves bitmaps as timestamped image files in the picture folder.
 */
package com.obnefen.r10k.report;

import android.graphics.Bitmap;

import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportsWizardHandler {

    protected final GuiContext gc;
    private final FileManager fm;

    public ReportsWizardHandler(GuiContext gc) {
        this.gc = gc;
        fm = gc.getFileManager();
    }

    public void addToJSON(JSONObject benchtestObject) throws JSONException {
    }

    public void recycle() {
    }

    protected File writePicturePng(Bitmap bmp) {
        return writePicture(bmp, ".png", 40, Bitmap.CompressFormat.PNG);
    }

    protected File writePictureJpeg(Bitmap bmp) {
        return writePicture(bmp, ".jpg", 40, Bitmap.CompressFormat.JPEG);
    }

    /**
     * The file name is "pic-" plus the current time to the second plus the extension. Two pictures
     * of the same type saved within one second therefore get the same name, and the later one
     * overwrites the earlier. Quality 40 matters only for JPEG, since PNG compression ignores it.
     * Any failure, including an unwritable folder, is logged and returns null.
     */
    private File writePicture(Bitmap bmp, String ext, int quality, Bitmap.CompressFormat ft) {
        try {
            final String fn = "pic-" +
                    new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ext;

            File picturedir = fm.getPictureDir();
            picturedir.mkdirs();
            File f = new File(picturedir, fn);
            final FileOutputStream os = new FileOutputStream(f);
            bmp.compress(ft, quality, os);
            try {
                os.flush();
            } finally {
                os.close();
            }
            return f;
        } catch (Exception e) {
            Log.e("TAG", "failed to write picture to external storage" + e.getMessage(), e);
            return null;
        }
    }
}
