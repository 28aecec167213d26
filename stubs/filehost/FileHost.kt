// Stand-in direct-link file host for runs and tests: an HTTP server on this machine that stores uploads and serves them back by their link.
package stubs.filehost

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.file.Files
import java.util.UUID

/**
 * `POST /upload` (multipart form: part `file` with its file name and type, field `expires` = ms
 * time) stores the file in [dir] and answers its link `/f/<id>/<name>` as plain text; `GET` of a
 * link answers the stored bytes with their type until `expires`, then 404.
 */
class FileHost(port: Int = 0, private val dir: File = Files.createTempDirectory("filehost").toFile()) {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/upload") { exchange -> answer(exchange) { upload(exchange) } }
        server.createContext("/f/") { exchange -> answer(exchange) { download(exchange) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private class Reply(val code: Int, val type: String, val body: ByteArray)

    private fun answer(exchange: HttpExchange, block: () -> Reply) {
        val reply = runCatching(block).getOrElse { Reply(400, "text/plain", (it.message ?: "bad request").toByteArray()) }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun upload(exchange: HttpExchange): Reply {
        require(exchange.requestMethod == "POST") { "POST only" }
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            .substringAfter("boundary=", "").trim('"')
        require(boundary.isNotEmpty()) { "multipart form expected" }
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        var fileName = ""
        var type = "application/octet-stream"
        var content: ByteArray? = null
        var expires = Long.MAX_VALUE
        body.split("--$boundary").forEach { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            if (head.isEmpty()) return@forEach
            val value = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            when (name) {
                "file" -> {
                    fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
                    type = Regex("Content-Type: *(.+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)?.trim() ?: type
                    content = value.toByteArray(Charsets.ISO_8859_1)
                }
                "expires" -> expires = value.trim().toLong()
            }
        }
        val bytes = content ?: throw IllegalArgumentException("no file part")
        val id = UUID.randomUUID().toString().replace("-", "")
        val stored = File(dir, id).apply { mkdirs() }
        File(stored, "data").writeBytes(bytes)
        File(stored, "meta").writeText("$type\n$expires")
        val safeName = fileName.ifBlank { "file" }.toByteArray(Charsets.ISO_8859_1).toString(Charsets.UTF_8)
        val link = "$baseUrl/f/$id/" + URLEncoder.encode(safeName, "UTF-8").replace("+", "%20")
        return Reply(200, "text/plain; charset=utf-8", link.toByteArray())
    }

    private fun download(exchange: HttpExchange): Reply {
        val id = URLDecoder.decode(exchange.requestURI.path.removePrefix("/f/").substringBefore('/'), "UTF-8")
        val stored = File(dir, id.filter { it.isLetterOrDigit() })
        val meta = File(stored, "meta").takeIf { id.isNotEmpty() && it.isFile }?.readLines()
        if (meta == null || meta[1].toLong() < System.currentTimeMillis()) {
            return Reply(404, "text/plain", "not found".toByteArray())
        }
        return Reply(200, meta[0], File(stored, "data").readBytes())
    }
}

fun main(args: Array<String>) {
    val host = FileHost(args.firstOrNull()?.toInt() ?: 8766).start()
    println("file host at ${host.baseUrl}")
}
