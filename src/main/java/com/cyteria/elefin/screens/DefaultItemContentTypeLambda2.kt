/*
 * Turns a per-item content-type function into an index-based one by looking up items[index].
 */
package com.cyteria.elefin.screens

class DefaultItemContentTypeLambda2<T>(
    private val contentType: ((item: T) -> Any?),
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(items[index])
    }
}
