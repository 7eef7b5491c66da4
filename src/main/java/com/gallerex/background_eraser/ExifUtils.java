/*
 * Reads the EXIF orientation tag of an image file and turns it into a rotation in degrees.
 */
package com.gallerex.background_eraser;

import android.media.ExifInterface;
import android.text.TextUtils;

public class ExifUtils {

    private ExifUtils() { }

    /**
     * Returns 90, 180 or 270 for the three rotate orientations. It returns 0 for any other
     * orientation value, including the mirrored ones. It also returns 0 for a missing or empty
     * tag, a non-numeric tag, or any exception while opening or parsing the file.
     */
    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            String orientationValue = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (!TextUtils.isEmpty(orientationValue)) {
                int orientation = Integer.parseInt(orientationValue);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } else {
                return 0;
            }
        } catch (Exception ex) {
            return 0;
        }

    }
}
