package com.melrinix.speechmakerandroid.audiencelink

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The audience member's client of a host's Audience Link server (AudienceLinkManager): it joins
 * the host and sends live reactions to POST /api/react. The host is the "audiencelink.url"
 * setting, this machine's port 8080 (AudienceLinkManager's first port) by default.
 */
object AudienceLinkEngine {

    private const val TAG = "AudienceLinkEngine"
    private const val TIMEOUT_MS = 5_000

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val hostUrl: String get() = System.getProperty("audiencelink.url") ?: "http://localhost:8080"

    var isAudienceMode = false
        private set
    var roomCode: String? = null
        private set
    var isConnected = false
        private set

    fun setAudienceMode(enabled: Boolean, code: String) {
        isAudienceMode = enabled
        roomCode = code
    }

    /** Reaches the host's status page, which also counts this device among its connected peers. */
    suspend fun connect() {
        isConnected = try {
            send("GET", "/api/status", null)
            true
        } catch (e: Exception) {
            Log.w(TAG, "Host not reached at $hostUrl: ${e.message}")
            false
        }
    }

    /** Sent in the background; a reaction that cannot reach the host is only logged. */
    fun sendReaction(type: ReactionType, reviewer: String) {
        scope.launch {
            try {
                post("/api/react", JSONObject().put("type", type.name).put("reviewer", reviewer))
            } catch (e: Exception) {
                Log.w(TAG, "Reaction not sent: ${e.message}")
            }
        }
    }

    internal suspend fun post(path: String, body: JSONObject) = send("POST", path, body)

    /** One request to the host; an answer outside 2xx throws. */
    private suspend fun send(method: String, path: String, body: JSONObject?): String = withContext(Dispatchers.IO) {
        val connection = URL(hostUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            if (connection.responseCode !in 200..299) throw IOException("Host answered ${connection.responseCode}")
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
