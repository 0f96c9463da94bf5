/*
 * Splits one prompter line into plain-text segments and cue segments taken from square brackets.
 * parseLineSegments walks the regex matches left to right, keeps the text between them, and passes
 * each bracket's trimmed content to parseCueTag, which maps it to a SpeechCue. No state is kept
 * between calls.
 */
package com.melrinix.speechmakerandroid.util

import java.util.Locale

object SpeechCueParser {
    /**
     * The last alternative matches any non-empty bracket content, so every non-empty bracketed
     * span becomes a cue, while an empty "[]" stays in the text.
     */
    private val CUE_REGEX = Regex("\\[(PAUSE(?:\\s*\\d+s?)?|LOOK\\s*UP|EYE\\s*CONTACT|SMILE|SLOW\\s*DOWN|EMPHASIZE|[^\\]]+)\\]", RegexOption.IGNORE_CASE)

    fun parseLineSegments(line: String): List<PrompterSegment> {
        // Blank or whitespace-only lines yield no segments at all.
        if (line.isBlank()) return emptyList()
        
        val segments = mutableListOf<PrompterSegment>()
        var lastIndex = 0
        
        val matches = CUE_REGEX.findAll(line)
        
        for (match in matches) {
            val startIndex = match.range.first
            if (startIndex > lastIndex) {
                val text = line.substring(lastIndex, startIndex)
                if (text.isNotEmpty()) {
                    segments.add(PrompterSegment.Text(text))
                }
            }
            
            val cueContent = match.groupValues[1].trim()
            val cue = parseCueTag(cueContent)
            segments.add(PrompterSegment.Cue(cue))
            
            // The range end is inclusive, so this points just past the closing bracket; "Hi
            // [SMILE] there" gives Text("Hi "), the Smile cue, then Text(" there").
            lastIndex = match.range.last + 1
        }
        
        if (lastIndex < line.length) {
            val text = line.substring(lastIndex)
            if (text.isNotEmpty()) {
                segments.add(PrompterSegment.Text(text))
            }
        }
        
        return segments
    }

    // Unknown tags become notes that keep the original wording.
    private fun parseCueTag(raw: String): SpeechCue {
        val upperRaw = raw.uppercase(Locale.ROOT)
        // The pattern takes LOOK UP, EYE CONTACT and SLOW DOWN with any inner spacing, or none.
        val spaceless = upperRaw.filterNot { it.isWhitespace() }
        return when {
            upperRaw == "LONG PAUSE" -> SpeechCue(CueType.PAUSE, "Long Pause (3s)", 3)
            upperRaw == "SHORT PAUSE" -> SpeechCue(CueType.PAUSE, "Short Pause (1s)", 1)
            upperRaw.startsWith("PAUSE") -> {
                val timeMatch = Regex("\\d+").find(upperRaw)
                // "PAUSE 15s" gives 10, "PAUSE0" gives 1, and "[PAUSE HERE]" has no digits and
                // gives 2.
                val timeSec = timeMatch?.value?.toIntOrNull()?.coerceIn(1, 10) ?: 2
                SpeechCue(CueType.PAUSE, "Pause (${timeSec}s)", timeSec)
            }
            spaceless == "LOOKUP" || spaceless == "EYECONTACT" -> SpeechCue(CueType.LOOK_UP, "Look Up")
            upperRaw == "SMILE" -> SpeechCue(CueType.SMILE, "Smile")
            // These phrases need exactly one inner space; "SPEED  UP" falls through to a note with
            // its raw text.
            upperRaw == "SERIOUS" -> SpeechCue(CueType.NOTE, "Serious")
            spaceless == "SLOWDOWN" -> SpeechCue(CueType.SLOW_DOWN, "Slow Down")
            upperRaw == "SPEED UP" -> SpeechCue(CueType.NOTE, "Speed Up")
            upperRaw == "EMPHASIZE" -> SpeechCue(CueType.EMPHASIZE, "Emphasize")
            upperRaw == "NOD YES" -> SpeechCue(CueType.NOTE, "Nod Yes")
            upperRaw == "NOD NO" -> SpeechCue(CueType.NOTE, "Nod No")
            upperRaw == "DEEP BREATH" -> SpeechCue(CueType.NOTE, "Deep Breath")
            upperRaw == "GESTURE" -> SpeechCue(CueType.NOTE, "Gesture")
            else -> SpeechCue(CueType.NOTE, raw)
        }
    }
}
