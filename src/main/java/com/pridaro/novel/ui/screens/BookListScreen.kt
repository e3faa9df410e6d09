/*
 * Shows a paged book list in one of two modes: a fixed category or keyword list, or a search box
 * whose submitted text drives the query. One effect loads page 1 whenever the query or the retry
 * counter changes, and it replaces the list. A second effect watches the scroll position and
 * appends later pages while the server reports more. The body picks, in this order: a spinner, an
 * error with retry, an idle hint, an empty message, or the list.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.Book
import com.pridaro.novel.data.BookPage
import com.pridaro.novel.ui.components.EmptyHint

/** 分类 / 关键词书单，isSearch 时顶栏是搜索框；滑到底部附近加载下一页。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookListScreen(
    title: String,
    keyword: String = "",
    category: String = "",
    isSearch: Boolean = false,
    onBack: () -> Unit,
    onBookClick: (String) -> Unit,
) {
    // Text being typed. It only becomes the query when the IME search action fires.
    var input by remember { mutableStateOf("") }
    // 搜索模式下提交的关键词；空白不搜索
    var query by remember { mutableStateOf("") }
    var books by remember { mutableStateOf<List<Book>>(emptyList()) }
    // The number of the last page that was appended.
    var page by remember { mutableStateOf(1) }
    var hasMore by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var loadingMore by remember { mutableStateOf(false) }
    // Separates "nothing fetched yet", which shows the idle hint, from "fetched and empty", which
    // shows the no-results message.
    var loaded by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // The retry button increments this counter, which restarts the first-page effect with the same
    // query.
    var reload by remember { mutableStateOf(0) }
    val listState = rememberLazyListState()

    // In search mode it uses the submitted query. Otherwise it uses the fixed category and
    // keyword.
    suspend fun fetch(pageNo: Int): BookPage =
        if (isSearch) ApiClient.search(query, pageNo)
        else ApiClient.books(pageNo, category = category, keyword = keyword)

    // Outside search mode the query stays "", so this runs once, plus once per retry. In search
    // mode, a blank query returns early and loaded stays false. For example, "   " is trimmed to
    // "" and leaves the idle hint showing.
    LaunchedEffect(query, reload) {
        if (isSearch && query.isBlank()) return@LaunchedEffect
        loading = true; error = null
        try {
            val res = fetch(1)
            // Page 1 replaces the list and resets page, so a new query never mixes with old
            // results.
            books = res.items; page = 1; hasMore = res.hasMore; loaded = true
        } catch (e: Exception) { error = e.message } finally { loading = false }
    }

    // Load the next page when the list is scrolled near its end
    LaunchedEffect(books.size, hasMore) {
        // Keyed on size and hasMore, so each append restarts the collector with fresh values. The
        // collector stops once the server reports no more pages.
        if (!hasMore || books.isEmpty()) return@LaunchedEffect
        // "Near" means the last visible index is within three of the total count. With 20 rows,
        // index 17 becomes visible and 17 >= 17 is true. The spinner row, while present, also
        // counts in the total.
        snapshotFlow {
            (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 3
        }.collect { near ->
            if (near && !loadingMore && hasMore) {
                loadingMore = true
                try {
                    val res = fetch(page + 1)
                    // The list grows and page advances only on success. A failure leaves page and
                    // hasMore unchanged, so a later near-end emission asks for the same page
                    // again.
                    books = books + res.items; page += 1; hasMore = res.hasMore
                } catch (_: Exception) {}
                loadingMore = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (isSearch) {
                        TextField(
                            value = input,
                            onValueChange = { input = it },
                            placeholder = { Text("搜索书名或作者") },
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { query = input.trim() }),
                            modifier = Modifier.fillMaxWidth(),
                        )
                    } else Text(title)
                },
                navigationIcon = { BackButton(onBack) },
            )
        },
    ) { pad ->
        when {
            // The full-screen spinner is only for page 1. Later pages show the spinner row at the
            // end of the list.
            loading -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) { CircularProgressIndicator() }
            error != null -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                EmptyHint("加载失败：$error", "重试") { reload++ }
            }
            !loaded -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) { EmptyHint("输入书名或作者，按搜索") }
            books.isEmpty() -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                EmptyHint(if (isSearch) "没有找到「$query」相关的书" else "这里还没有书")
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(pad), state = listState) {
                // Each row is drawn by BookRowItem for index i, and ItemKey is given the slug
                // selector and the list.
                items(books.size, key = ItemKey({ it.slug }, books)) { i -> BookRowItem(books, onBookClick)(this, i) }
                // An extra trailing item is shown while a later page loads.
                if (loadingMore) item { Box(Modifier.fillMaxWidth().padding(16.dp), Alignment.Center) { CircularProgressIndicator() } }
            }
        }
    }
}
