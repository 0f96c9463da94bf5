/*
 * Lists the four tones a speech can take, each with a readable label.
 */
package com.melrinix.speechmakerandroid.generator

enum class SpeechTone(val label: String) {
    HEARTFELT("Heartfelt & Sincere"),
    HUMOROUS("Humorous & Warm"),
    INSPIRING("Inspiring & Bold"),
    PROFESSIONAL("Clear & Professional")
}
