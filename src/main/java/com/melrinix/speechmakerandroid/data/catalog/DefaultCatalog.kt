package com.melrinix.speechmakerandroid.data.catalog

import com.melrinix.speechmakerandroid.data.db.SpeechEntity
import com.melrinix.speechmakerandroid.data.templates.SpeechTemplates

/**
 * The default speeches seeded at every start: the templates' prefilled speeches, marked default so
 * they stay listed when access is locked.
 */
object DefaultCatalog {
    val allCatalogItems: List<SpeechEntity> = SpeechTemplates.templates.map { it.defaultSpeech.copy(isDefault = true) }
}
