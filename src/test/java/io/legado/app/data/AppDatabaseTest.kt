/*
 * Exercises the DAOs on appDb as the program opens it, one job of the data layer per test. Each
 * test starts from empty tables and inserts through the DAOs, or through raw SQL where it needs
 * rows in tables it does not write otherwise, then checks queries for the order, filtering and
 * limits they must keep. The expectations below trace the inserted values, so changing a query's
 * ordering or filter shows up as a changed list here.
 */
package io.legado.app.data

import io.legado.app.data.entities.AiReadAloudUsageRecord
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookAiChapterSummary
import io.legado.app.data.entities.Cache
import io.legado.app.data.entities.ReadMenuCustomButton
import io.legado.app.data.entities.ReadRecentBook
import io.legado.app.data.entities.ReplaceRule
import io.legado.app.data.entities.RssArticle
import io.legado.app.data.entities.RssStar
import io.legado.app.data.entities.SearchBook
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The jobs of the data layer, each through appDb as the program opens it. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    /**
     * Clearing before every test keeps rows from another test out of the counts and orders
     * asserted.
     */
    @Before
    fun clear() = appDb.clearAllTables()

    /**
     * Raw SQL on the writable database, used for rows such as book sources and read records that
     * these tests set up directly.
     */
    private fun sql(sql: String, vararg args: Any) = appDb.openHelper.writableDatabase.execSQL(sql, args)

    @Test
    fun replaceRules() = runBlocking {
        val dao = appDb.replaceRuleDao
        // insert returns the new row ids in argument order, which findById and findByIds use
        // below.
        val ids = dao.insert(
            ReplaceRule(name = "a", group = "g1", pattern = "x", scope = "BookA", sortOrder = 2),
            ReplaceRule(name = "b", pattern = "y", excludeScope = "BookA;src://a", sortOrder = 1),
            ReplaceRule(name = "t", pattern = "z", scope = "src://s", scopeTitle = true, scopeContent = false, sortOrder = 3),
        )
        dao.update(dao.findById(ids[0])!!.copy(name = "a2"))
        // The list follows sortOrder: b (1), a2 (2), t (3).
        assertEquals(listOf("b", "a2", "t"), dao.all.map { it.name })
        // The pattern carries its own % wildcards; only rule a has g1 as its group.
        assertEquals(listOf("a2"), dao.flowSearch("%g1%").first().map { it.name })
        // Rules b and t were inserted without a group.
        assertEquals(listOf("b", "t"), dao.noGroup.map { it.name })
        // In force for a book: scope names it (or is empty), excludeScope names neither it nor its source.
        assertEquals(listOf("a2"), dao.findEnabledByContentScope("BookA", "src://x").map { it.name })
        assertEquals(listOf("b"), dao.findEnabledByContentScope("BookB", "src://x").map { it.name })
        assertEquals(listOf<String>(), dao.findEnabledByContentScope("BookB", "src://a").map { it.name })
        assertEquals(listOf("t"), dao.findEnabledByTitleScope("BookB", "src://s").map { it.name })
        dao.enableAll(false)
        // summary is still 3 after every rule is disabled, so disabled rules are counted.
        assertEquals(3, dao.summary)
        // With all rules disabled, even BookA with an empty source gets none.
        assertEquals(listOf<ReplaceRule>(), dao.findEnabledByContentScope("BookA", ""))
        dao.enableAll(true)
        dao.delete(*dao.findByIds(ids[1], ids[2]).toTypedArray())
        // After re-enabling and deleting b and t, a2 alone remains enabled.
        assertEquals(listOf("a2"), dao.flowEnabled().first().map { it.name })
    }

    @Test
    fun rssArticlesAndStars() = runBlocking {
        val dao = appDb.rssArticleDao
        val a1 = RssArticle(origin = "o", sort = "s", title = "t1", order = 1, link = "l1")
        dao.insert(a1, a1.copy(title = "t2", order = 2, link = "l2"))
        // append keeps the existing row for the same origin, link and sort, so the title stays t1.
        dao.append(a1.copy(title = "again"))
        assertEquals("t1", dao.get("o", "l1", "s")!!.title)
        // insert replaces that row, so the title becomes "new".
        dao.insert(a1.copy(title = "new"))
        assertEquals("new", dao.getByLink("o", "l1")!!.title)
        // A read record for link l1 is what turns its read flag on in the page below.
        sql("insert into rssReadRecords (record, read) values (?, 1)", "l1")
        val page = dao.flowByOriginSort("o", "s").first()
        // l2 (order 2) comes before l1 (order 1).
        assertEquals(listOf("l2" to false, "l1" to true), page.map { it.link to it.read })
        // With 2, l1 (order 1) is dropped and l2 (order 2) kept.
        dao.clearOld("o", "s", 2)
        assertEquals(listOf("l2"), dao.flowByOriginSort("o", "s").first().map { it.link })

        val stars = appDb.rssStarDao
        stars.insert(RssStar(origin = "o", link = "l1", starTime = 1, group = "g1"))
        stars.insert(RssStar(origin = "o", link = "l2", starTime = 2, group = "g2"))
        assertEquals(listOf("g1", "g2"), stars.flowGroups().first())
        assertEquals(listOf("l1"), stars.flowByGroup("g1").first().map { it.link })
        // Deleting group g1 removes only the l1 star.
        stars.deleteByGroup("g1")
        assertEquals(listOf("l2"), stars.getAll().map { it.link })
    }

    @Test
    fun searchBookCache() {
        // Two enabled sources in group g; s1 has customOrder 2 and s2 customOrder 1, which decides
        // the order of their books below.
        sql("insert into book_sources (bookSourceUrl, bookSourceName, bookSourceGroup, customOrder, enabled, enabledExplore) values (?, ?, ?, ?, ?, 1)", "s1", "S1", "g", 2, 1)
        sql("insert into book_sources (bookSourceUrl, bookSourceName, bookSourceGroup, customOrder, enabled, enabledExplore) values (?, ?, ?, ?, ?, 1)", "s2", "S2", "g", 1, 1)
        val dao = appDb.searchBookDao
        val book = SearchBook(bookUrl = "u1", origin = "s1", originName = "S1", name = "N", author = "A", time = 100)
        // 6000 CJK characters are 18000 UTF-8 bytes, over the 16384 of name; as many ASCII ones fit.
        val ids = dao.insert(
            book, book.copy(bookUrl = "u2", origin = "s2", coverUrl = "c", time = 200, originOrder = 1),
            book.copy(bookUrl = "u3", name = "名".repeat(6000)), book.copy(bookUrl = "u4", name = "n".repeat(6000), time = 300),
        )
        // u3 is refused for its oversized name, so three of the four books get ids.
        assertEquals(3, ids.size)
        assertNull(dao.getSearchBook("u3"))
        // u2 from s2 (customOrder 1) comes before u1 from s1 (customOrder 2).
        assertEquals(listOf("u2", "u1"), dao.changeSourceByGroup("N", "", "g").map { it.bookUrl })
        // Only u2 was given a cover.
        assertEquals(listOf("u2"), dao.getEnableHasCover("N", "A").map { it.bookUrl })
        assertEquals("u1", dao.getFirstByNameAuthor("N", "A")!!.bookUrl)
        appDb.bookSourceDao.topSource("s1")
        sql("update book_sources set enabled = 0 where bookSourceUrl = ?", "s2")
        // Once s2 is disabled, only u1 from s1 is offered.
        assertEquals(listOf("u1"), dao.changeSourceSearch("N", "A", "S", "").map { it.bookUrl })
        // insertRaw stores the row although its intro is one character over 131072, so
        // getSearchBook hides it and clearUnsafeRows removes exactly this one row.
        dao.insertRaw(book.copy(bookUrl = "u5", intro = "x".repeat(131073)))
        assertNull(dao.getSearchBook("u5"))
        assertEquals(1, dao.clearUnsafeRows())
        // Rows with time 100 go, so u1 is removed while u2 (200) and u4 (300) stay.
        dao.clearExpired(150)
        assertEquals(listOf("u2", "u4"), listOf("u1", "u2", "u4").filter { dao.getSearchBook(it) != null })
    }

    @Test
    fun aiSummaryCacheAndUsageLog() {
        val summaries = appDb.bookAiChapterSummaryDao
        val s = BookAiChapterSummary("k1", "b", "B", 0, "c0", "T", "h", "m", "M", "old", 1, 1)
        summaries.upsert(s)
        // A second upsert with key k1 replaces the first one's summary.
        summaries.upsert(s.copy(summary = "new", updatedAt = 2))
        summaries.upsert(s.copy(cacheKey = "k2", bookUrl = "other"))
        assertEquals("new", summaries.get("k1")!!.summary)
        // Only summaries of book b go; k2 belongs to "other".
        summaries.deleteByBook("b")
        assertNull(summaries.get("k1"))
        assertEquals("other", summaries.get("k2")!!.bookUrl)

        val log = appDb.aiReadAloudUsageRecordDao
        val id1 = log.insert(AiReadAloudUsageRecord(type = "tts", bookUrl = "b", totalTokens = 10, createdAt = 1))
        val id2 = log.insert(AiReadAloudUsageRecord(type = "role", bookUrl = "b", createdAt = 2))
        val id3 = log.insert(AiReadAloudUsageRecord(type = "tts", bookUrl = "c", createdAt = 3))
        // Empty type and book filters list every record, newest id first.
        assertEquals(listOf(id3, id2, id1), log.list("", "", 10).map { it.id })
        // Both filters apply together: type tts and book b leave only the first record.
        assertEquals(listOf(id1), log.list("tts", "b", 10).map { it.id })
        assertEquals(10, log.records(listOf(id1)).single().totalTokens)
        log.deleteByIds(listOf(id1, id2))
        // A limit of 1 returns the newest remaining record.
        assertEquals(listOf(id3), log.list("", "", 1).map { it.id })
        log.clear()
        assertEquals(0, log.list("", "", -1).size)
    }

    @Test
    fun readingHistory() {
        appDb.bookDao.insert(
            Book(bookUrl = "u1", name = "N", author = "A"),
            Book(bookUrl = "u2", name = "N", author = "A"),
            Book(bookUrl = "u3", name = "M", author = "A"),
        )
        val dao = appDb.readRecentBookDao
        dao.insert(ReadRecentBook("u1", 100))
        dao.insert(ReadRecentBook("u2", 200))
        dao.insert(ReadRecentBook("u3", 150))
        // One entry per name and author: the source read last.
        assertEquals(listOf("u2", "u3"), dao.recentBooks(10).map { it.bookUrl })
        assertEquals(200L, dao.latestReadTime())
        dao.delete("u2")
        // With u2's record gone, u1 stands for N by A again and sorts after u3, read at 150
        // against 100.
        assertEquals(listOf("u3", "u1"), dao.recentBooks(10).map { it.bookUrl })
        // Removes the records of every source of N by A, leaving u3.
        dao.deleteSameBook("N", "A")
        assertEquals(listOf("u3"), dao.recentBooks(10).map { it.bookUrl })
    }

    @Test
    fun expiringCacheAndSourceVariables() {
        val dao = appDb.cacheDao
        // The third argument is a deadline; keep with 0 outlives clearDeadline below.
        dao.insert(Cache("k", "value", 2000), Cache("old", "v", 500), Cache("keep", "v", 0))
        assertEquals("value", dao.get("k", 1000))
        // get at time 1000 hides old, whose deadline 500 has passed, even before the row is
        // cleared.
        assertNull(dao.get("old", 1000))
        // With a cap of 4 bytes, the 5-byte "value" is reported by its size and its value
        // withheld.
        assertEquals(5L to null, dao.getBoundedValue("k", 1000, 4)!!.let { it.byteCount to it.value })
        dao.clearDeadline(1000)
        assertEquals(listOf("k", "keep"), listOf("k", "old", "keep").filter { dao.get(it) != null })
        dao.insert(Cache("v_src_a", "1"), Cache("v_src_b", "2"), Cache("v_other_a", "3"))
        assertEquals(3, dao.getSourceRuntimeCaches().size)
        // Both v_src_ keys go; v_other_a stays.
        dao.deleteSourceVariables("src")
        assertEquals(listOf("v_other_a"), dao.getSourceRuntimeCaches().map { it.key })
        // k keeps its row because its value is not "other", while keep's one-byte value is over
        // the limit of 0 and is deleted.
        dao.deleteIfValueMatches("k", "other")
        dao.deleteIfValueOversized("keep", 0)
        assertEquals(listOf("k"), listOf("k", "keep").filter { dao.get(it) != null })
    }

    @Test
    fun customMenuButtons() {
        val dao = appDb.readMenuCustomButtonDao
        // maxOrder is null on an empty table, so the elvis below numbers the first button 1 and
        // the second 2.
        assertNull(dao.maxOrder())
        val first = dao.insert(ReadMenuCustomButton(name = "a", script = "1", order = (dao.maxOrder() ?: 0) + 1))
        val second = dao.insert(ReadMenuCustomButton(name = "b", script = "2", order = (dao.maxOrder() ?: 0) + 1))
        assertEquals(2, dao.get(second)!!.order)
        dao.delete(dao.get(first)!!)
        assertEquals(listOf("b"), dao.all().map { it.name })
    }

    @Test
    fun unreadCountWithSimulatedReading() {
        val simulating = Book.ReadConfig(true, LocalDate.now().minusDays(2), 10, 5)
        appDb.bookDao.insert(
            Book(bookUrl = "a", totalChapterNum = 100, durChapterIndex = 9, readConfig = simulating),
            Book(bookUrl = "b", totalChapterNum = 100, durChapterIndex = 9),
            Book(bookUrl = "c", totalChapterNum = 100, durChapterIndex = 99, type = 0x100),
        )
        val info = appDb.bookDao.getUpdateInfo().associateBy { it.bookUrl }
        // Day 3 of the simulation: 10 + 3 * 5 = 25 chapters are out, 10 of them read.
        assertEquals(15, info.getValue("a").unreadChapterNum)
        // Without a simulation, 100 chapters with index 9 leave 90 unread.
        assertEquals(90, info.getValue("b").unreadChapterNum)
        // With type 0x100 the book reports isLocal, and index 99 of 100 chapters leaves none
        // unread.
        assertEquals(0 to true, info.getValue("c").let { it.unreadChapterNum to it.isLocal })
    }
}
