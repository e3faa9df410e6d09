package com.pridaro.novel.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.ChapterBody
import com.pridaro.novel.data.ReaderData
import com.pridaro.novel.data.SaveProgressReq
import com.pridaro.novel.data.Store
import com.pridaro.novel.logic.ReaderLogic
import com.pridaro.novel.ui.AppState
import com.pridaro.novel.ui.readerBackgrounds
import com.pridaro.novel.ui.readerTextColors
import com.pridaro.novel.ui.components.EmptyHint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val MAX_LOADED = 5

/** Continuous-scroll reader: appends the next chapter near the end, swipes between chapters, saves progress locally and to the server. */
@Composable
fun ReaderScreen(slug: String, startIdx: Int, onBack: () -> Unit, onOpenCatalog: (Int) -> Unit) {
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    var loaded by remember { mutableStateOf(emptyList<ReaderData>()) }
    var currentChapterIdx by remember { mutableStateOf(startIdx) }
    var loading by remember { mutableStateOf(true) }
    var loadingMore by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var retryKey by remember { mutableStateOf(0) }
    var showBar by remember { mutableStateOf(false) }
    var showSettings by remember { mutableStateOf(false) }
    var bookTitle by remember { mutableStateOf("") }
    var settings by remember { mutableStateOf(AppState.settings) }

    val dark = AppState.readerDarkOverride ?: settings.darkMode
    // bgIndex must be valid for both readerBackgrounds and readerTextColors.
    val bgColor = if (dark) Color(0xFF1A1816) else readerBackgrounds[settings.bgIndex].second
    val textColor = if (dark) Color(0xFFC9C4BC) else readerTextColors[settings.bgIndex]

    // Pre-computed ranges for the currently-loaded chapters — recomputed whenever loaded list changes.
    val ranges = remember(loaded) {
        // Example: two chapters with 10 and 4 body items give ranges [1, 12) and [12, 17). The
        // title sits at start, so end is exclusive and counts title plus body.
        var offset = 1 // index 0 is top-spacer
        loaded.map { d ->
            val paras = ReaderLogic.splitParagraphs(d.chapter.content)
            val n = ReaderLogic.bodyItemCount(paras.size, d.chapter.is_notice == 1, d.chapter.content.isBlank())
            val r = ChapterRange(d, offset, offset + 1 + n, paras) // + 1 for the title item
            offset += 1 + n
            r
        }
    }

    var lastDragDx by remember { mutableStateOf(0f) }
    var lastDragDy by remember { mutableStateOf(0f) }
    var lastPercentSaved by remember { mutableStateOf("") }

    // Picks the last chapter whose start is at or before index. Index 0, the spacer, matches none
    // and falls back to the first chapter. The footer maps to the last chapter.
    fun chapterAt(index: Int): ChapterRange? =
        ranges.lastOrNull { index >= it.start } ?: ranges.firstOrNull()

    fun currentPosition(): Pair<ChapterRange?, Double> {
        val firstVisible = listState.layoutInfo.visibleItemsInfo.firstOrNull()
        val idx = firstVisible?.index ?: 0
        val r = chapterAt(idx) ?: return null to 0.0
        val pct = ReaderLogic.percentAt(idx, r.start, r.end - r.start)
        return r to pct
    }

    fun persist(force: Boolean) {
        val (r, pct) = currentPosition()
        if (r == null) return
        val idx = r.data.chapter.idx
        val key = ReaderLogic.progressKey(idx, pct)
        // Periodic saves skip unchanged positions. Forced saves, on leaving or opening the
        // catalog, always write.
        if (!force && key == lastPercentSaved) return
        // Marked before the writes, so a failing server save is not retried until the position key
        // changes or a forced save happens.
        lastPercentSaved = key
        val title = r.data.chapter.title
        Store.saveProgress(Store.LocalProgress(slug, idx, pct, title, System.currentTimeMillis()))
        AppState.progressTick += 1
        scope.launch {
            try {
                ApiClient.saveProgress(SaveProgressReq(Store.deviceId(), slug, idx, pct, title))
            } catch (e: Exception) {
                // The local copy is already saved.
            }
        }
    }

    // Falls back to the locally cached copy when the network load fails.
    suspend fun loadChapter(idx: Int): ReaderData {
        return try {
            ApiClient.reader(slug, idx).also {
                // Blank content is never cached, so a later offline read never returns an empty
                // cached body for this chapter.
                if (it.chapter.content.isNotBlank()) Store.cacheChapter(slug, idx, it.chapter.title, it.chapter.content)
            }
        } catch (e: Exception) {
            // With no cached copy, the original network error propagates to the caller.
            val cached = Store.readCached(slug, idx) ?: throw e
            ReaderData(
                chapter = ChapterBody(idx = idx, title = cached.first, content = cached.second),
            )
        }
    }

    fun gotoChapter(idx: Int) {
        scope.launch {
            loading = true; err = null
            try {
                val d = loadChapter(idx)
                loaded = listOf(d)
                currentChapterIdx = idx
                // A jump replaces all loaded chapters with one. Clearing the key makes the next
                // periodic save write even if the position key repeats.
                lastPercentSaved = ""
                listState.scrollToItem(0)
                showBar = false
                showSettings = false
            } catch (e: Exception) { err = e.message } finally { loading = false }
        }
    }

    // First load.
    LaunchedEffect(slug, startIdx, retryKey) {
        loading = true; err = null; loaded = emptyList()
        try {
            val d = loadChapter(startIdx)
            loaded = listOf(d)
            bookTitle = d.book.title
            currentChapterIdx = startIdx
            // Apply local progress (instant resume).
            val lp = Store.progressOf(slug)
            // Resumes only when the saved position is for this same chapter and past 1%.
            if (lp != null && lp.idx == startIdx && lp.percent > 0.01) {
                delay(150)
                val paras = ReaderLogic.splitParagraphs(d.chapter.content)
                val pana = ReaderLogic.bodyItemCount(paras.size, d.chapter.is_notice == 1, d.chapter.content.isBlank())
                val targetIdx = ReaderLogic.itemIndexForPercent(lp.percent, 1, pana)
                // Skipped unless the list reports more than the spacer item. coerceAtLeast(1)
                // keeps the target off the spacer.
                if (listState.layoutInfo.totalItemsCount > 1) listState.scrollToItem(targetIdx.coerceAtLeast(1))
            }
            // Cleared so the first periodic save after a load always writes.
            lastPercentSaved = ""
        } catch (e: Exception) { err = e.message } finally { loading = false }
    }

    // Auto-append next chapter when near bottom.
    LaunchedEffect(loaded.size) {
        if (loaded.isEmpty()) return@LaunchedEffect
        // snapshotFlow emits only when the boolean changes, so another append needs the reader to
        // leave and re-enter the bottom zone, or the effect must restart on a size change.
        snapshotFlow {
            val info = listState.layoutInfo
            // The bottom zone is the last three items, footer included. With 40 items it triggers
            // once index 37 is visible.
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }.collect { nearBottom ->
            if (!nearBottom) return@collect
            if (loadingMore) return@collect
            val last = loaded.lastOrNull() ?: return@collect
            val nxt = last.next ?: return@collect
            // Never appends a chapter that is already in the list.
            if (loaded.any { it.chapter.idx == nxt.idx }) return@collect
            loadingMore = true
            try {
                val d = loadChapter(nxt.idx)
                // Keeps at most MAX_LOADED chapters by dropping the oldest. Items are keyed, so
                // the visible position follows its key even though indices shift down by the
                // dropped chapter's count.
                loaded = (if (loaded.size >= MAX_LOADED) loaded.drop(1) else loaded) + d
                // Tracks the appended chapter, not the one on screen. The overlays read the
                // visible chapter from the list instead.
                currentChapterIdx = nxt.idx
            } catch (e: Exception) {
            } finally { loadingMore = false }
        }
    }

    // Periodic progress persist while reading.
    LaunchedEffect(slug, loaded.size, loading) {
        if (loaded.isEmpty() || loading) return@LaunchedEffect
        while (true) {
            delay(3000)
            persist(force = false)
        }
    }

    Box(Modifier.fillMaxSize().background(bgColor)) {
        if (loading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = if (dark) Color.White else MaterialTheme.colorScheme.primary) }
        } else if (err != null) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                EmptyHint("加载失败：" + err, "重试") { retryKey++ }
            }
        } else if (loaded.isNotEmpty()) {
            // Keyed on showSettings, so the handler restarts when the settings bar opens or
            // closes. Swipes are ignored while it is open.
            LazyColumn(Modifier.fillMaxSize().pointerInput(showSettings) {
                detectDragGestures(
                    onDragStart = { },
                    onDragEnd = {
                        val w = size.width.toFloat()
                        val dx = lastDragDx; val dy = lastDragDy
                        lastDragDx = 0f; lastDragDy = 0f
                        if (showSettings) return@detectDragGestures
                        if (kotlin.math.abs(dx) > w * 0.22f && kotlin.math.abs(dx) > kotlin.math.abs(dy) * 1.6f) {
                            if (dx < 0) { // left swipe -> next chapter
                                val nxt = ranges.lastOrNull()?.data?.next ?: return@detectDragGestures
                                val found = ranges.firstOrNull { it.data.chapter.idx == nxt.idx }
                                // A next chapter that is already loaded is scrolled to in place;
                                // otherwise the list is replaced through gotoChapter.
                                if (found != null) scope.launch { listState.scrollToItem(found.start) }
                                else gotoChapter(nxt.idx)
                            } else { // right swipe -> prev chapter
                                // Previous always reloads, replacing the list, since earlier
                                // chapters are never prepended.
                                val prev = ranges.firstOrNull()?.data?.prev ?: return@detectDragGestures
                                gotoChapter(prev.idx)
                            }
                        }
                    },
                    onDrag = { change, drag ->
                        change.consume()
                        lastDragDx += drag.x; lastDragDy += drag.y
                    }
                )
            }.pointerInput(showSettings) {
                detectTapGestures(onTap = {
                    if (showSettings) { showSettings = false } else { showBar = !showBar }
                })
            }, state = listState) {
                // Index 0 must stay this spacer, because ranges start counting at 1.
                item("top-spacer") { Spacer(Modifier.height(12.dp)) }
                ranges.forEachIndexed { i, r ->
                    val data = r.data
                    val chap = data.chapter
                    // Keys include the chapter idx so items stay unique across several loaded
                    // chapters.
                    item("title-${chap.idx}") {
                        Text(
                            chap.title ?: "",
                            color = textColor,
                            fontSize = (settings.fontSize + 4).sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, top = if (i == 0) 12.dp else 40.dp, bottom = 16.dp)
                        )
                    }
                    // This condition must match the inputs given to bodyItemCount when building
                    // ranges. Otherwise the item counts in ranges drift from the items actually
                    // emitted, and chapter lookup and percentages shift.
                    if (chap.is_notice != 1 && chap.content.isNotBlank()) {
                        val paragraphs = r.paragraphs
                        itemsIndexed(paragraphs, key = { p, _ -> "${chap.idx}-p$p" }) { _, text ->
                            Text(
                                text,
                                color = textColor,
                                fontSize = settings.fontSize.sp,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 7.dp)
                            )
                        }
                    } else {
                        item("empty-${chap.idx}") {
                            Text(
                                chap.content.ifBlank { "本章暂无正文" },
                                color = textColor,
                                fontSize = settings.fontSize.sp,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)
                            )
                        }
                    }
                }
                // The footer is the final item and counts toward the bottom-zone check.
                item("footer") {
                    Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                        if (loadingMore) CircularProgressIndicator(color = textColor)
                    }
                }
            }
        }

        // Top status overlay — book and chapter title, only when tapped.
        if (showBar) {
            val cur = chapterAt(listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0)
            val curTitle = cur?.data?.chapter?.title ?: loaded.firstOrNull()?.chapter?.title ?: ""
            val curIdx = cur?.data?.chapter?.idx ?: currentChapterIdx
            Surface(Modifier.fillMaxWidth().statusBarsPadding().align(Alignment.TopCenter), color = if (dark) Color(0xFF23201D) else Color(0xF2FFFFFF)) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Forced save first, so the exact position is stored before leaving.
                    IconButton(onClick = { persist(force = true); onBack() }) { Icon(Icons.Default.ArrowBack, null, tint = if (dark) Color.White else MaterialTheme.colorScheme.onSurface) }
                    Column(Modifier.weight(1f)) {
                        Text(bookTitle.ifBlank { "阅读" }, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = if (dark) Color.White else MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(curTitle, fontSize = 11.sp, color = if (dark) Color(0xFF9E9389) else MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    IconButton(onClick = { persist(force = true); onOpenCatalog(curIdx) }) { Icon(Icons.Default.Menu, null, tint = if (dark) Color.White else MaterialTheme.colorScheme.onSurface) }
                    IconButton(onClick = { showSettings = !showSettings }) { Icon(Icons.Default.Settings, null, tint = if (dark) Color.White else MaterialTheme.colorScheme.onSurface) }
                }
            }
        }

        // Bottom settings bar.
        if (showSettings) {
            val cur = chapterAt(listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0) ?: ranges.firstOrNull()
            val last = ranges.lastOrNull()
            Surface(Modifier.fillMaxWidth().align(Alignment.BottomCenter), shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp), color = if (dark) Color(0xFF23201D) else Color(0xFAFFFFFF)) {
                Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp)) {
                    Text(cur?.data?.chapter?.title ?: "", color = textColor, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Previous comes from the visible chapter, but next comes from the last
                        // loaded chapter.
                        val prev = cur?.data?.prev
                        IconButton(onClick = { if (prev != null) gotoChapter(prev.idx) }, enabled = prev != null) {
                            Icon(Icons.Default.KeyboardArrowLeft, null, tint = textColor)
                        }
                        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Center) {
                            readerBackgrounds.forEachIndexed { index, bg ->
                                Box(
                                    Modifier.padding(horizontal = 4.dp).size(28.dp).background(bg.second, CircleShape).clickable {
                                        settings = settings.copy(bgIndex = index)
                                        AppState.saveSettings(settings)
                                        // Clears the override so settings.darkMode alone decides
                                        // dark mode again.
                                        AppState.readerDarkOverride = null
                                    }
                                )
                            }
                        }
                        val next = last?.data?.next
                        IconButton(onClick = { if (next != null) gotoChapter(next.idx) }, enabled = next != null) {
                            Icon(Icons.Default.KeyboardArrowRight, null, tint = textColor)
                        }
                    }
                }
            }
        }
    }

    // Save progress on leaving.
    val persistOnLeave by rememberUpdatedState({ persist(force = true) })
    // Keyed on Unit, so the forced save runs once, when the screen leaves composition.
    DisposableEffect(Unit) { onDispose { persistOnLeave() } }
}
