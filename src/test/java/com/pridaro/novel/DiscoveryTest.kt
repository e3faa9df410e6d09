/*
 * Covers the discovery tab and what it leads to: the home sections, a category list that pages,
 * search with blank, matching and empty results, and the rank order. Each test starts the app
 * against the stub server and checks the visible text.
 */
package com.pridaro.novel

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Discovery, a category's list, search and the rank. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = composeRule()

    @Test
    fun discoveryShowsHotCategoriesLatestAndOpensABook() {
        compose.launch()
        compose.waitText("星海录")
        compose.scrollTo("都市 2")
        compose.waitText("历史 1")
        compose.scrollTo("海边小镇")
        compose.clickText("海边小镇")
        compose.waitText("作者：林晚舟")
        compose.waitText("第一章 回乡")
    }

    @Test
    fun categoryListShowsItsBooksAndLoadsTheNextPage() {
        // Restarts the stub with bigData, where 玄幻 has 25 books.
        stub.after(); stub.data = ::bigData; stub.before()
        compose.launch()
        compose.scrollTo("玄幻 25")
        compose.clickText("玄幻 25")
        compose.waitText("书25")
        // No 都市 book may appear, so the list holds only the chosen category.
        compose.assertGone("都市", substring = true)
        // Page 1 holds 书25…书6 (newest first); 书1 comes with page 2.
        compose.list().performScrollToIndex(19)
        compose.scrollTo("书1")
        compose.assertGone("都市", substring = true)
    }

    @Test
    fun searchFindsByKeywordAndTellsWhenNothingMatches() {
        compose.launch()
        compose.clickText("搜索书名或作者")
        compose.waitNode(hasSetTextAction())
        val field = compose.onNode(hasSetTextAction())
        // Blank input is trimmed to empty and never searched, so the idle hint remains.
        field.performTextInput("   ")
        field.performImeAction()
        compose.waitForIdle()
        compose.waitText("输入书名或作者，按搜索")

        field.performTextInput("苏青")
        field.performImeAction()
        compose.waitText("云中剑")
        compose.waitText("星海录")
        compose.assertGone("城市灯火")

        // performTextInput appends, so the old keyword is cleared first.
        field.performTextClearance()
        field.performTextInput("没有这本书")
        field.performImeAction()
        compose.waitText("没有找到「没有这本书」相关的书")
    }

    @Test
    fun rankListsBooksInRankOrderAndOpensOne() {
        compose.launch()
        // "更多" on the home page leads to the rank screen.
        compose.clickText("更多")
        compose.waitText("排行榜")
        compose.waitText("城市灯火")
        val tops = listOf("星海录", "山河记", "城市灯火").map {
            compose.onAllNodesWithText(it).onFirst().fetchSemanticsNode().boundsInRoot.top
        }
        // The tops must already be in ascending order, which puts 星海录, 山河记 and 城市灯火 in that order
        // from the top.
        assertEquals(tops.sorted(), tops)
        compose.clickText("山河记")
        compose.waitText("作者：林晚舟")
    }
}
