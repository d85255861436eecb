/*
 * Hands out the app's working directories and reads two JSON config files from the bundled assets.
 * Every directory getter only builds a File under the root fixed at construction, or under another
 * of these directories, and creates nothing on disk. Callers must therefore make a directory
 * before writing into it. Two other helpers resolve paths against external storage instead of that
 * root.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.os.Environment;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManager {

    private static final String TAG = "FileManager";

    private final Context ctx;
    private final File sdRootDir;
    /**
     * Set by initSDRoot to the same value as sdRootDir; no other method here reads it.
     */
    private File root;

    public FileManager(final Context ctx) {
        this.ctx = ctx;
        sdRootDir = initSDRoot();
    }

    /**
     * Builds the dialog but does not show it. onYes is attached only when it is given; with null,
     * the OK button keeps the dialog's own default.
     */
    public static R10kDialog storageNotAvailableDialog(final GuiContext gc,
                                                      final Runnable onYes) {
        final R10kDialog d = gc.createDialog();
        d.setTitle(R.string.Warning);
        d.setText(R.string.externalstorage_not_available);
        d.setYesButtonText(R.string.general_ok);

        if (onYes != null) {
            d.setYesListener(onYes);
        }

        return d;
    }

    /**
     * Read-only media also counts as available, so a true result does not promise that writes will
     * work.
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Despite the SD naming, the root sits in the app's internal files directory, nested as
     * Acme/R10000. It therefore does not depend on isExternalStorageAvailable.
     */
    private File initSDRoot() {
        root = ctx.getFilesDir();
        root = new File(root, "Acme");
        root = new File(root, "R10000");


        return root;
    }

    /**
     * Resolves dirPath against the external storage directory, not the app root. For example,
     * "Download" becomes the external root followed by /Download.
     */
    public boolean isDirectoryExist(String dirPath) {
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        sdCardPath+= "/"+dirPath;
        File isExistFolder = new File(sdCardPath);
        return isExistFolder.exists();
    }

    public File getSourceFileDir(String dirPath) {
        String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        sdCardPath+= "/"+dirPath;
        return new File(sdCardPath);
    }

    public File getSDRoot() {
        return sdRootDir;
    }

    public File getLogViewDir() {
        return new File(sdRootDir, "logview");
    }

    public File getDocumentDir() {
        return new File(getSDRoot(), "documents");
    }

    public File getDocumentTempDir() {
        return new File(getDocumentDir(), "tmp");
    }

    public File getReportDir() {
        return new File(sdRootDir, "reports");
    }

    public File getGBReportDir() {
        return new File(sdRootDir, "reports-gb");
    }

    public File getReportV2Dir() {
        return new File(sdRootDir, "reportsV2");
    }
    public File getMixitReportV2Dir() {
        return new File(sdRootDir, "reportsMixit");
    }

    public File getCloudZipV2Dir() {
        return new File(getSDRoot(), "reportsCloudZip");
    }

    public File getCloudZipResources() {
        return new File(getSDRoot(), "CloudResource");
    }
    public File getGBReportV2Dir() {
        return new File(sdRootDir, "reportsV2-gb");
    }

    /**
     * Nested under reports, so it moves if getReportDir changes; the other tmp directories are
     * built the same way.
     */
    public File getReportTempDir() {
        return new File(getReportDir(), "tmp");
    }

    public File getPictureDir() {
        return new File(getSDRoot(), "pictures");
    }

    public File getSignDir() {
        return new File(getSDRoot(), "sign");
    }

    public File getProfileDir() {
        return new File(getSDRoot(), "profiles");
    }

    public File getGscDir() {
        return new File(getSDRoot(),"gscfiles");
    }
    public File getSnapshotDir() {
         return new File(getSDRoot(),"snapshots");
    }

    public File getBigDataReportDir() {
        return new File(getSDRoot(), "bigDataReport");
    }

    public File getPictureTempDir() {
        return new File(getPictureDir(), "tmp");
    }

    public File getCSVReportDir() {
        return new File(sdRootDir, "reports-csv");
    }

    public File getCalendarDir() {
        return new File(getSDRoot(), "calendar");
    }

    /**
     * A missing file is skipped silently, and a failed delete is only logged, not reported to the
     * caller.
     */
    public void deleteFile(String path) {
        File file = new File(path);
        if(file.exists()){
            final boolean isDelete = file.delete();
            Log.d(TAG, "isDelete :" + isDelete);
        }
    }

    /**
     * Reads filter.json from the app assets and returns it parsed. Returns null if the file cannot
     * be read or is not valid JSON, and try-with-resources closes the stream in every case.
     */
    public JSONObject getFilter() {
        JSONObject jsonObject = null;
        try (InputStream in = ctx.getAssets().open("filter.json")) {
            final String json = FileUtils.toString(in);
            jsonObject = new JSONObject(json);
        } catch (final IOException e) {
            Log.d(TAG, "IOException getFiliter() " + e.getMessage());
        } catch (final JSONException e) {
            Log.d(TAG, "JSONException getFiliter() " + e.getMessage());
        }
        return jsonObject;
    }
    /**
     * Same as getFilter, but for allowedParam.json.
     */
    public JSONObject getAllowedParam() {
        JSONObject jsonObject = null;
        try (InputStream in = ctx.getAssets().open("allowedParam.json")) {
            final String json = FileUtils.toString(in);
            jsonObject = new JSONObject(json);
        } catch (final IOException e) {
            Log.d(TAG, "IOException getAllowedParam() " + e.getMessage());
        } catch (final JSONException e) {
            Log.d(TAG, "JSONException getAllowedParam() " + e.getMessage());
        }
        return jsonObject;
    }

}
