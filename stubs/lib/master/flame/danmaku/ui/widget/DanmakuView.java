// Stand-in for DanmakuFlameMaster's comment layer (not served by the registry): a transparent layer over the video that is shown or hidden.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The layer that scrolling comments are drawn on; {@link #show()} and {@link #hide()} switch it. */
public class DanmakuView extends View {

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
