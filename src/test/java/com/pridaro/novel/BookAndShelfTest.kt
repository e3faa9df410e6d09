/*
 * Drives the whole app through its UI against the stub server: a book page, the shelf's add, read,
 * resume and remove cycle, the empty shelf's link to discovery, and a failed load with retry. The
 * rule order makes the stub start before the Compose rule.
 */
package com.pridaro.novel

import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.pridaro.novel.data.Store
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A book's page and the shelf. */
@RunWith(RobolectricTestRunner::class)
class BookAndShelfTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = composeRule()

    @Test
    fun bookPageShowsInfoIntroAndTheFirstFiftyChapters() {
        // Restarts the stub with bigData, where 长河 has 350 chapters.
        stub.after(); stub.data = ::bigData; stub.before()
        compose.launch()
        compose.openBook("历史 1", "长河")
        compose.waitText("作者：江流")
        compose.waitText("共 350 章", substring = true)
        compose.clickText("展开")
        compose.clickText("收起")
        compose.waitText("展开")
        // The book page lists chapters 1 to 50, then a link to the full catalog. Chapter 51 must
        // not appear.
        compose.scrollTo("第50章 长河50")
        compose.scrollTo("查看完整目录（共 350 章）")
        compose.assertGone("第51章 长河51")
    }

    @Test
    fun shelvedBookIsListedReadFromTheShelfAndRemoved() {
        val scenario = compose.launch()
        compose.openBook("玄幻 2", "星海录")
        compose.tap("加入书架")
        compose.onNodeWithContentDescription("取消收藏").assertExists()
        // Two back presses return to discovery, and from there the test switches to the shelf tab.
        scenario.back()
        compose.waitText("云中剑")
        scenario.back()
        compose.clickText("书架")
        // A shelved book that has not been read shows its chapter count and "未开始".
        compose.waitText("共 3 章 · 未开始")

        // Not started: a tap opens the book; read the first chapter, then come back.
        compose.clickText("星海录")
        compose.clickText("开始阅读")
        compose.waitText("阿远在石缝里摸到一枚冰凉的罗盘。")
        scenario.back()
        // After chapter 1 is read, the book page offers to continue from it and the shelf shows 1
        // of 3 chapters.
        compose.waitText("继续阅读 第1章")
        scenario.back()
        compose.waitText("读到 第一章 观星台 · 1/3 章")
        // A book with progress opens straight into the reader from the shelf.
        compose.clickText("星海录")
        compose.waitText("阿远在石缝里摸到一枚冰凉的罗盘。")
        scenario.back()

        compose.waitText("读到", substring = true)
        // A long press offers "移出". Removing clears both the shelf entry and the saved progress.
        compose.onAllNodesWithText("星海录").onFirst().performTouchInput { longClick() }
        compose.clickText("移出")
        compose.waitText("书架还是空的", substring = true)
        assertNull(Store.progressOf("xing-hai-lu"))
        assertTrue(Store.shelf().isEmpty())
    }

    @Test
    fun emptyShelfLeadsToDiscovery() {
        compose.launch()
        compose.clickText("书架")
        compose.clickText("去逛逛")
        compose.waitText("热门推荐")
        compose.assertGone("去逛逛")
    }

    @Test
    fun failedLoadShowsTheErrorAndRetry() {
        // A shelved book that the server no longer knows.
        Store.init(ApplicationProvider.getApplicationContext())
        Store.addToShelf(Store.ShelfItem("gone", "消失的书"))
        compose.launch()
        compose.clickText("书架")
        compose.clickText("消失的书")
        compose.waitText("加载失败：书籍不存在：gone")
        compose.clickText("重试")
        compose.waitText("加载失败：书籍不存在：gone")
        assertNotNull(Store.shelf().singleOrNull { it.slug == "gone" })
    }
}
