// Stand-in book site for runs and tests: an HTTP server on this machine whose pages (explore, search, book, TOC, chapter, dictionary, RSS, video, manga, verification code) are computed from the request.
package stubs.booksite

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * One catalogue of 90 books (name = adjective + noun, three categories), served as two sites:
 * `/a/…` answers HTML (read with CSS rules), `/b/…` answers JSON (read with JSONPath; its search
 * is a POST). `/sources.json` is a book-source file for both sites, with this server's address
 * as their URL. `/dict?word=` is a dictionary entry. `/v/…` is a video site (its own source file
 * `/v/sources.json`): video books whose episodes, in seasons, play a tone made for each (`/v/media/…wav`).
 * `/m/…` is a manga site (its own source file `/m/sources.json`): image books whose chapters hold pages
 * drawn for each request (`/m/img/…png`).
 * `/rss?cat=` is an RSS feed of a category's latest books. `/c/…` is a site that lists its books only
 * after a verification code (its own source file `/c/sources.json`): `/c/captcha?t=` draws the code of
 * the token t in a PNG, `/c/explore?t=&code=` checks it and refuses (403) a wrong one.
 */
class BookSite(port: Int = 0) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The address the server answers at, e.g. http://127.0.0.1:34567 */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** The paths asked for, in order. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    init {
        server.createContext("/v/media/") { exchange ->
            requests += exchange.requestURI.path
            val parts = exchange.requestURI.path.removeSuffix(".wav").split('/')
            val bytes = wav(parts[3].toInt(), parts[4].toInt())
            exchange.responseHeaders.add("Content-Type", "audio/wav")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/c/") { exchange ->
            requests += exchange.requestURI.path
            val query = params(exchange.requestURI.rawQuery)
            val token = query["t"].orEmpty()
            val (status, type, bytes) = when {
                exchange.requestURI.path == "/c/sources.json" -> Triple(200, "application/json; charset=utf-8", captchaSourcesJson().toByteArray())
                exchange.requestURI.path == "/c/captcha" -> Triple(200, "image/png", codePng(code(token)))
                query["code"] != code(token) -> Triple(403, "text/plain; charset=utf-8", "验证码错误".toByteArray())
                else -> Triple(200, "text/html; charset=utf-8", htmlList(pageOf(BOOKS, query["page"]?.toIntOrNull() ?: 1)).toByteArray())
            }
            exchange.responseHeaders.add("Content-Type", type)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/m/img/") { exchange ->
            requests += exchange.requestURI.path
            val parts = exchange.requestURI.path.removeSuffix(".png").split('/')
            val bytes = png(parts[3].toInt(), parts[4].toInt(), parts[5].toInt())
            exchange.responseHeaders.add("Content-Type", "image/png")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.createContext("/") { exchange ->
            requests += exchange.requestURI.path
            val (type, body) = runCatching { route(exchange) }.getOrElse { "text/plain" to "" }
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(exchange: HttpExchange): Pair<String, String> {
        val path = exchange.requestURI.path
        val query = params(exchange.requestURI.rawQuery) + params(exchange.requestBody.readBytes().decodeToString())
        val page = query["page"]?.toIntOrNull() ?: query["p"]?.toIntOrNull() ?: 1
        val parts = path.trim('/').split('/')
        return when {
            path == "/sources.json" -> "application/json" to sourcesJson()
            path == "/a/search" -> "text/html" to htmlList(pageOf(search(query["key"]), page))
            path == "/a/explore" -> "text/html" to htmlList(pageOf(explore(query["cat"], query["sort"]), page))
            path == "/b/search" -> "application/json" to jsonList(pageOf(search(query["wd"]), page))
            path == "/b/explore" -> "application/json" to jsonList(pageOf(explore(query["cat"], query["sort"]), page))
            parts.size == 3 && parts[0] == "a" && parts[1] == "book" -> "text/html" to bookPage(parts[2].toInt())
            parts.size == 4 && parts[0] == "a" && parts[3] == "toc" -> "text/html" to tocPage(parts[2].toInt())
            parts.size == 4 && parts[0] == "a" && parts[1] == "book" -> "text/html" to chapterPage(parts[2].toInt(), parts[3].toInt())
            parts.size == 3 && parts[0] == "b" && parts[1] == "book" -> "application/json" to bookJson(parts[2].toInt())
            parts.size == 4 && parts[0] == "b" && parts[1] == "book" -> "application/json" to chapterJson(parts[2].toInt(), parts[3].toInt())
            path == "/dict" -> "text/html" to dictPage(query["word"].orEmpty())
            path == "/rss" -> "application/rss+xml" to rssFeed(query["cat"])
            path == "/v/sources.json" -> "application/json" to videoSourcesJson()
            path == "/v/explore" -> "text/html" to videoList(pageOf(VIDEOS, page))
            path == "/v/search" -> "text/html" to videoList(VIDEOS.filter { !query["key"].isNullOrBlank() && videoName(it).contains(query["key"]!!) })
            parts.size == 3 && parts[0] == "v" && parts[1] == "book" -> "text/html" to videoPage(parts[2].toInt())
            parts.size == 4 && parts[0] == "v" && parts[3] == "toc" -> "text/html" to videoTocPage(parts[2].toInt())
            parts.size == 4 && parts[0] == "v" && parts[1] == "book" -> "text/html" to episodePage(parts[2].toInt(), parts[3].toInt())
            path == "/m/sources.json" -> "application/json" to mangaSourcesJson()
            path == "/m/explore" -> "text/html" to mangaList(MANGAS)
            path == "/m/search" -> "text/html" to mangaList(MANGAS.filter { !query["key"].isNullOrBlank() && mangaName(it).contains(query["key"]!!) })
            parts.size == 3 && parts[0] == "m" && parts[1] == "book" -> "text/html" to mangaPage(parts[2].toInt())
            parts.size == 4 && parts[0] == "m" && parts[3] == "toc" -> "text/html" to
                (1..MANGA_CHAPTERS).joinToString("", "<html><body><ul class=\"toc\">", "</ul></body></html>") { "<li><a href=\"/m/book/${parts[2]}/$it\">第${it}话</a></li>" }
            parts.size == 4 && parts[0] == "m" && parts[1] == "book" -> "text/html" to mangaChapterPage(parts[2].toInt(), parts[3].toInt())
            else -> "text/plain" to ""
        }
    }

    /** An RSS 2.0 feed of a category's books (all without one), the latest first, one item a book. */
    private fun rssFeed(cat: String?) = pageOf(explore(cat, "new"), 1).joinToString("",
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>${cat ?: "全部"}新书</title><link>$baseUrl/</link>",
        "</channel></rss>") {
        "<item><title>新书：${name(it)}</title><link>$baseUrl/a/book/$it</link><description>${intro(it)}</description>" +
            "<pubDate>${java.time.LocalDate.of(2024, 1, 1).plusDays(it.toLong())}</pubDate></item>"
    }

    /** The dictionary entry of [word]: its length and each character's code point. */
    private fun dictPage(word: String) = if (word.isBlank()) "" else
        "<html><body><h1 class=\"word\">$word</h1><p class=\"def\">$word：共${word.length}字，" +
            word.map { "$it=U+%04X".format(it.code) }.joinToString("，") + "</p></body></html>"

    private fun params(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun search(key: String?): List<Int> =
        if (key.isNullOrBlank()) emptyList() else BOOKS.filter { name(it).contains(key) || author(it).contains(key) }

    /** The books of a category ("全部": all), "new" puts the latest first. */
    private fun explore(cat: String?, sort: String?): List<Int> {
        val books = BOOKS.filter { cat == null || cat == "全部" || category(it) == cat }
        return if (sort == "new") books.reversed() else books
    }

    private fun pageOf(books: List<Int>, page: Int) = books.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)

    private fun htmlList(books: List<Int>) = books.joinToString("", "<html><body><ul class=\"list\">", "</ul></body></html>") {
        "<li class=\"book\"><a class=\"name\" href=\"/a/book/$it\">${name(it)}</a><span class=\"author\">${author(it)}</span>" +
            "<span class=\"kind\">${category(it)}</span><p class=\"intro\">${intro(it)}</p>" +
            "<span class=\"last\">${chapterTitle(it, CHAPTERS)}</span></li>"
    }

    private fun jsonList(books: List<Int>) = books.joinToString(",", "{\"data\":[", "]}") {
        "{\"id\":$it,\"title\":\"${name(it)}\",\"writer\":\"${author(it)}\",\"cat\":\"${category(it)}\",\"desc\":\"${intro(it)}\"}"
    }

    private fun bookPage(id: Int) = "<html><body><h1 class=\"name\">${name(id)}</h1><span class=\"author\">${author(id)}</span>" +
        "<span class=\"kind\">${category(id)}</span><p class=\"intro\">${intro(id)}</p><a class=\"toc\" href=\"/a/book/$id/toc\">目录</a></body></html>"

    private fun tocPage(id: Int) = (1..CHAPTERS).joinToString("", "<html><body><ul class=\"toc\">", "</ul></body></html>") {
        "<li><a href=\"/a/book/$id/$it\">${chapterTitle(id, it)}</a></li>"
    }

    private fun chapterPage(id: Int, chapter: Int): String {
        if (chapter !in 1..CHAPTERS) return ""
        val paragraphs = (1..5).joinToString("") { "<p>${name(id)}，${chapterTitle(id, chapter)}，第${it}段。</p>" }
        return "<html><body><h1>${chapterTitle(id, chapter)}</h1><div id=\"content\">$paragraphs</div></body></html>"
    }

    private fun videoList(videos: List<Int>) = videos.joinToString("", "<html><body><ul class=\"list\">", "</ul></body></html>") {
        "<li class=\"book\"><a class=\"name\" href=\"/v/book/$it\">${videoName(it)}</a><span class=\"author\">${author(it)}</span>" +
            "<p class=\"intro\">${videoName(it)}，共${SEASONS}季${SEASONS * EPISODES}集。</p></li>"
    }

    private fun videoPage(id: Int) = if (id !in VIDEOS) "" else "<html><body><h1 class=\"name\">${videoName(id)}</h1>" +
        "<span class=\"author\">${author(id)}</span><p class=\"intro\">${videoName(id)}：${author(id)}导演的动画，共${SEASONS}季。</p>" +
        "<a class=\"toc\" href=\"/v/book/$id/toc\">选集</a></body></html>"

    /** Seasons as volume rows, each followed by its episodes, numbered on through the seasons. */
    private fun videoTocPage(id: Int) = (1..SEASONS).joinToString("", "<html><body><ul class=\"toc\">", "</ul></body></html>") { season ->
        "<li class=\"vol\">第${season}季</li>" + (1..EPISODES).joinToString("") {
            val n = (season - 1) * EPISODES + it
            "<li><a href=\"/v/book/$id/$n\">第${n}集</a></li>"
        }
    }

    private fun episodePage(id: Int, n: Int) = if (n !in 1..SEASONS * EPISODES) "" else
        "<html><body><h1>${videoName(id)} 第${n}集</h1><video id=\"player\" src=\"$baseUrl/v/media/$id/$n.wav\"></video></body></html>"

    /** Ten seconds of a tone whose pitch rises with the episode: 8 kHz, 16-bit mono WAV. */
    private fun wav(id: Int, n: Int): ByteArray {
        val rate = 8000
        val samples = ShortArray(rate * 10) { (8000 * Math.sin(2 * Math.PI * (220.0 + 20 * id + 40 * n) * it / rate)).toInt().toShort() }
        val buffer = java.nio.ByteBuffer.allocate(44 + samples.size * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        buffer.put("RIFF".toByteArray()).putInt(36 + samples.size * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples.size * 2)
        samples.forEach { buffer.putShort(it) }
        return buffer.array()
    }

    /** The video site's source (kind 4: video); its content rule reads an episode's media URL. */
    private fun videoSourcesJson(): String = """[
{"bookSourceUrl":"$baseUrl/v","bookSourceName":"站点丙","bookSourceGroup":"视频","bookSourceType":4,"customOrder":2,"enabled":true,"enabledExplore":true,"lastUpdateTime":1,
 "searchUrl":"/v/search?key={{key}}",
 "exploreUrl":"全部::/v/explore?page={{page}}",
 "ruleSearch":{"bookList":".list li.book","name":"a.name@text","author":"span.author@text","intro":"p.intro@text","bookUrl":"a.name@href"},
 "ruleBookInfo":{"name":"h1.name@text","author":"span.author@text","intro":"p.intro@text","tocUrl":"a.toc@href"},
 "ruleToc":{"chapterList":"ul.toc li","chapterName":"@text","chapterUrl":"a@href","isVolume":"@class"},
 "ruleContent":{"content":"#player@src"}}
]"""

    /** [code] drawn in 3×5 dot digits, each dot 6 px, dark on light: a small PNG. */
    private fun codePng(code: String): ByteArray {
        val image = java.awt.image.BufferedImage(24 * code.length + 18, 54, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, 0xF0F0E0)
        code.forEachIndexed { i, c ->
            DIGITS[c - '0'].forEachIndexed { dot, on ->
                if (on == '1') for (x in 0 until 6) for (y in 0 until 6) image.setRGB(12 + 24 * i + dot % 3 * 6 + x, 12 + dot / 3 * 6 + y, 0x303080)
            }
        }
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** The code site's source: each explore page asks the user for the code of a fresh token first. */
    private fun captchaSourcesJson(): String = """[
{"bookSourceUrl":"$baseUrl/c","bookSourceName":"站点丁","bookSourceGroup":"验证码","customOrder":3,"enabled":true,"enabledExplore":true,"lastUpdateTime":1,
 "exploreUrl":"全部::@js:var t = String(new Date().getTime()); '/c/explore?page=' + page + '&t=' + t + '&code=' + java.getVerificationCode(baseUrl + '/captcha?t=' + t)",
 "ruleSearch":{"bookList":".list li.book","name":"a.name@text","author":"span.author@text","kind":"span.kind@text","intro":"p.intro@text","bookUrl":"a.name@href"},
 "ruleBookInfo":{"name":"h1.name@text","author":"span.author@text","kind":"span.kind@text","intro":"p.intro@text","tocUrl":"a.toc@href"},
 "ruleToc":{"chapterList":"ul.toc li a","chapterName":"@text","chapterUrl":"@href"},
 "ruleContent":{"content":"#content p@text"}}
]"""

    private fun mangaList(books: List<Int>) = books.joinToString("", "<html><body><ul class=\"list\">", "</ul></body></html>") {
        "<li class=\"book\"><a class=\"name\" href=\"/m/book/$it\">${mangaName(it)}</a><span class=\"author\">${author(it)}</span></li>"
    }

    private fun mangaPage(id: Int) = if (id !in MANGAS) "" else "<html><body><h1 class=\"name\">${mangaName(id)}</h1>" +
        "<span class=\"author\">${author(id)}</span><p class=\"intro\">${mangaName(id)}：${author(id)}画的漫画，共${MANGA_CHAPTERS}话。</p>" +
        "<a class=\"toc\" href=\"/m/book/$id/toc\">目录</a></body></html>"

    /** A chapter's pages: one picture each, at this server's address. */
    private fun mangaChapterPage(id: Int, n: Int) = if (n !in 1..MANGA_CHAPTERS) "" else
        (1..MANGA_PAGES).joinToString("", "<html><body><h1>第${n}话</h1><div id=\"pages\">", "</div></body></html>") {
            "<img src=\"$baseUrl/m/img/$id/$n/$it.png\">"
        }

    /** A 90×120 PNG page: its colour from the book and chapter, with as many white bars as its page number. */
    private fun png(id: Int, n: Int, page: Int): ByteArray {
        val image = java.awt.image.BufferedImage(90, 120, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val colour = java.awt.Color.HSBtoRGB((id * MANGA_CHAPTERS + n) / 13f, 0.6f, 0.8f)
        for (x in 0 until 90) for (y in 0 until 120) image.setRGB(x, y, if (y / 20 < page && y % 20 in 6..13 && x in 15..74) -1 else colour)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** The manga site's source (kind 2: image books); its content rule reads a chapter's pictures as img tags. */
    private fun mangaSourcesJson(): String = """[
{"bookSourceUrl":"$baseUrl/m","bookSourceName":"站点戊","bookSourceGroup":"漫画","bookSourceType":2,"customOrder":4,"enabled":true,"enabledExplore":true,"lastUpdateTime":1,
 "searchUrl":"/m/search?key={{key}}",
 "exploreUrl":"全部::/m/explore",
 "ruleSearch":{"bookList":".list li.book","name":"a.name@text","author":"span.author@text","bookUrl":"a.name@href"},
 "ruleBookInfo":{"name":"h1.name@text","author":"span.author@text","intro":"p.intro@text","tocUrl":"a.toc@href"},
 "ruleToc":{"chapterList":"ul.toc li a","chapterName":"@text","chapterUrl":"@href"},
 "ruleContent":{"content":"#pages img@all"}}
]"""

    /** Site b's book: its info with the TOC in one JSON. */
    private fun bookJson(id: Int) = (1..CHAPTERS).joinToString(",",
        "{\"title\":\"${name(id)}\",\"writer\":\"${author(id)}\",\"cat\":\"${category(id)}\",\"desc\":\"${intro(id)}\",\"chapters\":[", "]}") {
        "{\"name\":\"${chapterTitle(id, it)}\",\"url\":\"/b/book/$id/$it\"}"
    }

    private fun chapterJson(id: Int, chapter: Int) = if (chapter !in 1..CHAPTERS) "" else
        (1..5).joinToString("\\n", "{\"text\":\"", "\"}") { "${name(id)}，${chapterTitle(id, chapter)}，乙站第${it}段。" }

    /** Both sites' sources; the site's address fills bookSourceUrl, every rule URL is relative to it. */
    private fun sourcesJson(): String = """[
{"bookSourceUrl":"$baseUrl/a","bookSourceName":"站点甲","bookSourceGroup":"测试","customOrder":0,"enabled":true,"enabledExplore":true,"lastUpdateTime":1,
 "searchUrl":"/a/search?key={{key}}&page={{page}}",
 "exploreUrl":"@js:var sort = infoMap.get('排序') == '最新' ? 'new' : 'hot'; JSON.stringify([{title:'排序',type:'select',chars:['热门','最新']},{title:'全部',type:'button',action:'java.open(\"explore\", \"/a/explore?cat=全部&page={{page}}\", \"全部\")'}].concat(['玄幻','都市','历史'].map(function(c){return {title:c,url:'/a/explore?cat='+c+'&sort='+sort+'&page={{page}}'}})))",
 "ruleSearch":{"checkKeyWord":"青","bookList":".list li.book","name":"a.name@text","author":"span.author@text","kind":"span.kind@text","intro":"p.intro@text","lastChapter":"span.last@text","bookUrl":"a.name@href"},
 "ruleBookInfo":{"name":"h1.name@text","author":"span.author@text","kind":"span.kind@text","intro":"p.intro@text","tocUrl":"a.toc@href"},
 "ruleToc":{"chapterList":"ul.toc li a","chapterName":"@text","chapterUrl":"@href"},
 "ruleContent":{"content":"#content p@text"}},
{"bookSourceUrl":"$baseUrl/b","bookSourceName":"站点乙","bookSourceGroup":"测试,接口","customOrder":1,"enabled":true,"enabledExplore":true,"lastUpdateTime":1,
 "searchUrl":"/b/search,{\"method\":\"POST\",\"body\":\"wd={{key}}&p={{page}}\"}",
 "exploreUrl":"玄幻::/b/explore?cat=玄幻&p={{page}}&&都市::/b/explore?cat=都市&p={{page}}",
 "ruleSearch":{"bookList":"$.data[*]","name":"$.title","author":"$.writer","kind":"$.cat","intro":"$.desc","bookUrl":"$.id@js:'/b/book/' + result"},
 "ruleBookInfo":{"name":"$.title","author":"$.writer","kind":"$.cat","intro":"$.desc"},
 "ruleToc":{"chapterList":"$.chapters[*]","chapterName":"$.name","chapterUrl":"$.url"},
 "ruleContent":{"content":"$.text"}}
]"""

    companion object {
        const val PAGE_SIZE = 10
        const val CHAPTERS = 20
        private val ADJ = listOf("青", "赤", "白", "玄", "金", "苍", "紫", "碧", "银", "墨")
        private val NOUN = listOf("云记", "山传", "剑录", "城志", "海歌", "月谈", "风吟", "星图", "河梦")
        val CATEGORIES = listOf("玄幻", "都市", "历史")
        private val BOOKS = (0 until 90).toList()
        const val SEASONS = 2
        const val EPISODES = 4
        private val VIDEOS = (0 until 6).toList()
        private val DIGITS = listOf("111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111")

        /** The four-digit verification code of a token. */
        fun code(token: String) = "%04d".format(Math.floorMod(token.hashCode(), 10000))

        fun videoName(id: Int) = ADJ[id] + "影集"

        private const val MANGA_CHAPTERS = 3
        private const val MANGA_PAGES = 3
        private val MANGAS = (0 until 4).toList()

        private fun mangaName(id: Int) = ADJ[id] + "画集"

        fun name(id: Int) = ADJ[id % ADJ.size] + NOUN[id / ADJ.size]
        fun author(id: Int) = "作者${id % 7 + 1}"
        fun category(id: Int) = CATEGORIES[id % CATEGORIES.size]
        private fun intro(id: Int) = "${name(id)}是${author(id)}写的${category(id)}故事。"
        private fun chapterTitle(id: Int, chapter: Int) = "第${chapter}章 ${name(id)}"
    }
}

/** Starts the site: `java -cp <test classes and jars> stubs.booksite.BookSiteKt [port]`. */
fun main(args: Array<String>) {
    val site = BookSite(args.firstOrNull()?.toIntOrNull() ?: 8765).start()
    println("book site at ${site.baseUrl}, sources at ${site.baseUrl}/sources.json")
}
