/*
 * Shows a book's chapter catalog: it loads the title and the first page of chapters from
 * ApiClient, then appends further pages as the list nears its end. CatalogScreen keeps all list
 * state in remembered variables. fetch is the only writer of chapters, page, total, hasMore and
 * error, and two LaunchedEffect blocks call it: one loads the first page, the other watches the
 * scroll position. A sort toggle switches between ascending and reversed display and jumps to the
 * top, and tapping a row reports that chapter's idx through onRead. CatalogHeader renders the sort
 * note shown as list item 0.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.ChapterMeta
import com.pridaro.novel.ui.components.EmptyHint
import kotlinx.coroutines.launch

/**
 * currentIdx is matched against ChapterMeta.idx, not against a list position, and is also handed
 * to the row builder.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatalogScreen(
    slug: String,
    bookTitle: String,
    currentIdx: Int,
    onBack: () -> Unit,
    onRead: (Int) -> Unit,
) {
    // chaptersState, totalState and loadingMoreState are kept as State holders because the footer
    // builder receives the holders themselves rather than their current values.
    val chaptersState = remember { mutableStateOf<List<ChapterMeta>>(emptyList()) }
    var chapters by chaptersState
    // page is the last page that loaded successfully, so the next request is always page + 1.
    var page by remember { mutableStateOf(1) }
    val totalState = remember { mutableStateOf(0) }
    var total by totalState
    var hasMore by remember { mutableStateOf(false) }
    // loading starts true, so the first frame shows the spinner instead of an empty list.
    var loading by remember { mutableStateOf(true) }
    val loadingMoreState = remember { mutableStateOf(false) }
    var loadingMore by loadingMoreState
    var error by remember { mutableStateOf<String?>(null) }
    var ascending by remember { mutableStateOf(true) }
    var title by remember { mutableStateOf(bookTitle) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Loads one page of chapters; a failed append is ignored and leaves page as it was, so the
    // next trigger asks for the same page again
    suspend fun fetch(pageNo: Int, append: Boolean) {
        try {
            // Every request asks for 300 chapters. The fields below change only after this call
            // returns, so a thrown call leaves them all as they were.
            val res = ApiClient.chapters(slug, pageNo, 300)
            chapters = if (append) chapters + res.items else res.items
            page = pageNo
            total = res.total
            hasMore = res.hasMore
            error = null
        } catch (e: Exception) {
            // An exception whose message is null leaves error null, so the list is shown with no
            // chapters.
            if (!append) error = e.message
        }
    }

    LaunchedEffect(Unit) {
        loading = true
        if (bookTitle.isNotBlank()) title = bookTitle else {
            // fallback: fetch detail for title
            try { title = ApiClient.bookDetail(slug, 1).book.title } catch (_: Exception) {}
        }
        fetch(1, append = false)
        // This runs whether the first page succeeded or not, because fetch catches its own
        // failures.
        loading = false
        // scroll to current chapter
        if (currentIdx > 1) {
            // Only the first page is searched, so a current chapter beyond it is not scrolled to.
            // Ascending is still true here, so chapter positions match display order, one past
            // the header.
            val idx = chapters.indexOfFirst { it.idx == currentIdx }
            if (idx >= 0) listState.scrollToItem(idx + 1)
        }
    }

    // Load the next page when the list is scrolled near its end
    LaunchedEffect(chapters.size, hasMore) {
        // The effect restarts whenever the chapter count or hasMore changes, so each loaded page
        // starts a new collector. Once hasMore is false, nothing is watched.
        if (!hasMore || chapters.isEmpty()) return@LaunchedEffect
        snapshotFlow {
            // With 300 chapters loaded, totalItemsCount is 302 (header, rows and footer), so near
            // turns true once the last visible index reaches 297.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            // Descending starts from the latest chapter, so it loads every remaining page.
            !ascending || (last?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 5
        }.collect { near ->
            if (near && !loadingMore && hasMore) {
                // loadingMore stops a second request from starting while one is in flight. The
                // footer reads the same holder.
                loadingMore = true
                fetch(page + 1, append = true)
                loadingMore = false
            }
        }
    }

    // The reversed list is rebuilt only when chapters or ascending changes.
    val display = remember(chapters, ascending) {
        // Descending reverses the chapters once every page has loaded (see above). The pages go in
        // below the header, which keeps its place at the top.
        if (ascending) chapters else chapters.reversed()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(title, style = MaterialTheme.typography.titleMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // total is 0 until the first page answers, and afterwards it shows the
                        // last response's count.
                        Text("${total} 章", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                    }
                },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } },
                actions = {
                    IconButton(onClick = {
                        scope.launch {
                            ascending = !ascending
                            // Jumping to item 0 brings the header into view. In descending order
                            // the watcher's condition stays true, so the remaining pages keep
                            // loading.
                            listState.scrollToItem(0)
                        }
                    }) {
                        Icon(if (ascending) Icons.Default.ArrowDownward else Icons.Default.ArrowUpward, "倒序")
                    }
                },
            )
        }
    ) { pad ->
        when {
            // Loading is checked first, so an error can only be shown after the first fetch has
            // finished.
            loading -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) { CircularProgressIndicator() }
            error != null -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                EmptyHint("加载失败：$error")
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(pad),
                state = listState,
                contentPadding = PaddingValues(bottom = 24.dp),
            ) {
                // The header takes index 0, which is why the initial scroll adds 1 and why the end
                // threshold counts it.
                item { CatalogHeader(ascending) }
                // Keys and content types are built from display, the same list counted here, and a
                // tap passes the row's idx to onRead.
                items(display.size, key = CatalogItemKey({ it.id }, display), contentType = CatalogItemContentType(CatalogItemDefaultKey, display), itemContent = catalogChapterItem(display, currentIdx) { ch -> onRead(ch.idx) })
                if (hasMore) {
                    // The footer is present only while hasMore is true.
                    item(content = catalogFooterItem(loadingMoreState, chaptersState, totalState))
                }
            }
        }
    }
}

/** 目录列表的第 0 项：说明当前的排序。 */
@Composable
fun CatalogHeader(ascending: Boolean) {
    // The text follows the same ascending flag that orders display.
    Text(
        if (ascending) "正序 · 从第一章开始" else "倒序 · 从最新一章开始",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
    )
}
