/*
 * Fills a lazy list with one rounded surface per sentence from the prompter state, styling each by
 * playback and reading settings. A sentence is highlighted either as the text-to-speech sentence
 * or, when speech is stopped, as the visible sentence during auto-scroll. During speech the
 * current word range inside the highlighted sentence gets a styled span, and tapping any sentence
 * hands its index to SetActiveSentenceAction. Rendering of the text itself is passed on to
 * SentenceContent.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.SystemFontFamily
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel

/**
 * currentVisibleIndex is fixed at construction, so a changed visible index needs a new builder
 * instance.
 */
internal class SentenceListBuilder(
    private val uiStateDelegate: State<PrompterUiState>,
    private val currentVisibleIndex: Int,
    private val viewModel: PrompterViewModel,
    private val textColor: Color,
    private val activeFontFamily: SystemFontFamily,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Item count and keys come from this snapshot of the sentence list taken when the builder
        // is invoked.
        val sentences = uiStateDelegate.value.sentences
        lazyListScope.itemsIndexed(
            sentences,
            key = SentenceIndexGetter,
        ) { index, sentence ->
            val uiState = uiStateDelegate.value

            // Example: speech playing with activeSentenceIndex 3 highlights only item 3; speech
            // stopped, auto-scrolling, visible index 2 highlights item 2; otherwise no item is
            // highlighted.
            val isHighlighted: Boolean =
                if (uiState.isTtsPlaying) {
                    uiState.activeSentenceIndex == index
                } else {
                    uiState.isAutoScrolling && currentVisibleIndex == index
                }

            // Cached per raw text; the word range offsets below are applied to this cleaned text,
            // not the raw one.
            val cleanText = remember(sentence.text) { cleanTextForSpeech(sentence.text) }
            // Compute AnnotatedString per sentence; only recomputed when the text,
            // the highlight state or the active word range changes.
            val activeWordRange = uiState.activeWordRange
            val displayText =
                remember(cleanText, isHighlighted, activeWordRange) {
                    // Auto-scroll highlighting also sets isHighlighted, so the playing check keeps
                    // word spans to speech only.
                    val range = if (isHighlighted && uiState.isTtsPlaying) activeWordRange else null
                    // Example: cleanText of length 10 with range (4, 7) styles characters 4 to 6;
                    // range (4, 12) fails the bounds check and yields plain text instead of
                    // throwing from substring.
                    if (range != null &&
                        range.first >= 0 &&
                        range.first <= cleanText.length &&
                        range.second in range.first..cleanText.length
                    ) {
                        buildAnnotatedString {
                            // Skips an empty prefix when the word starts the sentence.
                            if (range.first > 0) append(cleanText.substring(0, range.first))
                            // Use explicit high-contrast colors (amber background / near-black text) to ensure visibility.
                            withStyle(
                                SpanStyle(
                                    color = Color(0xFF1E1E1E),
                                    fontWeight = FontWeight.ExtraBold,
                                    background = Color(0xFFFFD54F),
                                ),
                            ) {
                                append(cleanText.substring(range.first, range.second))
                            }
                            // Skips an empty suffix when the word ends the sentence.
                            if (range.second < cleanText.length) append(cleanText.substring(range.second))
                        }
                    } else {
                        AnnotatedString(cleanText)
                    }
                }

            // Dimming only applies when both the reading guide and auto-scroll are on, leaving the
            // highlighted item at full opacity.
            val itemAlpha =
                if (uiState.showReadingGuide && uiState.isAutoScrolling && !isHighlighted) {
                    0.6f
                } else {
                    1.0f
                }

            val fontSize = uiState.fontSizeSp
            // Example: fontSizeSp 20 gives a 36 sp line height with the dyslexic font and 30 sp
            // otherwise.
            val lineHeightVal = if (uiState.isDyslexicFont) (fontSize * 1.8f).sp else (fontSize * 1.5f).sp
            val dyslexicLetterSpacing = if (uiState.isDyslexicFont) 0.12.sp else TextUnit.Unspecified
            val highlightColor =
                if (isHighlighted) {
                    // Dark theme and camera mode share one highlight fill, light theme uses
                    // another.
                    if (uiState.isDarkTheme || uiState.isCameraMode) Color(0xFF3E3516) else Color(0xFFFFF3CD)
                } else {
                    Color.Transparent
                }
            val clickModifier =
                if (uiState.isTtsPlaying) {
                    Modifier.clickable(
                        onClick =
                            SetActiveSentenceAction(
                                viewModel,
                                index,
                            ),
                    )
                } else {
                    Modifier
                }

            Surface(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .then(clickModifier)
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                shape = RoundedCornerShape(8.dp),
                color = highlightColor,
            ) {
                // Receives both the prebuilt styled text and the raw sentence, along with the
                // state delegate.
                SentenceContent(
                    sentence,
                    isHighlighted,
                    textColor,
                    itemAlpha,
                    activeFontFamily,
                    displayText,
                    dyslexicLetterSpacing,
                    lineHeightVal,
                    uiStateDelegate,
                )
            }
        }
    }
}
