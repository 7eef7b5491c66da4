/*
 * Extends RectF with a per-rectangle blur radius and two intersection tests that differ only at
 * shared edges.
 */
package com.gallerex.background_blur;

import android.graphics.RectF;

public class RectF2 extends RectF {
    public int blurRadius = 1;

    public RectF2(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
        blurRadius = 1;
    }

    /**
     * Strict comparisons, so rectangles that only touch along an edge do not overlap.
     */
    public boolean overlaps(RectF rectF) {
        return ((left < (rectF.left + rectF.width()))
                && ((left + width()) > rectF.left))
                && ((top < (rectF.top + rectF.height()))
                && (top + height() > rectF.top));
    }

    /**
     * Inclusive comparisons, so a rectangle ending at x=10 and one starting at x=10 intersect
     * here.
     */
    public static boolean intersects2(RectF a, RectF b) {
        return a.left <= b.right && b.left <= a.right && a.top <= b.bottom
                && b.top <= a.bottom;

    }
}
