/*
 * Function object that maps every item to null, ignoring its argument.
 */
package com.cyteria.elefin.screens

object DefaultItemKey : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? {
        return null
    }
}
