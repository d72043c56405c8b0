/*
 * Serializable record describing one APK build; its size is kept as a string, not a number.
 */
package com.cyteria.elefin.updater

import kotlinx.serialization.Serializable

@Serializable
data class ForcedUpdate(
    val apkUrl: String,
    val apkName: String,
    val apkVersionCode: Int,
    val apkVersionName: String,
    val apkSize: String,
    val apkDescription: String,
    val forced: Boolean,
)
