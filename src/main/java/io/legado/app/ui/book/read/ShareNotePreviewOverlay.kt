/*
 * Shows a dimmed, full-screen overlay on the activity's decor view that renders the payload into
 * an image and previews it above a row of equal-width buttons. show() attaches the view and starts
 * the first render. retryRender() cancels any render in flight, clears the last result and
 * launches ShareNoteImageRenderer.render on the activity's lifecycle scope with the overlay's
 * current template. The template chooser sets that template before rendering again. The shared
 * field result holds the latest rendered file: share and save read it and do nothing while it is
 * null. dismiss() cancels the render and detaches the overlay.
 */
package io.legado.app.ui.book.read

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import io.legado.app.R
import io.legado.app.help.config.ShareNoteTemplateManager
import io.legado.app.ui.config.ShareNoteTemplateManageActivity
import io.legado.app.ui.widget.compose.showComposeChoiceListDialog
import io.legado.app.utils.externalFiles
import io.legado.app.utils.share
import io.legado.app.utils.toastOnUi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The share-note image over the reader: the note rendered with the applied template, and the
 * actions share, save, another template, retry, template management and close.
 */
@SuppressLint("ViewConstructor")
class ShareNotePreviewOverlay(
    private val activity: AppCompatActivity,
    private val payload: ShareNoteImageRenderer.Payload,
) : FrameLayout(activity) {

    /**
     * adjustViewBounds keeps the bitmap's aspect ratio, so the image height follows the width that
     * is left inside the margins.
     */
    private val imageView = ImageView(activity).apply { adjustViewBounds = true }
    private val statusView = TextView(activity).apply { setTextColor(Color.WHITE) }
    private val actionPanel = LinearLayout(activity).apply { gravity = Gravity.CENTER }
    /**
     * Assigned in init from button(); it is shown only after a render fails and hidden again when
     * a new render starts.
     */
    private val retryButton: TextView
    /**
     * Stays null until a template is picked in showTemplatePanel; until then render receives null.
     */
    private var template: ShareNoteTemplateManager.Entry? = null
    /**
     * Kept so that retryRender and dismiss can cancel the render still in flight before starting
     * another or detaching.
     */
    private var renderJob: Job? = null
    /**
     * Null while a render runs or after one fails; callers outside the overlay can read it but
     * only the overlay sets it.
     */
    var result: ShareNoteImageRenderer.RenderResult? = null
        private set

    init {
        // 0xCC000000 is black with alpha 0xCC, about 80% opaque. Being clickable makes the overlay
        // consume touches, so taps outside the buttons do not reach the reader underneath.
        setBackgroundColor(0xCC000000.toInt())
        isClickable = true
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER).apply {
            // Margins are raw pixels; the 200 px bottom margin leaves room for the action panel
            // that is pinned to the bottom.
            setMargins(48, 48, 48, 200)
        })
        addView(statusView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(actionPanel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        // The call order fixes the left-to-right order of the buttons; each button runs the action
        // object built with this overlay.
        button(R.string.share, ExportAndShareAction(this))
        button(R.string.share_note_save, ExportAndSaveAction(this))
        button(R.string.share_note_templates, ShowTemplatePanelAction(this))
        // The reference is kept so that retryRender can hide the button and a failed render can
        // show it.
        retryButton = button(R.string.share_note_retry, RetryRenderAction(this))
        button(R.string.share_note_manage, OpenTemplateManageAction(this))
        button(R.string.share_note_close, DismissAction(this))
    }

    /**
     * Builds a white TextView, adds it to actionPanel with width 0 and weight 1, and returns it.
     * The six buttons therefore split the panel width equally.
     */
    private fun button(title: Int, action: () -> Unit) = TextView(context).apply {
        text = context.getString(title)
        setTextColor(Color.WHITE)
        setPadding(24, 32, 24, 32)
        setOnClickListener { action() }
        actionPanel.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    /**
     * Call once per overlay: while it is still attached, a second addView would throw because the
     * view already has a parent.
     */
    fun show() {
        (activity.window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        retryRender()
    }

    /**
     * Cancels first so that a finishing render cannot update the views after they are detached.
     */
    fun dismiss() {
        renderJob?.cancel()
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Resets the preview to its loading state and then renders again; the previous job is
     * cancelled so that its result cannot replace the new one.
     */
    fun retryRender() {
        renderJob?.cancel()
        result = null
        imageView.setImageDrawable(null)
        statusView.text = context.getString(R.string.share_note_rendering)
        statusView.isVisible = true
        retryButton.isVisible = false
        // Runs on the activity's lifecycleScope, so the render is also cancelled when the activity
        // is destroyed.
        renderJob = activity.lifecycleScope.launch {
            // runCatching also catches the CancellationException of a cancelled job, which is why
            // the failure branch rethrows it.
            runCatching { ShareNoteImageRenderer.render(context, payload, template) }
                .onSuccess {
                    result = it
                    statusView.isVisible = false
                    // Decodes the rendered file into a bitmap only for display; share and save
                    // keep using the file in result.
                    imageView.setImageBitmap(it.file.inputStream().use(BitmapFactory::decodeStream))
                    showActionPanel()
                }
                .onFailure {
                    // Rethrowing lets a cancelled render end quietly instead of showing the
                    // cancellation as an error.
                    if (it is CancellationException) throw it
                    // A null localizedMessage leaves the status text empty, while the retry button
                    // still appears.
                    statusView.text = it.localizedMessage
                    retryButton.isVisible = true
                }
        }
    }

    fun showActionPanel() {
        actionPanel.isVisible = true
    }

    /**
     * Shares the rendered file as image/png; it does nothing until a render has succeeded.
     */
    fun exportAndShare() {
        val file = result?.file ?: return
        context.share(file, "image/png")
    }

    /** Moves the picture to externalFiles/shareNotes. */
    fun exportAndSave() {
        // Nothing is saved until a render has produced a result.
        val current = result ?: return
        // The target keeps the rendered file's name inside externalFiles/shareNotes; mkdirs
        // creates the folder on first use.
        val target = context.externalFiles.resolve("shareNotes").apply { mkdirs() }.resolve(current.file.name)
        val saved = copyPreviewFile(current, target)
        // result now points at the saved copy, so a later share uses it. When copyPreviewFile
        // returns null, result becomes null and share and save do nothing until the next render.
        result = saved?.let { ShareNoteImageRenderer.RenderResult(it) }
        if (saved != null) context.toastOnUi(context.getString(R.string.share_note_saved, saved.path))
    }

    /** The templates to render with; the chosen one is applied and the note rendered again. */
    fun showTemplatePanel() {
        // The panel is hidden while the entries load and the chooser opens.
        actionPanel.isVisible = false
        activity.lifecycleScope.launch {
            val entries = loadTemplateEntries()
            // The preselected row is the template this overlay applied, or else the manager's
            // active id. When no entry matches, indexOfFirst gives -1.
            val current = template?.meta?.id ?: ShareNoteTemplateManager.activeId()
            context.showComposeChoiceListDialog(
                title = context.getString(R.string.share_note_templates),
                optionLabels = entries.map { it.meta.name },
                selectedIndex = entries.indexOfFirst { it.meta.id == current },
            ) { index ->
                template = entries[index]
                // The choice also becomes the manager's applied template, so the overlay's
                // template and the active one agree before the re-render.
                ShareNoteTemplateManager.apply(entries[index])
                retryRender()
            }
            // Runs right after the dialog is requested, not after a choice is made, so the panel
            // comes back at once.
            showActionPanel()
        }
    }

    /**
     * Opens template management while the overlay stays attached underneath.
     */
    fun openTemplateManage() {
        context.startActivity(Intent(context, ShareNoteTemplateManageActivity::class.java))
    }
}
