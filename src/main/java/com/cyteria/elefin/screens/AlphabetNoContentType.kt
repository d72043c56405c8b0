/*
 * Gives null as the content type for every letter.
 */
package com.cyteria.elefin.screens

object AlphabetNoContentType : (Char) -> Any? {
 override fun invoke(letter: Char): Any? = null
}
