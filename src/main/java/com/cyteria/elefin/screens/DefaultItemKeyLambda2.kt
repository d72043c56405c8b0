/*
 * Maps a list index to key(items[index]) so it can serve as an item key.
 */
package com.cyteria.elefin.screens

class DefaultItemKeyLambda2<T>(
    private val key: ((item: T) -> Any),
    private val items: List<T>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return this.key.invoke(items[index])
    }
}
