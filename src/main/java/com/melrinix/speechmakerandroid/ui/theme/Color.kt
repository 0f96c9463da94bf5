/*
 * Defines top-level Compose colour constants: brand tones, matching light and dark Material role
 * colours, semantic aliases that point back into those schemes, and teleprompter and recording
 * colours. Each value is a 32-bit ARGB literal whose top byte is FF, so every colour here is fully
 * opaque. The aliases reference scheme values, so editing a scheme entry also changes its alias.
 * These values are only declared here and are read by name elsewhere.
 */
package com.melrinix.speechmakerandroid.ui.theme

import androidx.compose.ui.graphics.Color

// ── brand ───────────────────────────────────────────────────────────────────
val SpeechBlue      = Color(0xFF1E88E5)
/**
 * The red, green and blue channels (0x15, 0x65, 0xC0) are each lower than SpeechBlue's (0x1E,
 * 0x88, 0xE5), giving a darker shade of the same blue.
 */
val SpeechBlueDark  = Color(0xFF1565C0)
val SpeechAccent    = Color(0xFF00ACC1)

// ── Material colour scheme (light) ──────────────────────────────────────────
val md_theme_light_primary                 = Color(0xFF00639B)
/**
 * Each on* colour is the Material content colour for its role; here white sits over the primary
 * 0xFF00639B.
 */
val md_theme_light_onPrimary               = Color(0xFFFFFFFF)
val md_theme_light_primaryContainer        = Color(0xFFCEE5FF)
val md_theme_light_onPrimaryContainer      = Color(0xFF001D33)
val md_theme_light_secondary               = Color(0xFF51606F)
val md_theme_light_onSecondary             = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer      = Color(0xFFD4E4F6)
val md_theme_light_onSecondaryContainer    = Color(0xFF0D1D2A)
val md_theme_light_tertiary                = Color(0xFF68587A)
val md_theme_light_onTertiary              = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer       = Color(0xFFEFDBFF)
val md_theme_light_onTertiaryContainer     = Color(0xFF231633)
val md_theme_light_error                   = Color(0xFFBA1A1A)
val md_theme_light_onError                 = Color(0xFFFFFFFF)
val md_theme_light_errorContainer          = Color(0xFFFFDAD6)
val md_theme_light_onErrorContainer        = Color(0xFF410002)
/**
 * Background and surface share 0xFFF7F9FF, so in light mode the two can't be told apart by colour
 * alone.
 */
val md_theme_light_background              = Color(0xFFF7F9FF)
val md_theme_light_onBackground            = Color(0xFF181C20)
val md_theme_light_surface                 = Color(0xFFF7F9FF)
val md_theme_light_onSurface               = Color(0xFF181C20)
val md_theme_light_surfaceVariant          = Color(0xFFDEE3EB)
val md_theme_light_onSurfaceVariant        = Color(0xFF42474E)
val md_theme_light_outline                 = Color(0xFF72777F)
val md_theme_light_outlineVariant          = Color(0xFFC2C7CE)

// ── Material colour scheme (dark) ────────────────────────────────────────────
val md_theme_dark_primary                  = Color(0xFF96CCFF)
/**
 * The dark scheme inverts lightness: primary is pale and onPrimary is deep, the opposite of the
 * light pair.
 */
val md_theme_dark_onPrimary                = Color(0xFF003353)
val md_theme_dark_primaryContainer         = Color(0xFF004B76)
/**
 * This is the same value as the light primaryContainer, 0xFFCEE5FF.
 */
val md_theme_dark_onPrimaryContainer       = Color(0xFFCEE5FF)
val md_theme_dark_secondary                = Color(0xFFB8C8DA)
val md_theme_dark_onSecondary              = Color(0xFF233240)
val md_theme_dark_secondaryContainer       = Color(0xFF3A4857)
val md_theme_dark_onSecondaryContainer     = Color(0xFFD4E4F6)
val md_theme_dark_tertiary                 = Color(0xFFD3BFE6)
val md_theme_dark_onTertiary               = Color(0xFF392A49)
val md_theme_dark_tertiaryContainer        = Color(0xFF504161)
val md_theme_dark_onTertiaryContainer      = Color(0xFFEFDBFF)
val md_theme_dark_error                    = Color(0xFFFFB4AB)
val md_theme_dark_onError                  = Color(0xFF690005)
val md_theme_dark_errorContainer           = Color(0xFF93000A)
/**
 * Matches the light errorContainer, 0xFFFFDAD6.
 */
val md_theme_dark_onErrorContainer         = Color(0xFFFFDAD6)
/**
 * Dark background and surface are both 0xFF101418, as in the light scheme.
 */
val md_theme_dark_background               = Color(0xFF101418)
val md_theme_dark_onBackground             = Color(0xFFDFE2E8)
val md_theme_dark_surface                  = Color(0xFF101418)
val md_theme_dark_onSurface                = Color(0xFFDFE2E8)
val md_theme_dark_surfaceVariant           = Color(0xFF41474D)
val md_theme_dark_onSurfaceVariant         = Color(0xFFC2C7CE)
val md_theme_dark_outline                  = Color(0xFF8B9198)
/**
 * Same value as the dark surfaceVariant, 0xFF41474D.
 */
val md_theme_dark_outlineVariant           = Color(0xFF41474D)

// ── semantic aliases ──────────────────────────────────────────────────────────
val BackgroundLight  = md_theme_light_background
/**
 * These are plain references, so each alias equals its scheme colour.
 */
val SurfaceLight     = md_theme_light_surface
val TextPrimaryLight = md_theme_light_onSurface
val BackgroundDark   = md_theme_dark_background
val SurfaceDark      = md_theme_dark_surface
val TextPrimaryDark  = md_theme_dark_onSurface

// ── teleprompter / speech colours ────────────────────────────────────────────
val PrompterPaperBg   = Color(0xFFFBF8EE)
/**
 * Paper mode puts near-black text on an off-white background.
 */
val PrompterPaperText = Color(0xFF1B1A17)
/**
 * All three colour channels are zero, so this is pure black.
 */
val PrompterDarkBg    = Color(0xFF000000)
val PrompterDarkText  = Color(0xFF00FF66)   // green on black
val PrompterWhiteText = Color(0xFFFFFFFF)
/**
 * Fully opaque red with no transparency.
 */
val RecordingRed      = Color(0xFFE53935)
val TtsAmber          = Color(0xFFFFB300)
