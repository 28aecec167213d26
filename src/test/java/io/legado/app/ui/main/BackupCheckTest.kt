/*
 * Checks the start-up backup prompt. Two archives are put into one container, the later one
 * holding a different book. MainActivity must then offer only the newer archive, and restore its
 * bookshelf when the offer is accepted. A second start, after the restore, must show no new
 * dialog.
 */
package io.legado.app.ui.main

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import io.legado.app.S3Peer
import io.legado.app.data.appDb
import io.legado.app.data.entities.Book
import io.legado.app.help.AppCloudStorage
import io.legado.app.help.config.LocalConfig
import io.legado.app.idleUntil
import io.legado.app.passStartChecks
import io.legado.app.putBackup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BackupCheckTest {

    @Test
    fun startOffersTheNewestBackupOnceAndRestoresIt() {
        passStartChecks()
        appDb.clearAllTables()
        AppCloudStorage.saveContainers(listOf(S3Peer.container("start-backups")))
        putBackup("start-backups", "backup-old.zip", mapOf("bookshelf.json" to listOf(Book(bookUrl = "u1", name = "旧书"))))
        // The pause of over a second gives the two uploads different times, so "backup-new.zip" is
        // the later of the two.
        Thread.sleep(1100)
        putBackup("start-backups", "backup-new.zip", mapOf("bookshelf.json" to listOf(Book(bookUrl = "u2", name = "新书"))))

        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The offer appears asynchronously after setup, so the test idles until a dialog is
        // actually showing before it reads it.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("backup-new.zip"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waiting on lastBackup rising above zero signals that the restore has finished.
        idleUntil { LocalConfig.lastBackup > 0 }
        // The tables were cleared first, so only the newer archive's book "新书" can be on the
        // shelf, and the older "旧书" must not be.
        assertEquals(listOf("新书"), appDb.bookDao.getAll().map { it.name })

        // a later start finds nothing newer and asks nothing
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The condition is never true, so this only lets the second start run for as long as the
        // limit of 20 allows.
        idleUntil(20) { false }
        // The latest dialog is still the same instance, so the second start opened no new one.
        assertTrue(dialog === ShadowDialog.getLatestDialog())
    }
}
