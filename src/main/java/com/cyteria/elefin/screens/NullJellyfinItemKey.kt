/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.cyteria.elefin.screens

object NullJellyfinItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
