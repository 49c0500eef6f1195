package io.github.telsaza.spotlight

// What category of blocker we render.
internal sealed interface BlockerRole {
    // Transparent touch-absorber at the target.
    data object Hole : BlockerRole

    // Transparent region along the hole's edges.
    data object Edge : BlockerRole

    // Visible panel with an optional accessible action label.
    data class Scrim(val actionLabel: String?) : BlockerRole
}
