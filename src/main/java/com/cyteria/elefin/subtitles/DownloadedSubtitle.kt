package com.cyteria.elefin.subtitles

/** A subtitle file saved for an item from OpenSubtitles: its language code and the release it was made for. */
data class DownloadedSubtitle(
    val fileName: String,
    val filePath: String,
    val language: String,
    val release: String,
)
