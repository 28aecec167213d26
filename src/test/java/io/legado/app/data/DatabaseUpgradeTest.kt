/*
 * Checks that a database file laid down at version 45 is brought to the current schema when the
 * program opens it, with its rows intact. The test builds the old tables by hand with plain
 * SQLite, inserts one row into several of them and stamps the file with version 45. It then opens
 * the file through AppDatabase.createDatabase, which has to run the upgrade, and reads the rows
 * back through the DAOs. Columns added after 45 must come back with their defaults, tables added
 * later must accept rows, and the stored version must end at AppDatabase.VERSION.
 */
package io.legado.app.data

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import io.legado.app.data.entities.Cache
import io.legado.app.data.entities.ReadRecentBook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A database written at version 45 opens at the current version with its rows kept. */
@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {

    /** The tables that the migrations after 45 change, as they stood at 45. */
    private val v45 = listOf(
        "books (bookUrl TEXT PRIMARY KEY NOT NULL, tocUrl TEXT NOT NULL, origin TEXT NOT NULL, originName TEXT NOT NULL, name TEXT NOT NULL, author TEXT NOT NULL, kind TEXT, customTag TEXT, coverUrl TEXT, customCoverUrl TEXT, intro TEXT, customIntro TEXT, charset TEXT, type INTEGER NOT NULL, `group` INTEGER NOT NULL, latestChapterTitle TEXT, latestChapterTime INTEGER NOT NULL, lastCheckTime INTEGER NOT NULL, lastCheckCount INTEGER NOT NULL, totalChapterNum INTEGER NOT NULL, durChapterTitle TEXT, durChapterIndex INTEGER NOT NULL, durVolumeIndex INTEGER NOT NULL, chapterInVolumeIndex INTEGER NOT NULL, durChapterPos INTEGER NOT NULL, durChapterTime INTEGER NOT NULL, wordCount TEXT, canUpdate INTEGER NOT NULL, `order` INTEGER NOT NULL, originOrder INTEGER NOT NULL, variable TEXT, readConfig TEXT)",
        "replace_rules (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, `group` TEXT, pattern TEXT NOT NULL, replacement TEXT NOT NULL, scope TEXT, scopeTitle INTEGER NOT NULL, scopeContent INTEGER NOT NULL, isEnabled INTEGER NOT NULL, isRegex INTEGER NOT NULL, sortOrder INTEGER NOT NULL)",
        "book_sources (bookSourceUrl TEXT PRIMARY KEY NOT NULL, bookSourceName TEXT NOT NULL, bookSourceGroup TEXT, customOrder INTEGER NOT NULL, enabled INTEGER NOT NULL, enabledExplore INTEGER NOT NULL, exploreUrl TEXT, bookSourceType INTEGER NOT NULL DEFAULT 0, bookUrlPattern TEXT, bookSourceComment TEXT, header TEXT, loginUrl TEXT, loginUi TEXT, jsLib TEXT, concurrentRate TEXT, lastUpdateTime INTEGER NOT NULL DEFAULT 0, respondTime INTEGER NOT NULL DEFAULT 180000, weight INTEGER NOT NULL DEFAULT 0, searchUrl TEXT, ruleExplore TEXT, ruleSearch TEXT, ruleBookInfo TEXT, ruleToc TEXT, ruleContent TEXT)",
        "rssSources (sourceUrl TEXT PRIMARY KEY NOT NULL, sourceName TEXT NOT NULL, sourceGroup TEXT, sourceComment TEXT, enabled INTEGER NOT NULL, customOrder INTEGER NOT NULL, loginUrl TEXT, type INTEGER NOT NULL)",
        "httpTTS (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, url TEXT NOT NULL, header TEXT, loginUrl TEXT)",
        "txtTocRules (id INTEGER PRIMARY KEY NOT NULL, name TEXT NOT NULL, rule TEXT NOT NULL, replacement TEXT)",
        "book_groups (groupId INTEGER PRIMARY KEY NOT NULL, groupName TEXT NOT NULL, `order` INTEGER NOT NULL, show INTEGER NOT NULL)",
        "searchBooks (bookUrl TEXT PRIMARY KEY NOT NULL, origin TEXT NOT NULL, originName TEXT NOT NULL, type INTEGER NOT NULL, name TEXT NOT NULL, author TEXT NOT NULL, kind TEXT, coverUrl TEXT, intro TEXT, wordCount TEXT, latestChapterTitle TEXT, tocUrl TEXT NOT NULL, time INTEGER NOT NULL, variable TEXT, originOrder INTEGER NOT NULL)",
        "rssArticles (origin TEXT NOT NULL, sort TEXT NOT NULL, title TEXT NOT NULL, `order` INTEGER NOT NULL, link TEXT NOT NULL, pubDate TEXT, description TEXT, content TEXT, image TEXT, read INTEGER NOT NULL, variable TEXT, type INTEGER NOT NULL, durPos INTEGER NOT NULL, PRIMARY KEY(origin, link, sort))",
        "rssStars (origin TEXT NOT NULL, sort TEXT NOT NULL, title TEXT NOT NULL, starTime INTEGER NOT NULL, link TEXT NOT NULL, pubDate TEXT, description TEXT, content TEXT, image TEXT, variable TEXT, type INTEGER NOT NULL, durPos INTEGER NOT NULL, PRIMARY KEY(origin, link))",
    )

    @Test
    fun upgradesFrom45KeepingRows() {
        // The file lives in the app's database folder, where createDatabase looks it up by name.
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val file = context.getDatabasePath("old.db").apply { parentFile!!.mkdirs() }
        // Plain SQLite writes the file, so it carries exactly the version 45 tables and rows built
        // here.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            v45.forEach { db.execSQL("CREATE TABLE $it") }
            // Of this row, durChapterIndex 3 is checked after the upgrade; the other values only
            // fill the NOT NULL columns.
            db.execSQL("INSERT INTO books VALUES ('u', 't', 'o', 'O', 'N', 'A', null, null, null, null, null, null, null, 0, 0, null, 0, 0, 0, 9, null, 3, 0, 0, 0, 0, null, 1, 0, 0, null, null)")
            db.execSQL("INSERT INTO replace_rules VALUES (7, 'r', null, 'p', '', null, 0, 1, 1, 0, 1)")
            db.execSQL("INSERT INTO book_sources (bookSourceUrl, bookSourceName, customOrder, enabled, enabledExplore) VALUES ('s', 'S', 0, 1, 1)")
            db.execSQL("INSERT INTO searchBooks VALUES ('sb', 's', 'S', 0, 'N', 'A', null, null, null, null, null, 't', 1, null, 0)")
            db.execSQL("INSERT INTO rssSources VALUES ('r', 'R', null, null, 1, 0, null, 0)")
            db.execSQL("INSERT INTO rssArticles VALUES ('o', 's', 'T', 1, 'l', null, null, null, null, 0, null, 0, 0)")
            // Stamping the file as 45 makes the open below upgrade from that version.
            db.version = 45
        }
        // Opening by the same name as the file written above.
        val db = AppDatabase.createDatabase(context, "old.db")
        assertEquals(3, db.bookDao.getBook("u")!!.durChapterIndex)
        // timeoutMillisecond did not exist at 45; the old rule comes back with 3000.
        assertEquals(3000L, db.replaceRuleDao.findById(7)!!.timeoutMillisecond)
        // Columns added later come back with their defaults: enabledCookieJar false,
        // chapterWordCount -1, the article group "默认分组" and ruleArticles null.
        assertEquals(false, db.bookSourceDao.getBookSource("s")!!.enabledCookieJar)
        assertEquals(-1, db.searchBookDao.getSearchBook("sb")!!.chapterWordCount)
        assertEquals("默认分组", db.rssArticleDao.get("o", "l", "s")!!.group)
        assertEquals("R" to null, db.rssSourceDao.getByKey("r")!!.let { it.sourceName to it.ruleArticles })
        // Tables that came after 45 are there too.
        db.readRecentBookDao.insert(ReadRecentBook("u", 1))
        db.cacheDao.insert(Cache("k", "v"))
        assertEquals(listOf("u"), db.readRecentBookDao.recentBooks(1).map { it.bookUrl })
        // The book's null readConfig stays null through the upgrade.
        assertNull(db.bookDao.getBook("u")!!.readConfig)
        // The stored version equals AppDatabase.VERSION, so the upgrade ran all the way.
        assertEquals(AppDatabase.VERSION, db.openHelper.readableDatabase.version)
        db.close()
    }
}
