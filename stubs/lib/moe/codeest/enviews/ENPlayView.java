// Stand-in for the enviews library's play button (not served by the registry): a view that draws a play triangle or pause bars.
package moe.codeest.enviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A round play/pause button; {@link #play()} shows the pause bars (playing), {@link #pause()} the triangle. */
public class ENPlayView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;

    public ENPlayView(Context context) {
        this(context, null);
    }

    public ENPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(4f);
    }

    public void play() {
        playing = true;
        invalidate();
    }

    public void pause() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(w / 2f, h / 2f, r - 2f, paint);
        paint.setStyle(Paint.Style.FILL);
        if (playing) {
            canvas.drawRect(w / 2f - r * 0.35f, h / 2f - r * 0.4f, w / 2f - r * 0.1f, h / 2f + r * 0.4f, paint);
            canvas.drawRect(w / 2f + r * 0.1f, h / 2f - r * 0.4f, w / 2f + r * 0.35f, h / 2f + r * 0.4f, paint);
        } else {
            Path path = new Path();
            path.moveTo(w / 2f - r * 0.25f, h / 2f - r * 0.4f);
            path.lineTo(w / 2f + r * 0.4f, h / 2f);
            path.lineTo(w / 2f - r * 0.25f, h / 2f + r * 0.4f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
