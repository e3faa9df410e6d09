/*
 * Renders the reader's bottom settings panel as a Compose column with background swatches, a
 * font-size slider, a line-spacing slider, a night-mode switch and previous/next chapter buttons.
 * Every settings control works in the same order: it writes the change through
 * AppState.updateSettings, then copies AppState.settings back into the settings state passed in.
 * The panel reads settings.value, so it recomposes with the new value. Chapter navigation reads
 * the first and last ChapterRange passed in: previous always calls gotoChapter, while next scrolls
 * to an already loaded range when one matches and otherwise calls gotoChapter. Most of the mutable
 * states are only handed on to gotoChapter.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.ReaderData
import com.pridaro.novel.data.Store
import com.pridaro.novel.ui.AppState
import com.pridaro.novel.ui.ReaderBackgrounds
import kotlinx.coroutines.launch

// 底部阅读设置面板：背景/字号/行距/夜间/上下章
@Composable
internal fun ReaderSettings(
    darkMode: Boolean,
    settings: androidx.compose.runtime.MutableState<Store.Settings>,
    textColor: Color,
    slug: String,
    scope: kotlinx.coroutines.CoroutineScope,
    listState: androidx.compose.foundation.lazy.LazyListState,
    first: ChapterRange?,
    last: ChapterRange?,
    ranges: List<ChapterRange>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
    chapters: androidx.compose.runtime.MutableState<List<ReaderData>>,
    currentIdx: androidx.compose.runtime.MutableState<Int>,
    lastSavedKey: androidx.compose.runtime.MutableState<String?>,
    showMenu: androidx.compose.runtime.MutableState<Boolean>,
    showSettings: androidx.compose.runtime.MutableState<Boolean>,
) {
    // navigationBarsPadding keeps the panel clear of the system navigation bar, and the 20dp
    // padding is applied inside that inset.
    Column(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(20.dp),
    ) {
        // ── 背景选择 ──
        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each label uses the same colour rule: a fixed warm grey in dark mode, and the
            // theme's onSurfaceVariant otherwise.
            Text(
                "背景",
                color = if (darkMode) Color(0xFFB5A99D) else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            // Each entry of ReaderBackgrounds is destructured as a pair, and only its second
            // component is used, as the swatch colour.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The list position is what gets stored as bgIndex, so reordering
                // ReaderBackgrounds changes which colour existing saved settings point to.
                ReaderBackgrounds.forEachIndexed { i, (_, swatch) ->
                    Box(
                        modifier = Modifier
                            .size(34.dp)
                            .background(swatch, androidx.compose.foundation.shape.CircleShape)
                            .clickable {
                                // Picking a swatch also leaves night mode: the override is cleared
                                // and darkMode=false is stored in the same copy as the new
                                // bgIndex.
                                AppState.readerDarkOverride = false
                                AppState.updateSettings { it.copy(darkMode = false, bgIndex = i) }
                                // The selection dot and sliders read settings.value, so this
                                // assignment is what moves them to the updated settings.
                                settings.value = AppState.settings
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        // The dot marks the stored index only outside dark mode, so in night mode
                        // no swatch looks selected even though bgIndex is kept.
                        if (settings.value.bgIndex == i && !darkMode) {
                            Box(
                                Modifier
                                    .size(10.dp)
                                    .background(
                                        MaterialTheme.colorScheme.primary,
                                        androidx.compose.foundation.shape.CircleShape,
                                    ),
                            )
                        }
                    }
                }
            }
        }

        // The divider also switches to a fixed dark colour in dark mode.
        Spacer(modifier = Modifier.height(12.dp))
        HorizontalDivider(
            color = if (darkMode) Color(0xFF3A342E) else MaterialTheme.colorScheme.surfaceVariant,
        )

        // ── 字号 ──
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "字号",
                modifier = Modifier.width(44.dp),
                color = if (darkMode) Color(0xFFB5A99D) else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            // The small "A" here and the larger one after the slider mark its two ends, and both
            // use the reader's text colour.
            Text("A", color = textColor, fontSize = 12.sp)
            // valueRange 14..28 with steps = 13 gives 13 inner stops plus both ends: 15 positions
            // one unit apart (14, 15, …, 28), since (28 − 14) / (13 + 1) = 1. Every value change
            // while dragging goes straight through updateSettings.
            Slider(
                value = settings.value.fontSize,
                onValueChange = { v ->
                    AppState.updateSettings { it.copy(fontSize = v) }
                    settings.value = AppState.settings
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                valueRange = 14f..28f,
                steps = 13,
            )
            // The larger "A" at 21sp marks the slider's large end.
            Text("A", color = textColor, fontSize = 21.sp)
        }

        // ── 行距 ──
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 44dp width matches the font-size label, so both sliders start at the same
            // x position.
            Text(
                "行距",
                modifier = Modifier.width(44.dp),
                color = if (darkMode) Color(0xFFB5A99D) else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
            )
            // With no steps, line height is continuous between 1.3 and 2.4, and each change is
            // written through updateSettings at once.
            Slider(
                value = settings.value.lineHeight,
                onValueChange = { v ->
                    AppState.updateSettings { it.copy(lineHeight = v) }
                    settings.value = AppState.settings
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                valueRange = 1.3f..2.4f,
            )
            // The value is shown rounded to one decimal, e.g. 1.76 displays as "1.8".
            // String.format uses the default locale, so the separator follows it.
            Text(
                "%.1f".format(settings.value.lineHeight),
                modifier = Modifier.width(26.dp),
                color = if (darkMode) Color(0xFFB5A99D) else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
        }

        // ── 夜间模式 ──
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon and label are grouped in an inner Row so SpaceBetween pushes only the
            // switch to the far edge.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon swaps between moon and sun with darkMode and gets a warm tint in dark
                // mode. It has no content description; the label beside it names the row.
                Icon(
                    imageVector = if (darkMode) Icons.Default.DarkMode else Icons.Default.LightMode,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = if (darkMode) Color(0xFFFFC27A) else MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "夜间模式",
                    color = if (darkMode) Color(0xFFB5A99D) else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
            // The switch shows the darkMode parameter, not settings.value.darkMode. Toggling sets
            // readerDarkOverride and the stored darkMode to the same value, then refreshes the
            // local settings.
            Switch(
                checked = darkMode,
                onCheckedChange = { dark ->
                    AppState.readerDarkOverride = dark
                    AppState.updateSettings { it.copy(darkMode = dark) }
                    settings.value = AppState.settings
                },
            )
        }

        // ── 上下章导航 ──
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Previous chapter comes from the range on screen and always goes through gotoChapter,
            // even if it might already be loaded.
            TextButton(
                onClick = {
                    first?.data?.prev?.let { prev ->
                        gotoChapter(scope, listState, loading, error, slug, chapters,
                            currentIdx, lastSavedKey, showMenu, showSettings, prev.idx)
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = first?.data?.prev != null,
                content = { Text("上一章") },
            )
            // Next chapter comes from the range on screen too. Both buttons are disabled when there
            // is no neighbour or no range yet.
            TextButton(
                onClick = {
                    val next = last?.data?.next
                    if (next != null) {
                        // 下一章已加载时直接滚动过去，否则重新加载
                        val target = ranges.firstOrNull { it.data.chapter.idx == next.idx }
                        // A match means the next chapter is already among the loaded ranges, so no
                        // reload is needed.
                        if (target != null) {
                            // ScrollToChapter runs as a coroutine in the passed scope, so the
                            // scroll happens after this click handler returns.
                            scope.launch(block = ScrollToChapter(listState, target))
                            // Only the settings panel is closed on this path; showMenu is left as
                            // it is.
                            showSettings.value = false
                        } else {
                            // If the next chapter is not loaded, the same gotoChapter call as the
                            // previous button is used, with next.idx as the target.
                            gotoChapter(scope, listState, loading, error, slug, chapters,
                                currentIdx, lastSavedKey, showMenu, showSettings, next.idx)
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = last?.data?.next != null,
                content = { Text("下一章") },
            )
        }
    }
}
