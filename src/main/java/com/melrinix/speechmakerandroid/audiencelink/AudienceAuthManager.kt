package com.melrinix.speechmakerandroid.audiencelink

/**
 * An audience member's sign-in to a presentation room. There is no sign-in service: the code
 * given is the host's room code, kept as written.
 */
object AudienceAuthManager {
    var roomCode: String? = null
        private set

    fun signInWithCode(code: String) {
        roomCode = code
    }
}
