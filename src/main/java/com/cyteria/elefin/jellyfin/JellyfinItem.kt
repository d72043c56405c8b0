package com.cyteria.elefin.jellyfin

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An item of the server (movie, series, season, episode...), under the server's PascalCase JSON
 * keys. Only Id is required; any other key that is absent decodes to its default.
 */
@Serializable
data class JellyfinItem(
    @SerialName("Id") val id: String,
    @SerialName("Name") val name: String = "",
    @SerialName("Type") val type: String? = null,
    @SerialName("Overview") val overview: String? = null,
    @SerialName("ProductionYear") val productionYear: Int? = null,
    @SerialName("PremiereDate") val premiereDate: String? = null,
    @SerialName("DateCreated") val dateCreated: String? = null,
    @SerialName("RunTimeTicks") val runTimeTicks: Long? = null,
    @SerialName("Genres") val genres: List<String>? = null,
    @SerialName("ImageTags") val imageTags: Map<String, String>? = null,
    @SerialName("ProviderIds") val providerIds: Map<String, String>? = null,
    @SerialName("People") val people: List<Person>? = null,
    @SerialName("UserData") val userData: UserData? = null,
    @SerialName("MediaSources") val mediaSources: List<MediaSourceInfo>? = null,
    @SerialName("Chapters") val chapters: List<ChapterInfo>? = null,
    @SerialName("SeriesId") val seriesId: String? = null,
    @SerialName("SeriesName") val seriesName: String? = null,
    @SerialName("IndexNumber") val indexNumber: Int? = null,
    @SerialName("ParentIndexNumber") val parentIndexNumber: Int? = null,
    @SerialName("NextEpisodeId") val nextEpisodeId: String? = null,
    @SerialName("CollectionType") val collectionType: String? = null,
    @SerialName("CommunityRating") val communityRating: Float? = null,
    @SerialName("CriticRating") val criticRating: Float? = null,
    @SerialName("OfficialRating") val officialRating: String? = null,
    @SerialName("SortName") val sortName: String? = null,
) {
    /** The user's last play date (ISO-8601 text, so it sorts as a string); null if never played. */
    val lastPlayedDateForSort: String?
        get() = userData?.lastPlayedDate

    /** The id and type a row hands to its click callback; a missing type gives "". */
    val actualItemId: String
        get() = id
    val itemType: String
        get() = type.orEmpty()
}
