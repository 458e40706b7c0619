package com.solviren.android.maps;

import android.graphics.PointF;

final class MathUtils {

    /**
     * Zoom levels spanned by a scale: 2 is one level in, 0.5 one level out.
     */
    static double scaleToZoomLevels(float scale) {
        return Math.log(scale) / Math.log(2);
    }

    static float distance(PointF a, PointF b) {
        return (float) Math.hypot(a.x - b.x, a.y - b.y);
    }
}
