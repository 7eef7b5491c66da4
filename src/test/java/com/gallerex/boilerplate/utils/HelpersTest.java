/*
 * Robolectric tests of four small helpers: RectF2's strict overlaps against its edge-inclusive
 * intersects2, ExifUtils reading rotation from a JPEG's orientation tag, FbbUtils's
 * one-line-per-call text log, and its file size text.
 */
package com.gallerex.boilerplate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.media.ExifInterface;

import com.gallerex.background_blur.RectF2;
import com.gallerex.background_eraser.ExifUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void overlapsIsStrictAndIntersects2Inclusive() {
        RectF2 sticker = new RectF2(0, 0, 10, 10);
        RectF touching = new RectF(10, 0, 20, 10);
        // The rectangles share only the edge x = 10: overlaps says no, while intersects2 says yes.
        assertFalse(sticker.overlaps(touching));
        assertTrue(RectF2.intersects2(sticker, touching));
        assertTrue(sticker.overlaps(new RectF(5, 5, 15, 15)));
        // A one-unit gap, from 10 to 11, is not an intersection even for intersects2.
        assertFalse(RectF2.intersects2(sticker, new RectF(11, 0, 20, 10)));
    }

    @Test
    public void rotationComesFromTheExifOrientation() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // ImageIO writes a real 8×8 JPEG on the JVM so ExifInterface has a file to read. The file
        // has no orientation tag, which gives 0.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        assertEquals(0, ExifUtils.getExifRotation(photo.getPath()));

        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        // The ORIENTATION_ROTATE_270 tag is read back as 270 degrees.
        assertEquals(270, ExifUtils.getExifRotation(photo.getPath()));
        // A missing file gives 0 rather than an exception.
        assertEquals(0, ExifUtils.getExifRotation(photo.getPath() + ".missing"));
    }

    @Test
    public void textLogGetsOneTimeStampedLinePerCall() throws Exception {
        FbbUtils.logToTextFile("Saver", "first");
        FbbUtils.logToTextFile("Saver", "second");
        List<String> lines = Files.readAllLines(new File(RuntimeEnvironment.getApplication().getFilesDir(), "FbbLog.txt").toPath());
        // The file starts empty in this test, so two calls leave exactly two lines.
        assertEquals(2, lines.size());
        // Each line holds the date, the time to milliseconds, the tag, " : ", then the data.
        assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Saver : second"));
    }

    @Test
    public void fileSizesAreGivenInBytesKilobytesOrMegabytes() {
        // 1023 stays in bytes. 1536 / 1024 = 1.5 is printed as "1.50 KB", and 2 × 1024 × 1024
        // bytes is exactly "2.00 MB".
        assertEquals("1023 B", FbbUtils.getFormattedFileSizeStringFromFileSizeInBytes(1023));
        assertEquals("1.50 KB", FbbUtils.getFormattedFileSizeStringFromFileSizeInBytes(1536));
        assertEquals("2.00 MB", FbbUtils.getFormattedFileSizeStringFromFileSizeInBytes(2 * 1024 * 1024));
    }
}
