/*
 * Shows a book as one scrolling list of loaded chapters. The chapters live in a list held in
 * state, and that list is mapped to item-index ranges: index 0 is a spacer, then each chapter has
 * a title item followed by paragraph items or a single notice item, and a footer comes last. The
 * current chapter and percent come from the first visible item. Progress is saved every three
 * seconds, on leaving, and on the back and catalog buttons. Helpers such as gotoChapter receive
 * the MutableState holders themselves, so their writes change what this screen renders.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import com.pridaro.novel.ui.ReaderBackgrounds
import com.pridaro.novel.ui.ReaderTextColors
import com.pridaro.novel.ui.readerIsDark
import com.pridaro.novel.ui.components.EmptyHint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Continuous-scroll reader: appends the next chapter near the end, swipes between chapters, saves progress locally and to the server. */
@Composable
fun ReaderScreen(slug: String, startIdx: Int, onBack: () -> Unit, onOpenCatalog: (Int) -> Unit) {
    // This scope is cancelled when the screen leaves composition, so work launched in it stops
    // then.
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Chapters are kept in display order. Both gotoChapter and the load-more collector write to
    // this holder.
    val loadedState = remember { mutableStateOf(emptyList<ReaderData>()) }
    var loaded by loadedState
    // Starts at startIdx and is set again by the first load and by gotoChapter. The top bar uses
    // it as a fallback catalog index.
    val currentChapterIdxState = remember { mutableStateOf(startIdx) }
    var currentChapterIdx by currentChapterIdxState
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val loadingMoreState = remember { mutableStateOf(false) }
    val errState = remember { mutableStateOf<String?>(null) }
    var err by errState
    // Each increment restarts the first-load effect, which is how the retry button works.
    var retryKey by remember { mutableStateOf(0) }
    val showBarState = remember { mutableStateOf(false) }
    var showBar by showBarState
    val showSettingsState = remember { mutableStateOf(false) }
    var showSettings by showSettingsState
    var bookTitle by remember { mutableStateOf("") }
    // This is seeded once from AppState.settings, because remember has no key. Later edits reach
    // the screen only through this holder, which is passed to the settings panel and the chapter
    // items.
    val settingsState = remember { mutableStateOf(AppState.settings) }
    val settings by settingsState

    // The override from the night-mode switch replaces darkMode; the dark paper is dark either way.
    val dark = readerIsDark(settings.bgIndex, AppState.readerDarkOverride ?: settings.darkMode)
    // bgIndex must be valid for both ReaderBackgrounds and ReaderTextColors.
    val bgColor = if (dark) Color(0xFF1A1816) else ReaderBackgrounds[settings.bgIndex].second
    val textColor = if (dark) Color(0xFFC9C4BC) else ReaderTextColors[settings.bgIndex]

    // Pre-computed ranges for the currently-loaded chapters — recomputed whenever loaded list changes.
    val ranges = remember(loaded) {
        // Example: the first chapter with 3 body items gets start 1 and end 5. Its title is item
        // 1, its body is items 2–4, and the next chapter starts at 5. The end index is exclusive.
        var offset = 1 // index 0 is top-spacer
        loaded.map { d ->
            val paras = ReaderLogic.splitParagraphs(d.chapter.content)
            // This count must equal the number of items the LazyColumn below emits for the
            // chapter, or every later range drifts.
            val n = ReaderLogic.bodyItemCount(paras.size, d.chapter.is_notice == 1, d.chapter.content.isBlank())
            val r = ChapterRange(d, offset, offset + 1 + n, paras) // + 1 for the title item
            offset += 1 + n
            r
        }
    }

    // These hold the drag movement summed since the drag began. onDragEnd reads them and then
    // resets them to zero.
    var lastDragDx by remember { mutableStateOf(0f) }
    var lastDragDy by remember { mutableStateOf(0f) }
    // Holds the key of the last saved position. A non-forced persist whose key equals it is
    // skipped, and each load resets it.
    val lastPercentSavedState = remember { mutableStateOf<String?>("") }
    var lastPercentSaved by lastPercentSavedState

    // Returns the last range whose start is at or before the index. Index 0 (the spacer) matches
    // no range, so it falls back to the first one. With starts 1 and 5, index 6 maps to the second
    // chapter.
    fun chapterAt(index: Int): ChapterRange? =
        ranges.lastOrNull { index >= it.start } ?: ranges.firstOrNull()

    fun currentPosition(): Pair<ChapterRange?, Double> {
        val firstVisible = listState.layoutInfo.visibleItemsInfo.firstOrNull()
        val idx = firstVisible?.index ?: 0
        val r = chapterAt(idx) ?: return null to 0.0
        // The range size passed here, r.end - r.start, is the title plus the body items.
        val pct = ReaderLogic.percentAt(idx, r.start, r.end - r.start)
        return r to pct
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun persist(force: Boolean) {
        val (r, pct) = currentPosition()
        if (r == null) return
        val idx = r.data.chapter.idx
        val key = ReaderLogic.progressKey(idx, pct)
        // A non-forced save happens only when the chapter/percent key has changed since the last
        // save.
        if (!force && key == lastPercentSaved) return
        lastPercentSaved = key
        val title = r.data.chapter.title
        Store.saveProgress(Store.LocalProgress(slug, idx, pct, title, System.currentTimeMillis()))
        AppState.progressTick += 1
        // A forced save may come as the screen leaves, so its upload outlives the screen's scope.
        (if (force) GlobalScope else scope).launch {
            try {
                ApiClient.saveProgress(SaveProgressReq(Store.deviceId(), slug, idx, pct, title))
            } catch (e: Exception) {
                // The local copy is already saved.
            }
        }
    }

    // The two-argument call resolves to the top-level loadChapter; this local version only binds
    // slug.
    suspend fun loadChapter(idx: Int): ReaderData = loadChapter(slug, idx)

    // Binds the screen's own state holders so the swipe and footer code can call this with just an
    // index.
    fun gotoChapter(idx: Int) = gotoChapter(
        scope, listState, loadingState, errState, slug, loadedState,
        currentChapterIdxState, lastPercentSavedState, showBarState, showSettingsState, idx,
    )

    // First load.
    LaunchedEffect(slug, startIdx, retryKey) {
        // Clearing loaded first shows the spinner and drops the old chapters' ranges during a
        // retry.
        loading = true; err = null; loaded = emptyList()
        try {
            val d = loadChapter(startIdx)
            loaded = listOf(d)
            bookTitle = d.book.title
            currentChapterIdx = startIdx
            // The list shows only once loading ends, and the resume below scrolls it.
            loading = false
            // Apply local progress (instant resume).
            val lp = Store.progressOf(slug)
            // Resuming applies only when the saved position is in the chapter being opened and is
            // past 1%.
            if (lp != null && lp.idx == startIdx && lp.percent > 0.01) {
                // Loading was just set to false. The wait lets the LazyColumn compose so that
                // totalItemsCount is above 1 before the scroll.
                delay(150)
                val paras = ReaderLogic.splitParagraphs(d.chapter.content)
                val bodyItems = ReaderLogic.bodyItemCount(paras.size, d.chapter.is_notice == 1, d.chapter.content.isBlank())
                // The target is counted from item 1, the first chapter's title. coerceAtLeast
                // keeps the scroll off the spacer.
                val targetIdx = ReaderLogic.itemIndexForPercent(lp.percent, 1, bodyItems)
                if (listState.layoutInfo.totalItemsCount > 1) listState.scrollToItem(targetIdx.coerceAtLeast(1))
            }
            // Clearing the key makes the next periodic persist write even if its key matches an
            // older save.
            lastPercentSaved = ""
        } catch (e: Exception) { err = e.message } finally { loading = false }
    }

    // Auto-append next chapter when near bottom.
    LaunchedEffect(loaded.size) {
        if (loaded.isEmpty()) return@LaunchedEffect
        // Emits true when the last visible index is within three of the end. With 20 items, that
        // is index 17 or higher. The effect restarts each time the chapter count changes.
        snapshotFlow {
            val info = listState.layoutInfo
            info.totalItemsCount > 0 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }.collect(LoadMoreCollector(loadingMoreState, loadedState, slug, currentChapterIdxState))
    }

    // Periodic progress persist while reading.
    LaunchedEffect(slug, loaded, loading) {
        // Restarts whenever loaded or loading changes, and is cancelled when the screen leaves.
        if (loaded.isEmpty() || loading) return@LaunchedEffect
        while (true) {
            delay(3000)
            // A non-forced persist skips the write when the position key is unchanged.
            persist(force = false)
        }
    }

    Box(Modifier.fillMaxSize().background(bgColor)) {
        if (loading) {
            Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = if (dark) Color.White else MaterialTheme.colorScheme.primary) }
        } else if (err != null) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                // The retry action increments retryKey, which reruns the first-load effect.
                EmptyHint("加载失败：" + err, "重试") { retryKey++ }
            }
        } else if (loaded.isNotEmpty()) {
            // Keyed on showSettings and ranges, so the handler restarts when the settings bar
            // opens or closes and when the loaded chapters change. Swipes are ignored while it is open.
            LazyColumn(Modifier.fillMaxSize().pointerInput(showSettings, ranges) {
                // A swipe counts only when |dx| is over 22% of the width and over 1.6 times |dy|.
                // At 1080 px wide, dx = -300 and dy = 100 passes (300 > 237.6 and 300 > 160) and
                // goes to the next chapter.
                detectDragGestures(
                    onDragStart = { },
                    onDragEnd = {
                        val w = size.width.toFloat()
                        val dx = lastDragDx; val dy = lastDragDy
                        lastDragDx = 0f; lastDragDy = 0f
                        if (showSettings) return@detectDragGestures
                        if (kotlin.math.abs(dx) > w * 0.22f && kotlin.math.abs(dx) > kotlin.math.abs(dy) * 1.6f) {
                            // Both go to the chapter beside the one on screen.
                            val cur = currentPosition().first
                            if (dx < 0) { // left swipe -> next chapter
                                // If the next chapter is already appended, the list scrolls to it.
                                // Otherwise gotoChapter reloads with that chapter alone.
                                val nxt = cur?.data?.next ?: return@detectDragGestures
                                val found = ranges.firstOrNull { it.data.chapter.idx == nxt.idx }
                                if (found != null) scope.launch { scrollToChapterStart(listState, found) }
                                else gotoChapter(nxt.idx)
                            } else { // right swipe -> prev chapter
                                // Previous always reloads, replacing the list.
                                val prev = cur?.data?.prev ?: return@detectDragGestures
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
                // When the settings panel is open, a tap only closes it. Otherwise a tap toggles
                // the top bar.
                detectTapGestures(onTap = {
                    if (showSettings) { showSettings = false } else { showBar = !showBar }
                })
            }, state = listState) {
                item("top-spacer") { Spacer(Modifier.height(12.dp)) }
                ranges.forEachIndexed { i, r ->
                    val data = r.data
                    val chap = data.chapter
                    // Keys include the chapter idx, so a chapter idx may appear only once in
                    // loaded; LazyColumn rejects duplicate keys.
                    item("title-${chap.idx}") { ChapterItem(i, textColor, data, settingsState)(this) }
                    // This is the same notice/blank test passed to bodyItemCount above, so item
                    // counts match the ranges.
                    if (chap.is_notice != 1 && chap.content.isNotBlank()) {
                        val paragraphs = r.paragraphs
                        val paragraph = ChapterItemContent(paragraphs, textColor, settingsState)
                        // Paragraph keys look like "12-p0", "12-p1" for chapter 12.
                        items(paragraphs.size, key = ItemKeyLambda({ p, _ -> "${chap.idx}-p$p" }, paragraphs), contentType = ItemContentTypeLambda(paragraphs)) { p -> paragraph(this, p) }
                    } else {
                        // An author notice or an empty chapter shows one status item.
                        item("empty-${chap.idx}") { with(ChapterEndNoticeItem(data, textColor, settingsState)) { invoke() } }
                    }
                }
                // The footer is the last item, so it counts toward the three-from-end load-more
                // check.
                item("footer") {
                    with(ChapterNavItem(
                        ranges, textColor, scope, slug, listState, loadingMoreState, loadedState, loadingState, errState,
                        currentChapterIdxState, lastPercentSavedState, showBarState, showSettingsState,
                    )) { invoke() }
                }
            }
        }

        // Top status overlay — book and chapter title, only when tapped.
        if (showBar) {
            // This uses the same first-visible lookup as currentPosition, so the title matches
            // what would be saved.
            val cur = chapterAt(listState.layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0)
            val curTitle = cur?.data?.chapter?.title ?: loaded.firstOrNull()?.chapter?.title ?: ""
            // Falls back to currentChapterIdx when no range is found.
            val curIdx = cur?.data?.chapter?.idx ?: currentChapterIdx
            Surface(Modifier.fillMaxWidth().statusBarsPadding().align(Alignment.TopCenter), color = if (dark) Color(0xFF23201D) else Color(0xF2FFFFFF)) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The forced save runs in GlobalScope, so its upload survives onBack removing
                    // the screen.
                    IconButton(onClick = { persist(force = true); onBack() }) { ReaderBackIcon(dark)() }
                    Column(Modifier.weight(1f)) {
                        Text(bookTitle.ifBlank { "阅读" }, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = if (dark) Color.White else MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(curTitle, fontSize = 11.sp, color = if (dark) Color(0xFF9E9389) else MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                    // Saves first so the catalog can show the position just read.
                    IconButton(onClick = { persist(force = true); onOpenCatalog(curIdx) }) { ReaderTocIcon(dark)() }
                    IconButton(onClick = { showSettings = !showSettings }) { ReaderSettingsIcon(dark)() }
                }
            }
        }

        // Bottom settings panel: background, font size, line height, night mode, previous / next.
        if (showSettings) {
            val cur = currentPosition().first
            Surface(Modifier.fillMaxWidth().align(Alignment.BottomCenter), shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp), color = if (dark) Color(0xFF23201D) else Color(0xFAFFFFFF)) {
                ReaderSettings(
                    dark, settingsState, textColor, slug, scope, listState, cur, cur, ranges,
                    loadingState, errState, loadedState, currentChapterIdxState, lastPercentSavedState, showBarState, showSettingsState,
                )
            }
        }
    }

    // Save progress on leaving.
    val persistOnLeave = rememberUpdatedState({ persist(force = true) })
    // rememberUpdatedState makes disposal call the latest persist closure, whose ranges and list
    // state are current.
    DisposableEffect(Unit) { ExitPersistEffect(persistOnLeave) }
}

// Falls back to the locally cached copy when the network load fails.
internal suspend fun loadChapter(slug: String, idx: Int): ReaderData {
    // Network results with content are cached. On failure, the cached title and content are used.
    // With no cached copy, the original exception is rethrown.
    return try {
        ApiClient.reader(slug, idx).also {
            if (it.chapter.content.isNotBlank()) Store.cacheChapter(slug, idx, it.chapter.title, it.chapter.content)
        }
    } catch (e: Exception) {
        val cached = Store.readCached(slug, idx) ?: throw e
        // Only chapter is set here; the other fields take their defaults.
        ReaderData(
            chapter = ChapterBody(idx = idx, title = cached.first, content = cached.second),
        )
    }
}

/** Replaces the loaded chapters with chapter idx and closes the bar and the panel. */
internal fun gotoChapter(
    scope: CoroutineScope,
    listState: LazyListState,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    slug: String,
    chapters: MutableState<List<ReaderData>>,
    currentIdx: MutableState<Int>,
    lastSavedKey: MutableState<String?>,
    showMenu: MutableState<Boolean>,
    showSettings: MutableState<Boolean>,
    idx: Int,
) {
    // The list is replaced before scrolling to item 0 (the spacer). On failure the old list stays,
    // and error is set, which the screen shows instead of the list.
    scope.launch {
        loading.value = true; error.value = null
        try {
            val d = loadChapter(slug, idx)
            chapters.value = listOf(d)
            currentIdx.value = idx
            // Clearing the key makes the first periodic save after the jump write.
            lastSavedKey.value = ""
            listState.scrollToItem(0)
            showMenu.value = false
            showSettings.value = false
        } catch (e: Exception) { error.value = e.message } finally { loading.value = false }
    }
}
