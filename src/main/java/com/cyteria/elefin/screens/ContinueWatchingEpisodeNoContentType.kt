/*
 * A content-type function that returns null for every item given.
 */
package com.cyteria.elefin.screens

internal object ContinueWatchingEpisodeNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
