/*
 * Drives the reading screen with Compose tests under Robolectric, against the stub server. Each
 * test reaches a book from Discovery by its category chip, then checks one of these: chapter
 * loading and appending, the settings panel as saved in Store, chapter changes from the panel and
 * by swiping, progress saved on leaving, the offline retry, or the notice and empty chapter hints.
 * The private helpers wrap the steps that recur.
 */
package com.pridaro.novel

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.Store
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reader, on 长河 (30 paragraphs a chapter) unless the test needs the shipped books. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * Order 0 brings the stub server up and points ApiClient at it before the compose rule runs,
     * so the app talks to it from launch; ::bigData is called with its default of 30 paragraphs.
     */
    @get:Rule(order = 0) val stub = StubRule(::bigData)
    @get:Rule(order = 1) val compose = composeRule()

    /**
     * Returns the activity scenario so that a test can press the system back later.
     */
    private fun readLong() = compose.launch().also {
        compose.openBook("历史 1", "长河")
        compose.clickText("开始阅读")
        compose.waitText("第1章 长河1 的第 1 段。")
    }

    /** Appends chapter 2 and goes back to the top of chapter 1. */
    private fun appendTheNext() {
        // Index 30 is far enough down for the reader to append chapter 2.
        compose.list().performScrollToIndex(30)
        compose.waitText("第2章 长河2")
        compose.list().performScrollToIndex(0)
        compose.waitForIdle()
    }

    /** Swipes left to chapter 2, then right back to chapter 1. */
    private fun swipeToTheNextAndBack() {
        compose.waitForIdle()
        compose.list().performTouchInput { swipeLeft() }
        compose.waitShown("第2章 长河2 的第 1 段。")
        compose.waitForIdle()
        compose.list().performTouchInput { swipeRight() }
        compose.waitShown("第1章 长河1 的第 1 段。")
    }

    private fun panel() {
        // A tap on the text brings up the reader's controls, and their settings icon opens the
        // panel.
        compose.list().performClick()
        compose.waitForIdle()
        compose.tap("设置")
        compose.waitText("夜间模式")
    }

    @Test
    fun chapterOpensWithTitleAndParagraphsAndTheNextIsAppendedNearTheEnd() {
        readLong()
        compose.waitText("第1章 长河1")
        compose.waitText("第 1 章", substring = true)
        compose.waitText("第1章 长河1 的第 2 段。")
        compose.list().performScrollToIndex(30)
        compose.waitText("第2章 长河2")
        compose.scrollTo("第2章 长河2 的第 1 段。")
    }

    @Test
    fun settingsPanelChangesTheReadingSettingsAndKeepsThem() {
        readLong()
        panel()
        // Both sliders sit beside the font size label: the first sets the font size and the second
        // sets the line height.
        val sliders = compose.onNodeWithText("字号").onParent().onChildren().filter(hasProgress())
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(24f) }
        sliders[1].performSemanticsAction(SemanticsActions.SetProgress) { it(2.2f) }
        // The four papers come first among the panel's clickable items.
        compose.onNodeWithText("背景").onParent().onChildren().filter(hasClickAction())[2].performClick()
        compose.waitForIdle()
        // The whole Settings is compared, so darkMode must still be off and every other field must
        // be at its default.
        assertEquals(Store.Settings(fontSize = 24f, lineHeight = 2.2f, bgIndex = 2), Store.settings())
        compose.onNode(isToggleable()).performClick()
        compose.waitForIdle()
        assertTrue(Store.settings().darkMode)
    }

    @Test
    fun nextAndPreviousChapterFromThePanelAndBySwiping() {
        readLong()
        panel()
        compose.clickText("下一章")
        compose.waitText("第2章 长河2 的第 1 段。")
        panel()
        compose.clickText("上一章")
        compose.waitText("第1章 长河1 的第 1 段。")
        swipeToTheNextAndBack()
        // With chapter 2 appended and chapter 1 on screen, each goes to the chapter beside it.
        appendTheNext()
        swipeToTheNextAndBack()
        appendTheNext()
        panel()
        compose.clickText("下一章")
        // This uses waitShown, not waitText: once chapter 2 is appended, its first paragraph is
        // already in the tree, so only its place on screen proves the jump.
        compose.waitShown("第2章 长河2 的第 1 段。")
        compose.tap("设置")
        compose.clickText("上一章")
        compose.waitShown("第1章 长河1 的第 1 段。")
    }

    @Test
    fun leavingSavesThePositionLocallyAndOnTheServerAndReopeningResumes() {
        val app = readLong()
        compose.list().performScrollToIndex(16)
        compose.waitForIdle()
        compose.list().performClick()
        compose.waitForIdle()
        compose.tap("返回")
        compose.waitText("继续阅读 第1章")
        val local = Store.progressOf("long")!!
        assertEquals(1, local.idx)
        assertTrue(local.percent > 0.4)
        // The upload happens after leaving, so the test polls the stub server until the record
        // appears.
        compose.waitUntil(10_000) { runBlocking { ApiClient.progressOf(Store.deviceId(), "long") } != null }
        assertEquals(local.percent, runBlocking { ApiClient.progressOf(Store.deviceId(), "long") }!!.percent, 0.01)

        compose.clickText("继续阅读 第1章")
        compose.waitShown("第1章 长河1 的第 16 段。")
        // The system's back saves as well, on the server too, once the reader is gone.
        compose.list().performScrollToIndex(25)
        compose.waitForIdle()
        app.back()
        compose.waitText("继续阅读 第1章")
        val moved = Store.progressOf("long")!!.percent
        assertTrue(moved > local.percent)
        // The server copy must match the moved percent, not just exist, because the first save is
        // already there.
        compose.waitUntil(10_000) { runBlocking { ApiClient.progressOf(Store.deviceId(), "long") }!!.percent == moved }
    }

    @Test
    fun withoutTheServerAnUncachedChapterOffersRetryAndACachedOneStillOpens() {
        readLong()
        stub.server.stop()
        panel()
        // This relies on chapter 2 not yet being fetched while the reader sits at the top of
        // chapter 1, so loading it needs the stopped server.
        compose.clickText("下一章")
        compose.waitText("加载失败：连不上服务器，请检查网络后重试")
        // The panel stays open over the hint until its icon closes it. Retry reloads the chapter
        // the reader was opened at, which is cached.
        compose.tap("设置")
        compose.clickText("重试")
        compose.waitText("第1章 长河1 的第 1 段。")
    }

    @Test
    fun noticeAndEmptyChaptersShowTheirMessages() {
        // The rules have already started the server on bigData. It is stopped and restarted on the
        // shipped data file, which holds 山河记.
        stub.after(); stub.data = { java.io.File("stubs/books.json") }; stub.before()
        compose.launch()
        compose.openBook("历史 1", "山河记")
        compose.scrollTo("作者的话")
        compose.clickText("作者的话")
        compose.waitText("本章为作者公告，源站未提供正文")
        // scrollTo steps down the reader's list until the empty chapter's hint shows whole, and
        // that chapter may still be loading.
        compose.scrollTo("本章正文暂未获取")
        compose.waitText("可继续阅读下一章，本章会在后续采集中自动补全")
    }

    /**
     * Sliders expose a progress range, which tells them apart from the labels beside them.
     */
    private fun hasProgress() = androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
}
