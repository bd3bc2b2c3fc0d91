/*
 * Robolectric unit tests for the utilities module: a UserInfo carried through a Bundle as its
 * string form, ZipUtil unpacking an archive built on the fly, LogUtil dropping calls according to
 * its two static switches, and ImageUtil turning a bitmap. Each test builds its own input, so they
 * run in any order. Only the LogUtil test touches shared static state, and it puts that state
 * back.
 */
package com.zaltevio.face.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.zaltevio.face.utilities.datatype.AccessInfo;
import com.zaltevio.face.utilities.datatype.UserInfo;
import com.zaltevio.face.utilities.utils.FileUtil;
import com.zaltevio.face.utilities.utils.ImageUtil;
import com.zaltevio.face.utilities.utils.LogUtil;
import com.zaltevio.face.utilities.utils.ZipUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * A fresh directory for each test, removed afterwards; the zip test writes both the archive
     * and the extraction target under it.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void userInfoSurvivesBundleRoundTrip() {
        UserInfo userInfo = new UserInfo(new AccessInfo("id1", "0123456789abcdef0123456789abcdef"),
                "user7", "330102199001011234", "张三");
        Bundle args = new Bundle();
        // Only the string form travels in the Bundle, so fromString must restore every field, the
        // nested AccessInfo included.
        args.putString(UserInfo.BUNDLE_KEY, userInfo.toString());

        UserInfo back = UserInfo.fromString(args.getString(UserInfo.BUNDLE_KEY));
        assertEquals("user7", back.getUserId());
        assertEquals("330102199001011234", back.getCitizenId());
        assertEquals("张三", back.getUserName());
        assertEquals("id1", back.getAccessInfo().getAccessId());
        assertEquals("0123456789abcdef0123456789abcdef", back.getAccessInfo().getAccessKey());
    }

    @Test
    public void zipExtractsFolderTreeAndContents() throws Exception {
        File zip = mTmp.newFile("model.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // No entry is written for model/sub/, so the test passes only if extraction creates
        // missing parent folders for b.bin.
        out.putNextEntry(new ZipEntry("model/"));
        out.putNextEntry(new ZipEntry("model/a.txt"));
        out.write("alpha".getBytes(StandardCharsets.UTF_8));
        out.putNextEntry(new ZipEntry("model/sub/b.bin"));
        out.write(new byte[] {1, 2, 3});
        // Closing writes the archive's central directory; each putNextEntry has already closed the
        // entry before it.
        out.close();
        // Not created here, so extractFolder has to make it.
        File outDir = new File(mTmp.getRoot(), "out");

        ZipUtil.extractFolder(zip.getPath(), outDir.getPath());

        assertEquals("alpha", FileUtil.readFileToString(new File(outDir, "model/a.txt")));
        assertArrayEquals(new byte[] {1, 2, 3},
                FileUtil.readFileToByteArray(new File(outDir, "model/sub/b.bin")));
    }

    @Test
    public void logUtilFiltersByLevel() {
        // The switches are static and global, so they are saved here and restored in finally, even
        // when an assertion fails.
        boolean enabled = LogUtil.ENABLE_LOG;
        int minLevel = LogUtil.MIN_LOG_LEVEL;
        try {
            // With level 3 only w and e get through; with 0 all four do; with logging off none do.
            assertEquals(List.of(Log.WARN, Log.ERROR), logLevels(3, true));
            assertEquals(List.of(Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), logLevels(0, true));
            assertEquals(List.of(), logLevels(0, false));
        } finally {
            LogUtil.ENABLE_LOG = enabled;
            LogUtil.MIN_LOG_LEVEL = minLevel;
        }
    }

    private static List<Integer> logLevels(int minLevel, boolean enabled) {
        // Clearing first makes the returned list hold only this call's four attempts, in the order
        // they reached the shadow log, each given as its Log priority.
        ShadowLog.clear();
        LogUtil.MIN_LOG_LEVEL = minLevel;
        LogUtil.ENABLE_LOG = enabled;
        LogUtil.d("T", "d");
        LogUtil.i("T", "i");
        LogUtil.w("T", "w");
        LogUtil.e("T", "e", new RuntimeException());
        List<Integer> levels = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            levels.add(item.type);
        }
        return levels;
    }

    @Test
    public void rotateBy90MovesPixelsClockwise() {
        // 4x2: left half red, right half blue; clockwise it becomes 2x4, red on top.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                bitmap.setPixel(x, y, x < 2 ? Color.RED : Color.BLUE);
            }
        }

        // Turning clockwise by 90 sends pixel (x, y) of the 4x2 bitmap to (1 - y, x), so red
        // columns 0-1 land in rows 0-1 and blue columns 2-3 land in rows 2-3.
        Bitmap rotated = ImageUtil.getRotateBitmap(bitmap, 90);

        assertEquals(2, rotated.getWidth());
        assertEquals(4, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(0, 0));
        assertEquals(Color.RED, rotated.getPixel(1, 1));
        assertEquals(Color.BLUE, rotated.getPixel(0, 2));
        assertEquals(Color.BLUE, rotated.getPixel(1, 3));
    }
}
