/*
 * Runs a small HTTP/1.1 server over raw sockets on the device's local network, so audience members
 * can open a web page, send quick reactions and submit scored reviews for a speech session.
 * hostSession resets the shared state flows, binds the first free port from the preferred one
 * upward, builds the link URL and starts the accept loop. endSession clears that state, closes the
 * socket and cancels the server coroutines. Each accepted connection runs on its own IO coroutine,
 * which parses one request, routes it by path and method, and closes the connection. Reactions and
 * reviews, whether they come from the web page or from direct calls, are appended to StateFlows
 * for the UI and, when a repository is set, written to the database in the background.
 */
package com.melrinix.speechmakerandroid.audiencelink

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import com.melrinix.speechmakerandroid.data.db.AudienceFeedbackEntity
import com.melrinix.speechmakerandroid.data.repository.SpeechRepository
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.Semaphore
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * ──────────────────────────────────────────────────────────────────────────
 *  Audience Link Manager (Local Web Server)
 * ──────────────────────────────────────────────────────────────────────────
 * Hosts a lightweight asynchronous web server on the speaker's local network
 * enabling real-time audience engagement over standard browser connections.
 */
object AudienceLinkManager {

    private const val TAG = "AudienceLinkManager"

    /**
     * Null when no session is hosted; hostSession sets it and endSession clears it. A failed bind
     * still leaves the session set, with serverUrl null and serverErrorMessage filled in.
     */
    private val _currentSession = MutableStateFlow<AudienceSession?>(null)
    val currentSession: StateFlow<AudienceSession?> = _currentSession.asStateFlow()

    /**
     * Reactions of the current session in arrival order. hostSession empties this list, and
     * endSession leaves it as it is.
     */
    private val _liveReactions = MutableStateFlow<List<LiveReaction>>(emptyList())
    val liveReactions: StateFlow<List<LiveReaction>> = _liveReactions.asStateFlow()

    /**
     * Reviews of the current session in arrival order. Like the reactions, hostSession empties
     * this list and endSession does not.
     */
    private val _submittedReviews = MutableStateFlow<List<AudienceRubricReview>>(emptyList())
    val submittedReviews: StateFlow<List<AudienceRubricReview>> = _submittedReviews.asStateFlow()

    /**
     * Number of distinct client IP addresses seen in this session. hostSession seeds it with 1
     * before any client connects, and the first request then overwrites it with the size of the
     * client set.
     */
    private val _connectedPeersCount = MutableStateFlow(0)
    val connectedPeersCount: StateFlow<Int> = _connectedPeersCount.asStateFlow()

    private val _serverUrl = MutableStateFlow<String?>(null)
    val serverUrl: StateFlow<String?> = _serverUrl.asStateFlow()

    /**
     * Set only when no port in the tried range could be bound; cleared on each new host and on
     * end.
     */
    private val _serverErrorMessage = MutableStateFlow<String?>(null)
    val serverErrorMessage: StateFlow<String?> = _serverErrorMessage.asStateFlow()

    // Client handlers run in parallel, so the set is synchronized.
    private val connectedClients = Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * When null, reactions and reviews stay only in the in-memory flows and nothing is persisted.
     * activeRecordingId is read when each background insert runs, not when the feedback arrived.
     */
    var repository: SpeechRepository? = null
    var activeRecordingId: Long? = null

    /**
     * hostSession replaces this and endSession nulls it; hostSession treats a null or closed
     * socket as no running server.
     */
    private var serverSocket: ServerSocket? = null
    /**
     * Owns the accept loop and every client handler coroutine, so cancelling it in endSession
     * cancels them all.
     */
    private var serverScope: CoroutineScope? = null

    private const val MAX_CONCURRENT_CLIENTS = 30
    /**
     * Shared across sessions. A permit is taken for each accepted connection and released when its
     * handler finishes, so at most 30 requests are processed at once; a 31st connection is closed
     * without a response.
     */
    private val clientSemaphore = Semaphore(MAX_CONCURRENT_CLIENTS)
    /**
     * Upper bound for the request body held in memory; a larger Content-Length is cut down to
     * 16,384 bytes.
     */
    private const val MAX_BODY_BYTES = 16 * 1024
    /**
     * Read timeout set on each client socket. A client that sends nothing for 5 seconds makes the
     * blocking read throw, which ends its handler.
     */
    private const val CLIENT_TIMEOUT_MS = 5_000

    /**
     * Finds the active local Wi-Fi IPv4 address of the device to construct an accessible link.
     */
    fun getLocalIpAddress(context: Context? = null): String {
        // First choice is the address of the active network from ConnectivityManager, used only
        // when that network has the Wi-Fi transport. Any exception here falls through to the
        // interface scan.
        if (context != null) {
            try {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val activeNetwork = cm?.activeNetwork
                val caps = cm?.getNetworkCapabilities(activeNetwork)
                if (cm != null && caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    val lp = cm.getLinkProperties(activeNetwork)
                    // Takes the first non-loopback IPv4 address among the link addresses; IPv6
                    // entries are skipped.
                    val wifiAddr = lp?.linkAddresses
                        ?.map { it.address }
                        ?.firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                        ?.hostAddress
                    if (wifiAddr != null) return wifiAddr
                }
            } catch (_: Exception) {}
        }

        // Fallback scan over every interface that is up and not loopback. The first IPv4 address
        // on an interface whose name contains "wlan", "en" or "eth" is returned at once; addresses
        // on other interfaces are collected as candidates.
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            val candidateAddrs = mutableListOf<String>()
            while (interfaces.hasMoreElements()) {
                val iface = interfaces.nextElement()
                if (iface.isLoopback || !iface.isUp) continue
                val isWifi = iface.name.contains("wlan", ignoreCase = true) ||
                             iface.name.contains("en", ignoreCase = true) ||
                             iface.name.contains("eth", ignoreCase = true)
                val addresses = iface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val addr = addresses.nextElement()
                    if (!addr.isLoopbackAddress && addr is Inet4Address) {
                        val host = addr.hostAddress ?: ""
                        // 127.x addresses are rejected even when the loopback flag is not set.
                        if (host.isNotEmpty() && !host.startsWith("127.")) {
                            if (isWifi) return host
                            candidateAddrs.add(host)
                        }
                    }
                }
            }
            val bestCandidate = candidateAddrs.firstOrNull { it.startsWith("192.168.") || it.startsWith("10.") || it.startsWith("172.") }
                ?: candidateAddrs.firstOrNull()
            return bestCandidate ?: "127.0.0.1"
        } catch (e: Exception) {
            return "127.0.0.1"
        }
    }

    /**
     * Starts hosting a local audience link session.
     */
    fun hostSession(
        speechId: Long,
        speechTitle: String,
        speakerName: String,
        preferredPort: Int = 8080,
        context: Context? = null
    ): AudienceSession {
        // Calling again for the same speech while the socket is open returns the running session
        // unchanged, keeping its code, reactions and reviews. A different speechId, or a closed or
        // missing socket, tears everything down and starts over.
        val existing = _currentSession.value
        if (existing != null && existing.speechId == speechId && serverSocket != null && !serverSocket!!.isClosed) {
            return existing
        }

        // Closes any previous socket and cancels its coroutines before a new port is bound, so the
        // old server does not hold a port in the range tried below.
        endSession()

        // The session code is "SPK-" plus a number from 100 to 998, because the upper bound of
        // nextInt is exclusive; codes can repeat across sessions.
        val session = AudienceSession(
            sessionCode = "SPK-${Random.nextInt(100, 999)}",
            speechId = speechId,
            speechTitle = speechTitle,
            speakerName = speakerName
        )
        // State is reset before binding, so observers see the new session even if no port can be
        // opened.
        _currentSession.value = session
        _liveReactions.value = listOf()
        _submittedReviews.value = listOf()
        _connectedPeersCount.value = 1
        _serverErrorMessage.value = null
        connectedClients.clear()

        var boundServer: ServerSocket? = null
        var boundPort = preferredPort
        // Tries 11 ports in order, for example 8080 through 8090 with the default; the first
        // ServerSocket that binds wins and the loop stops.
        for (port in preferredPort..(preferredPort + 10)) {
            try {
                boundServer = ServerSocket(port)
                boundPort = port
                break
            } catch (e: Exception) {
                Log.w(TAG, "Port $port in use or unavailable: ${e.message}")
            }
        }

        // On failure the session is still returned and currentSession stays set. Callers learn of
        // the failure only from a null serverUrl and from serverErrorMessage.
        if (boundServer == null) {
            _serverUrl.value = null
            _serverErrorMessage.value = "Failed to open local server on ports $preferredPort-${preferredPort + 10}."
            return session
        }

        serverSocket = boundServer
        // The "audiencelink.host" setting, when given, names the host the link points at.
        val ip = System.getProperty("audiencelink.host") ?: getLocalIpAddress(context)
        // Uses the port actually bound, which differs from preferredPort when lower ports were
        // busy.
        val url = "http://$ip:$boundPort"
        _serverUrl.value = url

        // Returns right away, since accepting runs on the server scope.
        startHttpServer(boundServer, session)
        return session
    }

    /**
     * Ends the current web session, closing port sockets.
     */
    fun endSession() {
        // Reactions and reviews from the ended session stay in their flows; only hostSession
        // clears them.
        _currentSession.value = null
        _connectedPeersCount.value = 0
        _serverUrl.value = null
        _serverErrorMessage.value = null
        connectedClients.clear()
        try {
            // Closing the socket makes a blocked accept throw, and the accept loop then sees
            // isClosed and exits. Cancelling the scope afterwards cancels the coroutines of that
            // server.
            serverSocket?.close()
        } catch (_: Exception) {}
        serverSocket = null
        serverScope?.cancel()
        serverScope = null
    }

    /**
     * Post a live visual crowd reaction.
     */
    fun postReaction(
        reactionType: ReactionType,
        timestampSeconds: Int,
        reviewerName: String = "Audience Member"
    ) {
        // Called both by the HTTP handler on IO threads and directly by app code; timestampSeconds
        // is stored exactly as given.
        val newReaction = LiveReaction(
            reactionType = reactionType,
            timestampSeconds = timestampSeconds,
            reviewerName = reviewerName
        )
        // A new list is assigned rather than mutated in place, so collectors of the StateFlow see
        // the change; update retries when another thread changed the list meanwhile.
        _liveReactions.update { it + newReaction }

        // The session is read once and captured here, so the insert uses this speechId even if the
        // session ends before the coroutine runs.
        val session = _currentSession.value
        val repo = repository
        if (session != null && repo != null) {
            // A fresh scope is made for each call instead of using serverScope, so endSession does
            // not cancel a pending insert. Failures are only logged, and the in-memory flow still
            // holds the reaction.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    repo.insertAudienceFeedback(
                        AudienceFeedbackEntity(
                            speechId = session.speechId,
                            recordingId = activeRecordingId,
                            reviewerName = reviewerName,
                            feedbackType = "REACTION",
                            reactionType = reactionType.name,
                            timestampSeconds = timestampSeconds
                        )
                    )
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to persist reaction to Room: ${e.message}")
                }
            }
        }
    }

    /**
     * Submit formal structured scoring rubrics.
     */
    fun submitReview(review: AudienceRubricReview) {
        // Appended with update, as reactions are. Persistence follows the same rules as
        // postReaction, with feedbackType RUBRIC and the four scores and the comment.
        _submittedReviews.update { it + review }

        val session = _currentSession.value
        val repo = repository
        if (session != null && repo != null) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    repo.insertAudienceFeedback(
                        AudienceFeedbackEntity(
                            speechId = session.speechId,
                            recordingId = activeRecordingId,
                            reviewerName = review.reviewerName,
                            feedbackType = "RUBRIC",
                            clarityScore = review.clarityScore,
                            engagementScore = review.engagementScore,
                            pacingScore = review.pacingScore,
                            eyeContactScore = review.eyeContactScore,
                            comment = review.comment
                        )
                    )
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to persist review to Room: ${e.message}")
                }
            }
        }
    }

    /**
     * Sets the active connected devices count manually.
     */
    fun setPeersCount(count: Int) {
        // Overwrites the count; the next request from a new client IP sets it back to the size of
        // the client set.
        _connectedPeersCount.value = count
    }

    /**
     * Accepts connections on a coroutine, limiting the number of concurrently handled clients.
     */
    private fun startHttpServer(server: ServerSocket, session: AudienceSession) {
        // SupervisorJob keeps one failed child from cancelling the accept loop or the other
        // handlers.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        serverScope = scope
        scope.launch {
            try {
                while (isActive && !server.isClosed) {
                    try {
                        val client = server.accept()
                        // tryAcquire does not block, so a full server refuses new connections at
                        // once instead of queueing them. The permit is given back in finally
                        // whether the handler returns or throws.
                        if (clientSemaphore.tryAcquire()) {
                            scope.launch {
                                try {
                                    handleClient(client, session)
                                } finally {
                                    clientSemaphore.release()
                                }
                            }
                        } else {
                            client.close()
                        }
                    } catch (e: Exception) {
                        // While the socket is open, errors such as a failed accept are skipped and
                        // the loop goes on; once the socket is closed, the loop ends.
                        if (server.isClosed) break
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Server loop error", e)
            }
        }
    }

    /**
     * Parse incoming HTTP requests manually. Handles REST routes and dynamic HTML.
     */
    private fun handleClient(socket: Socket, session: AudienceSession) {
        try {
            // Applies to every read below: a stalled header or body read throws after 5 seconds,
            // the outer catch swallows it, and the socket is closed.
            socket.soTimeout = CLIENT_TIMEOUT_MS
            val clientIp = socket.inetAddress?.hostAddress ?: "peer"
            // The check, the add and the count update run under the set's own lock, so two
            // handlers for the same new IP cannot both raise the count. Each distinct IP counts
            // once per session, however many requests it makes.
            synchronized(connectedClients) {
                if (!connectedClients.contains(clientIp)) {
                    connectedClients.add(clientIp)
                    _connectedPeersCount.value = connectedClients.size
                }
            }

            val rawIn = socket.getInputStream()
            val out = socket.getOutputStream()

            val headerLines = mutableListOf<String>()
            val lineBuffer = ByteArrayOutputStream()
            var prevByte = -1
            var b: Int
            var headersComplete = false

            // Reads the header block one byte at a time so that no byte of the body is consumed by
            // buffering. A line ends only at CR followed by LF and is then trimmed; the first
            // empty line ends the headers, and if the stream ends earlier the lines gathered so
            // far are used.
            while (!headersComplete) {
                b = rawIn.read()
                if (b == -1) break
                lineBuffer.write(b)

                if (prevByte == '\r'.code && b == '\n'.code) {
                    val line = lineBuffer.toString("UTF-8").trim()
                    lineBuffer.reset()
                    if (line.isEmpty()) {
                        headersComplete = true
                    } else {
                        headerLines.add(line)
                    }
                }
                prevByte = b
            }

            if (headerLines.isEmpty()) return

            // The request line is split on spaces, so "POST /api/react HTTP/1.1" gives method POST
            // and path /api/react. With fewer than two parts, nothing is sent back.
            val requestLine = headerLines.first()
            val parts = requestLine.split(" ")
            if (parts.size < 2) return
            val method = parts[0]
            val path = parts[1]

            var contentLength = 0
            // The last Content-Length header wins. A missing or non-numeric value means no body,
            // and values are clamped, so -5 becomes 0 and 100000 becomes 16384.
            for (h in headerLines) {
                if (h.startsWith("Content-Length:", ignoreCase = true)) {
                    contentLength = h.substringAfter(":").trim().toIntOrNull() ?: 0
                    contentLength = contentLength.coerceIn(0, MAX_BODY_BYTES)
                }
            }

            val bodyBytes = ByteArray(contentLength)
            var bytesRead = 0
            // read may return fewer bytes than asked for, so this loops until the declared length
            // has arrived. If the client closes early, only the bytes received are decoded.
            while (bytesRead < contentLength) {
                val count = rawIn.read(bodyBytes, bytesRead, contentLength - bytesRead)
                if (count == -1) break
                bytesRead += count
            }
            val body = String(bodyBytes, 0, bytesRead, Charsets.UTF_8)

            // Paths match by prefix, so /api/react?x=1 still matches. The reaction and review
            // routes need POST, and other methods on them fall through to the HTML page.
            if (path.startsWith("/api/react") && method == "POST") {
                // Malformed JSON becomes an empty object, so every field takes its default.
                val json = try { JSONObject(body) } catch (_: Exception) { JSONObject() }
                val typeStr = json.optString("type", "GREAT_POINT")
                val reviewer = json.optString("reviewer", "Audience Member")
                // valueOf is case-sensitive, so an unknown or lower-case name such as "inspiring"
                // is recorded as GREAT_POINT.
                val type = try { ReactionType.valueOf(typeStr) } catch (_: Exception) { ReactionType.GREAT_POINT }

                // The reaction time is whole seconds since the session started, truncated; for
                // example, 90,700 ms after startTimeMs gives 90.
                val offsetSeconds = ((System.currentTimeMillis() - session.startTimeMs) / 1000).toInt()
                postReaction(type, offsetSeconds, reviewer)
                sendJsonResponse(out, 200, """{"status":"ok"}""")
            } 
            else if (path.startsWith("/api/review") && method == "POST") {
                val json = try { JSONObject(body) } catch (_: Exception) { JSONObject() }
                val reviewer = json.optString("reviewer", "Audience Member")
                // Each score defaults to 4 and is clamped to 1..5, so 9 is stored as 5 and 0 as 1.
                val clarity = json.optInt("clarity", 4).coerceIn(1, 5)
                val engagement = json.optInt("engagement", 4).coerceIn(1, 5)
                val pacing = json.optInt("pacing", 4).coerceIn(1, 5)
                val eyeContact = json.optInt("eyeContact", 4).coerceIn(1, 5)
                val comment = json.optString("comment", "")

                submitReview(
                    AudienceRubricReview(
                        reviewerName = reviewer,
                        clarityScore = clarity,
                        engagementScore = engagement,
                        pacingScore = pacing,
                        eyeContactScore = eyeContact,
                        comment = comment
                    )
                )
                sendJsonResponse(out, 200, """{"status":"ok","message":"Review recorded"}""")
            }
            else if (path.startsWith("/api/status")) {
                val statusJson = JSONObject().apply {
                    put("sessionCode", session.sessionCode)
                    put("speechTitle", session.speechTitle)
                    put("speakerName", session.speakerName)
                    put("peersCount", _connectedPeersCount.value)
                }
                sendJsonResponse(out, 200, statusJson.toString())
            }
            else {
                // Any other path serves the audience web page
                sendHtmlResponse(out, renderAudienceWebPage(session))
            }
        } catch (e: Exception) {
            // Gracefully absorb disconnects
        } finally {
            // Every request closes its connection, matching the Connection: close header, so each
            // socket serves exactly one request.
            try { socket.close() } catch (_: Exception) {}
        }
    }

    /**
     * The status line always carries the reason phrase OK after the given code. Content-Length
     * counts UTF-8 bytes rather than characters, so it matches what is written for multi-byte
     * text.
     */
    private fun sendJsonResponse(out: OutputStream, code: Int, json: String) {
        val bytes = json.toByteArray(Charsets.UTF_8)
        val header = "HTTP/1.1 $code OK\r\n" +
                "Content-Type: application/json; charset=UTF-8\r\n" +
                "Access-Control-Allow-Origin: *\r\n" +
                "Content-Length: ${bytes.size}\r\n" +
                "Connection: close\r\n\r\n"
        out.write(header.toByteArray(Charsets.UTF_8))
        out.write(bytes)
        out.flush()
    }

    /**
     * Same framing as sendJsonResponse, but always status 200 with an HTML content type.
     */
    private fun sendHtmlResponse(out: OutputStream, html: String) {
        val bytes = html.toByteArray(Charsets.UTF_8)
        val header = "HTTP/1.1 200 OK\r\n" +
                "Content-Type: text/html; charset=UTF-8\r\n" +
                "Access-Control-Allow-Origin: *\r\n" +
                "Content-Length: ${bytes.size}\r\n" +
                "Connection: close\r\n\r\n"
        out.write(header.toByteArray(Charsets.UTF_8))
        out.write(bytes)
        out.flush()
    }

    private fun escapeHtml(text: String): String {
        // & is replaced first so that the entities added by the later replacements are not escaped
        // again; for example, "<b>" becomes "&lt;b&gt;".
        return text.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }

    /**
     * Session values are escaped before they go into the page, and a blank speaker name shows as
     * "Live Speaker". The page's script posts JSON to /api/react and /api/review using the field
     * names handleClient reads, maps its local key eye to eyeContact, and sends "Audience Member"
     * when the name field is empty.
     */
    private fun renderAudienceWebPage(session: AudienceSession): String {
        val safeTitle = escapeHtml(session.speechTitle)
        val safeSpeaker = escapeHtml(session.speakerName.ifBlank { "Live Speaker" })
        val safeCode = escapeHtml(session.sessionCode)
        // trimIndent strips the common leading whitespace of the raw string, and the $ names
        // inside it are Kotlin template values filled in here.
        return """
<!DOCTYPE html>
<html lang="en">
<head>
  <meta charset="utf-8">
  <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
  <title>SpeechMaker Audience Link</title>
  <style>
    * { box-sizing: border-box; -webkit-tap-highlight-color: transparent; }
    body {
      margin: 0; padding: 16px;
      font-family: -apple-system, BlinkMacSystemFont, "Segoe UI", Roboto, Helvetica, Arial, sans-serif;
      background: #0f172a; color: #f8fafc; min-height: 100vh;
    }
    .header { text-align: center; margin-bottom: 20px; }
    .badge {
      display: inline-block; background: #2563eb; color: #fff;
      font-weight: 700; font-size: 13px; padding: 4px 12px;
      border-radius: 9999px; letter-spacing: 0.05em; margin-bottom: 8px;
    }
    h1 { font-size: 22px; margin: 4px 0; font-weight: 700; color: #ffffff; }
    p.speaker { margin: 2px 0 0; font-size: 14px; color: #94a3b8; }
    .card {
      background: #1e293b; border-radius: 16px; padding: 16px;
      margin-bottom: 16px; border: 1px solid #334155;
    }
    .card-title { font-size: 16px; font-weight: 600; margin: 0 0 12px; color: #cbd5e1; }
    .reaction-grid {
      display: grid; grid-template-columns: repeat(2, 1fr); gap: 10px;
    }
    .reaction-btn {
      background: #334155; border: 1px solid #475569; color: #fff;
      padding: 14px 10px; border-radius: 12px; font-size: 15px; font-weight: 600;
      cursor: pointer; display: flex; align-items: center; justify-content: center; gap: 8px;
      transition: transform 0.1s, background 0.2s;
    }
    .reaction-btn:active { transform: scale(0.96); background: #2563eb; }
    .slider-group { margin-bottom: 14px; }
    .slider-header { display: flex; justify-content: space-between; font-size: 14px; margin-bottom: 6px; }
    input[type=range] {
      width: 100%; accent-color: #3b82f6; height: 6px;
    }
    textarea, input[type=text] {
      width: 100%; padding: 12px; border-radius: 10px;
      background: #0f172a; border: 1px solid #475569;
      color: #fff; font-size: 15px; margin-bottom: 12px;
      font-family: inherit;
    }
    .submit-btn {
      width: 100%; background: #2563eb; color: #fff; border: none;
      padding: 16px; border-radius: 12px; font-size: 16px; font-weight: 700;
      cursor: pointer; transition: background 0.2s;
    }
    .submit-btn:active { background: #1d4ed8; }
    .toast {
      position: fixed; bottom: 20px; left: 50%; transform: translateX(-50%);
      background: #10b981; color: white; padding: 12px 24px;
      border-radius: 9999px; font-weight: 600; font-size: 14px;
      display: none; box-shadow: 0 4px 14px rgba(0,0,0,0.4);
    }
  </style>
</head>
<body>
  <div class="header">
    <div class="badge">SESSION: $safeCode</div>
    <h1>$safeTitle</h1>
    <p class="speaker">Speaker: $safeSpeaker</p>
  </div>

  <div class="card">
    <div class="card-title">⚡ Live Crowd Reactions (Tap Anytime)</div>
    <div class="reaction-grid">
      <button class="reaction-btn" onclick="sendReaction('INSPIRING')">⭐ Inspiring</button>
      <button class="reaction-btn" onclick="sendReaction('GREAT_POINT')">👍 Great Point</button>
      <button class="reaction-btn" onclick="sendReaction('TOO_FAST')">⏩ Too Fast</button>
      <button class="reaction-btn" onclick="sendReaction('SPEAK_LOUDER')">📢 Speak Louder</button>
    </div>
  </div>

  <div class="card">
    <div class="card-title">📋 Toastmasters Speech Rubric & Review</div>
    <input type="text" id="reviewerName" placeholder="Your Name or Initial (optional)">

    <div class="slider-group">
      <div class="slider-header"><span>Clarity & Vocal Variety</span><strong id="v_clarity">4</strong>/5</div>
      <input type="range" min="1" max="5" value="4" oninput="updateVal('clarity', this.value)">
    </div>

    <div class="slider-group">
      <div class="slider-header"><span>Audience Engagement</span><strong id="v_engagement">4</strong>/5</div>
      <input type="range" min="1" max="5" value="4" oninput="updateVal('engagement', this.value)">
    </div>

    <div class="slider-group">
      <div class="slider-header"><span>Pacing & Pauses</span><strong id="v_pacing">4</strong>/5</div>
      <input type="range" min="1" max="5" value="4" oninput="updateVal('pacing', this.value)">
    </div>

    <div class="slider-group">
      <div class="slider-header"><span>Eye Contact & Presence</span><strong id="v_eye">4</strong>/5</div>
      <input type="range" min="1" max="5" value="4" oninput="updateVal('eye', this.value)">
    </div>

    <textarea id="comment" rows="3" placeholder="What worked well? What could be improved for next time?"></textarea>

    <button class="submit-btn" onclick="submitReview()">Submit Speech Review</button>
  </div>

  <div id="toast" class="toast">Feedback Sent!</div>

  <script>
    const scores = { clarity: 4, engagement: 4, pacing: 4, eye: 4 };

    function updateVal(key, val) {
      scores[key] = parseInt(val);
      document.getElementById('v_' + key).innerText = val;
    }

    function showToast(msg) {
      const t = document.getElementById('toast');
      t.innerText = msg;
      t.style.display = 'block';
      setTimeout(() => { t.style.display = 'none'; }, 2000);
    }

    function sendReaction(type) {
      const name = document.getElementById('reviewerName').value || 'Audience Member';
      fetch('/api/react', {
        method: 'POST',
        headers: { 'Content-Type': 'application/json' },
        body: JSON.stringify({ type: type, reviewer: name })
      }).then(() => showToast('Reaction Sent!'));
    }

    function submitReview() {
      const name = document.getElementById('reviewerName').value || 'Audience Member';
      const comment = document.getElementById('comment').value;
      fetch('/api/review', {
        method: 'POST',
        headers: { 'Content-Type': 'application/json' },
        body: JSON.stringify({
          reviewer: name,
          clarity: scores.clarity,
          engagement: scores.engagement,
          pacing: scores.pacing,
          eyeContact: scores.eye,
          comment: comment
        })
      }).then(() => {
        showToast('Review Submitted to Speaker!');
        document.getElementById('comment').value = '';
      });
    }
  </script>
</body>
</html>
        """.trimIndent()
    }
}
