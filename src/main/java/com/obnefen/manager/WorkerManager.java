/*
 * Runs as a WorkManager job that reports success only when both the parent folder and its nested
 * subdirectory exist and every entry moves without an exception. A missing folder or any
 * exception, including one from a file move, is reported as failure, and in that case the parent
 * folder is not deleted.
 */
package com.obnefen.manager;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Background worker that moves each entry of Soldarel/R10000 up into the SD root, then deletes the
 * whole Soldarel folder.
 */
public class WorkerManager extends Worker {

    private static final String TAG = "WorkerManager";
    /**
     * Kept so the FileManager can be built when the work runs rather than when the worker is
     * constructed.
     */
    private Context context;

    public WorkerManager(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }


    @Override
    public Result doWork() {
        // Result.failure ends this work request without a retry, so a missing folder is not
        // checked again by this request.
        if (moveDirectoryAndFiles())
            return Result.success();
        else
            return Result.failure();
    }

    private boolean moveDirectoryAndFiles(){
        try {
            FileManager fm = new FileManager(context);
            String subDirectoryName = "Grundfos/R10000";
            String parentSubDirectoryName = "Soldarel";

            // Nothing is moved or deleted unless the parent folder is present; the nested
            // subdirectory is checked separately.
            if (fm.isDirectoryExist(parentSubDirectoryName)) {

                boolean isDirectoryExist = fm.isDirectoryExist(subDirectoryName);
                if (isDirectoryExist) {
                    Log.d(TAG, "onCreate: Directory Found");
                    File subfolder = fm.getSourceFileDir(subDirectoryName);
                    File[] sourceFiles = subfolder.listFiles();

                    // An empty or unlistable subdirectory skips the loop but still falls through
                    // to delete the parent and report success.
                    if (sourceFiles != null && sourceFiles.length>0) {
                        for (File source : sourceFiles) {
                            String folderName = source.getName();

                            String fullPath = subDirectoryName + "/" + folderName;

                            File directorySource = fm.getSourceFileDir(fullPath);
                            // For example, Soldarel/R10000/reports is moved to <SD root>/reports.
                            String destPath = fm.getSDRoot().getAbsolutePath() + "/" + folderName;
                            File destination = new File(destPath);
                            // Plain files are moved straight into the SD root; if a file of that
                            // name already exists there, moveFile throws and the job fails before
                            // the delete.
                            if (directorySource.isFile()) {
                                FileUtils.moveFile(directorySource, destination);
                                continue;
                            }
                            if (!destination.exists()) {
                                // mkdirs also creates missing parents; an existing destination
                                // directory is kept and merged into file by file.
                                destination.mkdirs();
                            }
                            MoveDirectory.moveDirectorySourceToDestination(directorySource, destination);
                        }
                    }

                    // Reached only when every entry has moved; the whole Soldarel tree is deleted,
                    // including anything outside R10000.
                    MoveDirectory.deleteFolder(fm.getSourceFileDir(parentSubDirectoryName));
                    return  true;
                } else {
                    Log.d(TAG, "onCreate: Directory Not Found");
                }
            }
        } catch (Exception e) {
            // A failure partway leaves entries already moved at the destination and the rest still
            // in the source tree.
            Logger.INSTANCE.logFMUFailMessage("Exception in splitClass10Telegrams:"+e.getLocalizedMessage());
        }
        return false;
    }
}
