package io.legado.app.ui.book.read

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The reader's read-aloud player panel; its controls come with read-aloud.
 */
class ReadAloudPlayerPanel(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
