/*
 * Reacts to a stream of booleans by fetching the chapter that follows the last loaded one and
 * appending it to the shared chapter list. The loadingMore flag stops a second fetch from starting
 * while one runs, and currentIdx moves to the newest appended chapter.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.runtime.MutableState
import com.pridaro.novel.data.ReaderData
import kotlinx.coroutines.flow.FlowCollector

/** When triggered, loads the next chapter and appends it, as long as fewer than five chapters are loaded */
internal class LoadMoreCollector(
    private val loadingMore: MutableState<Boolean>,
    private val chapters: MutableState<List<ReaderData>>,
    private val slug: String,
    private val currentIdx: MutableState<Int>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
          if (value && !loadingMore.value && chapters.value.size < 5) {
              val lastData = chapters.value.lastOrNull()
              lastData?.let { data ->
                  data.next?.let { nextLink ->
                      val nextIdx = nextLink.idx
                      // Skips the fetch when that index is already loaded, so a repeated trigger
                      // cannot append a duplicate.
                      if (chapters.value.none { it.chapter.idx == nextIdx }) {
                          loadingMore.value = true
                          try {
                              val newCh = loadChapter(slug, nextIdx)
                              chapters.value = chapters.value + newCh
                              currentIdx.value = nextIdx
                          } catch (e: Exception) {
                          } finally {
                              // Cleared on success or failure so later triggers can load again.
                              loadingMore.value = false
                          }
                      }
                  }
              }
          }
      }
}
