/*
 * Exercises the tip, title and share-note template managers under Robolectric. Tips go through an
 * AdvancedTipPackageManager instance, while title and share-note templates go through singleton
 * objects. Each test makes or imports a template, applies it and edits it. It then checks that the
 * edit reaches the reader's config or the active file. Finally it feeds malformed input and
 * expects the call to fail.
 */
package io.legado.app.help.config

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The tip, title and share-note templates: add, list, apply, edit, export, import back, refusals. */
@RunWith(RobolectricTestRunner::class)
class AppearanceTemplatesTest {

    /**
     * A minimal Lottie document with no layers and one image asset, img_0, that points at bg.png.
     * It is the valid template body used throughout.
     */
    private val lottie = """{"v":"5.7.4","fr":30,"ip":0,"op":30,"w":200,"h":60,"layers":[],""" +
            """"assets":[{"id":"img_0","w":10,"h":10,"p":"bg.png"}]}"""

    @Test
    fun tipTemplateFromBuiltinAppliedReachesTheReaderAndBadJsonIsRefused() {
        val manager = AdvancedTipPackageManager()
        // Copies the built-in template under the name 未命名. With no existing entry passed,
        // addOrUpdate creates a new one.
        val copy = manager.addOrUpdate("未命名", manager.readTemplate(manager.builtinEntry()))
        manager.apply(copy)
        // Applying the copy fills the footer-right slot and leaves header-left empty.
        assertNotNull(AdvancedTipConfig.rawDocument(AdvancedTipSlot.FOOTER_RIGHT))
        assertNull(AdvancedTipConfig.rawDocument(AdvancedTipSlot.HEADER_LEFT))
        // an edit of the applied template (now with a header) reaches the reader once applied again
        val edited = manager.addOrUpdate(copy.name, """{"header_left":$lottie}""", copy)
        manager.apply(edited)
        // fallbackAssets holds the image asset ids of the slot's Lottie document, here the single
        // img_0.
        assertEquals(setOf("img_0"), AdvancedTipConfig.rawDocument(AdvancedTipSlot.HEADER_LEFT)!!.fallbackAssets)
        // Passing copy as the existing entry updated it in place, so the built-in entry and the
        // one copy are still the only two.
        assertEquals(listOf("内置提示", "未命名"), manager.entries().map { it.name })
        // A slot value that is not a full Lottie document is refused.
        assertTrue(runCatching { manager.validateEditableJson("""{"header_left":{"w":1}}""") }.isFailure)
        // A key that names no slot, such as middle, is refused even with a valid Lottie body.
        assertTrue(runCatching { manager.validateEditableJson("""{"middle":$lottie}""") }.isFailure)
        // Non-JSON text is refused at save time too, not only by validateEditableJson.
        assertTrue(runCatching { manager.addOrUpdate("坏", "not json") }.isFailure)
        // Deleting the applied template clears the active id and empties the reader's header slot.
        manager.delete(edited)
        assertNull(manager.activeId())
        assertNull(AdvancedTipConfig.rawDocument(AdvancedTipSlot.HEADER_LEFT))
    }

    @Test
    fun titleTemplateImportedEditedAndApplied() {
        // importEntry takes raw bytes, and a Lottie document imported this way becomes a title
        // template.
        val entry = AdvancedTitlePackageManager.importEntry("标题", lottie.toByteArray())
        AdvancedTitlePackageManager.apply(entry)
        // The edit renames the entry and sets the CHAPTER_NUMBER split rule and the value 150,
        // which the active file records once the entry is applied.
        val edited = AdvancedTitlePackageManager.addOrUpdate(
            "新标题", lottie, entry, AdvancedTitleConfig.SplitRule.CHAPTER_NUMBER, 150
        )
        AdvancedTitlePackageManager.apply(edited)
        val active = AdvancedTitlePackageManager.activeFile.readText()
        assertTrue(active.contains("CHAPTER_NUMBER") && active.contains("150"))
        // readTemplate returns a body of the same length as the one saved.
        assertEquals(lottie.length, AdvancedTitlePackageManager.readTemplate(edited).length)
        // Updating the imported entry replaces it, leaving one entry under the new name.
        assertEquals(listOf("新标题"), AdvancedTitlePackageManager.entries().map { it.name })
        // A JSON object with only a width and a height is not accepted as a title template.
        assertTrue(runCatching { AdvancedTitlePackageManager.importEntry("x", """{"w":1,"h":1}""".toByteArray()) }.isFailure)
    }

    @Test
    fun shareNoteTemplateCopiedEditedExportedAndImportedBack() = runBlocking {
        // single() requires that only the built-in template exists before the copy.
        val builtin = ShareNoteTemplateManager.loadEntries().single()
        val copy = ShareNoteTemplateManager.copyToLocal(builtin)
        // The HTML title is what the listing below shows as the template's name.
        val html = ShareNoteTemplateManager.readHtml(copy).replace("<title>简约卡片</title>", "<title>暗夜卡片</title>")
        val edited = ShareNoteTemplateManager.addOrUpdate(html, copy)
        ShareNoteTemplateManager.apply(edited)
        assertEquals(edited.meta.id, ShareNoteTemplateManager.activeId())
        // Exporting to a zip and importing it back adds a third entry rather than replacing the
        // edited one.
        val back = ShareNoteTemplateManager.importZip(ShareNoteTemplateManager.exportZip(edited))
        // Listed order is the built-in entry, the edited copy and then the imported copy.
        assertEquals(listOf("简约卡片", "暗夜卡片", "暗夜卡片"), ShareNoteTemplateManager.loadEntries().map { it.meta.name })
        assertEquals(html, ShareNoteTemplateManager.readHtml(back))
        // Plain text with no HTML markup is refused as a share-note template.
        assertTrue(runCatching { ShareNoteTemplateManager.importHtml("just text") }.isFailure)
    }
}
