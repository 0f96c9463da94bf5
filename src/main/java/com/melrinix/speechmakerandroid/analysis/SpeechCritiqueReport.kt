/*
 * Holds the outcome of one rehearsal analysis: measured and target pace, a pace score, filler
 * phrase counts, and text feedback.
 */
package com.melrinix.speechmakerandroid.analysis

data class SpeechCritiqueReport(
    val speechTitle: String,
    val durationMs: Long,
    val totalWords: Int,
    val actualWpm: Int,
    val targetWpm: Int = 135,
    val paceCategory: PaceCategory,
    val paceScorePercentage: Int,
    val fillerWordCounts: Map<String, Int>,
    val totalFillersDetected: Int,
    val strengths: List<String>,
    val improvementTips: List<String>
)
