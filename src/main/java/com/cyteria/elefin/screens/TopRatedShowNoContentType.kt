/*
 * Content-type function returning null for any item it receives.
 */
package com.cyteria.elefin.screens

object TopRatedShowNoContentType : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
