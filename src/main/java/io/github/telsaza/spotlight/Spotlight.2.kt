package io.github.telsaza.spotlight

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/** Composition local carrying a [SpotlightState]; `null` when none is provided. */
val LocalSpotlightState: ProvidableCompositionLocal<SpotlightState?> = staticCompositionLocalOf<SpotlightState?> { null }

/** Remembers a [SpotlightState] across recompositions. */
@Composable
fun rememberSpotlightState(): SpotlightState = remember { SpotlightState() }

/**
 * Reports this element's on-screen bounds under [key].
 *
 * A key may be shared by any number of live elements: their measured rects union into one hole
 * (see [SpotlightState.boundsOf]).
 */
fun Modifier.spotlightTarget(key: String): Modifier = this then SpotlightTargetElement(key)
