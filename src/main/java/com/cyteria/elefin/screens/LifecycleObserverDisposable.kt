package com.cyteria.elefin.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * LifecycleObserver with proper cleanup
 */
internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Detaches the observer when the effect leaves composition, ending further lifecycle
     * callbacks. Removes exactly the instance passed in, so it must be the observer that was added.
     */
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
