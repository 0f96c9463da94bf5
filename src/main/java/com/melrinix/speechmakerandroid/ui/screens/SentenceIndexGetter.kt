/*
 * Keys each sentence by its own index and ignores the position argument.
 */
package com.melrinix.speechmakerandroid.ui.screens

val SentenceIndexGetter: (Int, PrompterSentence) -> Any = { _: Int, s: PrompterSentence ->
    s.index
}
