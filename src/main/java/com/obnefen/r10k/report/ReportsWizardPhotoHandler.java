package com.obnefen.r10k.report;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.AnimationListenerAdaptor;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.v26changes.GenericFileProvider;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo part of the report screens: up to four photos, shown in the slots reporting_add_photo_1 to
 * _4. Tapping the free slot opens the picture source chooser (child 1 of
 * reportswizard_picture_source_viewflipper; child 2 is the export chooser). The camera answers with
 * request code 64187 and the gallery with 43962; the host widget hands both results back here. Each
 * photo is written to the picture dir as JPEG, and its path goes to the listener and into "Photos".
 */
public class ReportsWizardPhotoHandler extends ReportsWizardHandler {

    private static final String TAG = "ReportsWizardPhotoHandler";
    private static final int MAX_PHOTOS = 4;
    private static final int PICTURE_SOURCE_PANE = 1;
    /**
     * Photos are scaled down on decoding so that neither side exceeds this many pixels.
     */
    private static final int MAX_SIDE = 1024;

    /**
     * Told about every photo added to or removed from the report.
     */
    public interface onSuccessImage {
        void addImage(String path);

        void removeImage(String path);
    }

    private final ImageView[] images = new ImageView[MAX_PHOTOS];
    private final Drawable[] placeholders = new Drawable[MAX_PHOTOS];
    private final View[] frames = new View[MAX_PHOTOS];
    private final View[] deletes = new View[MAX_PHOTOS];
    private final ArrayList<File> files = new ArrayList<File>();
    private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private final ViewFlipper vf;
    private onSuccessImage listener;

    /**
     * id is the widget id the host screen keeps free for this step (its own id + 1). The photos
     * come from the camera and gallery apps, so no widget of this step takes it.
     */
    public ReportsWizardPhotoHandler(final GuiContext gc, int id, ViewGroup rootLayout) {
        super(gc);
        final int[] imageIds = {R.id.reporting_add_photo_1, R.id.reporting_add_photo_2,
                R.id.reporting_add_photo_3, R.id.reporting_add_photo_4};
        final int[] frameIds = {R.id.reporting_photo_1_button, R.id.reporting_photo_2_button,
                R.id.reporting_photo_3_button, R.id.reporting_photo_4_button};
        final int[] deleteIds = {R.id.reporting_photo_1_delete, R.id.reporting_photo_2_delete,
                R.id.reporting_photo_3_delete, R.id.reporting_photo_4_delete};

        for (int i = 0; i < MAX_PHOTOS; i++) {
            final int slot = i;
            images[i] = (ImageView) rootLayout.findViewById(imageIds[i]);
            placeholders[i] = images[i].getDrawable();
            frames[i] = rootLayout.findViewById(frameIds[i]);
            deletes[i] = rootLayout.findViewById(deleteIds[i]);
            frames[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the free slot (the one after the last photo) opens the chooser.
                    if (slot == files.size()) {
                        showPane();
                    }
                }
            });
            deletes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePhoto(slot);
                }
            });
        }

        vf = (ViewFlipper) rootLayout.findViewById(R.id.reportswizard_picture_source_viewflipper);
        vf.findViewById(R.id.reportswizard_picture_source_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePane();
                launchCamera();
            }
        });
        vf.findViewById(R.id.reportswizard_picture_source_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePane();
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                gc.startActivityForResult(pick, 43962);
            }
        });
        vf.findViewById(R.id.reportswizard_picture_source_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePane();
            }
        });

        updateSlots();
    }

    /**
     * Used by the screen without a pump connection.
     */
    public void setListener(onSuccessImage listener) {
        this.listener = listener;
    }

    /**
     * Used by the screen of a connected pump.
     */
    public void setListenerforConnectPump(onSuccessImage listener) {
        this.listener = listener;
    }

    /**
     * The camera writes into the temp file that launchCamera named; the intent itself carries no
     * picture. A missing or empty file means no photo was taken.
     */
    public void handlePhotoFromCamera(Intent data) {
        File tempFile = getCameraTempFile();
        if (!tempFile.exists() || tempFile.length() == 0) {
            noPhotoReceived();
            return;
        }
        Bitmap bitmap = decode(tempFile, null);
        tempFile.delete();
        addPhoto(bitmap);
    }

    /**
     * Gallery result. An OutOfMemoryError while decoding is left to the caller.
     */
    public void addPhotoFromGallery(Uri uri) {
        if (uri == null) {
            noPhotoReceived();
            return;
        }
        addPhoto(decode(null, uri));
    }

    public void noPhotoReceived() {
        Log.d(TAG, "no photo received");
        if (isPaneVisible()) {
            hidePane();
        }
    }

    public boolean isPaneVisible() {
        return vf.getVisibility() == View.VISIBLE && vf.getDisplayedChild() == PICTURE_SOURCE_PANE;
    }

    public void hidePane() {
        vf.setInAnimation(vf.getContext(), R.anim.viewflipper_in_tobottom_anim);
        vf.setOutAnimation(vf.getContext(), R.anim.viewflipper_out_tobottom_anim);
        vf.getOutAnimation().setAnimationListener(new AnimationListenerAdaptor.InvisibleOnAnimationEnd(vf));
        vf.setDisplayedChild(0);
    }

    private void showPane() {
        vf.setInAnimation(vf.getContext(), R.anim.viewflipper_in_frombottom_anim);
        vf.setOutAnimation(vf.getContext(), R.anim.viewflipper_out_frombottom_anim);
        vf.setVisibility(View.VISIBLE);
        vf.setDisplayedChild(PICTURE_SOURCE_PANE);
    }

    @Override
    public void addToJSON(JSONObject jsonData) throws JSONException {
        String[] paths = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        // Same entries as the report screens write through ReportDataHolder: {"Name", "Uri"}.
        jsonData.put("Photos", ReportDataHolder.getPhotoJSONArray(paths));
    }

    /**
     * Frees the thumbnails. The photo files stay, since the saved report JSON points at them.
     */
    @Override
    public void recycle() {
        for (int i = 0; i < MAX_PHOTOS; i++) {
            images[i].setImageDrawable(placeholders[i]);
        }
        for (Bitmap bitmap : bitmaps) {
            bitmap.recycle();
        }
        bitmaps.clear();
        files.clear();
    }

    private void launchCamera() {
        if (RuntimePermissionUtil.getInstance().checkPermission((Activity) gc.getContext(), 106)) {
            File tempFile = getCameraTempFile();
            tempFile.getParentFile().mkdirs();
            // A stale file from an earlier capture would be taken for a new photo.
            tempFile.delete();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", tempFile));
            cameraIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            gc.startActivityForResult(cameraIntent, 64187);
        }
    }

    private File getCameraTempFile() {
        return new File(gc.getFileManager().getPictureTempDir(), "tempfile");
    }

    private void addPhoto(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(TAG, "photo could not be decoded");
            return;
        }
        if (files.size() >= MAX_PHOTOS) {
            Log.w(TAG, "report already holds " + MAX_PHOTOS + " photos");
            bitmap.recycle();
            return;
        }
        File file = writePictureJpeg(bitmap);
        if (file == null) {
            bitmap.recycle();
            return;
        }
        files.add(file);
        bitmaps.add(bitmap);
        updateSlots();
        if (listener != null) {
            listener.addImage(file.getAbsolutePath());
        }
    }

    private void removePhoto(int slot) {
        if (slot >= files.size()) {
            return;
        }
        File file = files.remove(slot);
        Bitmap bitmap = bitmaps.remove(slot);
        // The later photos move up one slot; the removed bitmap is freed once no slot shows it.
        updateSlots();
        bitmap.recycle();
        if (listener != null) {
            listener.removeImage(file.getAbsolutePath());
        }
    }

    /**
     * Filled slots show their photo and delete button, the next slot is the free one, and the
     * rest are hidden.
     */
    private void updateSlots() {
        for (int i = 0; i < MAX_PHOTOS; i++) {
            if (i < bitmaps.size()) {
                images[i].setImageBitmap(bitmaps.get(i));
                deletes[i].setVisibility(View.VISIBLE);
                frames[i].setVisibility(View.VISIBLE);
            } else {
                images[i].setImageDrawable(placeholders[i]);
                deletes[i].setVisibility(View.GONE);
                frames[i].setVisibility(i == bitmaps.size() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Decodes the file, or else the content uri, scaled down by a power of two to fit MAX_SIDE.
     * Returns null when the picture cannot be read.
     */
    private Bitmap decode(File file, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(file, uri, options);
            int sample = 1;
            while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return decodeStream(file, uri, options);
        } catch (Exception e) {
            Log.e(TAG, "failed to read photo " + e.getMessage(), e);
            return null;
        }
    }

    private Bitmap decodeStream(File file, Uri uri, BitmapFactory.Options options) throws Exception {
        if (file != null) {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        InputStream in = gc.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
