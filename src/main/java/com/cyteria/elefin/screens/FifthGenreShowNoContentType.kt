package com.cyteria.elefin.screens

/**
 * Ignores its argument and returns null for every item.
 */
// Default used when no value is given: every item maps to null.
object FifthGenreShowNoContentType : Function1<Any?, Nothing?> {
    /**
     * The Nothing? return type lets this fill any nullable key slot.
     */
    override fun invoke(it: Any?): Nothing? = null
}

// Default content type for lazy list items: every item reports none
val nullItemContentType: (Any?) -> Any? = { null }
