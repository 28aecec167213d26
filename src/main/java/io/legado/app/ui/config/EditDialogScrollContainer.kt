/*
 * A ScrollView whose height is capped relative to the screen, so long edit-dialog content scrolls.
 */
package io.legado.app.ui.config

import android.view.View
import android.widget.ScrollView

class EditDialogScrollContainer(
    private val activity: NavigationBarManageActivity
) : ScrollView(activity) {
    // Limits the height to 68% of the screen, but never below 320dp.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // On a 2000px-high screen the cap is 1360px. On a very short screen the 320dp floor wins.
        val maxHeight = (resources.displayMetrics.heightPixels * 0.68f).toInt()
            .coerceAtLeast(with(activity) { 320.dp })
        // The incoming height spec is replaced, and AT_MOST still lets short content stay smaller.
        super.onMeasure(
            widthMeasureSpec,
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        )
    }
}
