/*
 * Gson maps the JSON key browser_download_url onto browserDownloadUrl for this asset.
 */
package com.cyteria.elefin.updater

import com.google.gson.annotations.SerializedName

data class GitHubAsset(
    @SerializedName("browser_download_url")
    val browserDownloadUrl: String
)
