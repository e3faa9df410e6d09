/*
 * Shows the rank as a list of book rows in the order ApiClient.rank returns them, with no sorting
 * here. Loading, error with retry, and the list are chosen by the same state pattern as the other
 * screens, and a tap passes the book's slug to onOpen.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import com.pridaro.novel.data.ApiClient
import com.pridaro.novel.data.Book
import com.pridaro.novel.ui.components.EmptyHint

/** 排行榜：按服务器给出的顺序列出。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RankScreen(onBack: () -> Unit, onOpen: (String) -> Unit) {
    var books by remember { mutableStateOf<List<Book>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableStateOf(0) }

    // Incrementing reload from the retry button reruns this fetch. loading starts true, so the
    // spinner shows before the first answer arrives.
    LaunchedEffect(reload) {
        loading = true; error = null
        try { books = ApiClient.rank() } catch (e: Exception) { error = e.message } finally { loading = false }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("排行榜") }, navigationIcon = { BackButton(onBack) }) }) { pad ->
        when {
            loading -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) { CircularProgressIndicator() }
            error != null -> Box(Modifier.fillMaxSize().padding(pad), Alignment.Center) {
                EmptyHint("加载失败：$error", "重试") { reload++ }
            }
            else -> LazyColumn(Modifier.fillMaxSize().padding(pad)) {
                items(books.size, key = ItemKey({ it.slug }, books)) { i -> BookRowItem(books, onOpen)(this, i) }
            }
        }
    }
}
