/*
 * A shared function object that ignores its argument and always returns null.
 */
package com.cyteria.elefin.screens

internal object NullItemFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
