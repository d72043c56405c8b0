package com.cyteria.elefin.subtitles

/** One file found by an OpenSubtitles search. */
data class SubtitleResult(
    val fileId: Long,
    val fileName: String,
    val language: String,
    val release: String,
    val downloadCount: Int,
)
