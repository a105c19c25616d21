/*
 * Fixed colors from which the theme builds its two schemes: the first three groups feed the light
 * scheme and the rest feed the dark one.
 */
package com.syrifen.lifetracker.ui.theme

import androidx.compose.ui.graphics.Color

val Teal500 = Color(0xFF00BFA5)
val Amber400 = Color(0xFFFFB300)
val BlueGrey400 = Color(0xFF90A4AE)

val BackgroundLight = Color(0xFFFAFAFA)
val SurfaceLight = Color(0xFFFFFFFF)

val CoralRed = Color(0xFFE53935)
val NeutralDark = Color(0xFF212121)

val Teal200 = Color(0xFF64FFDA)
val Amber200 = Color(0xFFFFD54F)
val BlueGrey200 = Color(0xFFB0BEC5)

val BackgroundDark = Color(0xFF121212)
val SurfaceDark = Color(0xFF1E1E1E)

val CoralLight = Color(0xFFEF9A9A)
val NeutralLight = Color(0xFFE0E0E0)
/**
 * Used only as the on-primary color of the dark scheme.
 */
val TealDark = Color(0xFF00332E)
