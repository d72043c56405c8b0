package com.cyteria.elefin.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

// The highlight states' accessors that HighlightChange6 to 8 and DelayedHighlight9 go through.
internal fun <T> setInstantHighlightedItem(state: MutableState<T>, value: T) { state.value = value }
internal fun <T> setHighlightedItem(state: MutableState<T>, value: T) { state.value = value }
internal fun getBackgroundChangeJob(state: MutableState<Job?>): Job? = state.value
internal fun setBackgroundChangeJob(state: MutableState<Job?>, value: Job?) { state.value = value }
