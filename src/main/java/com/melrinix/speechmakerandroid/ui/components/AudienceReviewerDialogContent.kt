/*
 * Builds the body of a dialog where an audience member joins a speaker's room and reviews the
 * talk. The class holds no state of its own: every value it shows or edits is a state holder
 * handed in by the caller, so input survives recomposition and stays with the caller after the
 * dialog closes. The flow runs in two stages chosen by `isJoined`. First, an 8-character code
 * signs in, switches the link engine to audience mode and connects. Then the review form appears:
 * reaction chips send at once, while the name, four rubric ratings and notes go out together
 * through `AudienceSyncEngine` on Submit. All network work runs in the `lifecycleScope` of
 * `context`, so if `context` is not a `FragmentActivity` the Join and Submit taps do nothing.
 */
package com.melrinix.speechmakerandroid.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RateReview
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.melrinix.speechmakerandroid.audiencelink.AudienceAuthManager
import com.melrinix.speechmakerandroid.audiencelink.AudienceLinkEngine
import com.melrinix.speechmakerandroid.audiencelink.AudiencePeerReview
import com.melrinix.speechmakerandroid.audiencelink.AudienceSyncEngine
import com.melrinix.speechmakerandroid.audiencelink.ReactionType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * The caller owns every field, and this class reads and writes them in place. `context` serves
 * twice: it is cast to `FragmentActivity` to get a coroutine scope, and it is passed to `Toast`
 * for failure messages.
 */
internal class AudienceReviewerDialogContent(
    private val onDismiss: () -> Unit,
    private val isJoined: MutableState<Boolean>,
    private val enteredCode: MutableState<String>,
    private val context: Context,
    private val reviewerName: MutableState<String>,
    private val clarityRating: MutableFloatState,
    private val engagementRating: MutableFloatState,
    private val pacingRating: MutableFloatState,
    private val eyeContactRating: MutableFloatState,
    private val feedbackNotes: MutableState<String>,
) {
    /**
     * Declared as a `ColumnScope` extension, so it can only be called inside a `Column`. The
     * `weight` modifier further down applies to the inner `Column` it is attached under, not to
     * this outer receiver.
     */
    @Composable
    fun ColumnScope.Content() {
                // Takes all the space the parent gives, inside 20dp padding. Header, description,
                // scrollable body and Submit button are stacked top to bottom.
                Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
                    // `SpaceBetween` pins the icon and title to the left edge and the close button
                    // to the right edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Default.RateReview,
                                contentDescription = null,
                                modifier = Modifier.size(26.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Audience Peer Review", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                        }
                        // Closing here calls `onDismiss` without sending anything, and it leaves
                        // the caller's state untouched.
                        IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "Close") }
                    }

                    Text(
                        "Give real-time reactions and constructive feedback to the speaker.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )

                    Spacer(Modifier.height(14.dp))

                    // `weight(1f)` gives this middle section whatever height the header and Submit
                    // button leave over, and it scrolls inside that space. The Submit button
                    // therefore stays visible below even when the form is long.
                    Column(
                        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Join gate. Every keystroke is uppercased before it is stored, so typing
                        // "ab12cd34" keeps "AB12CD34", and that form is what gets sent.
                        if (!isJoined.value) {
                            // Room Join Gate
                            OutlinedTextField(
                                value = enteredCode.value,
                                onValueChange = { enteredCode.value = it.uppercase() },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("8-Digit Room Code") },
                                singleLine = true
                            )

                            // Acts only when the stored code is exactly 8 characters long. The
                            // check counts any characters, not only digits, and shorter or longer
                            // input ignores the tap.
                            Button(
                                onClick = {
                                    if (enteredCode.value.length == 8) {
                                        (context as? FragmentActivity)?.lifecycleScope?.launch {
                                            // These calls run one after another in the same
                                            // coroutine: sign in with the code, then set audience
                                            // mode with that same code, then connect.
                                            // `isConnected` is read only after all three have
                                            // returned.
                                            AudienceAuthManager.signInWithCode(enteredCode.value)
                                            AudienceLinkEngine.setAudienceMode(true, enteredCode.value)
                                            AudienceLinkEngine.connect()
                                            // The form opens only once connect has reached the
                                            // host; otherwise the join gate stays.
                                            isJoined.value = AudienceLinkEngine.isConnected
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text("Join Presentation Room")
                            }
                        } else {
                            // Audience Member Identification
                            OutlinedTextField(
                                value = reviewerName.value,
                                onValueChange = { reviewerName.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Your Name") },
                                placeholder = { Text("E.g., Alex Mitchell") },
                                singleLine = true
                            )

                            // Instant Emoji Reaction Buttons
                            Text("Tap to send instant reaction to speaker:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                            // Instant reactions, separate from the rubric review: each tap sends
                            // right away and needs no Submit.
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(6.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // One chip per `ReactionType` constant, in declaration order,
                                // labelled with its emoji. `selected` is always false, so the
                                // chips act as plain buttons. A blank name is sent as "Anonymous".
                                ReactionType.values().forEach { type ->
                                    FilterChip(
                                        selected = false,
                                        onClick = {
                                            AudienceLinkEngine.sendReaction(type, reviewerName.value.ifBlank { "Anonymous" })
                                        },
                                        label = { Text(type.getEmoji(), style = MaterialTheme.typography.titleSmall) }
                                    )
                                }
                            }

                            // Everything below the divider is collected and sent only when Submit
                            // is tapped.
                            HorizontalDivider()

                            // Rubric Metrics Reviewer
                            Text("Speaker Delivery Rubric", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

                            // Each slider shows the caller's current float and writes changes
                            // straight back to it, so ratings persist while the dialog recomposes.
                            RubricSlider("Speech Clarity & Articulation", clarityRating.floatValue) { clarityRating.floatValue = it }
                            RubricSlider("Audience Engagement & Energy", engagementRating.floatValue) { engagementRating.floatValue = it }
                            RubricSlider("Speaking Pacing & Pauses", pacingRating.floatValue) { pacingRating.floatValue = it }
                            RubricSlider("Eye Contact & Stage Presence", eyeContactRating.floatValue) { eyeContactRating.floatValue = it }

                            // Feedback Review notes
                            OutlinedTextField(
                                value = feedbackNotes.value,
                                onValueChange = { feedbackNotes.value = it },
                                modifier = Modifier.fillMaxWidth().height(100.dp),
                                label = { Text("Constructive notes") },
                                placeholder = { Text("What went well? What could be improved?") }
                            )
                        }
                    }

                    Spacer(Modifier.height(14.dp))

                    // Submit exists only after joining, so a review can never be sent before the
                    // connect step has run.
                    if (isJoined.value) {
                        Button(
                            onClick = {
                                (context as? FragmentActivity)?.lifecycleScope?.launch {
                                    // The payload is a snapshot of the state values at the moment
                                    // of the tap. Edits made while the send is in flight are not
                                    // included.
                                    try {
                                        // The name gets the same blank-to-"Anonymous" rule as the
                                        // reactions. The four ratings are copied as they stand,
                                        // with no rounding or range check here.
                                        val payload = AudiencePeerReview(
                                            reviewerName = reviewerName.value.ifBlank { "Anonymous" },
                                            rubricMetrics = com.melrinix.speechmakerandroid.audiencelink.RubricMetrics(
                                                clarityRating = clarityRating.floatValue,
                                                engagementRating = engagementRating.floatValue,
                                                pacingRating = pacingRating.floatValue,
                                                eyeContactRating = eyeContactRating.floatValue
                                            ),
                                            feedbackNotes = feedbackNotes.value
                                        )
                                        // `onDismiss` runs only if this call returns without
                                        // throwing. On failure the dialog stays open with every
                                        // field still filled in.
                                        AudienceSyncEngine.submitAudienceReview(payload)
                                        onDismiss()
                                    } catch (e: CancellationException) {
                                        // Cancellation is rethrown so that, when the activity's
                                        // `lifecycleScope` is cancelled, the coroutine ends
                                        // normally instead of being reported as a failed review.
                                        throw e
                                    } catch (e: Exception) {
                                        // A review that was not sent is reported, and the user
                                        // can tap Submit again.
                                        e.printStackTrace()
                                        // Shown with the `context` that supplied the scope. The
                                        // message text comes straight from the exception.
                                        Toast.makeText(context, "Review not sent: ${e.message}", Toast.LENGTH_LONG).show()
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp)
                        ) {
                            // The only path in this dialog that sends the name, rubric ratings and
                            // notes.
                            Text("Submit Detailed Peer Review", fontWeight = FontWeight.Bold)
                        }
                    }
                }
    }
}
