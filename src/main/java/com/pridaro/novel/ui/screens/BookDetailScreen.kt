package com.pridaro.novel.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.Book
import com.pridaro.novel.data.BookDetail
import com.pridaro.novel.data.ChapterMeta
import com.pridaro.novel.data.Store
import com.pridaro.novel.ui.AppState
import com.pridaro.novel.ui.components.EmptyHint

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookDetailScreen(
    slug: String,
    onBack: () -> Unit,
    onRead: (chapterIdx: Int) -> Unit,
    onOpenCatalog: () -> Unit,
) {
    // The state object itself is kept so the top bar composables receive it and can read the
    // detail whenever it changes; detail below is a delegate over this same state.
    val detailState = remember { mutableStateOf<BookDetail?>(null) }
    var detail by detailState
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Used only as a LaunchedEffect key, so incrementing it from the retry action restarts the
    // fetch even though slug has not changed.
    var reload by remember { mutableStateOf(0) }
    // Kept at screen level and passed into the intro item, so the expanded flag lives as long as
    // this screen rather than the lazy item.
    val descExpanded = remember { mutableStateOf(false) }

    // progressTick 变化时重新读取本地进度
    val progressTick = AppState.progressTick
    // Keyed on both values, so the store is read again only when the tick changes or a different
    // slug is shown; other recompositions reuse the cached result.
    val progress = remember(progressTick, slug) { Store.progressOf(slug) }

    // Restarts whenever slug or reload changes, cancelling any fetch still running for the
    // previous keys.
    LaunchedEffect(slug, reload) {
        // The error is cleared first so a successful retry does not keep showing the earlier
        // failure; the previous detail is left in place.
        loading = true; error = null
        // Any exception becomes a display message through ApiClient.describe, and finally ends
        // loading on both success and failure.
        try { detail = ApiClient.bookDetail(slug) }
        catch (e: Exception) { error = ApiClient.describe(e) }
        finally { loading = false }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { BookTitle(detailState) },
                navigationIcon = { BackButton(onBack) },
                actions = { ShelfButton(slug, detailState) },
            )
        },
    ) { pad ->
        when {
            // Branch order matters: loading wins over a stale error or detail, and an error wins
            // over a detail left from an earlier successful load.
            loading -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) { CircularProgressIndicator() }
            error != null -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                EmptyHint("加载失败：$error", actionLabel = "重试", onAction = { reload++ })
            }
            // Reached only if the fetch finished without error but detail is still null, in which
            // case the body stays empty.
            detail == null -> Unit
            else -> {
                // The null case is taken by the previous branch, so this assertion holds here.
                val d = detail!!
                val b: Book = d.book
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(pad),
                    contentPadding = PaddingValues(bottom = 32.dp)
                ) {
                    item { BookInfoItem(b, d) }
                    // Receives the locally stored progress computed above, which is reread
                    // whenever progressTick changes.
                    item { with(BookDetailActionsItem(d, progress, onRead, onOpenCatalog)) { Compose() } }
                    // The intro item is left out entirely when the intro is empty or whitespace
                    // only.
                    if (!b.intro.isBlank()) {
                        item { with(BookDetailIntroItem(b, descExpanded)) { Compose() } }
                    }
                    item { CatalogButton(onOpenCatalog) }
                    // 默认仅展示前 50 章，超过需查看完整目录
                    val preview = d.chapters.take(50)
                    // Keys use the chapter id, so ids must be unique within the preview, since
                    // LazyColumn rejects duplicate keys; a click passes the chapter's idx field,
                    // not the row index i.
                    items(preview.size, key = { preview[it].id }) { i -> ChapterRow(preview[i]) { onRead(preview[i].idx) } }
                    // Compares against chapterTotal, not chapters.size, so the link also appears
                    // when the detail carries fewer chapters than the book has; for example, a
                    // total of 120 with 50 previewed shows it.
                    if (d.chapterTotal > preview.size) {
                        item { MoreChapters(onOpenCatalog, d) }
                    }
                }
            }
        }
    }
}

/**
 * The full row width is the tap target, with the title on the left and an optional notice badge or
 * word count on the right.
 */
@Composable
fun ChapterRow(ch: ChapterMeta, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title the remaining width, and it ellipsizes after one line, so the
        // trailing badge or count stays visible.
        Text(
            ch.title,
            fontSize = 14.sp,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
            maxLines = 1,
        )
        // A notice flag of exactly 1 shows the badge and hides the word count; other values fall
        // through to the count, which is shown only when positive, so zero gives a title-only row.
        if (ch.is_notice == 1) {
            Text(
                "公告",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(4.dp))
                    .padding(horizontal = 5.dp, vertical = 2.dp),
            )
        } else if (ch.word_count > 0) {
            Text(
                "${ch.word_count}字",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )
        }
    }
}

/** 章节列表的标题行，点开完整目录。 */
@Composable
fun CatalogButton(onOpenCatalog: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenCatalog)
            .padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the hint text to the trailing edge of the row.
        Text("目录", fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        Text("查看目录 ›", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
    }
}

/** 前 50 章预览之下，通往完整目录的入口。 */
@Composable
fun MoreChapters(onOpenCatalog: () -> Unit, detail: BookDetail) {
    Box(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenCatalog)
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Shows the reported total, which can exceed the number of chapters previewed above.
        Text("查看完整目录（共 ${detail.chapterTotal} 章）", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp)
    }
}
