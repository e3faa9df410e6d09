/*
 * Tests the catalog of a 350-chapter book served 300 chapters to a page. One test opens it from
 * the book page, loads page 2 after a failed attempt, flips to descending order and opens a
 * chapter. The other opens it from the reader, where the current chapter is marked.
 */
package com.pridaro.novel

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The catalog of 长河 (350 chapters, 300 a page). */
@RunWith(RobolectricTestRunner::class)
class CatalogTest {
    /**
     * This rule is built with bigData directly instead of swapping data inside the test.
     */
    @get:Rule(order = 0) val stub = StubRule(::bigData)
    @get:Rule(order = 1) val compose = composeRule()

    @Test
    fun catalogFromTheBookPagePagesFlipsAndOpensAChapter() {
        compose.launch()
        compose.openBook("历史 1", "长河")
        compose.clickText("目录（350）")
        compose.waitText("350 章")
        compose.waitText("第1章 长河1")
        // Page 1 ends at 300; nearing it loads page 2, asked for again after a failed load.
        stub.server.stop()
        // With the server stopped, reaching row 300 shows the load-more footer with 300 of 350
        // loaded.
        compose.list().performScrollToIndex(300)
        compose.waitText("第300章 长河300")
        compose.waitText("上滑加载更多（300/350）")
        stub.before()
        // Scrolling up to 200 and back toward the end gives the load another chance, now that the
        // stub is running again.
        compose.list().performScrollToIndex(200)
        compose.mainClock.advanceTimeByFrame()
        compose.waitForIdle()
        compose.scrollTo("第350章 长河350", from = 300)
        compose.assertGone("上滑加载更多", substring = true)

        compose.tap("倒序")
        compose.waitText("倒序 · 从最新一章开始")
        compose.list().performScrollToIndex(1)
        compose.waitForIdle()
        // In descending order, chapter 350 must sit above chapter 349.
        val top = compose.onAllNodesWithText("第350章 长河350").onFirst().fetchSemanticsNode().boundsInRoot.top
        val next = compose.onAllNodesWithText("第349章 长河349").onFirst().fetchSemanticsNode().boundsInRoot.top
        assertTrue(top < next)
        compose.clickText("第350章 长河350")
        compose.waitText("第 350 章", substring = true)
    }

    @Test
    fun catalogFromTheReaderMarksTheCurrentChapter() {
        compose.launch()
        compose.openBook("历史 1", "长河")
        compose.scrollTo("第3章 长河3")
        compose.clickText("第3章 长河3")
        compose.waitText("第3章 长河3 的第 1 段。")
        compose.list().performClick()
        compose.waitForIdle()
        compose.tap("目录")
        // Opened from chapter 3 in the reader, the catalog marks that chapter as "当前".
        compose.waitText("当前")
        compose.waitText("第3章 长河3")
        // Descending starts from the latest chapter, beyond the first page.
        compose.tap("倒序")
        compose.waitShown("第350章 长河350")
        // The second tap returns to ascending order before chapter 4 is opened.
        compose.tap("倒序")
        compose.clickText("第4章 长河4")
        compose.waitText("第4章 长河4 的第 1 段。")
    }
}
