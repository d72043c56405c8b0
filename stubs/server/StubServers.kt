// Starts the local stand-in servers on 127.0.0.1, each on its own port, for the start command and manual runs.
package stubs.server

import java.io.File

object StubServers {
    /** Starts every stand-in and returns the lines that tell where each one listens. */
    fun startAll(): List<String> {
        val jellyfin = JellyfinStub(File("stubs/data/jellyfin.json"), 8096, 7359, mediaSeconds = 120).start()
        val dandanplay = DandanplayStub(File("stubs/data/dandanplay.json"), 8098).start()
        val tmdb = TmdbStub(File("stubs/data/tmdb.json"), 8099).start()
        val openSubtitles = OpenSubtitlesStub(File("stubs/data/opensubtitles.json"), 8100).start()
        val update = UpdateFeedStub(File("stubs/data/update.json"), 8097).start()
        val jellyseerr = JellyseerrStub(File("stubs/data/jellyseerr.json"), 8101).start()
        return listOf(
            "jellyfin ${jellyfin.url} (users alice/secret, bob with no password; every item streams two minutes of silence)",
            "discovery udp 127.0.0.1:${jellyfin.discoveryPort}",
            "approve a Quick Connect code: curl -X POST '${jellyfin.url}/QuickConnect/Authorize?Code=CODE&UserName=alice'",
            "dandanplay ${dandanplay.url} (the app's danmaku server setting points here)",
            "tmdb ${tmdb.url} (the app's TMDB address setting points here)",
            "opensubtitles ${openSubtitles.url} (API key ${openSubtitles.apiKey}, user alice/secret; the app's OpenSubtitles settings point here)",
            "update feeds ${update.feedUrl(1)} ${update.feedUrl(2)} (the app's update feed settings point here; the first offers nothing)",
            "jellyseerr ${jellyseerr.url} (API key ${jellyseerr.apiKey}, or user alice/secret; the app's Jellyseerr settings point here)",
        )
    }

    @JvmStatic
    fun main(args: Array<String>) {
        startAll().forEach(::println)
        Thread.currentThread().join()
    }
}
