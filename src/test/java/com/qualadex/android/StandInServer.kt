package com.qualadex.android

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.qualadex.android.network.NetworkClient
import org.junit.rules.ExternalResource
import stubs.server.StubServer
import java.io.File

/**
 * The start data (stubs/server/content.json) with assets added to its lists: each pair is a list and
 * a JSON array of assets. A user added with an e-mail of the data's signs in as the added one.
 */
fun startData(vararg added: Pair<String, String>): String =
    JsonParser.parseString(File("stubs/server/content.json").readText()).asJsonObject.apply {
        // A list the start data lacks is created, and then the assets are appended.
        for ((list, assets) in added) {
            (getAsJsonArray(list) ?: JsonArray().also { add(list, it) }).addAll(JsonParser.parseString(assets).asJsonArray)
        }
    }.toString()

/**
 * Runs the server stand-in with the given content for a test and points the app at it.
 */
class StandInServer(private val content: String) : ExternalResource() {
    // Null while the server is not running.
    private var server: StubServer? = null

    override fun before() = start()

    override fun after() = stop()

    fun start() {
        // The content is parsed again on each start, so a restart serves the same data from the
        // beginning.
        server = StubServer.start(JsonParser.parseString(content).asJsonObject)
        System.setProperty(NetworkClient.SERVER_PROPERTY, server!!.url())
    }

    /** Takes the servers down; the setting still points at where it ran. */
    fun stop() {
        server?.close()
        // Cleared, so a second stop does nothing.
        server = null
    }
}
