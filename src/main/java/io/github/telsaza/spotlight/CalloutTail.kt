package io.github.telsaza.spotlight

import androidx.compose.runtime.Immutable

/**
 * Describes the callout's pointer ("tail") — the small wedge on the edge of the bubble that faces
 * the spotlight target, like a speech‑bubble pointer aimed at what the user should look at.
 *
 * The bubble container draws the wedge on this side; [position] is where along that side the tip
 * sits. It is exposed via [SpotlightCalloutScope].
 *
 * @property edge The side of the callout whose tail points toward the target.
 * @property position Offset in pixels along that side, measured from the top (for left / right
 * edges) or the left (for top / bottom edges).
 * @see SpotlightCalloutScope
 */
@Immutable
data class CalloutTail(
    val edge: CalloutEdge,
    val position: Float,
)
