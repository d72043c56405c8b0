/*
 * Lists three sort orders: alphabetical, by date added and by release date.
 */
package com.cyteria.elefin.screens

enum class SortType {
    Alphabetically,
    DateAdded,
    DateReleased
}
