package com.cyteria.elefin.subtitles

import java.util.Locale

/** Names of subtitle languages, from their ISO 639 codes (two or three letters). */
object SubtitleLanguages {
    /** "en" or "eng" gives "English"; a code Java does not know is shown as it is. */
    fun getDisplayName(code: String): String =
        Locale(code).getDisplayLanguage(Locale.ENGLISH).ifEmpty { code }
}
