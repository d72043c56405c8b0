// Starts the local stand-in servers (a Jellyfin-kind media server with UDP discovery) on 127.0.0.1 for manual runs.
package stubs.server

import java.io.File

object StubServers {
    @JvmStatic
    fun main(args: Array<String>) {
        val jellyfin = JellyfinStub(File("stubs/data/jellyfin.json"), 8096, 7359).start()
        println("jellyfin ${jellyfin.url}")
        println("discovery udp 127.0.0.1:${jellyfin.discoveryPort}")
        println("approve a Quick Connect code: curl -X POST '${jellyfin.url}/QuickConnect/Authorize?Code=CODE&UserName=alice'")
        Thread.currentThread().join()
    }
}
