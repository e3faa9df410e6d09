/*
 * Builds the discovery tab as one scrolling column. It has a tap-to-search bar, a hot section, a
 * row of category chips with counts, and the latest books as plain list items. A single effect
 * fetches rank, categories and latest in sequence and reruns when retry increments reload. Each
 * callback passes a slug or a category name up to the caller, which handles navigation.
 * SectionTitle supplies the bold headings with an optional right-hand action.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Surface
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.Book
import com.pridaro.novel.data.CategoryCount
import com.pridaro.novel.ui.components.EmptyHint

/** 发现页：搜索入口、热门推荐、分类、最近更新。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onBookClick: (String) -> Unit,
    onGridClick: (String) -> Unit,
    onSearchOpen: () -> Unit,
    onRankClick: () -> Unit,
) {
    // Unlike the other lists, this one is kept as a MutableState object and passed whole to
    // HotSectionItem.
    val hot = remember { mutableStateOf<List<Book>>(emptyList()) }
    var categories by remember { mutableStateOf<List<CategoryCount>>(emptyList()) }
    var latest by remember { mutableStateOf<List<Book>>(emptyList()) }
    // Starts true, so the first frame shows the spinner instead of empty sections.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableStateOf(0) }

    // The three calls run one after another. If one throws, the later ones are skipped and the
    // error view replaces everything. Retry fetches all three again.
    LaunchedEffect(reload) {
        loading = true; error = null
        try {
            hot.value = ApiClient.rank(10)
            categories = ApiClient.categories()
            latest = ApiClient.latest()
        } catch (e: Exception) { error = e.message } finally { loading = false }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("发现") }) }) { pad ->
        when {
            loading -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) { CircularProgressIndicator() }
            error != null -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                EmptyHint("加载失败：$error", "重试") { reload++ }
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(bottom = 24.dp)) {
                // This is not a text field. Tapping the rounded surface calls onSearchOpen.
                item {
                    Surface(
                        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp).clickable(onClick = onSearchOpen),
                        shape = RoundedCornerShape(20.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant,
                    ) {
                        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                            Spacer(Modifier.width(8.dp))
                            Text("搜索书名或作者", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                        }
                    }
                }
                item { HotSectionItem(onRankClick, onBookClick, hot)(this) }
                item {
                    SectionTitle("分类")
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Each chip shows the name and count, such as "玄幻 2", but its click passes
                        // only the name.
                        items(categories) { c ->
                            SuggestionChip(onClick = { onGridClick(c.category) }, label = { Text("${c.category} ${c.n}") })
                        }
                    }
                }
                item { SectionTitle("最近更新") }
                // The latest books are direct items of the outer list, so they scroll with the
                // page rather than in a nested list.
                items(latest.size, key = ItemKey({ it.slug }, latest)) { i -> BookRowItem(latest, onBookClick)(this, i) }
            }
        }
    }
}

/** 分段标题，可带右侧入口（如「更多」）。 */
@Composable
fun SectionTitle(title: String, action: String? = null, onAction: (() -> Unit)? = null) {
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, fontSize = 17.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        if (action != null && onAction != null) {
            Text(action, color = MaterialTheme.colorScheme.primary, fontSize = 13.sp, modifier = Modifier.clickable(onClick = onAction))
        }
    }
}
