package com.cyteria.elefin.screens

/**
 * Default lambda for the similar movies list; yields null for every item.
 */
object SimilarMovieNoContentType : Function1<Any?, Any?> {
    /**
     * Returns null for any argument, whatever item it receives.
     */
    override fun invoke(item: Any?): Any? = null
}
