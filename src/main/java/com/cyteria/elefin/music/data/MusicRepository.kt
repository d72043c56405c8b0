/*
 * Every public call goes to JellyfinMusicApi for one item or an Items list, passing the item type
 * and sort options, then maps each MusicItem into the screens' model through album, artist or
 * track. Nothing here catches errors, so a failed request reaches the caller. Images are linked
 * only for items whose ImageTags list a Primary image, except that a track uses its album's image
 * whenever it has an album id.
 */
package com.cyteria.elefin.music.data

import android.content.Context
import com.cyteria.elefin.jellyfin.JellyfinConfig
import com.cyteria.elefin.music.model.Album
import com.cyteria.elefin.music.model.Artist
import com.cyteria.elefin.music.model.Track

/** Albums, artists and tracks of the user's music library as the music screens show them; failures throw. */
class MusicRepository(context: Context) {
    private val api = JellyfinMusicApi(JellyfinConfig(context))

    suspend fun getAlbums(): List<Album> = api.getItems("MusicAlbum", mapOf("SortBy" to "SortName")).Items.map(::album)

    /** Newest first. */
    suspend fun getRecentAlbums(limit: Int = 20): List<Album> = api.getItems(
        "MusicAlbum", mapOf("SortBy" to "DateCreated", "SortOrder" to "Descending", "Limit" to "$limit"),
    ).Items.map(::album)

    /**
     * No sort option is sent, so the order is whatever the server returns.
     */
    suspend fun getArtists(): List<Artist> = api.getItems("MusicArtist").Items.map(::artist)

    suspend fun getAlbum(albumId: String): Album = album(api.getItem(albumId))

    suspend fun getArtist(artistId: String): Artist = artist(api.getItem(artistId))

    /** Newest first. */
    suspend fun getAlbumsForArtist(artistId: String): List<Album> = api.getItems(
        "MusicAlbum", mapOf("AlbumArtistIds" to artistId, "SortBy" to "ProductionYear,SortName", "SortOrder" to "Descending,Ascending"),
    ).Items.map(::album)

    /** In disc and track order. */
    suspend fun getTracksForAlbum(albumId: String): List<Track> = api.getItems(
        "Audio", mapOf("ParentId" to albumId, "SortBy" to "ParentIndexNumber,IndexNumber,SortName"),
    ).Items.map(::track)

    /** The artist's most played tracks. */
    suspend fun getTopTracksForArtist(artistId: String, limit: Int = 10): List<Track> = api.getItems(
        "Audio", mapOf("ArtistIds" to artistId, "SortBy" to "PlayCount,SortName", "SortOrder" to "Descending,Ascending", "Limit" to "$limit"),
    ).Items.map(::track)

    /**
     * Items without a Primary tag get null, not a link to an image that does not exist.
     */
    private fun image(item: MusicItem) = if ("Primary" in item.ImageTags) api.imageUrl(item.Id) else null

    /**
     * The name prefers the AlbumArtist text, but the id always comes from the AlbumArtists list,
     * so the two can come from different fields.
     */
    private fun album(item: MusicItem) = Album(
        id = item.Id,
        name = item.Name,
        artist = item.AlbumArtist ?: item.AlbumArtists.firstOrNull()?.Name,
        artistId = item.AlbumArtists.firstOrNull()?.Id,
        year = item.ProductionYear,
        imageUrl = image(item),
    )

    private fun artist(item: MusicItem) = Artist(item.Id, item.Name, image(item))

    /**
     * Artist names are joined with ", " (joinToString's default); with no ArtistItems the empty
     * text falls back to AlbumArtist. Ticks are 100 ns units, so 2_400_000_000 ticks give 240_000
     * ms; missing ticks give 0.
     */
    private fun track(item: MusicItem) = Track(
        id = item.Id,
        name = item.Name,
        album = item.Album,
        albumId = item.AlbumId,
        artist = item.ArtistItems.joinToString { it.Name }.ifEmpty { item.AlbumArtist },
        artistId = (item.ArtistItems.firstOrNull() ?: item.AlbumArtists.firstOrNull())?.Id,
        trackNumber = item.IndexNumber,
        durationMs = (item.RunTimeTicks ?: 0) / 10_000,
        imageUrl = item.AlbumId?.let(api::imageUrl) ?: image(item),
        streamUrl = api.streamUrl(item.Id),
    )
}
