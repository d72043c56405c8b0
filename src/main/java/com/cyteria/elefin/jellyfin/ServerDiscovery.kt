/*
 * Sends the discovery question once from a single socket on the IO dispatcher, then reads answers
 * in short polling slices until the deadline passes. Answers are keyed by address, so a server
 * that replies twice stays one entry. Any failure is logged and the servers gathered before it are
 * still returned.
 */
package com.cyteria.elefin.jellyfin

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException

/**
 * Finds servers on the local network: sends the discovery question as a UDP broadcast to
 * [broadcastAddress]:[port] and collects the JSON answers ({Address, Id, Name}) until [timeoutMs].
 */
class ServerDiscovery(private val broadcastAddress: String, private val port: Int) {

    data class LocalServer(val name: String, val address: String, val id: String)

    suspend fun discover(timeoutMs: Long = 3000): List<LocalServer> = withContext(Dispatchers.IO) {
        /**
         * Keeps the order of first answers; a repeated address replaces the entry but keeps its
         * place.
         */
        val found = LinkedHashMap<String, LocalServer>()
        try {
            DatagramSocket().use { socket ->
                socket.broadcast = true
                // Without a receive timeout the loop could block past the deadline; with 250 ms
                // and the default 3000, a silent network gives about 12 empty waits.
                socket.soTimeout = 250
                val question = "who is JellyfinServer?".toByteArray()
                socket.send(DatagramPacket(question, question.size, InetAddress.getByName(broadcastAddress), port))
                val buffer = ByteArray(4096)
                val end = System.currentTimeMillis() + timeoutMs
                while (System.currentTimeMillis() < end) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        // A timeout only means nothing arrived in this slice; the deadline is
                        // checked again.
                        continue
                    }
                    // Only the received length is decoded, because the buffer is reused for every
                    // packet.
                    val answer = Json.parseToJsonElement(String(packet.data, 0, packet.length)).jsonObject
                    val address = answer["Address"]?.jsonPrimitive?.content ?: continue
                    // A missing Name shows the address instead; a missing Id becomes "".
                    found[address] = LocalServer(answer["Name"]?.jsonPrimitive?.content ?: address, address,
                        answer["Id"]?.jsonPrimitive?.content ?: "")
                }
            }
        } catch (e: Exception) {
            Log.e("ServerDiscovery", "Discovery failed: ${e.message}", e)
        }
        /**
         * Returned after a failure too, holding whatever answered before it.
         */
        found.values.toList()
    }
}
