package com.qualadex.android

import com.google.gson.JsonParser
import com.qualadex.android.network.NetworkClient
import org.junit.rules.ExternalResource
import stubs.server.StubServer

/**
 * Runs the server stand-in with the given content for a test and points the app at it.
 */
class StandInServer(private val content: String) : ExternalResource() {
    private var server: StubServer? = null

    override fun before() = start()

    override fun after() = stop()

    fun start() {
        server = StubServer.start(JsonParser.parseString(content).asJsonObject)
        System.setProperty(NetworkClient.SERVER_PROPERTY, server!!.url())
    }

    /** Takes the servers down; the setting still points at where it ran. */
    fun stop() {
        server?.close()
        server = null
    }
}
