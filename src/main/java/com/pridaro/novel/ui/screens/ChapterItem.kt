/*
 * Renders the heading block shown above one chapter in the reader's lazy list: an optional
 * divider, a bold title sized from the reader's font size setting, and a faint line with the
 * chapter number and word count. The Composable invoke operator reads the settings state while
 * composing, so a change to the font size redraws the heading.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.ReaderData
import com.pridaro.novel.data.Store

/**
 * chIndex only decides whether the divider is drawn; the chapter data supplies the title and meta
 * text.
 */
internal class ChapterItem(
    private val chIndex: Int,
    private val textColor: Color,
    private val ch: ReaderData,
    private val settings: MutableState<Store.Settings>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
         Column(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Chapter divider
            if (chIndex > 0) {
                // Drawn only for chapters after the first, so the list starts without a line and
                // each later chapter is set apart from the one before.
                HorizontalDivider(
                    modifier = Modifier.padding(bottom = 24.dp),
                    color = textColor.copy(alpha = 0.15f)
                )
            }

            // Chapter title
            Text(
                text = ch.chapter.title,
                fontSize = (settings.value.fontSize + 3f).sp,
                color = textColor,
                fontWeight = FontWeight.Bold,
                lineHeight = ((settings.value.fontSize + 3f) * 1.4f).sp
            )

            Spacer(modifier = Modifier.height(6.dp))

            // Chapter number and word count
            val meta = buildString {
                // With idx 12 and word_count 3400 this builds "第 12 章 · 3400 字".
                append("第 ${ch.chapter.idx} 章")
                // A word count of zero or below leaves only the chapter part.
                if (ch.chapter.word_count > 0) append(" · ${ch.chapter.word_count} 字")
            }
            Text(
                text = meta,
                fontSize = 11.sp,
                color = textColor.copy(alpha = 0.45f)
            )

        }
    }
}
