/*
 * Turns a per-item content-type function into an index-based lookup over a list.
 */
package com.cyteria.elefin.screens

private val ItemContentTypeAt: (contentType: (Any?) -> Any?, items: List<Any?>) -> (Int) -> Any? =
    { contentType, items -> { index -> contentType(items[index]) } }
