/*
 * Shows an AlertDialog whose only view is a ComposeView hosting ReadRecordComponentConfigContent,
 * with a height taken from the screen metrics. Dismiss closes the dialog; save copies the edited
 * list, switches on the first item if none is enabled, and hands it to onSaved.
 */
package io.legado.app.ui.about

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.utils.applyModernWindowStyle
import io.legado.app.utils.dpToPx
import io.legado.app.utils.setLayout

/**
 * 阅读记录组件配置弹窗。
 */
object ReadRecordComponentConfigDialog {

    /**
     * 展示阅读记录组件配置。
     *
     * @param context 上下文
     * @param initialItems 初始组件配置
     * @param onSaved 确认后的保存回调
     */
    fun show(
        context: Context,
        initialItems: List<ReadRecordComponentItem>,
        onSaved: (List<ReadRecordComponentItem>) -> Unit,
    ) {
        // Captured by onDismiss before assignment; it is set before show(), so the lambda only
        // ever sees a built dialog.
        lateinit var dialog: AlertDialog
        val metrics = context.resources.displayMetrics
        // Takes the smaller of 420dp and 48% of screen height, but never less than 260dp; e.g. a
        // 2000px screen at density 2.5 gives min(1050, 960) = 960px, passed on as 384dp.
        val composeHeightPx = minOf(
            420.dpToPx(),
            (metrics.heightPixels * 0.48f).toInt(),
        ).coerceAtLeast(260.dpToPx())

        val composeView = ComposeView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                (metrics.widthPixels * 0.90f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                LegadoComposeTheme {
                    ReadRecordComponentConfigContent(
                        initialItems = initialItems,
                        dialogHeightDp = composeHeightPx / context.resources.displayMetrics.density,
                        onDismiss = { dialog.dismiss() },
                        onSave = { items ->
                            val cleaned = items.map { it.copy() }.toMutableList()
                            // 至少保留一个启用的组件
                            if (cleaned.none { it.enabled }) {
                                // Changes land on copies, so initialItems keep their flags; an
                                // empty list stays empty.
                                cleaned.firstOrNull()?.enabled = true
                            }
                            onSaved(cleaned)
                        },
                    )
                }
            }
        }

        dialog = AlertDialog.Builder(context)
            .setView(composeView)
            .create()

        dialog.setOnShowListener {
            dialog.setLayout(widthFactor = 0.90f, heightFactor = 0.68f)
        }
        dialog.applyModernWindowStyle()
        // A transparent window background leaves only the Compose content visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
