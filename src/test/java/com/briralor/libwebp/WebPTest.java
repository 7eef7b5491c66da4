/*
 * Checks WebP.doConvert under Robolectric. It should return null and write a RIFF/WEBP file of at
 * most 100 KB on success. Otherwise it should return a message when the output is too small, too
 * large, or the bitmap is null. Every test writes to the same cache file.
 */
package com.briralor.libwebp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WebPTest {

    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.webp");

    private static Bitmap noise(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The fixed seed 7 gives the same noise, and so the same encoded sizes, on every run.
        Random random = new Random(7);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is forced to 0xff and a random 24-bit colour is added, giving opaque noise
            // that compresses poorly.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    @Test
    public void noisyBitmapIsEncodedDownToAtMost100Kb() throws Exception {
        assertNull(WebP.doConvert(noise(600), file));
        byte[] webp = Files.readAllBytes(file.toPath());
        // 102400 bytes is 100 × 1024.
        assertTrue(webp.length <= 102400);
        // Bytes 0–3 of a WebP file are "RIFF" and bytes 8–11 are "WEBP", with the chunk size in
        // between.
        assertEquals("RIFF", new String(webp, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WEBP", new String(webp, 8, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void tooSmallOrTooLargeResultOrNoBitmapIsRefused() throws Exception {
        Bitmap plain = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A single-colour image compresses to very few bytes, which hits the too-small message.
        plain.eraseColor(Color.RED);
        assertTrue(WebP.doConvert(plain, file).startsWith("Converted file size is too small "));
        assertEquals("Failed to init bitmap", WebP.doConvert(null, file));
        // Over 100 KB even at quality 0: the loop ends there and says so.
        assertTrue(WebP.doConvert(noise(1300), file).startsWith("Converted file size is too large "));
    }
}
