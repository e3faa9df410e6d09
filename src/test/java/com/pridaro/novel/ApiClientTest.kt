/*
 * Exercises ApiClient against the data served through StubRule. The first test walks the public
 * reads and then the per-device progress calls in order, and each step relies on the one before
 * it. The second test checks that an unknown book, a non-JSON body and a refused connection each
 * surface as ApiException with readable text.
 */
package com.pridaro.novel

import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.HealthData
import com.pridaro.novel.data.SaveProgressReq
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @get:Rule val stub = StubRule()

    @Test
    fun publicCallsAnswerFromTheServer() = runBlocking {
        // These counts and titles are those of the stub's default data.
        assertEquals(5, ApiClient.health().books)
        assertEquals(listOf("历史" to 1, "玄幻" to 2, "都市" to 2), ApiClient.categories().map { it.category to it.n })
        assertEquals(listOf("星海录", "云中剑"), ApiClient.books(category = "玄幻").items.map { it.title })
        assertEquals(listOf("城市灯火"), ApiClient.latest(1).map { it.title })
        assertEquals("星海录", ApiClient.rank().first().title)
        assertEquals(setOf("星海录", "云中剑"), ApiClient.search("苏青").items.map { it.title }.toSet())
        val detail = ApiClient.bookDetail("shan-he-ji", chapters = 2)
        assertEquals(2, detail.chapters.size)
        assertEquals(5, detail.chapterTotal)
        // With page size 2, page 2 skips idx 1 and 2, so it holds 3 and 4. With 5 chapters in
        // total, more remain.
        val page = ApiClient.chapters("shan-he-ji", page = 2, size = 2)
        assertEquals(listOf(3, 4), page.items.map { it.idx })
        assertTrue(page.hasMore)
        // Chapter 1 has no previous chapter, and its next chapter is idx 2.
        val first = ApiClient.reader("shan-he-ji", 1)
        assertNull(first.prev)
        assertEquals(2, first.next?.idx)
        assertTrue(first.chapter.content.startsWith("天还没亮"))

        val device = "device-1"
        // Progress starts empty, then the test saves two books. The list is expected with the
        // later-saved book first, and the delete reports one removal.
        assertNull(ApiClient.progressOf(device, "xing-hai-lu"))
        ApiClient.saveProgress(SaveProgressReq(device, "xing-hai-lu", 2, 0.5, "第二章 罗盘"))
        ApiClient.saveProgress(SaveProgressReq(device, "shan-he-ji", 3, 0.1, "第三章 山寺"))
        assertEquals(0.5, ApiClient.progressOf(device, "xing-hai-lu")!!.percent, 0.0)
        val list = ApiClient.progressList(device)
        assertEquals(listOf("shan-he-ji", "xing-hai-lu"), list.map { it.slug })
        assertEquals("星海录", list[1].title)
        assertEquals(1, ApiClient.deleteProgress(device, "xing-hai-lu").removed)
        assertNull(ApiClient.progressOf(device, "xing-hai-lu"))
    }

    @Test
    fun failuresBecomeApiExceptionsWithReadableText() {
        val unknown = assertThrows(ApiClient.ApiException::class.java) { runBlocking { ApiClient.bookDetail("nope") } }
        assertEquals("书籍不存在：nope", unknown.message)
        // A body that isn't JSON (the cover image).
        assertThrows(ApiClient.ApiException::class.java) {
            // Fetching an image as JSON must fail as ApiException, not as a raw parsing error.
            runBlocking { ApiClient.get("/covers/shan-he-ji.png", HealthData.serializer()) }
        }
        // ServerSocket(0) takes a free port, and use closes it again, so nothing listens at that
        // address and the connection is refused.
        ApiClient.baseUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val closed = assertThrows(ApiClient.ApiException::class.java) { runBlocking { ApiClient.health() } }
        assertEquals("连不上服务器，请检查网络后重试", closed.message)
    }
}
