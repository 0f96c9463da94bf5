/*
 * Holds one generated audience question with its category and preparation hint.
 */
package com.melrinix.speechmakerandroid.analysis

data class SimulatedQuestion(
    val id: Int,
    val category: String,
    val questionText: String,
    val prepHint: String
)
