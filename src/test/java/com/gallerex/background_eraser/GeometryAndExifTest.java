package com.gallerex.background_eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.media.ExifInterface;

import com.gallerex.background_blur.RectF2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GeometryAndExifTest {

    @Test
    public void overlapsIsStrictAndIntersects2Inclusive() {
        RectF2 sticker = new RectF2(0, 0, 10, 10);
        RectF touching = new RectF(10, 0, 20, 10);
        assertFalse(sticker.overlaps(touching));
        assertTrue(RectF2.intersects2(sticker, touching));
        assertTrue(sticker.overlaps(new RectF(5, 5, 15, 15)));
        assertFalse(RectF2.intersects2(sticker, new RectF(11, 0, 20, 10)));
    }

    @Test
    public void rotationComesFromTheExifOrientation() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        assertEquals(0, ExifUtils.getExifRotation(photo.getPath()));

        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        assertEquals(270, ExifUtils.getExifRotation(photo.getPath()));
        assertEquals(0, ExifUtils.getExifRotation(photo.getPath() + ".missing"));
    }
}
