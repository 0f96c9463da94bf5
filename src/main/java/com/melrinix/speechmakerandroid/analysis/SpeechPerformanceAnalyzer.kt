/*
 * Scores a rehearsal using the speech's stored text and the recorded duration. Word count and
 * duration give words per minute, which sets a pace category and a score. The lowercased text is
 * then scanned for filler phrases and bracketed stage cues. Each check adds a strength, a tip or
 * nothing, so both lists follow the order of the checks.
 */
package com.melrinix.speechmakerandroid.analysis

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

object SpeechPerformanceAnalyzer {
    private val FILLER_WORDS = listOf(
        "um", "uh", "like", "you know", "actually", "basically", "literally", "kind of", "sort of", "i mean"
    )

    fun analyzeRehearsal(
        speech: SpeechEntity,
        durationMs: Long
    ): SpeechCritiqueReport {
        // Bracketed cues such as [PAUSE] count as words too. Blank content gives 0 words because
        // the filter drops empty pieces.
        val words = speech.content.split(Regex("\\s+")).filter { it.isNotBlank() }
        val totalWords = words.size

        val durationMinutes = durationMs / 1000.0 / 60.0
        // Recordings shorter than 3 seconds are too short to measure; assume a typical pace
        val actualWpm = if (durationMinutes > 0.05) {
            (totalWords.toDouble() / durationMinutes).toInt()
        } else {
            // Durations of 3 seconds or less, including zero or negative ones, land here and avoid
            // a divide by zero. A pace of 130 falls in PERFECT and scores 94.
            130
        }

        val targetWpm = 135
        // The branches are checked in order, so a pace below 115 is slow, 156 to 175 is brisk, and
        // anything above 175 is too fast.
        val category = when {
            actualWpm < 115 -> PaceCategory.TOO_SLOW
            actualWpm in 115..155 -> PaceCategory.PERFECT
            actualWpm in 156..175 -> PaceCategory.BRISK
            else -> PaceCategory.TOO_FAST
        }

        val divergence = Math.abs(actualWpm - targetWpm)
        // Each WPM off target costs 1.2 points, truncated. For example, 300 words in 120000 ms is
        // 150 WPM, which is 15 off, so the score is 100 - 18 = 82. A pace 50 or more off hits the
        // floor of 40.
        val paceScore = (100 - (divergence * 1.2).toInt()).coerceIn(40, 100)

        val contentLower = speech.content.lowercase()
        val detectedFillers = mutableMapOf<String, Int>()
        
        FILLER_WORDS.forEach { filler ->
            val regex = "\\b${java.util.regex.Pattern.quote(filler)}\\b".toRegex()
            val count = regex.findAll(contentLower).count()
            if (count > 0) {
                detectedFillers[filler] = count
            }
        }

        val totalFillers = detectedFillers.values.sum()
        val strengths = mutableListOf<String>()
        val tips = mutableListOf<String>()

        // A TOO_FAST pace adds no strength here.
        if (category == PaceCategory.PERFECT) {
            strengths.add("Excellent pacing throughout—very clear and natural delivery rate (${actualWpm} WPM).")
        } else if (category == PaceCategory.BRISK) {
            strengths.add("High energy delivery that keeps the audience attentive.")
        } else if (category == PaceCategory.TOO_SLOW) {
            strengths.add("Every word was given distinct weight and emphasis.")
        }

        if (totalFillers == 0) {
            strengths.add("Clean script free of common filler phrases ('um', 'like', 'you know').")
        } else {
            tips.add("Found $totalFillers filler phrase(s) in the script. Try replacing them with silent 2-second pauses.")
        }

        // Only the opening bracket and word are checked, so variants such as [PAUSE 2s] also
        // count.
        if (speech.content.contains("[PAUSE", ignoreCase = true)) {
            strengths.add("Thoughtful use of stage pause markers allows key points to resonate.")
        } else {
            tips.add("Add 1-2 [PAUSE] stage cues after your main thesis or punchline to let the idea sink in.")
        }

        if (speech.content.contains("[LOOK UP", ignoreCase = true) || speech.content.contains("[EYE CONTACT", ignoreCase = true)) {
            strengths.add("Dedicated eye contact reminders reinforce audience connection.")
        } else {
            tips.add("Try inserting a [LOOK UP] cue before transition sentences to engage the audience.")
        }

        if (actualWpm > 165) {
            tips.add("Take a deep breath before commencing major sections to reset your speaking cadence.")
        }

        return SpeechCritiqueReport(
            speechTitle = speech.title,
            durationMs = durationMs,
            totalWords = totalWords,
            actualWpm = actualWpm,
            targetWpm = targetWpm,
            paceCategory = category,
            paceScorePercentage = paceScore,
            fillerWordCounts = detectedFillers,
            totalFillersDetected = totalFillers,
            strengths = strengths,
            improvementTips = tips
        )
    }
}
