/*
 * Draws the theme background image through ComposeThemeImageLayer. The signature is recomputed
 * when version or context changes, and the state is resolved again only when the signature
 * changes.
 */
package io.legado.app.ui.main

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import io.legado.app.ui.widget.compose.ComposeThemeImageLayer
import io.legado.app.ui.widget.compose.ComposeThemeImageState

@Composable
fun MainThemeBackgroundLayer(
    version: Int,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // version only forces the signature to be recomputed
    val signature = remember(version, context) {
        MainThemeBackgroundState.signature(context)
    }
    // An equal signature keeps the cached result, so unchanged settings are not resolved again.
    val resolved = remember(signature) {
        MainThemeBackgroundState.from(signature)
    }
    ComposeThemeImageLayer(
        state = ComposeThemeImageState(
            image = resolved.file,
            animated = resolved.animated && resolved.blur == 0,
            crop = resolved.crop,
            fallbackColor = resolved.fallbackColor,
        ),
        modifier = modifier,
    )
}
