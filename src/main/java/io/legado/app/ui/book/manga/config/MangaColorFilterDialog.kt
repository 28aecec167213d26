/*
 * A full-width dialog lets the user tune a manga colour filter with five sliders: brightness, R,
 * G, B and A, each ranging over 0..255. The starting values are read from the JSON stored in
 * AppConfig. Each slider change is copied into latestConfig at once, and a debounced effect then
 * passes that config to the host activity's Callback so the page updates live. onDismiss writes
 * latestConfig back to AppConfig as JSON. When the activity does not implement Callback, changes
 * are still saved but nothing is previewed.
 */
package io.legado.app.ui.book.manga.config

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import io.legado.app.R
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.widget.compose.AppDialogSliderGrid
import io.legado.app.ui.widget.compose.AppDialogSliderItem
import io.legado.app.ui.widget.compose.AppDialogStyle
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoMiuixCard
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.utils.GSON
import kotlinx.coroutines.delay

class MangaColorFilterDialog : ComposeDialogFragment() {

    override val dialogWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Falls back to the default MangaColorFilterConfig() when the stored string is null, when the
     * JSON does not parse, or when fromJson returns null and the cast fails, because runCatching
     * turns each of these into null.
     */
    private val mConfig = runCatching {
        val json = AppConfig.mangaColorFilter
            ?: throw JsonSyntaxException("解析字符串为空")
        val type = object : TypeToken<MangaColorFilterConfig>() {}.type
        GSON.fromJson<MangaColorFilterConfig?>(json, type) as MangaColorFilterConfig
    }.getOrNull() ?: MangaColorFilterConfig()

    /**
     * Holds the config that is previewed and later saved. If no slider is touched, onDismiss
     * writes the loaded config, or the defaults, back unchanged.
     */
    private var latestConfig = mConfig.copy()

    /**
     * Evaluated on every access rather than cached. It is null when the host activity does not
     * implement Callback, and then the preview call is skipped.
     */
    private val callback get() = activity as? Callback

    override fun onStart() {
        super.onStart()
        // keep the page behind visible so the filter preview can be seen
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment view's lifecycle, so it is disposed when the
            // dialog view is destroyed.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val dialogStyle = rememberAppDialogStyle()
                CompositionLocalProvider(LocalTextStyle provides LocalTextStyle.current.copy(fontFamily = dialogStyle.bodyFontFamily)) {
                    MangaColorFilterContent(dialogStyle)
                }
            }
        }
    }

    @Composable
    private fun MangaColorFilterContent(dialogStyle: AppDialogStyle) {
        // rememberSaveable keeps slider positions across recreation. mConfig only seeds them on
        // the first composition.
        val l = rememberSaveable { mutableIntStateOf(mConfig.l) }
        val r = rememberSaveable { mutableIntStateOf(mConfig.r) }
        val g = rememberSaveable { mutableIntStateOf(mConfig.g) }
        val b = rememberSaveable { mutableIntStateOf(mConfig.b) }
        val a = rememberSaveable { mutableIntStateOf(mConfig.a) }
        // Stays false until the first slider move, so the effect below does not push the unchanged
        // config as soon as the dialog opens.
        val hasUserChanges = rememberSaveable { mutableStateOf(false) }
        // Runs after every committed recomposition. It also refreshes latestConfig when the values
        // come back from saved state, where markChanged never ran.
        SideEffect { latestConfig = currentConfig(l, r, g, b, a) }
        // debounce applying the filter while sliders are being dragged
        LaunchedEffect(l.intValue, r.intValue, g.intValue, b.intValue, a.intValue, hasUserChanges.value) {
            if (!hasUserChanges.value) return@LaunchedEffect
            delay(180)
            callback?.updateColorFilter(latestConfig)
        }

        LegadoMiuixCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            containerColor = dialogStyle.surface,
            contentColor = dialogStyle.primaryText,
            shape = dialogStyle.panelRadius,
            padding = PaddingValues(horizontal = 16.dp, vertical = 16.dp),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 560.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = stringResource(R.string.manga_color_filter),
                    color = dialogStyle.accent,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = dialogStyle.titleFontFamily,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Every slider writes its own state and then calls markChanged, so each one
                // updates the shared snapshot and the change flag the same way.
                val sliderItems = listOf(
                    AppDialogSliderItem(stringResource(R.string.brightness), l.intValue, 0..255, {
                        l.intValue = it
                        markChanged(l, r, g, b, a, hasUserChanges)
                    }),
                    AppDialogSliderItem("R", r.intValue, 0..255, {
                        r.intValue = it
                        markChanged(l, r, g, b, a, hasUserChanges)
                    }),
                    AppDialogSliderItem("G", g.intValue, 0..255, {
                        g.intValue = it
                        markChanged(l, r, g, b, a, hasUserChanges)
                    }),
                    AppDialogSliderItem("B", b.intValue, 0..255, {
                        b.intValue = it
                        markChanged(l, r, g, b, a, hasUserChanges)
                    }),
                    AppDialogSliderItem("A", a.intValue, 0..255, {
                        a.intValue = it
                        markChanged(l, r, g, b, a, hasUserChanges)
                    })
                )
                AppDialogSliderGrid(sliderItems)
            }
        }
    }

    /**
     * Builds a new config from the five current slider values.
     */
    private fun currentConfig(
        l: MutableIntState,
        r: MutableIntState,
        g: MutableIntState,
        b: MutableIntState,
        a: MutableIntState,
    ): MangaColorFilterConfig {
        return MangaColorFilterConfig(
            l = l.intValue,
            r = r.intValue,
            g = g.intValue,
            b = b.intValue,
            a = a.intValue,
        )
    }

    /**
     * Updates latestConfig straight away inside the event handler instead of waiting for
     * SideEffect, so a dismiss that comes right after a change still saves the newest values.
     * Setting the flag is what allows the debounced preview to start.
     */
    private fun markChanged(
        l: MutableIntState,
        r: MutableIntState,
        g: MutableIntState,
        b: MutableIntState,
        a: MutableIntState,
        hasUserChanges: MutableState<Boolean>,
    ) {
        latestConfig = currentConfig(l, r, g, b, a)
        hasUserChanges.value = true
    }

    /**
     * Saves latestConfig on every dismiss, whether or not anything changed. It does not call the
     * callback.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppConfig.mangaColorFilter = latestConfig.toJson()
    }

    /**
     * Implemented by the hosting activity. It receives the debounced slider configs while the
     * dialog is open.
     */
    interface Callback {
        fun updateColorFilter(config: MangaColorFilterConfig)
    }

}
