// Stand-in for colormath's Jetpack Compose extension (colormath-ext-jetpack-compose), which has no JVM artifact:
// the one conversion the code calls, from a colormath colour to a Compose colour.
package com.github.ajalt.colormath.extensions.android.composecolor

import androidx.compose.ui.graphics.Color

fun com.github.ajalt.colormath.Color.toComposeColor(): Color = toSRGB().let { Color(it.r, it.g, it.b, it.alpha) }
