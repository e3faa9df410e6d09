/*
 * Packages the reader screen's chapter list, text colour, coroutine scope, list state and a set of
 * state holders into an object usable as LazyListScope content, leaving all list building to
 * onLazyListContent.
 */
package com.pridaro.novel.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.pridaro.novel.data.ReaderData
import kotlinx.coroutines.CoroutineScope

internal class ReaderScreenLambda1(
    private val chapters: List<ReaderData>,
    private val textColor: Color,
    private val loadingMore: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val slug: String,
    private val listState: LazyListState,
    private val state6: MutableState<*>,
    private val state7: MutableState<*>,
    private val state8: MutableState<*>,
    private val state9: MutableState<*>,
    private val state10: MutableState<*>,
    private val state11: MutableState<*>,
    private val state12: MutableState<*>,
    private val state13: MutableState<*>,
) : Function1<LazyListScope, Unit> {
    /**
     * Forwards every captured value unchanged, in constructor order, with the receiving list scope
     * passed last.
     */
    override fun invoke(listScope: LazyListScope) = onLazyListContent(chapters, textColor, loadingMore, scope, slug, listState, state6, state7, state8, state9, state10, state11, state12, state13, listScope)
}
