package com.cyteria.elefin.jellyfin

import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so decoding succeeds when a key is absent.
 * Property names match the PascalCase JSON keys directly.
 */
@Serializable
data class MediaStream(
    val Index: Int? = null,
    val Type: String? = null,
    val Codec: String? = null,
    val Language: String? = null,
    val DisplayLanguage: String? = null,
    val DisplayTitle: String? = null,
    val IsExternal: Boolean? = null,
    val SupportsExternalStream: Boolean? = null,
    val DeliveryUrl: String? = null,
    val DeliveryMethod: String? = null,
    val Path: String? = null,
    val IsDefault: Boolean? = null,
    val IsForced: Boolean? = null,
    val IsTextSubtitleStream: Boolean? = null, // False if bitmap
    val CodecTag: String? = null,
    val IsHearingImpaired: Boolean? = null,
    val Title: String? = null,
    val Width: Int? = null,
    val Height: Int? = null,
    val ChannelLayout: String? = null
)
