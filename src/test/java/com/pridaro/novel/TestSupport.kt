package com.pridaro.novel

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import coil.Coil
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.ui.AppState
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import stubs.StubServer

/** Starts the stub API server on a free port with [data] (the shipped data file by default) and points ApiClient at it. */
class StubRule(var data: () -> File = { File("stubs/books.json") }) : ExternalResource() {
    lateinit var server: StubServer

    public override fun before() {
        server = StubServer(data())
        ApiClient.baseUrl = "http://127.0.0.1:${server.start()}"
        // Statics outlive a test's application: the reader's override and Coil's image loader.
        AppState.readerDarkOverride = null
        Coil.reset()
    }

    public override fun after() {
        launched?.close()
        launched = null
        server.stop()
    }
}

private var launched: ActivityScenario<MainActivity>? = null

/**
 * The compose rule, with the app's coroutines queued on the test's scheduler and run by the test
 * thread: by default they resume inline on the IO thread that answered them, beside the test.
 */
@OptIn(ExperimentalTestApi::class)
fun composeRule() = createEmptyComposeRule(StandardTestDispatcher())

/** A data file with 25 books in 玄幻 (for paging), 3 in 都市, and 长河: 350 chapters of [paragraphs] paragraphs. */
fun bigData(paragraphs: Int = 30): File {
    fun chapter(t: String, n: Int) = mapOf("title" to t, "content" to (1..n).joinToString("\n") { "$t 的第 $it 段。" })
    val books = (1..28).map { i ->
        mapOf("id" to i, "slug" to "b$i", "title" to "书$i", "author" to "作者$i", "category" to if (i <= 25) "玄幻" else "都市",
            "hot" to i, "updated_at" to "2026-01-%02d".format(i), "chapters" to listOf(chapter("书${i}第一章", 2)))
    } + mapOf("id" to 100, "slug" to "long", "title" to "长河", "author" to "江流", "category" to "历史", "hot" to 0,
        "updated_at" to "2025-01-01", "intro" to "很长的简介。".repeat(60),
        "chapters" to (1..350).map { chapter("第${it}章 长河$it", paragraphs) })
    return File.createTempFile("books", ".json").apply { writeText(toJson(mapOf("books" to books)).toString()); deleteOnExit() }
}

private fun toJson(v: Any?): JsonElement = when (v) {
    is Map<*, *> -> JsonObject(v.entries.associate { (k, x) -> k as String to toJson(x) })
    is List<*> -> JsonArray(v.map(::toJson))
    is Number -> JsonPrimitive(v)
    else -> JsonPrimitive(v as String)
}

/**
 * Waits for [condition], then for the app to settle (new gesture handlers start on the scheduler);
 * on a timeout the screen's tree goes to the test's output.
 */
private fun ComposeTestRule.await(condition: () -> Boolean) {
    try {
        waitUntil(10_000, condition)
    } catch (e: Throwable) {
        dump()
        throw e
    }
    waitForIdle()
}

fun ComposeTestRule.waitNode(matcher: SemanticsMatcher) = await { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

private fun ComposeTestRule.dump() = println("Screen:\n" + onAllNodes(isRoot()).onFirst().printToString(99))

fun ComposeTestRule.waitText(text: String, substring: Boolean = false) = waitNode(hasText(text, substring = substring))

fun ComposeTestRule.clickText(text: String, substring: Boolean = false) {
    waitText(text, substring)
    onAllNodesWithText(text, substring).onFirst().performClick()
    waitForIdle()
}

/** Taps the control described as [description]. */
fun ComposeTestRule.tap(description: String) {
    waitNode(hasContentDescription(description))
    onNodeWithContentDescription(description).performClick()
    waitForIdle()
}

/** Fails if a node with [text] lies on the screen (a lazy list may keep some off it). */
fun ComposeTestRule.assertGone(text: String, substring: Boolean = false) {
    val screen = onAllNodes(isRoot()).onFirst().fetchSemanticsNode().boundsInRoot
    if (onAllNodesWithText(text, substring).fetchSemanticsNodes().any { it.boundsInRoot.overlaps(screen) }) {
        dump()
        fail("still shown: $text")
    }
}

/** Waits until [text] shows whole in the list. */
fun ComposeTestRule.waitShown(text: String) = await { shown(text) }

/** The screen's vertical lazy list (the first one in the tree). */
fun ComposeTestRule.list() = onAllNodes(hasScrollToIndexAction()).onFirst()

/** Whether [text] shows whole in the list. */
private fun ComposeTestRule.shown(text: String): Boolean {
    val view = list().fetchSemanticsNode().boundsInRoot
    return onAllNodesWithText(text).fetchSemanticsNodes()
        .any { it.boundsInRoot.top >= view.top && it.boundsInRoot.bottom <= view.bottom }
}

/** Scrolls the list item by item, from item [from], until [text] shows whole in it (it may still be loading). */
fun ComposeTestRule.scrollTo(text: String, from: Int = 0) {
    var index = from
    await {
        val shown = shown(text)
        if (!shown && runCatching { list().performScrollToIndex(index + 1) }.isSuccess) index++
        shown
    }
}

fun ComposeTestRule.launch(): ActivityScenario<MainActivity> =
    ActivityScenario.launch(MainActivity::class.java).also { launched = it; waitText("热门推荐") }

/** From Discovery: the category chip [chip], then the book [title], up to its page. */
fun ComposeTestRule.openBook(chip: String, title: String) {
    scrollTo(chip)
    clickText(chip)
    clickText(title)
    waitText("作者：", substring = true)
}

fun ActivityScenario<MainActivity>.back() = onActivity { it.onBackPressedDispatcher.onBackPressed() }
