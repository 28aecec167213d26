/*
 * Dialog that lets the user choose which parts of the manga reader footer are hidden and how the
 * footer is aligned, with each change previewed live. The stored JSON in
 * AppConfig.mangaFooterConfig is parsed once and used to seed saveable Compose state. Every switch
 * or option change rebuilds a MangaFooterConfig, keeps it in latestConfig and posts it on the
 * "upMangaConfig" event bus. Nothing is written back to AppConfig until the dialog is dismissed;
 * then latestConfig is serialized and stored. Switch sections are described by a small row data
 * class and drawn by one shared composable.
 */
package io.legado.app.ui.book.manga.config

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.content.DialogInterface
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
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
import com.jeremyliao.liveeventbus.LiveEventBus
import io.legado.app.R
import io.legado.app.help.config.AppConfig
import io.legado.app.ui.widget.compose.AppDialogOptionGroup
import io.legado.app.ui.widget.compose.AppDialogStyle
import io.legado.app.ui.widget.compose.AppDialogSwitchRow
import io.legado.app.ui.widget.compose.ComposeDialogFragment
import io.legado.app.ui.widget.compose.LegadoMiuixCard
import io.legado.app.ui.widget.compose.rememberAppDialogStyle
import io.legado.app.utils.GSON
import io.legado.app.utils.fromJsonObject

class MangaFooterSettingDialog : ComposeDialogFragment() {
    override val dialogWidth: Int = -1

    /**
     * Parsed when the fragment instance is created; if parsing yields no value, the default
     * MangaFooterConfig() is used. It only seeds the initial Compose state and is never updated
     * afterwards.
     */
    private val config = GSON.fromJsonObject<MangaFooterConfig>(AppConfig.mangaFooterConfig)
        .getOrNull() ?: MangaFooterConfig()
    /**
     * Starts as a copy of the loaded values, so dismissing without any change writes back the
     * loaded or default settings.
     */
    private var latestConfig = config.copy()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, not merely
            // when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                val style = rememberAppDialogStyle()
                // Applies the style's body font to every Text below that does not set its own
                // fontFamily.
                CompositionLocalProvider(
                    LocalTextStyle provides LocalTextStyle.current.copy(fontFamily = style.bodyFontFamily)
                ) {
                    MangaFooterSettingContent(style)
                }
            }
        }
    }

    @Composable
    private fun MangaFooterSettingContent(style: AppDialogStyle) {
        // rememberSaveable restores these values after recreation, such as rotation. The values
        // from config are used only when there is no saved state.
        val hideChapterLabel = rememberSaveable { mutableStateOf(config.hideChapterLabel) }
        val hideChapter = rememberSaveable { mutableStateOf(config.hideChapter) }
        val hideChapterName = rememberSaveable { mutableStateOf(config.hideChapterName) }
        val hidePageNumberLabel = rememberSaveable { mutableStateOf(config.hidePageNumberLabel) }
        val hidePageNumber = rememberSaveable { mutableStateOf(config.hidePageNumber) }
        val hideProgressRatioLabel = rememberSaveable { mutableStateOf(config.hideProgressRatioLabel) }
        val hideProgressRatio = rememberSaveable { mutableStateOf(config.hideProgressRatio) }
        val hideFooter = rememberSaveable { mutableStateOf(config.hideFooter) }
        val footerOrientation = rememberSaveable { mutableStateOf(config.footerOrientation) }
        // Arguments are positional, so they must follow the MangaFooterConfig constructor order,
        // not the order the states are declared above. For example, footerOrientation goes before
        // hideFooter, and hideChapterName goes last. Swapping two Booleans would compile but put
        // each value in the wrong field.
        fun currentConfig(): MangaFooterConfig {
            return MangaFooterConfig(
                hideChapterLabel.value,
                hideChapter.value,
                hidePageNumberLabel.value,
                hidePageNumber.value,
                hideProgressRatioLabel.value,
                hideProgressRatio.value,
                footerOrientation.value,
                hideFooter.value,
                hideChapterName.value
            )
        }
        // Listeners call this only after writing their state, so currentConfig() reads the new
        // value. The posted config lets the reader apply the change at once; saving to AppConfig
        // is left to onDismiss.
        fun updateConfig() {
            val nextConfig = currentConfig()
            latestConfig = nextConfig
            LiveEventBus.get<MangaFooterConfig>("upMangaConfig").post(nextConfig)
        }
        // Keep the latest state so it can be saved when the dialog is dismissed
        SideEffect {
            // This runs after each successful composition. On the first composition after
            // recreation, it replaces latestConfig, which was re-read from AppConfig, with the
            // restored saveable state. Without it, a dismiss before any new change would save the
            // stale values.
            latestConfig = currentConfig()
        }
        LegadoMiuixCard(
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            style.surface,
            style.primaryText,
            style.panelRadius,
            PaddingValues(horizontal = 16.dp, vertical = 16.dp)
        ) {
            // The content is capped at 560dp high and scrolls when the sections are taller than
            // that.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 560.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = stringResource(R.string.manga_footer_config),
                    color = style.accent,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = style.titleFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Each row's checked value is read at this composition. Its lambda writes its
                    // own state and then calls updateConfig(), which causes recomposition with the
                    // new value.
                    MangaFooterSwitchSection(
                        title = stringResource(R.string.manga_header_chapter),
                        style = style,
                        rows = listOf(
                            MangaFooterSwitchRow(stringResource(R.string.manga_check_chapter_label), hideChapterLabel.value) {
                                hideChapterLabel.value = it
                                updateConfig()
                            },
                            MangaFooterSwitchRow(stringResource(R.string.manga_check_chapter), hideChapter.value) {
                                hideChapter.value = it
                                updateConfig()
                            },
                            MangaFooterSwitchRow(stringResource(R.string.manga_check_chapter_name), hideChapterName.value) {
                                hideChapterName.value = it
                                updateConfig()
                            }
                        )
                    )
                    MangaFooterSwitchSection(
                        title = stringResource(R.string.manga_header_page),
                        style = style,
                        rows = listOf(
                            MangaFooterSwitchRow(stringResource(R.string.manga_check_page_label), hidePageNumberLabel.value) {
                                hidePageNumberLabel.value = it
                                updateConfig()
                            },
                            MangaFooterSwitchRow(stringResource(R.string.manga_check_page_number), hidePageNumber.value) {
                                hidePageNumber.value = it
                                updateConfig()
                            }
                        )
                    )
                    MangaFooterSwitchSection(
                        title = stringResource(R.string.manga_header_progress),
                        style = style,
                        rows = listOf(
                            MangaFooterSwitchRow(stringResource(R.string.manga_check_progress_label), hideProgressRatioLabel.value) {
                                hideProgressRatioLabel.value = it
                                updateConfig()
                            },
                            MangaFooterSwitchRow(stringResource(R.string.manga_check_progress), hideProgressRatio.value) {
                                hideProgressRatio.value = it
                                updateConfig()
                            }
                        )
                    )
                    // Option index 0 means show and 1 means hide. For example, hideFooter true
                    // selects index 1, and picking index 0 sets hideFooter to false.
                    AppDialogOptionGroup(
                        stringResource(R.string.manga_header_footer),
                        listOf(
                            stringResource(R.string.show),
                            stringResource(R.string.hide)
                        ),
                        if (hideFooter.value) 1 else 0,
                        {
                            hideFooter.value = it == 1
                            updateConfig()
                        }
                    )
                    // Any stored orientation other than 1 is shown as index 0, the left option.
                    // For example, a stored 2 shows left and stays 2 until the user picks an
                    // option; it is then written as 0 or 1.
                    AppDialogOptionGroup(
                        stringResource(R.string.manga_header_footer_alignment),
                        listOf(
                            stringResource(R.string.manga_radio_left),
                            stringResource(R.string.manga_radio_center)
                        ),
                        if (footerOrientation.value == 1) 1 else 0,
                        {
                            // This maps the selected index straight to the stored value, so only 0
                            // or 1 can be written from here.
                            footerOrientation.value = if (it == 1) 1 else 0
                            updateConfig()
                        }
                    )
                }
            }
        }
    }

    /**
     * This emits the title and the rows column directly into the caller's Column. As a result,
     * they are spaced by the caller's 8dp arrangement, while rows within a section are spaced 6dp
     * apart.
     */
    @Composable
    private fun MangaFooterSwitchSection(
        title: String,
        style: AppDialogStyle,
        rows: List<MangaFooterSwitchRow>
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
            color = style.accent,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each row forwards its own callback unchanged, so AppDialogSwitchRow reports toggles
            // straight to the lambda built in MangaFooterSettingContent.
            rows.forEach { row ->
                AppDialogSwitchRow(
                    row.text,
                    row.checked,
                    row.onChanged
                )
            }
        }
    }

    /**
     * A plain holder for one switch row. Because checked is a snapshot, the row list is rebuilt on
     * every recomposition of the content so the switches show current state.
     */
    private data class MangaFooterSwitchRow(
        val text: String,
        val checked: Boolean,
        val onChanged: (Boolean) -> Unit
    )

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        /**
         * Runs after the base dismiss handling and persists whatever latestConfig holds, whether
         * it came from updateConfig() or the SideEffect.
         */
        AppConfig.mangaFooterConfig = GSON.toJson(latestConfig)
    }

}
