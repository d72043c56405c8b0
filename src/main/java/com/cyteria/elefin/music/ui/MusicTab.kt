/*
 * Lists the three music tabs in the order home, artists, albums.
 */
package com.cyteria.elefin.music.ui

enum class MusicTab { HOME, ARTISTS, ALBUMS }
