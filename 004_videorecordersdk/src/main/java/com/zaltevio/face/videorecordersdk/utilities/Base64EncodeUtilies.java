package com.zaltevio.face.videorecordersdk.utilities;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.zaltevio.camerasdk.adpater.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64EncodeUtilies {
    public static void encodeFile2File(File source, File target) throws IOException {
        // NO_WRAP writes the Base64 text as a single line with no newlines. Closing writes the last
        // partial group and its padding into the target.
        try (InputStream is = new FileInputStream(source);
             OutputStream os = new Base64OutputStream(new FileOutputStream(target), Base64.NO_WRAP)) {
            IOUtils.copy(is, os);
        }
    }
}
