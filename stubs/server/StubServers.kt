// Starts the local stand-in servers on 127.0.0.1, each on its own port, for the start command and manual runs.
package stubs.server

import java.io.File

object StubServers {
    /** Starts every stand-in and returns the lines that tell where each one listens. */
    fun startAll(): List<String> {
        val jellyfin = JellyfinStub(File("stubs/data/jellyfin.json"), 8096, 7359).start()
        return listOf(
            "jellyfin ${jellyfin.url} (users alice/secret, bob with no password)",
            "discovery udp 127.0.0.1:${jellyfin.discoveryPort}",
            "approve a Quick Connect code: curl -X POST '${jellyfin.url}/QuickConnect/Authorize?Code=CODE&UserName=alice'",
        )
    }

    @JvmStatic
    fun main(args: Array<String>) {
        startAll().forEach(::println)
        Thread.currentThread().join()
    }
}
