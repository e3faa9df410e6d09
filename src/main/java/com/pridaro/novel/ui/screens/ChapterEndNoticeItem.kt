/*
 * Renders a centered placeholder list item for a chapter that has no body text. The wording
 * depends on whether the chapter is flagged as a notice. The caller builds the class with chapter
 * data, a text color and the settings state, then invokes it inside a LazyItemScope. Font sizes
 * are read from settings.value during composition, so a font-size change recomposes the item.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.ReaderData
import com.pridaro.novel.data.Store

internal class ChapterEndNoticeItem(
    private val ch: ReaderData,
    private val textColor: Color,
    private val settings: MutableState<Store.Settings>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Only the exact value 1 counts as a notice; 0 or any other value is treated as an
        // ordinary chapter whose text is missing.
        val isNotice = ch.chapter.is_notice == 1
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Color is the reader's text color at half alpha, so the placeholder reads as
            // secondary text on whatever background the theme uses.
            Text(
                text = if (isNotice) "本章为作者公告，源站未提供正文" else "本章正文暂未获取",
                color = textColor.copy(alpha = 0.5f),
                fontSize = settings.value.fontSize.sp,
                textAlign = TextAlign.Center,
            )
            // 提示用户下一章还能读
            if (!isNotice) {
                Spacer(Modifier.height(10.dp))
                Text(
                    text = "可继续阅读下一章，本章会在后续采集中自动补全",
                    color = textColor.copy(alpha = 0.35f),
                    fontSize = (settings.value.fontSize - 3).coerceAtLeast(12f).sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
