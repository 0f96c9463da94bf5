/*
 * Lists the kinds of audience reaction, each pairing a display label with an emoji icon.
 */
package com.melrinix.speechmakerandroid.audiencelink

enum class ReactionType(val label: String, val icon: String) {
    INSPIRING("Inspiring", "⭐"),
    GREAT_POINT("Great Point", "👍"),
    TOO_FAST("Too Fast", "⏩"),
    SPEAK_LOUDER("Speak Louder", "📢"),
    CONFUSED("Needs Clarification", "❓");

    /**
     * Returns icon unchanged.
     */
    fun getEmoji(): String = icon
}
