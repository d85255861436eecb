/*
 * Moves a directory tree by recursing through it and moving each regular file one at a time with
 * Commons IO, creating target directories one level at a time. Source directories themselves are
 * not removed, so callers delete the emptied tree afterwards with deleteFolder.
 */
package com.obnefen.manager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public class MoveDirectory {

    /**
     * Does nothing if the source is missing or the destination cannot be created. An IOException
     * during the move is rethrown as an UncheckedIOException.
     */
    public static void moveDirectorySourceToDestination(File sourceDirectory, File destinationDirectory) {
        if (!sourceDirectory.exists()) {
            return;
        }
        if (!destinationDirectory.exists()) {
            // mkdir creates only the last path element, so a destination whose parent is missing
            // ends the call quietly.
            if (!destinationDirectory.mkdir()) {
                return;
            }
        }
        try {
            move(sourceDirectory, destinationDirectory);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Deletes recursively; an IOException is printed and not rethrown, so the caller cannot tell a
     * partial delete from success.
     */
    public static void deleteFolder(File sourceDirectory){
        try {
            FileUtils.deleteDirectory(sourceDirectory);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void move(File source, File target) throws IOException {
        if (source.isDirectory()) {
            moveDirectory(source, target);
        } else {
            // moveFile throws an IOException when the target file already exists, which stops the
            // walk and leaves the remaining entries unmoved.
            FileUtils.moveFile(source, target);
        }
    }

    private static void moveDirectory(File sourceDirectory, File targetDirectory) throws IOException {
        if (!targetDirectory.exists()) {
            if (!targetDirectory.mkdir()) {
                return;
            }
        }
        // list() returns null when the path cannot be listed, and requireNonNull turns that into a
        // NullPointerException rather than an IOException.
        for (String file : Objects.requireNonNull(sourceDirectory.list())) {
            File sourceFile = new File(sourceDirectory, file);
            File targetFile = new File(targetDirectory, file);
            move(sourceFile, targetFile);
        }
    }
}
