/*
 * Calls an S3-compatible bucket with plain OkHttp requests: each public operation turns a key into
 * a path under the bucket and root via fullKey and objectPath, then call URL-encodes path and
 * query, signs them with SigV4 using the container's keys and region, executes synchronously and
 * throws IOException for error statuses. list follows continuation tokens through ListObjectsV2
 * XML pages, and each public method closes the response it gets.
 */
package io.legado.app.lib.cloud

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.w3c.dom.Element
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Object storage of one [S3Container] over the S3 REST API (path-style addressing, requests signed
 * with AWS signature version 4). Keys are relative to the container's root path. Blocking calls:
 * run them off the main thread.
 */
class S3Client(private val container: S3Container) {

    companion object {
        /**
         * One client with a 60 s read timeout, shared by all S3Client instances.
         */
        private val client by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }
        private val hex = "0123456789abcdef".toCharArray()
    }

    /**
     * Reads the whole file into memory; the payload hash needs every byte before sending.
     */
    fun put(key: String, file: File) = put(key, file.readBytes())

    fun put(key: String, bytes: ByteArray) {
        call("PUT", objectPath(key), emptyMap(), bytes).close()
    }

    /** The object's bytes, or null when there is no such object. */
    fun getOrNull(key: String): ByteArray? {
        val response = call("GET", objectPath(key), emptyMap(), null, allow404 = true)
        // A 404 passes through call here; use closes the response in both cases.
        return response.use { if (it.code == 404) null else it.body.bytes() }
    }

    fun download(key: String, dest: File) {
        val bytes = getOrNull(key) ?: throw IOException("S3 404: $key")
        dest.parentFile?.mkdirs()
        dest.writeBytes(bytes)
    }

    fun delete(key: String) {
        // A missing object counts as deleted, so 404 raises nothing.
        call("DELETE", objectPath(key), emptyMap(), null, allow404 = true).close()
    }

    /** The objects under [prefix] (relative to the root path), at most [maxKeys] when given. */
    fun list(prefix: String, maxKeys: Int? = null): List<CloudStorageFile> {
        val files = arrayListOf<CloudStorageFile>()
        var token: String? = null
        do {
            // ListObjectsV2; with root "backup" an empty prefix lists "backup/". The listed keys,
            // and so each path, include the root path.
            val query = sortedMapOf("list-type" to "2", "prefix" to fullKey(prefix))
            token?.let { query["continuation-token"] = it }
            maxKeys?.let { query["max-keys"] = it.toString() }
            val xml = call("GET", "/" + container.bucket, query, null).use { it.body.string() }
            val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(xml.byteInputStream()).documentElement
            val contents = doc.getElementsByTagName("Contents")
            for (i in 0 until contents.length) {
                val item = contents.item(i) as Element
                val path = item.text("Key")
                files += CloudStorageFile(
                    name = path.substringAfterLast('/'),
                    path = path,
                    size = item.text("Size").toLongOrNull() ?: 0L,
                    lastModify = parseTime(item.text("LastModified"))
                )
            }
            // A token is kept only when IsTruncated is "true"; otherwise the loop ends after this
            // page.
            token = doc.getElementsByTagName("NextContinuationToken").item(0)?.textContent
                ?.takeIf { doc.getElementsByTagName("IsTruncated").item(0)?.textContent == "true" }
        } while (token != null && (maxKeys == null || files.size < maxKeys))
        return files
    }

    private fun Element.text(tag: String) =
        getElementsByTagName(tag).item(0)?.textContent.orEmpty()

    private fun parseTime(text: String): Long {
        // Tries the millisecond form first, then whole seconds; text that neither parses gives 0.
        for (pattern in listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'")) {
            val format = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            runCatching { return format.parse(text)!!.time }
        }
        return 0L
    }

    private fun fullKey(key: String): String {
        // Slashes are trimmed, so "/backup/" and "backup" both give "backup/<key>"; an empty root
        // leaves the key as is.
        val root = container.rootPath.trim('/')
        return if (root.isEmpty()) key else "$root/$key"
    }

    private fun objectPath(key: String) = "/" + container.bucket + "/" + fullKey(key)

    private fun call(
        method: String,
        path: String,
        query: Map<String, String>,
        body: ByteArray?,
        allow404: Boolean = false,
    ): okhttp3.Response {
        val base = container.endpoint.trimEnd('/').toHttpUrl()
        // Each segment is encoded on its own so the separating slashes stay literal; the same
        // string goes into both the URL and the canonical request.
        val encodedPath = path.split('/').joinToString("/") { uriEncode(it) }
        // The canonical query must list names in sorted order, encoded the same way as in the URL.
        val encodedQuery = query.toSortedMap().entries.joinToString("&") {
            uriEncode(it.key) + "=" + uriEncode(it.value)
        }
        val url = base.newBuilder().encodedPath(encodedPath)
            .encodedQuery(encodedQuery.ifEmpty { null }).build()
        // Bodyless GET and DELETE hash the empty byte array.
        val payloadHash = sha256Hex(body ?: ByteArray(0))
        val now = Date()
        val amzDate = utcFormat("yyyyMMdd'T'HHmmss'Z'").format(now)
        // amzDate is yyyyMMdd'T'HHmmss'Z' in UTC, so its first eight characters are the date stamp
        // the scope needs.
        val dateStamp = amzDate.substring(0, 8)
        // Must equal the Host header OkHttp sends: a non-default port is included, so an http
        // endpoint on port 9000 signs host:9000.
        val host = url.host + if (url.port != HttpUrl.defaultPort(url.scheme)) ":${url.port}" else ""
        val signedHeaders = "host;x-amz-content-sha256;x-amz-date"
        // Method, path, query, the three signed headers in sorted order each ending in a newline,
        // their names, and the payload hash, joined by newlines.
        val canonicalRequest = listOf(
            method, encodedPath, encodedQuery,
            "host:$host\nx-amz-content-sha256:$payloadHash\nx-amz-date:$amzDate\n",
            signedHeaders, payloadHash
        ).joinToString("\n")
        val scope = "$dateStamp/${container.region}/s3/aws4_request"
        val stringToSign = "AWS4-HMAC-SHA256\n$amzDate\n$scope\n" +
            sha256Hex(canonicalRequest.toByteArray())
        var key = ("AWS4" + container.secretKey).toByteArray()
        // The signing key is HMAC-chained from "AWS4" plus the secret through date, region,
        // service and the terminator.
        for (part in listOf(dateStamp, container.region, "s3", "aws4_request")) key = hmac(key, part)
        val signature = hmac(key, stringToSign).toHex()
        val request = Request.Builder().url(url)
            .header("x-amz-date", amzDate)
            .header("x-amz-content-sha256", payloadHash)
            .header(
                "Authorization",
                "AWS4-HMAC-SHA256 Credential=${container.accessKey}/$scope, " +
                    "SignedHeaders=$signedHeaders, Signature=$signature"
            )
            .method(method, body?.toRequestBody())
            .build()
        val response = client.newCall(request).execute()
        // A 404 returned under allow404 is still open; the caller must close it.
        if (response.isSuccessful || (allow404 && response.code == 404)) return response
        // S3 error bodies are XML; the <Message> text is used, else the HTTP reason phrase.
        val message = response.use { it.body.string() }
            .substringAfter("<Message>", "").substringBefore("</Message>")
        throw IOException("S3 ${response.code}: ${message.ifEmpty { response.message }}")
    }

    private fun utcFormat(pattern: String) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun uriEncode(text: String): String {
        val out = StringBuilder()
        for (byte in text.toByteArray()) {
            // Masking with 0xff makes the UTF-8 byte unsigned, so hex is indexed 0..15 by nibble:
            // a space (0x20) becomes %20 and é becomes %C3%A9.
            val c = byte.toInt() and 0xff
            if (c in 'A'.code..'Z'.code || c in 'a'.code..'z'.code || c in '0'.code..'9'.code ||
                c == '-'.code || c == '_'.code || c == '.'.code || c == '~'.code
            ) out.append(c.toChar()) else out.append('%').append(hex[c shr 4].uppercaseChar())
                .append(hex[c and 15].uppercaseChar())
        }
        return out.toString()
    }

    private fun sha256Hex(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).toHex()

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
            .doFinal(data.toByteArray())

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }
}
