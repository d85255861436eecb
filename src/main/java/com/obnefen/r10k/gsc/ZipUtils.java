package com.obnefen.r10k.gsc;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads single entries of the GSC configuration zip.
 */
public class ZipUtils {

    private ZipUtils() { }

    /**
     * Returns the whole content of the entry entryName (a path inside the zip, e.g.
     * "GSC Files/x.gsc") of the zip file zipFileName. The bytes are taken as ISO-8859-1, one char
     * per byte, so getBytes(ISO_8859_1) gives the file's bytes back unchanged. A missing entry
     * throws FileNotFoundException.
     */
    public static String ExtractFile(String zipFileName, String entryName) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipFileName)) {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new FileNotFoundException(entryName + " not in " + zipFileName);
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }
    }
}
