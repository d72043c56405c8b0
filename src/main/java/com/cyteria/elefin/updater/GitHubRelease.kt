package com.cyteria.elefin.updater

import com.google.gson.annotations.SerializedName

/**
 * Only tag_name is renamed; other JSON keys must match property names. Body alone may be null.
 */
data class GitHubRelease(
    @SerializedName("tag_name")
    val tagName: String,        // Versión
    val name: String,           // Nombre del release
    val body: String?,          // Descripcion del release (update notes)
    val assets: List<GitHubAsset> // Lista de archivos adjuntos
)
