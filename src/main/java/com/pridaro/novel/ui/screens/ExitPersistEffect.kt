package com.pridaro.novel.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class ExitPersistEffect(private val exitPersist: State<() -> Unit>) : DisposableEffectResult {
    /**
     * The state is read at dispose time, so a replaced action still runs.
     */
    override fun dispose() {
        // Runs the latest exit action held in the state when the effect is disposed.
        exitPersist.value.invoke()
    }
}
