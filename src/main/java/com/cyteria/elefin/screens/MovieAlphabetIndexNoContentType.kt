/*
 * Gives a null content type for every character passed in.
 */
package com.cyteria.elefin.screens

internal object MovieAlphabetIndexNoContentType : (Char) -> Any? {
    override fun invoke(item: Char): Any? = null
}
