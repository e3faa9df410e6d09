/*
 * Renders one paragraph string as a lazy-list item, sized from the reader settings. Because
 * settingsState.value is read inside the composable, a new settings value makes the item
 * recompose.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.Store

class ChapterItemContent(
    private val items: List<Any?>,
    private val textColor: Color,
    private val settingsState: MutableState<Store.Settings>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Each entry at index must be a String, or the cast throws ClassCastException.
        val paragraph = items[index] as String
        val settings = settingsState.value
        // Vertical padding scales with the font size: fontSize 20 gives 9 dp above and below, and
        // lineHeight 1.5 gives 30 sp lines.
        Text(
            paragraph,
            modifier = Modifier.padding(
                horizontal = settings.pagePadding.dp,
                vertical = (settings.fontSize * 0.45f).dp,
            ),
            color = textColor,
            fontSize = settings.fontSize.sp,
            lineHeight = (settings.fontSize * settings.lineHeight).sp,
        )
    }
}
