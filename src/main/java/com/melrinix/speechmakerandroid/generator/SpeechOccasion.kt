/*
 * Lists the seven occasions a speech can be generated for, each carrying a readable label;
 * entries() returns them in the declared order.
 */
package com.melrinix.speechmakerandroid.generator

enum class SpeechOccasion(val label: String) {
    SCHOOL_REPORT("Class Presentation / Book Report"),
    STUDENT_ELECTION("Student Council Campaign"),
    WEDDING_TOAST("Wedding Toast (Best Man / Maid of Honor)"),
    RETIREMENT("Retirement Farewell"),
    STARTUP_PITCH("Startup / Project Pitch"),
    TOASTMASTERS("Toastmasters Icebreaker"),
    KEYNOTE("Inspirational Keynote")
}
