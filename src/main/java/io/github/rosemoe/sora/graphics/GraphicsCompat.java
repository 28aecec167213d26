package io.github.rosemoe.sora.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

/**
 * This class is used for implementing graphics related functions.
 * This is for delegating Android OS specific implementations.
 */
public class GraphicsCompat {

    public static void drawTextRun(Canvas canvas, char[] text, int start, int count, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canvas.drawTextRun(text, start, count, contextStart, contextEnd, x, y, isRtl, paint);
        } else {
            canvas.drawText(text, start, count, x, y, paint);
        }

    }

    /**
     * Returns the advance from start up to offset within the run; contextStart and contextEnd
     * bound the text that shaping may consider.
     */
    public static float getRunAdvance(Paint paint, char[] text, int start, int count, int contextStart, int contextEnd, boolean isRtl, int offset) {
        // Paint.getRunAdvance exists only from API 23; older releases measure the text from start
        // up to offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return paint.getRunAdvance(text, start, count, contextStart, contextEnd, isRtl, offset);
        } else {
            return paint.measureText(text, start, offset - start);
        }

    }


}
