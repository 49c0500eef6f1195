package io.github.telsaza.spotlight

/**
 * `testTag` constants exposed on the spotlight overlay.
 */
object SpotlightTags {
    /**
     * Tags the dimmed scrim.
     */
    const val SCRIM = "spotlight_scrim"

    /**
     * Tags the callout.
     */
    const val CALLOUT = "spotlight_callout"
}
