/*
 * Small stream and file helpers built around copy, which the readers here rely on to close both
 * streams.
 */
package com.zaltevio.face.utilities.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {
    /**
     * Read once, when the class loads.
     */
    public static final File EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory();

    public static String readFileToString(File file) throws IOException {
        return new String(readFileToByteArray(file), StandardCharsets.UTF_8);
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // copy closes the FileInputStream, also when reading fails.
        copy(new FileInputStream(file), out);
        return out.toByteArray();
    }

    /**
     * Copies everything from in to out, then closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Deletes everything inside directory, keeping the directory itself.
     */
    public static void cleanDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        // listFiles returns null for a non-directory or on an I/O error.
        if (files == null) {
            throw new IOException("not a directory: " + directory);
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Empties a subdirectory first, since File.delete removes only empty directories.
                cleanDirectory(file);
            }
            if (!file.delete()) {
                // Stops at the first failure; deletions made before it stay done.
                throw new IOException("cannot delete " + file);
            }
        }
    }
}
