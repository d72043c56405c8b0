package com.cyteria.elefin.screens

// Default content type for lazy list items: every item reports none
val nullItemContentType: (Any?) -> Any? = { null }
