package com.pridaro.novel

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.ui.AppState
import java.io.File
import org.junit.rules.ExternalResource
import stubs.StubServer

/** Starts the stub API server on a free port with [data] (the shipped data file by default) and points ApiClient at it. */
class StubRule(private val data: () -> File = { File("stubs/books.json") }) : ExternalResource() {
    lateinit var server: StubServer
    var port = 0

    public override fun before() {
        server = StubServer(data())
        port = server.start()
        ApiClient.baseUrl = "http://127.0.0.1:$port"
        AppState.readerDarkOverride = null
    }

    public override fun after() = server.stop()
}

/**
 * A data file with 25 books in 玄幻 (for paging), 3 in 都市, and 长河 (id 100): 350 chapters of
 * [paragraphs] paragraphs each.
 */
fun bigData(paragraphs: Int = 30): File {
    fun chapter(t: String, n: Int) = """{"title":"$t","content":"${(1..n).joinToString("\\n") { "$t 的第 $it 段。" }}"}"""
    val books = (1..28).map { i ->
        val cat = if (i <= 25) "玄幻" else "都市"
        """{"id":$i,"slug":"b$i","title":"书$i","author":"作者$i","category":"$cat","hot":$i,""" +
            """"updated_at":"2026-01-${"%02d".format(i)}","chapters":[${chapter("书${i}第一章", 2)}]}"""
    } + """{"id":100,"slug":"long","title":"长河","author":"江流","category":"历史","hot":0,"updated_at":"2025-01-01",""" +
        """"intro":"${"很长的简介。".repeat(60)}","chapters":[${(1..350).joinToString(",") { chapter("第${it}章 长河$it", paragraphs) }}]}"""
    return File.createTempFile("books", ".json").apply { writeText("""{"books":[${books.joinToString(",")}]}""") ; deleteOnExit() }
}

fun ComposeTestRule.waitText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
    waitUntil(timeout) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    waitText(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
    waitForIdle()
}

fun ComposeTestRule.gone(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()
