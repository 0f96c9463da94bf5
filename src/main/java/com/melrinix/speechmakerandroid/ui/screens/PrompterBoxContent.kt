/*
 * Builds the whole prompter screen as layers stacked in a box that knows its own size: an optional
 * reading-guide stripe, a camera-mode badge, the scrolling text column, the speed rail, the HUD,
 * the countdown and the coach marks. The class only stores what it is given. Its invoke extension
 * on BoxWithConstraintsScope must run inside a BoxWithConstraints, so that maxHeight and align are
 * available. Every uiState.value and listState read happens during composition, so a change in
 * either redraws the layers. The rail's callbacks are action objects that launch scroll or speed
 * work on the shared scope and list state.
 */
package com.melrinix.speechmakerandroid.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.SystemFontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrinix.speechmakerandroid.ui.prompter.CountdownOverlay
import com.melrinix.speechmakerandroid.ui.prompter.PrompterHud
import com.melrinix.speechmakerandroid.ui.prompter.SpeedRail
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterUiState
import com.melrinix.speechmakerandroid.ui.viewmodels.PrompterViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the list state, UI state, view model, colors, font and scope for one prompter screen. The
 * coach-mark flag is a MutableState and is passed on as is to CoachMarksOverlay, so the flag and
 * the overlay share one state.
 */
class PrompterBoxContent(
    private val listState: LazyListState,
    private val uiState: State<PrompterUiState>,
    private val viewModel: PrompterViewModel,
    private val textColor: Color,
    private val activeFontFamily: SystemFontFamily,
    private val coroutineScope: CoroutineScope,
    private val showCoachMarks: MutableState<Boolean>
) {
    // The stripe offset is a fraction of the available height
    @Composable
    operator fun BoxWithConstraintsScope.invoke() {
        // The height is read from the constraints rather than a fixed size. On an 800dp box the
        // stripe's top edge sits at 800 × 0.32 = 256dp.
        val prompterMaxHeight = maxHeight

        // ── Reading guide stripe ──
        if (uiState.value.showReadingGuide) {
            // The stripe is composed before the LazyColumn, so the text draws over it. The
            // gradient is faint at the top and bottom edges (alpha 0.04) and strongest in the
            // middle (0.16). The band is 68dp tall and does not change with the font size.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = prompterMaxHeight * 0.32f)
                    .height(68.dp)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFF007AFF).copy(alpha = 0.04f),
                                Color(0xFF007AFF).copy(alpha = 0.16f),
                                Color(0xFF007AFF).copy(alpha = 0.04f)
                            )
                        )
                    )
                    .border(
                        width = 1.dp,
                        color = Color(0xFF007AFF).copy(alpha = 0.3f),
                        shape = RoundedCornerShape(4.dp)
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // SpaceBetween pushes the two markers to the left and right ends of the stripe,
                // and both are centered vertically.
                Row(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The two arrows point inward from both sides toward the band's text.
                    Text("▶", color = Color(0xFF007AFF).copy(alpha = 0.6f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    Text("◀", color = Color(0xFF007AFF).copy(alpha = 0.6f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // ── Camera mode badge ──
        if (uiState.value.isCameraMode) {
            // The badge is drawn only in camera mode and is centered at the top. In that mode the
            // column's top content padding grows from 56dp to 72dp.
            Surface(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 8.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color.Black.copy(alpha = 0.5f)
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // No color is given here, so the text takes the content color that the Surface
                    // provides.
                    Text("📷 AUTO-SCROLL", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                }
            }
        }

        // ── Text column ──
        val currentVisibleIndex = listState.firstVisibleItemIndex

        // The 48dp end padding leaves room for the speed rail aligned at CenterEnd. The 320dp
        // bottom padding lets the last item scroll well up the screen. A scale of -1 mirrors the
        // whole column around its center, for example flipping it left to right when isMirroredH
        // is set.
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, end = 48.dp)
                .graphicsLayer(scaleX = if (uiState.value.isMirroredH) -1f else 1f, scaleY = if (uiState.value.isMirroredV) -1f else 1f),
            contentPadding = PaddingValues(
                top = if (uiState.value.isCameraMode) 72.dp else 56.dp,
                bottom = 320.dp
            ),
            verticalArrangement = Arrangement.spacedBy(uiState.value.paragraphSpacingDp.dp)
        ) {
            // Both lists are read from the view model each time the column's content runs. Script
            // lines are used first, then stanzas, then sentences.
            val lines = viewModel.scriptLines
            // Only used when there are no script lines.
            val poemStanzas = viewModel.poemStanzas
            // Script lines take precedence over poem stanzas. When both are empty, the column
            // shows the sentences.
            if (lines.isNotEmpty()) {
                // Items are keyed by position, not content. The highlighted line is the one whose
                // index equals the list's first visible item.
                itemsIndexed(items = lines, key = { i, _ -> i }) { index, line ->
                    val lineStyle = if (line.isParenthetical) {
                        // Parentheticals are always italic and SemiBold. Only their color changes
                        // when they are the first visible line, and they use their own highlight
                        // color.
                        TextStyle(
                            fontSize = uiState.value.fontSizeSp.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontStyle = FontStyle.Italic,
                            color = if (index == currentVisibleIndex) Color(0xFF00FFB3) else textColor,
                            fontFamily = activeFontFamily
                        )
                    } else if (line.isCharacterName) {
                        // Character names get 3sp letter spacing and turn ExtraBold when they are
                        // the first visible line.
                        TextStyle(
                            fontSize = uiState.value.fontSizeSp.sp,
                            fontWeight = if (index == currentVisibleIndex) FontWeight.ExtraBold else FontWeight.Bold,
                            color = if (index == currentVisibleIndex) Color(0xFF00E5FF) else textColor,
                            letterSpacing = 3.sp,
                            fontFamily = activeFontFamily
                        )
                    } else {
                        // Ordinary lines go from SemiBold to ExtraBold and change color when they
                        // are the first visible line.
                        TextStyle(
                            fontSize = uiState.value.fontSizeSp.sp,
                            fontWeight = if (index == currentVisibleIndex) FontWeight.ExtraBold else FontWeight.SemiBold,
                            color = if (index == currentVisibleIndex) Color(0xFF00E5FF) else textColor,
                            fontFamily = activeFontFamily
                        )
                    }
                    // fillMaxWidth gives the text the full column width, so centering puts
                    // character names and parentheticals in the middle. All other lines start at
                    // the leading edge.
                    Text(
                        text = line.text,
                        style = lineStyle,
                        textAlign = if (line.isCharacterName || line.isParenthetical) TextAlign.Center else TextAlign.Start,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            } else if (poemStanzas.isNotEmpty()) {
                // The index is capped at the last stanza. With 4 stanzas and a first visible index
                // of 6, stanza 3 is marked active.
                itemsIndexed(items = poemStanzas, key = { i, _ -> i }) { index, stanza ->
                    val isActive = index == currentVisibleIndex.coerceAtMost(poemStanzas.size - 1)
                    // A speaker hint shows only the name, uppercased, with a colon, for example
                    // "host" becomes "HOST:". Other stanzas show their text.
                    Text(
                        text = if (stanza.isSpeakerHint) "${stanza.speakerName.uppercase()}:" else stanza.text,
                        style = if (stanza.isSpeakerHint) {
                            // Speaker hints are 4sp larger than the body (32sp becomes 36sp) and
                            // are centered through the style's textAlign.
                            TextStyle(
                                fontSize = (uiState.value.fontSizeSp + 4).sp,
                                fontWeight = FontWeight.ExtraBold,
                                color = if (isActive) Color(0xFFFFD166) else textColor,
                                letterSpacing = 3.sp,
                                textAlign = TextAlign.Center,
                                fontFamily = activeFontFamily
                            )
                        } else {
                            // The line height is 1.25 times the font size, so 32sp text gets 40sp
                            // lines. Only the color marks the active stanza; the weight stays
                            // SemiBold.
                            TextStyle(
                                fontSize = uiState.value.fontSizeSp.sp,
                                fontWeight = FontWeight.SemiBold,
                                lineHeight = (uiState.value.fontSizeSp * 1.25f).sp,
                                color = if (isActive) Color(0xFF00E5FF) else textColor,
                                fontFamily = activeFontFamily
                            )
                        },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            } else {
                // The builder is created and then applied to this LazyListScope, so its sentence
                // items go into the same column. It gets the same first-visible index for
                // highlighting.
                SentenceListBuilder(uiState, currentVisibleIndex, viewModel, textColor, activeFontFamily)(this)
            }
        }

        // ── Right-side speed rail ──
        SpeedRail(
            scrollSpeed = uiState.value.scrollSpeed,
            isDarkTheme = uiState.value.isDarkTheme,
            isCameraMode = uiState.value.isCameraMode,
            onIncreaseSpeed = IncreaseSpeedAction(viewModel),
            onDecreaseSpeed = DecreaseSpeedAction(viewModel),
            onJumpToTop = ScrollToTopAction(coroutineScope, listState),
            onJumpToEnd = {
                coroutineScope.launch {
                    // The last sentence is read when the coroutine runs, not when the rail was
                    // built.
                    scrollToLastSentence(listState, uiState)
                }
            },
            // Paging moves 500 px, animated.
            onPageUp = ScrollUpAction(coroutineScope, listState),
            onPageDown = ScrollDownAction(coroutineScope, listState),
            onTogglePause = ToggleAutoScrollAction(viewModel),
            // The pill's scrub delta scrolls by that many pixels; a negative value scrolls back.
            onScrubDelta = PrompterScrollAction(coroutineScope, listState),
            // After a scrub the text returns to the sentence being read or followed, if any.
            onScrubEnd = ScrollToActiveSentenceAction(coroutineScope, listState, uiState),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 4.dp)
        )

        // ── HUD overlay ──
        PrompterHud(
            message = uiState.value.hudMessage,
            icon = uiState.value.hudIcon,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 76.dp)
        )

        // ── Countdown overlay ──
        CountdownOverlay(countdownSeconds = uiState.value.countdownSecondsRemaining)

        // ── Coach marks ──
        AnimatedVisibility(
            visible = showCoachMarks.value,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The overlay is composed last, so it covers every other layer while visible. It fades
            // in and out as the shared flag changes.
            CoachMarksOverlay(showCoachMarks)
        }
    }
}
