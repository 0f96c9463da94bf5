/*
 * Builds five fixed practice audience questions for a speech, filling their text with up to two
 * topics drawn from the speech's title and content. The topics come from a word-frequency pass
 * that drops short words and stop words, with title words placed ahead of content words. When no
 * topic word is found, the title stands in, or a fallback phrase if the title is blank.
 */
package com.melrinix.speechmakerandroid.analysis

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

object AudienceQnASimulator {

    /**
     * Question 3 uses secondaryTopic, question 5 uses no topic, and the other three use
     * primaryTopic.
     */
    fun generateQuestions(speech: SpeechEntity): List<SimulatedQuestion> {
        val title = speech.title.ifBlank { "your topic" }
        val content = speech.content
        val keyConcepts = extractKeyConcepts(title, content)

        // extractKeyConcepts never returns an empty list, so primaryTopic is at least the title; a
        // single concept leaves secondaryTopic as 'the main points'.
        val primaryTopic = keyConcepts.firstOrNull() ?: title
        val secondaryTopic = keyConcepts.getOrNull(1) ?: "the main points"

        return listOf(
            SimulatedQuestion(
                id = 1,
                category = "Clarification & Evidence",
                questionText = "Could you elaborate more on your discussion of '$primaryTopic'? What concrete evidence or examples convinced you of this?",
                prepHint = "Start with a 1-sentence headline answer, followed by a concrete 30-second story or statistic."
            ),
            SimulatedQuestion(
                id = 2,
                category = "Devil's Advocate",
                questionText = "A skeptic in the room might say that this approach to '$primaryTopic' is too idealistic or risky. How would you respond to critics?",
                prepHint = "Acknowledge the validity of their concern first ('That's a very fair point...'), then pivot to why your solution works."
            ),
            SimulatedQuestion(
                id = 3,
                category = "Practical Execution",
                questionText = "When applying this in the real world, what is the single biggest roadblock or obstacle someone will face regarding '$secondaryTopic'?",
                prepHint = "Name the roadblock clearly, then outline a 2-step practical workaround."
            ),
            SimulatedQuestion(
                id = 4,
                category = "Future Vision",
                questionText = "Looking three to five years down the road, how do you envision '$primaryTopic' evolving, and what will success look like?",
                prepHint = "Paint a vivid picture of positive change, contrasting it briefly with what happens if nothing changes."
            ),
            SimulatedQuestion(
                id = 5,
                category = "Action Call",
                questionText = "If our audience could only take one single, immediate action today after hearing your speech, what would you ask them to do?",
                prepHint = "Keep the call-to-action simple, specific, and achievable within 24 hours."
            )
        )
    }

    private fun extractKeyConcepts(title: String, content: String): List<String> {
        val stopWords = setOf(
            "the", "and", "a", "an", "in", "on", "of", "to", "for", "with", "at", "by", "from",
            "is", "are", "was", "were", "be", "been", "this", "that", "it", "as", "or", "have",
            "has", "had", "will", "would", "can", "could", "should", "my", "your", "our", "their",
            "speech", "presentation", "talk", "about", "today", "we", "you", "i", "they", "them",
            "pause", "smile", "look", "slow", "down", "emphasize"
        )

        // Significant words from the title, then lowercased significant words from the content
        val titleWords = title.split(Regex("[^a-zA-Z0-9]+"))
            .filter { it.length > 3 && it.lowercase() !in stopWords }

        // Content words are lowercased before filtering, unlike title words, which keep their case
        // and are lowercased only for the stop-word check.
        val contentWords = content.split(Regex("[^a-zA-Z0-9]+"))
            .map { it.lowercase() }
            .filter { it.length > 3 && it !in stopWords }

        // Count frequencies of content words
        val frequentWords = contentWords.groupingBy { it }.eachCount()
            .entries.sortedByDescending { it.value }
            .map { it.key.replaceFirstChar { char -> char.uppercase() } }

        // distinct() is case-sensitive, so the title 'climate change' with 'climate' in the
        // content keeps both 'climate' and 'Climate'.
        val candidates = (titleWords + frequentWords).distinct()
        // Keeps at most three; for example, the title 'Solar Power' with content 'energy energy'
        // gives [Solar, Power, Energy].
        return if (candidates.isNotEmpty()) candidates.take(3) else listOf(title)
    }
}
