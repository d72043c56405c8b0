package com.cyteria.elefin.screens

/**
 * Maps any argument to null and never reads its input.
 */
class MoviesLibraryNullKey10 : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
