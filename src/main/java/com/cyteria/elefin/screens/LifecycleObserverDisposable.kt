package com.cyteria.elefin.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Detaches the observer when the effect leaves composition, ending further lifecycle
     * callbacks.
     */
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
