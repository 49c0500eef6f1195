/*
 * Gives callout content the current spotlight and an optional callout tail.
 */
package io.github.telsaza.spotlight

import androidx.compose.runtime.Stable

@Stable
interface SpotlightCalloutScope {
    val spotlight: Spotlight
    val tail: CalloutTail?
}
