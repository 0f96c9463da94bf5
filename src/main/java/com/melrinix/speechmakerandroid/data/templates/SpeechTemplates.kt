/*
 * Supplies the fixed catalogue of starter speeches as one read-only list of ten entries, in
 * declaration order. Each entry wraps a ready-made SpeechEntity in a SpeechTemplate that adds a
 * display category, a title and a description. Nothing here reads or writes storage: the entities
 * are plain constructor calls, and every field they leave unnamed takes SpeechEntity's own
 * default. The speech text mixes square-bracket fill-in prompts such as [Your Name] with delivery
 * cues such as [PAUSE: 2s] and [SMILE]. The cues appear only in the four entries that also set the
 * entity's category to "School".
 */
package com.melrinix.speechmakerandroid.data.templates

import com.melrinix.speechmakerandroid.data.db.SpeechEntity

/**
 * As a Kotlin object, this holder builds the list below once, on first access. Every caller
 * afterwards receives the same SpeechTemplate and SpeechEntity instances, so one of these objects
 * is shared by everyone who reads it. The template category strings group the entries as School &
 * Students (six), Celebrations (two), Professional (one) and Public Speaking (one). The template's
 * category and SpeechEntity.category are separate fields: the lightning talk, for example, carries
 * "School & Students" on the template but "School" on its entity.
 */
object SpeechTemplates {
    /**
     * The order of the listOf arguments is the order callers see, and the numbered source comments
     * (1, 1b … 6) are only labels, so inserting an entry shifts the index of every later one. Each
     * content string is a raw triple-quoted literal passed through trimIndent(). That call drops
     * the blank first and last lines and strips the common indentation, so a line written 20
     * spaces in, matching the shallowest line, starts at column 0. The empty lines between
     * paragraphs stay, leaving paragraphs separated by a blank line. Raw strings process no
     * escapes, so the inner double quotes in the history and debate speeches need no backslashes.
     */
    val templates: List<SpeechTemplate> = listOf(
        // 1. Grade School / Students: Book Report / Class Presentation
        SpeechTemplate(
            category = "School & Students",
            title = "Book Report / Class Presentation",
            description = "Perfect for grade school students sharing an exciting story or topic.",
            defaultSpeech = SpeechEntity(
                title = "My Presentation on [Book/Topic Title]",
                orator = "Student",
                content = """
                    Good morning, classmates and teacher!

                    Today, I am really excited to share my presentation on [Title of Book or Topic].

                    The main character of this story is [Character Name]. What makes them so interesting is [One cool fact about them]. 

                    The biggest challenge they faced was [Explain the problem or adventure]. I was really on the edge of my seat when [Describe the most exciting moment]!

                    What I learned from this book is [Share the lesson or moral].

                    I recommend this to anyone who loves [adventure / mystery / animals]. Thank you for listening, and are there any questions?
                """.trimIndent()
            )
        ),

        // 1b. Grade School: Show & Tell
        SpeechTemplate(
            category = "School & Students",
            title = "Show & Tell: My Pet Turtle (Grade School)",
            description = "Fun and easy presentation for grade school kids explaining how turtles are born, live, and grow.",
            defaultSpeech = SpeechEntity(
                title = "Show & Tell: My Pet Turtle",
                orator = "Student",
                content = """
                    Good morning classmates and teacher! [SMILE]

                    Today for Show and Tell, I brought in my pet turtle, [Turtle's Name]! [LOOK UP]

                    A lot of people think turtles are just slow, but did you know turtles have lived on Earth for more than two hundred million years? [PAUSE: 2s] That is even older than the dinosaurs!

                    Turtles hatch from soft leathery eggs buried in warm sand or soil. When baby turtles hatch, they have to dig their way out all on their own! [EMPHASIZE]

                    [Turtle's Name] has a hard shell made of bones called a carapace. When they get startled or sleepy, they pull their head and legs all the way inside for protection. [SLOW DOWN]

                    My turtle loves swimming in fresh water, eating leafy greens, and basking right under a cozy warm heat lamp. [SMILE]

                    Thank you everyone! [LOOK UP] Who has a question about turtles?
                """.trimIndent(),
                category = "School"
            )
        ),

        // 1c. Science: Lightning
        SpeechTemplate(
            category = "School & Students",
            title = "Science Presentation: The Mystery of Lightning",
            description = "Captivating science presentation explaining atmospheric electricity, plasma bolts, and thunder.",
            defaultSpeech = SpeechEntity(
                title = "The Mystery of Lightning",
                orator = "Science Student",
                content = """
                    Imagine a burst of energy hotter than the surface of the sun, flashing across the sky in less than a millisecond! [EMPHASIZE]

                    Good morning everyone. Today, let us explore the electrifying science of lightning. [SMILE]

                    Inside a towering thunderstorm cloud, millions of tiny ice crystals and water droplets collide violently in updrafts. [LOOK UP] These collisions strip away electrons. Light, positively-charged ice crystals rise to the top of the cloud, while heavier, negatively-charged particles gather at the base. [PAUSE: 2s]

                    As this electrical potential builds up to millions of volts, the air cannot insulate it any longer. [SLOW DOWN] A jagged channel of electrical ions called a 'stepped leader' darts downward toward the ground. 

                    The instant it connects with an upward streamer from the Earth—ZAP! [EMPHASIZE] A blinding return stroke surges at nearly a third the speed of light.

                    That bolt superheats the surrounding air to fifty thousand degrees Fahrenheit! [LOOK UP] The air expands with explosive speed, creating the shockwave we hear as thunder. [PAUSE: 2s]

                    Nature's most awe-inspiring light show is pure physics in action. Thank you! [SMILE]
                """.trimIndent(),
                category = "School"
            )
        ),

        // 1d. History: Benjamin Franklin
        SpeechTemplate(
            category = "School & Students",
            title = "History Spotlight: Benjamin Franklin",
            description = "Engaging speech on the multifaceted life, inventions, and civic wisdom of Benjamin Franklin.",
            defaultSpeech = SpeechEntity(
                title = "Benjamin Franklin: Inventor and Diplomat",
                orator = "History Student",
                content = """
                    "Energy and persistence conquer all things." [PAUSE: 2s]

                    Fellow students and teacher: [LOOK UP] Those words were written by a man who started life as a printer's apprentice and went on to shape the birth of a nation. His name was Benjamin Franklin. [SMILE]

                    Franklin was a true polymath. Long before he was a Founding Father, he was an insatiably curious scientist. [LOOK UP] With his famous kite and key experiment, he proved that lightning was electrical energy, inventing the lightning rod to save wooden cities from burning down. [EMPHASIZE]

                    He invented bifocal glasses, the Franklin stove, and even the flexible urinary catheter. Yet remarkably, he never patented a single invention, believing that discoveries should benefit all humanity freely. [SLOW DOWN]

                    In diplomacy, Franklin was indispensable. At the age of seventy, he traveled to France, charming the royal court and securing the military alliance that won American independence. [LOOK UP]

                    Benjamin Franklin proved that wit, reason, and public service can move the world. [PAUSE: 2s] As he reminded us: "Either write something worth reading, or do something worth writing." [SMILE] Thank you!
                """.trimIndent(),
                category = "School"
            )
        ),

        // 1e. Debate: Forms of Government
        SpeechTemplate(
            category = "School & Students",
            title = "Debate & Civics: Forms of Government",
            description = "Balanced, analytical address weighing democracy, constitutional republic, parliamentary systems, and authoritarianism.",
            defaultSpeech = SpeechEntity(
                title = "Forms of Government: Pros and Cons",
                orator = "Debate Team",
                content = """
                    Winston Churchill famously remarked that "Democracy is the worst form of government—except for all those other forms that have been tried from time to time." [SMILE] [PAUSE: 2s]

                    Good afternoon, honorable judges, teacher, and classmates. [LOOK UP]

                    Throughout human history, societies have wrestled with one fundamental question: How should a people govern themselves? Today, let us examine the core philosophies and trade-offs of modern governance. [SLOW DOWN]

                    First, Direct Democracy. Here, every citizen votes directly on each law. The pro is absolute equality of voice. The con? In a populous nation, direct voting is logistically daunting and risks the "tyranny of the majority," where individual minority rights may be trampled by temporary passions. [PAUSE: 2s]

                    Second, Constitutional Republics and Representative Democracies. Citizens elect representatives bound by an enduring constitution. [LOOK UP] The pro is stability, separation of powers, and the protection of inalienable rights against pure majority rule. [EMPHASIZE] The con is friction: checks and balances often produce gridlock and slow compromise. [SLOW DOWN]

                    Third, Authoritarian and Autocratic regimes. Decisions are made with rapid efficiency, yet at a catastrophic cost: the total suppression of liberty, free speech, and human dignity. [PAUSE: 2s]

                    Government is not a finished monument; it is an ongoing human experiment. [LOOK UP] Its success depends upon educated, active, and articulate citizens—which begins right here in this classroom. [SMILE] Thank you!
                """.trimIndent(),
                category = "School"
            )
        ),

        // 2. Student Council / Class President
        SpeechTemplate(
            category = "School & Students",
            title = "Student Council / Class President",
            description = "A friendly and persuasive speech to win your peers' votes.",
            defaultSpeech = SpeechEntity(
                title = "Candidate for [Class President / Student Council]",
                orator = "Student",
                content = """
                    Hello everyone!

                    My name is [Your Name], and I am running to be your [Class President / Representative].

                    I love our school, but I know we can make it even better. If elected, I will focus on three key ideas:
                    1. Listening to your ideas for spirit days and school events.
                    2. Making lunch and break times more fun and engaging.
                    3. Making sure everyone’s voice is heard by our teachers and principal.

                    Leadership isn't about being in charge; it's about taking care of the people around you. With your vote, we will make this the best school year yet!

                    Vote [Your Name]! Thank you!
                """.trimIndent()
            )
        ),

        // 3. Celebrations: Wedding Toast
        SpeechTemplate(
            category = "Celebrations",
            title = "Wedding Toast (Best Man / Maid of Honor)",
            description = "Warm, funny, heartfelt, and memorable without being awkward.",
            defaultSpeech = SpeechEntity(
                title = "Wedding Toast to [Partner 1] and [Partner 2]",
                orator = "Best Friend",
                content = """
                    Good evening everyone!

                    For those who don't know me, I am [Your Name], [relationship to Partner 1, e.g. lifelong best friend].

                    When [Partner 1] and I first met [share a brief, fond or humorous memory], I knew they were someone special. But I also knew they were waiting for someone who truly brought out the best in them.

                    And then along came [Partner 2]. 

                    From the moment they met, everything changed. [Partner 1]'s smile grew brighter, and they finally found their true teammate in life. [Share one sweet thing about how great they are together].

                    May your love grow deeper with every passing year, through every adventure and quiet cup of coffee together.

                    Please raise your glasses with me: To [Partner 1] and [Partner 2]—to love, laughter, and a lifetime of happiness! Cheers!
                """.trimIndent()
            )
        ),

        // 4. Celebrations: Retirement Speech
        SpeechTemplate(
            category = "Celebrations",
            title = "Retirement Celebration & Farewell",
            description = "Reflecting on a long career with gratitude, humor, and excitement for what lies ahead.",
            defaultSpeech = SpeechEntity(
                title = "My Retirement: Looking Back & Looking Forward",
                orator = "Retiree",
                content = """
                    Thank you all so much for being here today.

                    Looking around this room, I don't just see colleagues; I see mentors, partners in crime, and lifelong friends.

                    When I started my career here [number] years ago, [mention a funny difference between then and now, e.g., cell phones / old tech]. A lot has changed since then, but what never changed was the dedication, humor, and heart of the people in this room.

                    We have celebrated big wins, weathered difficult storms, and drank thousands of cups of questionable office coffee.

                    As I step into this next chapter—full of travel, sleeping in past 6 AM, and [mention hobby or grandchild]—I want to leave you with one thought: It is not the projects or deadlines you remember, but the people who stood shoulder to shoulder with you.

                    Thank you for the honor of working alongside you. Wishing you all continued success!
                """.trimIndent()
            )
        ),

        // 5. Professional: Business Pitch
        SpeechTemplate(
            category = "Professional",
            title = "The 3-Minute Startup Pitch",
            description = "Clear problem-solution format with traction and call to action.",
            defaultSpeech = SpeechEntity(
                title = "Pitching [Company / Project Name]",
                orator = "Founder",
                content = """
                    Hello judges and fellow innovators.

                    Every single day, [describe the target audience] struggle with [describe the acute pain point]. Currently, they waste [hours/dollars] trying to solve it with outdated tools.

                    That is why we built [Company Name]. 

                    [Company Name] is [one-sentence value proposition]. By doing [explain the secret sauce / workflow], we allow users to [achieve 10x better outcome].

                    Here is what we've accomplished so far: [mention 1 or 2 key metrics, beta users, or revenue].

                    We are seeking [dollar amount / partnership] to accelerate our engineering and reach [next milestone]. 

                    Join us in revolutionizing how [industry] works. Thank you!
                """.trimIndent()
            )
        ),

        // 6. Public Speaking: Toastmasters / Club Introduction
        SpeechTemplate(
            category = "Public Speaking",
            title = "Toastmasters Icebreaker (4 to 6 Minutes)",
            description = "Introduce yourself, your story, and what drives you.",
            defaultSpeech = SpeechEntity(
                title = "My Story: The Icebreaker",
                orator = "Speaker",
                content = """
                    Fellow Toastmasters and welcomed guests:

                    Who am I? It is a simple question, but when you sit down to put your life into four minutes, you realize how many twists and turns your story has taken.

                    I was born and raised in [Hometown]. Growing up, my biggest passion was [share early hobby or curiosity].

                    A defining turning point in my life occurred when [describe a memorable experience or challenge]. That moment taught me [a core lesson or value you carry today].

                    Today, what gets me out of bed in the morning is [current passion, work, or family].

                    I joined this club because [reason you want to improve speaking]. I look forward to growing alongside each of you. 

                    Mr. / Madam Toastmaster, back to you!
                """.trimIndent()
            )
        )
    )
}
