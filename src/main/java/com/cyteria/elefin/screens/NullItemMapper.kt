package com.cyteria.elefin.screens

// Default content type for lazy list items: always null
val NullItemMapper: (Any?) -> Void? = { null }
