/*
 * Wraps a JSON HTTP API whose replies share one envelope of ok, error and data. Each public call
 * builds a relative path with its query string; get, post and delete move to the IO dispatcher and
 * pass a Request to execute. Execute runs it on the shared OkHttp client, reads the body and
 * decodes the envelope, then returns data or throws ApiException. progressOf repeats that pipeline
 * inline so that a missing record comes back as null instead of an error.
 */
package com.pridaro.novel.data

import android.util.Base64
import android.util.Log
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 极简单例 HTTP 客户端。
 *
 * API 基址不以明文写在源码里，而是以位移编码的形式存于 [Endpoint]，
 * 运行期解码。格式：baseUrl/api/xxx
 */
object ApiClient {

    /**
     * Unknown keys are ignored. coerceInputValues makes null or unknown enum values fall back to a
     * property's default. With explicitNulls off, absent nullable fields decode as null and null
     * fields are left out when saveProgress encodes.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
    }

    /**
     * One client serves every call, so connections are pooled and reused across requests.
     */
    private val client = OkHttpClient.Builder()
        // 连接超时：发起 TCP 握手的上限。保持 10s，网断时尽快失败。
        .connectTimeout(10, TimeUnit.SECONDS)
        // 读超时：等服务器回复的上限。
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        // 连接失败时自动重试（DNS 抖动/临时 socket 关闭等）。
        .retryOnConnectionFailure(true)
        .build()

    /** 可覆盖，默认 Endpoint.baseUrl()。 */
    var baseUrl: String = Endpoint.baseUrl()
        set(value) { field = value.trimEnd('/') }

    /** 构造完整请求 URL（已是绝对地址的原样返回）。 */
    internal fun url(path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) path
        else baseUrl.trimEnd('/') + if (path.startsWith("/")) path else "/$path"

    /** 把网络异常转成用户文案；其它异常用原 message。 */
    internal fun describe(e: Exception): String = when (e) {
        is UnknownHostException -> "网络不可用，请检查手机网络"
        is SocketTimeoutException -> "连接超时，请稍后重试"
        is ConnectException -> "连不上服务器，请检查网络后重试"
        else -> e.message ?: "未知错误"
    }

    /**
     * Execute blocks its thread, so all three verbs wrap it in Dispatchers.IO.
     */
    suspend fun <T> get(path: String, serializer: kotlinx.serialization.KSerializer<T>): T =
        withContext(Dispatchers.IO) {
            val req = Request.Builder().url(url(path)).get().build()
            execute(req, serializer)
        }

    suspend fun <T> post(path: String, body: String, serializer: kotlinx.serialization.KSerializer<T>): T =
        withContext(Dispatchers.IO) {
            val req = Request.Builder()
                .url(url(path))
                .post(body.toRequestBody(JSON_TYPE))
                .build()
            execute(req, serializer)
        }

    suspend fun <T> delete(path: String, serializer: kotlinx.serialization.KSerializer<T>): T =
        withContext(Dispatchers.IO) {
            val req = Request.Builder().url(url(path)).delete().build()
            execute(req, serializer)
        }

    private fun <T> execute(req: Request, serializer: kotlinx.serialization.KSerializer<T>): T {
        val response = try {
            client.newCall(req).execute()
        } catch (e: IOException) {
            throw ApiException(describe(e))
        }
        // use() closes the response after reading the body; a null body becomes "" so it reaches
        // the blank check below.
        val text = response.use { r -> r.body?.string() ?: "" }
        val code = response.code
        // An empty reply fails before decoding and keeps the status, for example a 502 with no
        // body gives "服务器无响应（HTTP 502）".
        if (text.isBlank()) throw ApiException("服务器无响应（HTTP $code）")
        // 反序列化失败时记录请求 URL 与状态码，并给出可读文案。
        val resp = try {
            // The envelope serializer is parameterised by the caller's serializer, so one ApiResp
            // type carries every payload.
            json.decodeFromString(ApiResp.serializer(serializer), text)
        } catch (e: Exception) {
            Log.e("", "${req.url} -> HTTP $code")
            throw ApiException("$code：${req.url}")
        }
        // ok=false is a failure even under HTTP 200; without an error string the message falls
        // back to, for example, "404 错误".
        if (!resp.ok) throw ApiException(resp.error ?: "$code 错误")
        // ok with null data also fails here, so only progressOf can return an absent payload.
        return resp.data ?: throw ApiException("服务器返回空数据")
    }

    /**
     * All transport, decode and server failures reach callers as this one type, with display text
     * as its message.
     */
    class ApiException(message: String) : Exception(message)

    // ---- 公开接口 ----

    suspend fun health(): HealthData =
        get("/api/health", HealthData.serializer())

    suspend fun categories(): List<CategoryCount> =
        get("/api/categories", ListSerializer(CategoryCount.serializer()))

    /**
     * Page, size and sort go in raw, while category and keyword are URL-encoded and appended only
     * when not blank. For example, books(2) gives "/api/books?page=2&size=20&sort=updated".
     */
    suspend fun books(
        page: Int = 1,
        size: Int = 20,
        category: String = "",
        keyword: String = "",
        sort: String = "updated",
    ): BookPage = get(
        "/api/books?page=$page&size=$size&sort=$sort" +
            (if (category.isNotBlank()) "&category=${enc(category)}" else "") +
            (if (keyword.isNotBlank()) "&keyword=${enc(keyword)}" else ""),
        BookPage.serializer()
    )

    suspend fun latest(size: Int = 20): List<Book> =
        get("/api/latest?size=$size", ListSerializer(Book.serializer()))

    suspend fun rank(size: Int = 50): List<Book> =
        get("/api/rank?size=$size", ListSerializer(Book.serializer()))

    suspend fun search(q: String, page: Int = 1): BookPage =
        get("/api/search?q=${enc(q)}&page=$page", BookPage.serializer())

    /**
     * The slug is placed into the path without encoding, so callers must pass a path-safe value.
     */
    suspend fun bookDetail(slug: String, chapters: Int = 300): BookDetail =
        get("/api/books/$slug?chapters=$chapters", BookDetail.serializer())

    suspend fun chapters(slug: String, page: Int = 1, size: Int = 300): ChapterPage =
        get("/api/books/$slug/chapters?page=$page&size=$size", ChapterPage.serializer())

    suspend fun reader(slug: String, idx: Int): ReaderData =
        get("/api/chapters/$slug/$idx", ReaderData.serializer())

    // ---- 阅读进度同步 ----

    /** 列出设备的阅读进度记录 */
    suspend fun progressList(device: String): List<Progress> =
        get("/api/progress?device=${enc(device)}&limit=100", ListSerializer(Progress.serializer()))

    /** 单本进度：无记录时 data=null，返回 null */
    suspend fun progressOf(device: String, slug: String): Progress? = withContext(Dispatchers.IO) {
        // Same steps as execute, but the decode result keeps data nullable.
        val req = Request.Builder().url(url("/api/progress/$slug?device=${enc(device)}")).get().build()
        val response = try {
            client.newCall(req).execute()
        } catch (e: IOException) { throw ApiException(describe(e)) }
        val text = response.use { r -> r.body?.string() ?: "" }
        val code = response.code
        if (text.isBlank()) throw ApiException("服务器无响应（HTTP $code）")
        val resp = try {
            json.decodeFromString(ApiResp.serializer(Progress.serializer()), text)
        } catch (e: Exception) { throw ApiException("$code") }
        if (!resp.ok) throw ApiException(resp.error ?: "$code 错误")
        // ok with data=null means this device has no record for the book.
        resp.data   // 可空
    }

    /** 上报阅读进度 */
    suspend fun saveProgress(req: SaveProgressReq): Progress =
        post("/api/progress", json.encodeToString(SaveProgressReq.serializer(), req),
            Progress.serializer())

    suspend fun deleteProgress(device: String, slug: String): RemovedResp =
        delete("/api/progress/$slug?device=${enc(device)}", RemovedResp.serializer())

    /**
     * Form encoding turns spaces into "+" and other non-ASCII text into %XX UTF-8 bytes.
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * API 基址：字面量经位移编码 + base64，按 key 数组异或还原。
     * 固定密钥异或无法抗静态分析。
     */
    private object Endpoint {
        private const val HOST_ENC = ""
        private val K_HOST = intArrayOf()

        // 位移编码的逆运算：每 8 个字符中前 4 个减 (i%4+1)，后 4 个加 (i%4+1)
        private fun unshift(src: String): String {
            val out = StringBuilder(src.length)
            var i = 0
            // Each character shifts by i%4+1, which is 1 to 4, and the sign depends on i%8. For
            // example, i=9 gives i%8=1, so it subtracts 2, while i=13 gives i%8=5, so it adds 2.
            for (ch in src) { out.append(if (i % 8 < 4) ch - (i % 4 + 1) else ch + (i % 4 + 1)); i++ }
            return out.toString()
        }

        private fun decode(enc: String, key: IntArray): String {
            val raw = Base64.decode(unshift(enc), Base64.DEFAULT)
            // Masking with 0xFF reads the byte as unsigned before the XOR, and the key repeats
            // every key.size bytes.
            val out = ByteArray(raw.size) { i -> ((raw[i].toInt() and 0xFF) xor key[i % key.size]).toByte() }
            return String(out, Charsets.UTF_8)
        }

        // Computed once, on first access to Endpoint, which happens while ApiClient initialises
        // baseUrl.
        val host: String = decode(HOST_ENC, K_HOST)

        // The trailing slash stays, because a property initializer skips the baseUrl setter's
        // trim; url() trims again for that reason.
        fun baseUrl(): String = "https://$host/"
    }
}
