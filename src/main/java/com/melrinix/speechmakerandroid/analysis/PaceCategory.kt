/*
 * Lists four pacing bands in words per minute, each with a display label and feedback text; the
 * thresholds appear only in the description strings.
 */
package com.melrinix.speechmakerandroid.analysis

enum class PaceCategory(val label: String, val description: String) {
    TOO_SLOW(
        "Deliberate / Slow",
        "Pacing was under 110 WPM. Consider adding forward momentum to keep energy high."
    ),
    PERFECT(
        "Ideal Conversational Pace",
        "Pacing was in the sweet spot (120 - 155 WPM). Clear, authoritative, and easy to follow."
    ),
    BRISK(
        "Brisk / Energetic",
        "Pacing was fast (155 - 175 WPM). Great for excitement, but ensure key takeaways have room to breathe."
    ),
    /**
     * Declared slowest to fastest, so ordinal order follows pace.
     */
    TOO_FAST(
        "Rushed",
        "Pacing exceeded 175 WPM. Slow down and add pauses between key concepts so the audience can absorb."
    )
}
