package io.legado.app.ui.book.read

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The reader's AI chapter-summary panel; its content comes with the AI panels.
 */
class ReadAiSummaryPanel(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
