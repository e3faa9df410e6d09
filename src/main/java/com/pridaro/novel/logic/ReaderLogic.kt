/*
 * Maps a reading position within a chapter to a 0..1 percent and back, keys progress in 1%
 * buckets, and gives whole-book progress. percentAt and itemIndexForPercent share one layout: the
 * chapter's first item index plus its body item count.
 */
package com.pridaro.novel.logic

/**
 * 阅读器纯逻辑：与进度相关的计算，均为无副作用函数。
 */
object ReaderLogic {

    /** 把章节正文按换行拆成非空段落；空内容返回空列表。 */
    fun splitParagraphs(content: String): List<String> =
        content.split('\n').map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * 正文占用的 item 数：段落数（至少 1）。
     * 通知/空章节只显示一条状态行。
     */
    fun bodyItemCount(paragraphCount: Int, isNotice: Boolean, isEmpty: Boolean): Int {
        val statusOnly = isNotice || isEmpty
        return if (statusOnly) 1 else paragraphCount.coerceAtLeast(1)
    }

    /** 给定 item 索引、本章起始 item、正文 item 数，返回 0..1 百分比。 */
    fun percentAt(itemIndex: Int, chapterStart: Int, bodyItems: Int): Double {
        val size = bodyItems.coerceAtLeast(1)
        // Index 13 with start 10 and 4 items gives 0.75; items before the start clamp to 0.
        return ((itemIndex - chapterStart).coerceAtLeast(0).toDouble() / size).coerceIn(0.0, 1.0)
    }

    /** 反向：给定百分比，返回对应 item 索引。 */
    fun itemIndexForPercent(percent: Double, chapterStart: Int, bodyItems: Int): Int {
        val size = bodyItems.coerceAtLeast(1)
        // 0.5 with start 10 and 4 items gives 12; 1.0 gives start plus size.
        return chapterStart + (percent.coerceIn(0.0, 1.0) * size).toInt().coerceIn(0, size)
    }

    /** 进度 key：章节 + 进度按 1% 截断量化。 */
    fun progressKey(idx: Int, percent: Double): String =
        "$idx:${(percent.coerceIn(0.0, 1.0) * 100).toInt()}"

    /** 全书阅读百分比（按章节索引）。 */
    fun bookPercent(idx: Int, chapterCount: Int): Float {
        // Guards against dividing by zero for a book with no chapters.
        if (chapterCount <= 0) return 0f
        return (idx.toFloat() / chapterCount.toFloat()).coerceIn(0f, 1f)
    }
}
