/*
 * Immutable value that pairs a sentence index and its text with a list of PrompterSegment pieces.
 */
package com.melrinix.speechmakerandroid.ui.screens

import com.melrinix.speechmakerandroid.util.PrompterSegment

data class PrompterSentence(val index: Int, val text: String, val segments: List<PrompterSegment>)
