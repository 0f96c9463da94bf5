package com.melrinix.speechmakerandroid.util

/**
 * Result of the on-device script readability analysis.
 * Grade level follows the Flesch-Kincaid Grade Level formula:
 * Grade Level = (0.39 * (total_words / total_sentences)) + (11.8 * (total_syllables / total_words)) - 15.59
 *
 * Reading ease follows the Flesch Reading Ease Score:
 * Reading Ease = 206.835 - (1.015 * (total_words / total_sentences)) - (84.6 * (total_syllables / total_words))
 */
data class ReadabilityScore(
    val wordCount: Int = 0,
    val sentenceCount: Int = 0,
    val syllableCount: Int = 0,
    val gradeLevel: Double = 0.0,
    val gradeLabel: String = "",
    val readingEase: Double = 100.0,
)
