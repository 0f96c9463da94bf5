/*
 * Hosts the app's introduction as a Compose screen inside SpeechMakerTheme. The screen has a
 * heading, one line of text per main screen, and a button that calls finish(). The activity holds
 * no state of its own, so recreating it simply redraws the same content.
 */
package com.melrinix.speechmakerandroid.ui.onboarding

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melrinix.speechmakerandroid.ui.theme.SpeechMakerTheme

/** A single page that introduces the app's screens; "Get Started" closes it. */
class OnboardingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            SpeechMakerTheme {
                Surface(Modifier.fillMaxSize()) {
                    // The 24dp padding and 12dp gaps apply to everything in the column, including
                    // the button at the end.
                    Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Welcome to SpeechMaker", style = MaterialTheme.typography.headlineSmall)
                        // Each string becomes its own Text in the order listed, so adding a screen
                        // to the introduction means adding a string here.
                        listOf(
                            "Library: browse, search and sort your speeches, or start a new one.",
                            "Editor: write or dictate your script, add stage cues and check its statistics.",
                            "Prompter: rehearse with auto-scroll, read-aloud and voice follow.",
                            "Recordings: play, share and get a critique of your practice takes.",
                            "Settings: read-aloud and prompter defaults, backup and your subscription."
                        ).forEach { Text(it) }
                        // finish() closes this activity and returns to whatever started it. This
                        // class stores nothing about the introduction having been seen.
                        Button(onClick = { finish() }, modifier = Modifier.fillMaxWidth()) { Text("Get Started") }
                    }
                }
            }
        }
    }
}
