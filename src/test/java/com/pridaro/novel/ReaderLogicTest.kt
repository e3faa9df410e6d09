/*
 * Pins ReaderLogic's pure helpers to fixed numbers: paragraph splitting, item counts, percent
 * within a chapter and back, and progress keys.
 */
package com.pridaro.novel

import com.pridaro.novel.logic.ReaderLogic
import org.junit.Assert.assertEquals
import org.junit.Test

class ReaderLogicTest {
    @Test
    fun paragraphsAndItemCounts() {
        // Each line is trimmed, and blank or tab-only lines are dropped.
        assertEquals(listOf("一", "二"), ReaderLogic.splitParagraphs("  一 \n\n\t\n二\n"))
        assertEquals(emptyList<String>(), ReaderLogic.splitParagraphs(""))
        assertEquals(3, ReaderLogic.bodyItemCount(3, isNotice = false, isEmpty = false))
        // Zero paragraphs still make one item, and so does any notice or empty chapter.
        assertEquals(1, ReaderLogic.bodyItemCount(0, isNotice = false, isEmpty = false))
        assertEquals(1, ReaderLogic.bodyItemCount(5, isNotice = true, isEmpty = false))
        assertEquals(1, ReaderLogic.bodyItemCount(5, isNotice = false, isEmpty = true))
    }

    @Test
    fun percentAndBack() {
        // These fit (index − 10) / 4 clamped to 0..1, so item 12 gives 2 / 4 = 0.5.
        assertEquals(0.5, ReaderLogic.percentAt(12, 10, 4), 1e-9)
        assertEquals(0.0, ReaderLogic.percentAt(3, 10, 4), 1e-9)
        assertEquals(1.0, ReaderLogic.percentAt(30, 10, 4), 1e-9)
        assertEquals(12, ReaderLogic.itemIndexForPercent(0.5, 10, 4))
        // Going back floors the result, 10 + 0.99 × 4 = 13.96 gives 13, and −1.0 clamps to 10.
        assertEquals(13, ReaderLogic.itemIndexForPercent(0.99, 10, 4))
        assertEquals(14, ReaderLogic.itemIndexForPercent(1.0, 10, 4))
        assertEquals(10, ReaderLogic.itemIndexForPercent(-1.0, 10, 4))
    }

    @Test
    fun progressKeyAndBookPercent() {
        // 0.429 gives 42 because it is cut, not rounded, and 3.0 is capped at 100.
        assertEquals("7:42", ReaderLogic.progressKey(7, 0.429))
        assertEquals("7:100", ReaderLogic.progressKey(7, 3.0))
        assertEquals(0.25f, ReaderLogic.bookPercent(5, 20), 1e-6f)
        assertEquals(0f, ReaderLogic.bookPercent(5, 0), 0f)
        assertEquals(1f, ReaderLogic.bookPercent(30, 20), 0f)
    }
}
