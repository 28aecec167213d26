/*
 * Exposes the panel's handleDrag method as a MotionEvent-to-Boolean function.
 */
package io.legado.app.ui.book.read

import android.view.MotionEvent

private fun ReadAiFloatingPanel.dragHandler(): (MotionEvent) -> Boolean = this::handleDrag
