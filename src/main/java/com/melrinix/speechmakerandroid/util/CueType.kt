/*
 * Lists the kinds of cue that a SpeechCue can carry.
 */
package com.melrinix.speechmakerandroid.util

enum class CueType {
    PAUSE,
    LOOK_UP,
    SMILE,
    SLOW_DOWN,
    EMPHASIZE,
    NOTE,
}
