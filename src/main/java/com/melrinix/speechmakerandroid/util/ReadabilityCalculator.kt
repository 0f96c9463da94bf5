/*
 * Scores a script's readability. calculate strips bracketed cue tags, keeps whitespace tokens that
 * contain a letter, counts sentences by their end punctuation, and sums syllables from
 * countSyllables. It then applies the Flesch-Kincaid grade and reading-ease formulas, clamps and
 * rounds both results, and chooses a grade label.
 */
package com.melrinix.speechmakerandroid.util

import java.util.Locale
import kotlin.math.roundToInt

object ReadabilityCalculator {
    /**
     * Matches any bracketed run of non-] characters; replacing it with a space keeps the words on
     * either side apart.
     */
    private val CUE_TAG_REGEX = Regex("""\[[^\]]+\]""")
    /**
     * 'y' counts as a vowel, so 'rhythm' gives one vowel group.
     */
    private val VOWELS = setOf('a', 'e', 'i', 'o', 'u', 'y')

    fun calculate(rawText: String): ReadabilityScore {
        // 1. Strip out prompter inline cue tags
        val text = CUE_TAG_REGEX.replace(rawText, " ").trim()
        if (text.isBlank()) {
            return ReadabilityScore(
                wordCount = 0,
                sentenceCount = 0,
                syllableCount = 0,
                gradeLevel = 0.0,
                gradeLabel = "No script content",
            )
        }

        // 2. Clean words
        val words =
            text.split(Regex("""\s+"""))
                .filter {
                    it.any {
                            ch ->
                        ch.isLetter()
                    }
                }
        val wordCount = words.size
        // Reached when the text holds only digits or punctuation, for example '123 !!'.
        if (wordCount == 0) {
            return ReadabilityScore(
                wordCount = 0,
                sentenceCount = 0,
                syllableCount = 0,
                gradeLevel = 0.0,
                gradeLabel = "No script content",
            )
        }

        // 3. Approximate Sentences
        val sentences = text.split(Regex("""[.!?]+(\s+|$)""")).filter { it.isNotBlank() }
        // The count is at least 1, so text with no end punctuation is one sentence and the
        // divisions below never divide by zero.
        val sentenceCount = maxOf(1, sentences.size)

        // 4. Count syllables
        var totalSyllables = 0

        for (w in words) {
            totalSyllables += countSyllables(w)
        }

        // 5. Flesch-Kincaid Calculations
        val wordsPerSentence = wordCount.toDouble() / sentenceCount
        val syllablesPerWord = totalSyllables.toDouble() / wordCount

        val rawGrade = (0.39 * wordsPerSentence) + (11.8 * syllablesPerWord) - 15.59
        // Example: 10 words, 1 sentence and 15 syllables give 3.9 + 17.7 - 15.59 = 6.01, which is
        // stored as 6.0.
        val gradeLevel = rawGrade.coerceIn(1.0, 18.0).let { (it * 10).roundToInt() / 10.0 }

        val rawEase = 206.835 - (1.015 * wordsPerSentence) - (84.6 * syllablesPerWord)
        val readingEase = rawEase.coerceIn(0.0, 100.0).let { (it * 10).roundToInt() / 10.0 }

        // 6. Determine grade label
        val gradeLabel =
            when {
                // toInt truncates the grade, so 6.4 shows 'Grade 6 • Elementary' but 6.5 shows
                // 'Grade 6 • Middle School'.
                gradeLevel <= 4.4 -> "Grade ${gradeLevel.toInt().coerceAtLeast(1)} • Early Reader"
                gradeLevel <= 6.4 -> "Grade ${gradeLevel.toInt()} • Elementary"
                gradeLevel <= 8.4 -> "Grade ${gradeLevel.toInt()} • Middle School"
                gradeLevel <= 12.4 ->
                    "Grade ${gradeLevel.toInt()} • High School"
                else -> "College Level (${gradeLevel.toInt()}+)"
            }

        return ReadabilityScore(
            wordCount = wordCount,
            sentenceCount = sentenceCount,
            syllableCount = totalSyllables,
            gradeLevel = gradeLevel,
            gradeLabel = gradeLabel,
            readingEase = readingEase,
        )
    }

    /**
     * Algorithmic heuristic to count syllables in English words:
     * Counts vowel-groups, subtracting silent trailing 'e's.
     */
    fun countSyllables(word: String): Int {
        val clean = word.lowercase(Locale.ROOT).filter { it in 'a'..'z' }
        // A word of three letters or fewer, counted after non-letters are dropped, is one
        // syllable.
        if (clean.length <= 3) return 1

        var processed = clean
        // Drop a trailing silent 'e', but keep it in an "le" ending
        if (processed.endsWith("e") && !processed.endsWith("le")) {
            processed = processed.dropLast(1)
        }

        var count = 0
        var prevIsVowel = false

        for (ch in processed) {
            val isVowel = ch in VOWELS
            if (isVowel && !prevIsVowel) {
                count++
            }
            prevIsVowel = isVowel
        }
        // A word with no vowel group, such as 'psst', still counts as one syllable.
        return maxOf(1, count)
    }
}
