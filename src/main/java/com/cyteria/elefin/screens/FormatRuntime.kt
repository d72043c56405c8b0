package com.cyteria.elefin.screens

/** A run time in server ticks (100 ns) as "1h 58m" or "45m"; "" when unknown. */
fun formatRuntime(ticks: Long?): String {
    val minutes = (ticks ?: 0L) / 600_000_000
    return when {
        minutes <= 0 -> ""
        minutes < 60 -> "${minutes}m"
        else -> "${minutes / 60}h ${minutes % 60}m"
    }
}

/** A position as h:mm:ss, or m:ss under an hour. */
fun formatPosition(ms: Long): String {
    val s = ms / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}
