/*
 * Turns the user's speech inputs into a saved-draft record by choosing a title and a body template
 * for the selected occasion. generateSpeech is the only entry point: two `when` branches on the
 * occasion pick the title text and one private body builder, and the results are wrapped in a
 * SpeechEntity. Each builder swaps a blank honoreeOrSubject or speakerName for fallback text and
 * an empty mainPoints list for three built-in points. The bodies carry bracketed delivery cues
 * such as [LOOK UP], [PAUSE 2s] and [EMPHASIZE]. The object holds no state, so every call depends
 * only on its params and the clock.
 */
package com.melrinix.speechmakerandroid.generator

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

object SpeechDraftGenerator {
    fun generateSpeech(params: SpeechGeneratorParams): SpeechEntity {
        // Both `when` blocks are used as expressions with no else branch, so a new SpeechOccasion
        // value will not compile until it is handled here and in the content `when` below.
        val title = when (params.occasion) {
            SpeechOccasion.SCHOOL_REPORT -> "Presentation on ${params.honoreeOrSubject.ifBlank { "My Favorite Topic" }}"
            // The election and retirement titles use speakerName, not honoreeOrSubject, and the
            // Toastmasters title ignores all inputs. ifBlank also treats whitespace-only text as
            // blank. For example, speakerName "Ana" gives "Campaign Speech: Vote for Ana", while "
            // " gives "Campaign Speech: Vote for Me".
            SpeechOccasion.STUDENT_ELECTION -> "Campaign Speech: Vote for ${params.speakerName.ifBlank { "Me" }}"
            SpeechOccasion.WEDDING_TOAST -> "A Toast to ${params.honoreeOrSubject.ifBlank { "the Happy Couple" }}"
            SpeechOccasion.RETIREMENT -> "Retirement Reflections: ${params.speakerName.ifBlank { "My Journey" }}"
            SpeechOccasion.STARTUP_PITCH -> "Pitching ${params.honoreeOrSubject.ifBlank { "Our Vision" }}"
            SpeechOccasion.TOASTMASTERS -> "My Story: The Icebreaker"
            SpeechOccasion.KEYNOTE -> "Inspiring Change: ${params.honoreeOrSubject.ifBlank { "The Future" }}"
        }

        // Each occasion maps to exactly one builder, and the title above never reaches the body,
        // so the two must be edited separately to stay consistent.
        val content = when (params.occasion) {
            SpeechOccasion.SCHOOL_REPORT -> generateSchoolSpeech(params)
            SpeechOccasion.STUDENT_ELECTION -> generateCampaignSpeech(params)
            SpeechOccasion.WEDDING_TOAST -> generateWeddingSpeech(params)
            SpeechOccasion.RETIREMENT -> generateRetirementSpeech(params)
            SpeechOccasion.STARTUP_PITCH -> generatePitchSpeech(params)
            SpeechOccasion.TOASTMASTERS -> generateToastmastersSpeech(params)
            SpeechOccasion.KEYNOTE -> generateKeynoteSpeech(params)
        }

        // author and orator both come from speakerName with the same "Speaker" fallback.
        // currentTimeMillis is read twice, so createdAt and updatedAt can differ by a millisecond
        // when the clock ticks between the reads.
        return SpeechEntity(
            title = title,
            author = params.speakerName.ifBlank { "Speaker" },
            orator = params.speakerName.ifBlank { "Speaker" },
            content = content,
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis()
        )
    }

    private fun generateSchoolSpeech(params: SpeechGeneratorParams): String {
        val subject = params.honoreeOrSubject.ifBlank { "this fascinating topic" }
        // ifEmpty replaces only a list with no elements. A list holding blank strings is kept
        // as-is and renders as "2. [EMPHASIZE] ." lines.
        val points = params.mainPoints.ifEmpty {
            listOf("What makes it so interesting", "The biggest challenge or surprise", "What I learned that you might enjoy too")
        }
        // Numbering starts at 1, and a period is always appended. So ["Volcanoes", "Lava"] becomes
        // "1. [EMPHASIZE] Volcanoes." and "2. [EMPHASIZE] Lava.", and a point already ending in
        // "." shows two periods.
        val bulletPoints = points.mapIndexed { index, point -> "${index + 1}. [EMPHASIZE] $point." }

        // The template lines start at column zero, so trimIndent strips no indentation here. It
        // only drops the first and last blank lines that the triple quotes create. Joined bullet
        // lines are inserted after that indent is measured and appear unchanged.
        return """
Good morning, classmates and teacher! [LOOK UP] [SMILE]

Today, I am really excited to share my presentation on $subject.

When I first started researching $subject, I didn't know what to expect. But what I discovered completely surprised me.

[PAUSE 2s]

Here are the most important things to know:
${bulletPoints.joinToString("\n")}

The most exciting part of this project was discovering how everything connects together. 

[LOOK UP]
If there is one lesson I want everyone to take away today, it's that learning about new ideas opens up entirely new worlds.

Thank you very much for listening! Are there any questions?
""".trimIndent()
    }

    private fun generateCampaignSpeech(params: SpeechGeneratorParams): String {
        // name is inserted twice, in the introduction and in the closing call to vote. role fills
        // both the "next $role" phrase and the slogan.
        val name = params.speakerName.ifBlank { "Your Candidate" }
        val role = params.honoreeOrSubject.ifBlank { "Student Council" }
        val points = params.mainPoints.ifEmpty {
            listOf("Making student events more exciting and inclusive", "Listening directly to your suggestions every week", "Representing your voice to the teachers and principal")
        }
        val bulletPoints = points.mapIndexed { index, point -> "${index + 1}. [EMPHASIZE] $point." }

        return """
Hello everyone! [LOOK UP] [SMILE]

My name is $name, and I am standing here today because I want to represent YOU as your next $role.

Our school is full of amazing people, but we all know there are things we can make even better. 

[PAUSE 2s]

If you give me the privilege of your vote, here is my promise:
${bulletPoints.joinToString("\n")}

[LOOK UP]
Leadership isn't about giving orders; it's about listening to the person sitting next to you. [PAUSE 2s] Together, we are going to make this our best year yet!

Vote $name for $role! Thank you!
""".trimIndent()
    }

    private fun generateWeddingSpeech(params: SpeechGeneratorParams): String {
        val couple = params.honoreeOrSubject.ifBlank { "the wonderful couple" }
        // The wedding and retirement bodies use unnumbered "•" bullets instead of the numbered
        // list. The lead-in still says "three things stand out" whatever the number of points.
        val points = params.mainPoints.ifEmpty {
            listOf("How they first met and the spark was unmistakable", "How they make each other laugh through life's everyday moments", "How they inspire all of us to love more generously")
        }

        return """
Good evening, everyone! [LOOK UP] [SMILE]

For those who haven't met me yet, my name is ${params.speakerName.ifBlank { "a dear friend" }}.

Looking around this room, it is breathtaking to see so much joy gathered in one place to celebrate $couple.

[PAUSE 2s]

When I reflect on their story together, three things stand out:
${points.joinToString("\n") { "• [EMPHASIZE] $it." }}

[LOOK UP] [SMILE]
They have found what so many spend a lifetime searching for: a true teammate, an anchor in the storms, and a reason to smile at the start of every single day.

[PAUSE 2s]

Please raise your glasses with me:
To $couple! [EMPHASIZE] May your laughter grow richer, your adventures grander, and your love deeper with every passing year. Cheers!
""".trimIndent()
    }

    private fun generateRetirementSpeech(params: SpeechGeneratorParams): String {
        // honoreeOrSubject fills the "celebrate $career" sentence. This body never reads
        // speakerName, even though the title does.
        val career = params.honoreeOrSubject.ifBlank { "our memorable journey together" }
        val points = params.mainPoints.ifEmpty {
            listOf("The incredible friendships and mentors who shaped each year", "The monumental projects and shared victories we achieved", "The gratitude for having worked alongside such passionate colleagues")
        }

        return """
Thank you all so very much for being here today. [LOOK UP] [SMILE]

Standing here, looking out at this room, I don't just see colleagues—I see mentors, partners, and lifelong friends.

As I close this chapter and celebrate $career, I am filled with overwhelming gratitude.

[PAUSE 2s]

Looking back over the years:
${points.joinToString("\n") { "• [EMPHASIZE] $it." }}

[PAUSE 3s]

People often say retirement is an ending. But really, it is a commencement. It is time to travel, sleep past the alarm, and embark on new adventures.

[LOOK UP]
To every single person who stood shoulder-to-shoulder with me: thank you for the privilege of working with you. Wishing you all continued greatness!
""".trimIndent()
    }

    private fun generatePitchSpeech(params: SpeechGeneratorParams): String {
        // project is inserted twice, after the problem statement and in the closing line. A blank
        // value yields "our solution" in both places.
        val project = params.honoreeOrSubject.ifBlank { "our solution" }
        val points = params.mainPoints.ifEmpty {
            listOf("The massive pain point customers experience every day", "Our unique 10x breakthrough that solves it seamlessly", "Our traction, key metrics, and path to scale")
        }
        val bulletPoints = points.mapIndexed { index, point -> "${index + 1}. [EMPHASIZE] $point." }

        return """
Hello judges, investors, and fellow innovators. [LOOK UP]

Every single day, millions of people struggle with an inefficient, costly problem. Current tools are slow, outdated, and frustrating.

[PAUSE 2s]

That is why we built $project. [EMPHASIZE]

Here is what makes us different:
${bulletPoints.joinToString("\n")}

[LOOK UP]
We are not just building another software tool; we are redefining how an entire industry operates.

[PAUSE 2s]
Join us in bringing $project to the world. Thank you, and we welcome your questions!
""".trimIndent()
    }

    private fun generateToastmastersSpeech(params: SpeechGeneratorParams): String {
        val subject = params.honoreeOrSubject.ifBlank { "The Journey of Discovery" }
        // Unlike the other builders, the default points are supplied inline inside the template
        // expression. The same empty-list rule and "•" bullet format apply.
        return """
Fellow Toastmasters and welcomed guests: [LOOK UP] [SMILE]

Who am I? It sounds like a simple question, but when you sit down to distill your life into four minutes, you realize just how winding the road has been.

My talk today is titled: $subject.

[PAUSE 2s]

Growing up, my greatest curiosity was understanding what makes people tick and how stories shape our world.

Along the way, I faced defining moments:
${(params.mainPoints.ifEmpty { listOf("Stepping outside my comfort zone", "Learning from early setbacks", "Discovering my true passion") }).joinToString("\n") { "• [EMPHASIZE] $it." }}

[LOOK UP]
What brings me to Toastmasters is the belief that when you master your voice, you unlock the ability to inspire and elevate everyone around you.

[PAUSE 2s]
Mr. / Madam Toastmaster, back to you!
""".trimIndent()
    }

    private fun generateKeynoteSpeech(params: SpeechGeneratorParams): String {
        // The lead-in promises "three foundational truths" whatever the number of points passed
        // in. Numbering follows the same mapIndexed pattern as the school, campaign and pitch
        // bodies.
        val topic = params.honoreeOrSubject.ifBlank { "Leading Through Change" }
        val points = params.mainPoints.ifEmpty {
            listOf("Embracing uncertainty with courage and conviction", "Empowering every member of the team to take ownership", "Committing to vision when the path ahead is untrodden")
        }
        val bulletPoints = points.mapIndexed { index, point -> "${index + 1}. [EMPHASIZE] $point." }

        // This is the only body that ends with a [SMILE] cue after the closing line; the others
        // place cues only at the start of lines or sentences.
        return """
Good afternoon, leaders, creators, and changemakers. [LOOK UP]

We stand today at a profound crossroads in our history. The world is accelerating, and the challenges before us require more than incremental thinking.

Today, I want to talk about $topic. [EMPHASIZE]

[PAUSE 3s]

Real transformation comes down to three foundational truths:
${bulletPoints.joinToString("\n")}

[LOOK UP]
The future does not belong to the timid or the cynical. The future belongs to those who see possibility where others see obstacles.

[PAUSE 2s]
Let us step forward with boldness, let us lift each other up, and let us build the future together. Thank you! [SMILE]
""".trimIndent()
    }
}
