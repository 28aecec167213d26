package io.legado.app.model.analyzeRule

import io.legado.app.data.entities.BookSource
import io.legado.app.data.entities.SearchBook
import io.legado.app.help.source.clearExploreKindsCache
import io.legado.app.help.source.exploreKinds
import io.legado.app.help.source.getInfoMap
import io.legado.app.utils.SearchBookMergeUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rule forms a source may use, the URL templates, the tag list forms and the paging merge. */
@RunWith(RobolectricTestRunner::class)
class AnalyzeRuleTest {

    private val source = BookSource("http://h/s", "s", header = "@js:JSON.stringify({'X-A': 'b'})")

    @Test
    fun cssJsonPathScriptAndRegexRules() {
        val html = AnalyzeRule("<li><a href='/b/1'>甲 </a><i>x1y</i></li><li><a href='/b/2'>乙</a></li>", "http://h/list", source)
        val items = html.getElements("li")
        assertEquals(2, items.size)
        // Text is trimmed, so 甲 with its trailing space comes back as 甲.
        assertEquals("甲", html.getString("a@text", items[0]))
        // With isUrl, the relative href becomes an absolute URL.
        assertEquals("http://h/b/1", html.getString("@css:a@href", items[0], isUrl = true))
        // After ##, matches of the regex x|y are removed from x1y, leaving 1.
        assertEquals("1", html.getString("i@text##x|y", items[0]))
        // A trailing @js: script receives the rule's value as result.
        assertEquals("甲!", html.getString("a@text@js:result + '!'", items[0]))
        val json = AnalyzeRule("""{"list":[{"n":"丙","id":7}]}""", "http://h/api", source)
        val entry = json.getElements("$.list[*]").single()
        assertEquals("丙", json.getString("$.n", entry))
        // On JSON, a bare key works like its $. path.
        assertEquals("丙", json.getString("n", entry))
        assertEquals("http://h/b/7", json.getString("@json:$.id@js:'/b/' + result", entry, true))
        // A script alone can return the element list.
        assertEquals(listOf("a", "b"), json.getElements("@js:['a', 'b']"))
    }

    @Test
    fun urlTemplatesOptionsAndHeaders() {
        // {{page + 1}} is evaluated, so page 2 gives p=3.
        val url = AnalyzeUrl("/s?k={{key}}&p={{page + 1}}", "书", 2, source = source)
        assertEquals("http://h/s?k=书&p=3", url.url)
        // a key that would end or split the query goes in encoded, and in the option's charset
        assertEquals("http://h/s?k=C%23%26%2B&p=1", AnalyzeUrl("/s?k={{key}}&p={{page}}", "C#&+", 1, source = source).url)
        // With the gbk charset option the key is encoded in that charset, and the option JSON
        // after the comma is left out of the URL.
        assertEquals("http://h/s?k=%CA%E9", AnalyzeUrl("/s?k={{key}},{\"charset\":\"gbk\"}", "书", source = source).url)
        // A URL built by script reads page from the constructor's argument.
        assertEquals("http://h/x?p=2", AnalyzeUrl("@js:'/x?p=' + page", page = 2, source = source).url)
        // With the POST option the key goes into the body, so the URL carries no query.
        val post = AnalyzeUrl("/s,{\"method\":\"POST\",\"body\":\"k={{key}}\"}", "k", 1, source = source)
        assertEquals("http://h/s", post.url)
        assertEquals(mapOf("X-A" to "b"), source.getHeaderMap())
    }

    @Test
    fun exploreKindsFromLinesJsonAndScriptAreCachedUntilCleared() = runBlocking {
        // Kinds are split on && and on line breaks, each written as title::url.
        val lines = source.copy(bookSourceUrl = "http://h/1", exploreUrl = "甲::/a&&乙::/b\n丙::/c")
        assertEquals(listOf("甲" to "/a", "乙" to "/b", "丙" to "/c"), lines.exploreKinds().map { it.title to it.url })
        // A JSON array gives kinds with their own fields, here a select kind with its chars.
        val json = source.copy(bookSourceUrl = "http://h/2", exploreUrl = """[{"title":"选","type":"select","chars":["x","y"]}]""")
        assertEquals(listOf("x", "y"), json.exploreKinds().single().chars)
        val script = source.copy(bookSourceUrl = "http://h/3", exploreUrl = "@js:'丁::/d' + (infoMap.get('v') || '')")
        assertEquals("/d", script.exploreKinds().single().url)
        // Changing infoMap does not alter the cached kinds until clearExploreKindsCache is called.
        script.getInfoMap()["v"] = "2"
        assertEquals("/d", script.exploreKinds().single().url)
        script.clearExploreKindsCache()
        assertEquals("/d2", script.exploreKinds().single().url)
    }

    @Test
    fun pagingMergeReplacesRepeatedBooksInPlace() {
        val a = SearchBook("u1", name = "a")
        val b = SearchBook("u2", name = "b")
        // A book whose bookUrl is already listed replaces the old one at its position, and new
        // books are appended.
        val merged = SearchBookMergeUtils.appendReplacing(listOf(a, b), listOf(SearchBook("u1", name = "a2"), SearchBook("u3")))
        assertEquals(listOf("u1" to "a2", "u2" to "b", "u3" to ""), merged.map { it.bookUrl to it.name })
    }
}
