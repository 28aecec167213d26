// Stand-in for the enviews library's loading view (not served by the registry): a turning arc while loading.
package moe.codeest.enviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Shown while the video buffers: {@link #start()} turns an arc until {@link #reset()}. */
public class ENDownloadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;

    public ENDownloadView(Context context) {
        this(context, null);
    }

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
    }

    public void start() {
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void reset() {
        running = false;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) return;
        float angle = (System.currentTimeMillis() / 3) % 360;
        float s = Math.min(getWidth(), getHeight()) - 6f;
        canvas.drawArc(3f, 3f, s, s, angle, 270f, false, paint);
        postInvalidateOnAnimation();
    }
}
