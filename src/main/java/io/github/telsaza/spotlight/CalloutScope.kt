/*
 * Holds the callout's current spotlight and tail in Compose snapshot state, so readers recompose
 * when either changes.
 */
package io.github.telsaza.spotlight

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The [SpotlightCalloutScope] implementation. It holds the current step's [Spotlight] plus the
 * [CalloutTail] for the callout as observable state.
 */
internal class CalloutScope(initial: Spotlight) : SpotlightCalloutScope {
    override var spotlight: Spotlight by mutableStateOf(initial)

    /**
     * Starts null, so there is no tail until one is assigned.
     */
    override var tail: CalloutTail? by mutableStateOf(null)
}
