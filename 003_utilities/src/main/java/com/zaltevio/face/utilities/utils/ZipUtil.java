/*
 * Unpacks a zip archive on disk into a directory through ZipFile and FileUtil.copy.
 */
package com.zaltevio.face.utilities.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
    /**
     * Extracts every entry of zipFile under outDir, creating the folders on the way and
     * overwriting existing files.
     */
    public static void extractFolder(String zipFile, String outDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates the parent folder even when the archive has no entry for that folder.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                // copy closes both the entry stream and the file; append false truncates any
                // existing file.
                FileUtil.copy(in, new FileOutputStream(target, false));
            }
        } finally {
            // Closes the archive even when an entry fails; files extracted before the failure stay
            // on disk.
            zip.close();
        }
    }
}
