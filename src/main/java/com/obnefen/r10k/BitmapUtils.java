/*
 * Decodes an image file into a Bitmap, retrying at coarser sampling when memory runs out. It
 * returns the bitmap together with the options used, so the caller can see which sample size
 * succeeded.
 */
package com.obnefen.r10k;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtils {

    private final static String TAG = "BitmapUtils";

    public static class DecodedBitmap {
        public final Bitmap b;
        public final BitmapFactory.Options o;

        public DecodedBitmap(Bitmap bitmap, BitmapFactory.Options options) {
            this.b = bitmap;
            this.o = options;
        }
    }

    public static DecodedBitmap decodeImage(String filePath) {
        if(filePath == null) {
            return null;
        }
        File imageFile = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        FileInputStream inputStream = null;
        // Makes up to three tries with inSampleSize 1, 2 and 3. For example, if the full-size
        // decode throws OutOfMemoryError, the second try asks for half the width and height. The
        // stream is reopened on each pass because a failed decode has consumed it.
        for (int i = 1; i < 4; ++i) {
            try {
                inputStream = new FileInputStream(imageFile);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "failed to decode image, file not found!", e);
                return null;
            }
            options.inSampleSize = i * 1;
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                // The bitmap inside can still be null if the stream holds no decodable image; only
                // out-of-memory errors lead to a retry.
                return new DecodedBitmap(bitmap, options);
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "failed to decode image, attempt: " + i, e);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        Log.d(TAG, "failed to decode image, giving up");
        return null;
    }
}
