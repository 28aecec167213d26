package io.legado.app.ui.book.read

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The reader's floating AI assistant window; its chat comes with the AI panels.
 */
class ReadAiFloatingPanel(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
