/*
 * A segment is either plain text or a SpeechCue, and being sealed lets a when over segments cover
 * both cases.
 */
package com.melrinix.speechmakerandroid.util

sealed class PrompterSegment {
            data class Text(
                val content: String,
            ) : PrompterSegment()

    data class Cue(
                val cue: SpeechCue,
            ) : PrompterSegment()
}
