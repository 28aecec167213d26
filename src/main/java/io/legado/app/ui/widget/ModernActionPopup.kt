/*
 * Opens a popup as a ComposeView laid over the whole content view of the anchor's window, not as a
 * separate window. show measures the anchor against that host and builds a Handle whose dismissal
 * removes the back callback, both detach listeners and the overlay; only then does it install
 * them. Every closer reaches the handle through a shared reference that is filled in right after
 * the handle is made. Because Handle ignores repeat dismissals, a tap, a back press and a detach
 * arriving together tear things down only once.
 */
package io.legado.app.ui.widget

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import io.legado.app.ui.widget.compose.LegadoComposeTheme
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.ui.widget.compose.toMiuixPalette
import kotlin.jvm.internal.Ref

/**
 * A menu of actions that opens over the screen next to its anchor view. A tap outside the panel,
 * the back key, or the anchor or screen going away closes it.
 */
object ModernActionPopup {

    /** An open popup; [dismiss] closes it, and later calls do nothing. */
    class Handle internal constructor(private val onDismiss: () -> Unit) {
        /**
         * Set on the first dismiss, so the cleanup runs exactly once.
         */
        private var dismissed = false

        fun dismiss() {
            if (dismissed) return
            dismissed = true
            onDismiss()
        }
    }

    /**
     * One row. A [persistent] action is a toggle: it flips its check mark and leaves the popup
     * open; any other action closes the popup before it runs.
     */
    data class Action(
        val title: String,
        val description: String? = null,
        val iconName: String? = null,
        val checked: Boolean = false,
        val persistent: Boolean = false,
        val enabled: Boolean = true,
        val invoke: () -> Unit,
    )

    /**
     * Created on the first post; it is bound to the main looper, so actions run on the UI thread
     * whatever thread posts them.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs [action] on the main thread after the current event, so the popup has updated or
     * closed before the action starts.
     */
    @JvmStatic
    fun anchorPostAction(action: () -> Unit) {
        mainHandler.post(action)
    }

    /** Opens the popup with [actions] below the end of [anchor]. */
    fun show(anchor: View, actions: List<Action>): Handle {
        // The overlay goes into the window's content frame; a root view without one becomes the
        // host itself.
        val host = anchor.rootView.findViewById<ViewGroup>(android.R.id.content)
            ?: anchor.rootView as ViewGroup
        // The listeners need the handle, and the handle's cleanup needs the listeners, so they
        // share this reference, which is filled in once the handle exists.
        val handleRef = Ref.ObjectRef<Handle?>()
        val anchorLocation = IntArray(2).also { anchor.getLocationInWindow(it) }
        val hostLocation = IntArray(2).also { host.getLocationInWindow(it) }
        // This is the anchor's bottom-right corner in host coordinates: with the anchor at x 300
        // in the window, the host at x 0 and an anchor width of 48, the right edge is 348.
        val anchorRight = anchorLocation[0] - hostLocation[0] + anchor.width
        val anchorBottom = anchorLocation[1] - hostLocation[1] + anchor.height
        val composeView = ComposeView(anchor.context)
        val backCallback = ModernActionPopupBackCallback(handleRef)
        val anchorListener = ModernActionPopupAnchorDetachListener(handleRef)
        val hostListener = ModernActionPopupHostDetachListener(handleRef)
        // Cleanup undoes everything that show installs.
        val handle = Handle {
            backCallback.remove()
            anchor.removeOnAttachStateChangeListener(anchorListener)
            host.removeOnAttachStateChangeListener(hostListener)
            host.removeView(composeView)
        }
        handleRef.element = handle
        val onDismiss = ModernActionPopupDismissRef(handle)
        composeView.setContent {
            LegadoComposeTheme {
                val palette = rememberAppDialogStyle().toMiuixPalette()
                val panelBounds = remember { mutableStateOf<Rect?>(null) }
                // The initial check marks are held in Compose state, which the row helper
                // receives.
                val checkedStates = remember { mutableStateOf(actions.map { it.checked }) }
                val density = composeView.resources.displayMetrics.density
                // The panel width in pixels, needed for the offset arithmetic below.
                val panelWidthPx = (PANEL_WIDTH_DP * density).toInt()
                // The box fills the host, so taps anywhere reach the handler, which gets the
                // dismiss function and the panel bounds recorded on each layout.
                Box(
                    Modifier
                        .fillMaxSize()
                        .pointerInput(Unit, modernActionPopupDismissTapHandler(onDismiss, panelBounds))
                ) {
                    LazyColumn(
                        modifier = Modifier
                            .offset {
                                // Lines the panel's right edge up with the anchor's right edge and
                                // its top with the anchor's bottom, clamped to the host. With a
                                // 1080px host and a 720px panel (240dp at density 3), an anchor
                                // right edge at 600 gives x 0 rather than -120.
                                IntOffset(
                                    (anchorRight - panelWidthPx).coerceIn(0, (host.width - panelWidthPx).coerceAtLeast(0)),
                                    anchorBottom.coerceIn(0, host.height)
                                )
                            }
                            .width(PANEL_WIDTH_DP.dp)
                            .heightIn(max = 420.dp)
                            .shadow(8.dp, RoundedCornerShape(palette.panelRadius ?: 16.dp))
                            .clip(RoundedCornerShape(palette.panelRadius ?: 16.dp))
                            .background(palette.surface.copy(alpha = 1f))
                            .onGloballyPositioned { panelBounds.value = it.boundsInRoot() }
                            .padding(6.dp)
                    ) {
                        // Rows are keyed by their index.
                        items(
                            count = actions.size,
                            key = ModernActionPopupItemsKey({ index, _ -> index }, actions),
                            contentType = ModernActionPopupItemsContentType(actions)
                        ) { index ->
                            ModernActionPopupItem(index, actions, palette, onDismiss, checkedStates)
                        }
                    }
                }
            }
        }
        // The overlay covers the whole host.
        host.addView(
            composeView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        (anchor.context as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(backCallback)
        // Detaching either the anchor or the host dismisses the popup through the shared
        // reference.
        anchor.addOnAttachStateChangeListener(anchorListener)
        host.addOnAttachStateChangeListener(hostListener)
        return handle
    }

    /**
     * The panel width in dp; it sets both the layout width and the offset arithmetic.
     */
    private const val PANEL_WIDTH_DP = 240
}
