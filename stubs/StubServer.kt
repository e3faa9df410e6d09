/*
 * Stub API server: a small stand-in for the novel API server, whose host the app hides and which
 * can't be had here. It answers every path ApiClient calls, computed from a data file (books and
 * their chapters, stubs/books.json by default) and the request; reading progress lives in memory.
 * Start: mvn -q test-compile exec:java -Dexec.args="8080 stubs/books.json"
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StubServer(private val dataFile: File) {
    private class Chapter(val idx: Int, val id: Int, val title: String, val content: String, val isNotice: Int)
    private class BookData(val fields: JsonObject, val hot: Int, val chapters: List<Chapter>) {
        val slug = str("slug")
        fun str(k: String) = fields[k]?.jsonPrimitive?.content ?: ""
        fun num(k: String) = fields[k]?.jsonPrimitive?.int ?: 0
    }
    private class Saved(val idx: Int, val percent: Double, val chapterTitle: String, val updatedAt: String, val seq: Long)

    private val books: List<BookData> = Json.parseToJsonElement(dataFile.readText()).jsonObject["books"]!!.jsonArray.map { b ->
        val o = b.jsonObject
        val id = o["id"]!!.jsonPrimitive.int
        val chapters = o["chapters"]?.jsonArray.orEmpty().mapIndexed { i, c ->
            val co = c.jsonObject
            Chapter(i + 1, id * 10000 + i + 1, co["title"]!!.jsonPrimitive.content,
                co["content"]?.jsonPrimitive?.content ?: "", co["is_notice"]?.jsonPrimitive?.int ?: 0)
        }
        BookData(JsonObject(o - "chapters" - "hot"), o["hot"]?.jsonPrimitive?.int ?: 0, chapters)
    }

    /** device -> slug -> progress, kept in memory only. */
    private val progress = HashMap<String, LinkedHashMap<String, Saved>>()
    private var seq = 0L
    private var server: HttpServer? = null

    /** Starts on [port] (0: a free one) and returns the port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        return s.address.port
    }

    fun stop() { server?.stop(0) }

    private fun words(text: String) = text.count { !it.isWhitespace() }

    private fun bookJson(b: BookData): JsonObject = buildJsonObject {
        b.fields.forEach { (k, v) -> put(k, v) }
        put("chapter_count", b.chapters.size)
        put("latest_chapter", b.chapters.lastOrNull()?.title ?: "")
        if ("word_count" !in b.fields) put("word_count", b.chapters.sumOf { words(it.content) })
    }

    private fun metaJson(c: Chapter) = buildJsonObject {
        put("id", c.id); put("idx", c.idx); put("title", c.title)
        put("word_count", words(c.content)); put("is_notice", c.isNotice)
    }

    private fun navJson(c: Chapter?): JsonElement = c?.let { buildJsonObject { put("idx", it.idx); put("title", it.title) } } ?: JsonNull

    private fun page(list: List<BookData>, page: Int, size: Int) = buildJsonObject {
        put("total", list.size); put("page", page); put("size", size)
        put("hasMore", page * size < list.size)
        put("items", JsonArray(list.drop((page - 1) * size).take(size).map { bookJson(it) }))
    }

    private fun progressJson(device: String, b: BookData, p: Saved) = buildJsonObject {
        put("device_id", device); put("book_id", b.num("id")); put("idx", p.idx); put("percent", p.percent)
        put("chapter_title", p.chapterTitle); put("updated_at", p.updatedAt)
        listOf("title", "author", "cover_url", "slug", "category").forEach { put(it, b.str(it)) }
        put("chapter_count", b.chapters.size)
    }

    private class Fail(val code: Int, message: String) : Exception(message)

    private fun book(slug: String) = books.firstOrNull { it.slug == slug } ?: throw Fail(404, "书籍不存在：$slug")

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2); k to URLDecoder.decode(v, "UTF-8")
        }
        fun int(k: String, def: Int) = q[k]?.toIntOrNull() ?: def
        val seg = path.trim('/').split('/')
        try {
            if (seg[0] == "covers") {
                val f = File(dataFile.absoluteFile.parentFile, path.trimStart('/'))
                if (!f.isFile) throw Fail(404, "no cover")
                return send(ex, 200, f.readBytes(), "image/png")
            }
            val data: JsonElement = when {
                path == "/api/health" -> buildJsonObject {
                    put("status", "ok"); put("books", books.size)
                    put("chapters", books.sumOf { it.chapters.size }); put("time", Instant.now().toString())
                }
                path == "/api/categories" -> JsonArray(books.groupBy { it.str("category") }.map { (c, l) ->
                    buildJsonObject { put("category", c); put("n", l.size) }
                })
                path == "/api/books" -> {
                    val cat = q["category"].orEmpty(); val kw = q["keyword"].orEmpty()
                    var list = books.filter { (cat.isEmpty() || it.str("category") == cat) && (kw.isEmpty() || matches(it, kw)) }
                    if (q["sort"] == "updated") list = list.sortedByDescending { it.str("updated_at") }
                    page(list, int("page", 1), int("size", 20))
                }
                path == "/api/latest" -> JsonArray(books.sortedByDescending { it.str("updated_at") }.take(int("size", 20)).map { bookJson(it) })
                path == "/api/rank" -> JsonArray(books.sortedByDescending { it.hot }.take(int("size", 50)).map { bookJson(it) })
                path == "/api/search" -> page(books.filter { matches(it, q["q"].orEmpty()) }, int("page", 1), 20)
                seg.size == 3 && seg[1] == "books" -> {
                    val b = book(seg[2]); val n = int("chapters", 300)
                    buildJsonObject {
                        put("book", bookJson(b)); put("chapters", JsonArray(b.chapters.take(n).map { metaJson(it) }))
                        put("chapterTotal", b.chapters.size); put("chapterSize", n)
                    }
                }
                seg.size == 4 && seg[1] == "books" && seg[3] == "chapters" -> {
                    val b = book(seg[2]); val p = int("page", 1); val size = int("size", 300)
                    buildJsonObject {
                        put("total", b.chapters.size); put("page", p); put("size", size)
                        put("hasMore", p * size < b.chapters.size)
                        put("items", JsonArray(b.chapters.drop((p - 1) * size).take(size).map { metaJson(it) }))
                    }
                }
                seg.size == 4 && seg[1] == "chapters" -> {
                    val b = book(seg[2]); val i = seg[3].toIntOrNull() ?: 0
                    val c = b.chapters.getOrNull(i - 1) ?: throw Fail(404, "章节不存在：$i")
                    buildJsonObject {
                        put("book", buildJsonObject {
                            put("id", b.num("id")); put("slug", b.slug); put("title", b.str("title"))
                            put("author", b.str("author")); put("chapter_count", b.chapters.size)
                        })
                        put("chapter", buildJsonObject {
                            metaJson(c).forEach { (k, v) -> put(k, v) }
                            put("content", c.content); put("is_empty", c.content.isBlank())
                        })
                        put("prev", navJson(b.chapters.getOrNull(i - 2))); put("next", navJson(b.chapters.getOrNull(i)))
                    }
                }
                path == "/api/progress" && ex.requestMethod == "POST" -> {
                    val req = Json.parseToJsonElement(ex.requestBody.readBytes().toString(Charsets.UTF_8)).jsonObject
                    val device = req["device"]!!.jsonPrimitive.content
                    val b = book(req["slug"]!!.jsonPrimitive.content)
                    val saved = Saved(req["idx"]!!.jsonPrimitive.int, req["percent"]?.jsonPrimitive?.double ?: 0.0,
                        req["chapterTitle"]?.jsonPrimitive?.content ?: "", Instant.now().toString(), ++seq)
                    synchronized(progress) { progress.getOrPut(device) { LinkedHashMap() }[b.slug] = saved }
                    progressJson(device, b, saved)
                }
                path == "/api/progress" -> {
                    val device = q["device"].orEmpty()
                    val mine = synchronized(progress) { progress[device]?.toList().orEmpty() }
                    JsonArray(mine.sortedByDescending { it.second.seq }.take(int("limit", 100)).map { (slug, p) -> progressJson(device, book(slug), p) })
                }
                seg.size == 3 && seg[1] == "progress" && ex.requestMethod == "DELETE" -> {
                    val removed = synchronized(progress) { progress[q["device"].orEmpty()]?.remove(seg[2]) }
                    buildJsonObject { put("removed", if (removed != null) 1 else 0) }
                }
                seg.size == 3 && seg[1] == "progress" -> {
                    val device = q["device"].orEmpty(); val b = book(seg[2])
                    synchronized(progress) { progress[device]?.get(b.slug) }?.let { progressJson(device, b, it) } ?: JsonNull
                }
                else -> throw Fail(404, "未知接口：$path")
            }
            reply(ex, 200, buildJsonObject { put("ok", true); put("data", data) })
        } catch (e: Fail) {
            reply(ex, e.code, buildJsonObject { put("ok", false); put("error", e.message) })
        } catch (e: Exception) {
            reply(ex, 400, buildJsonObject { put("ok", false); put("error", "请求有误：${e.message}") })
        }
    }

    private fun matches(b: BookData, kw: String) = kw.isNotBlank() && (b.str("title").contains(kw) || b.str("author").contains(kw))

    private fun reply(ex: HttpExchange, code: Int, body: JsonObject) =
        send(ex, code, body.toString().toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = StubServer(File(args.getOrElse(1) { "stubs/books.json" })).start(args.getOrElse(0) { "8080" }.toInt())
            println("Stub API server on http://127.0.0.1:$port")
        }
    }
}
