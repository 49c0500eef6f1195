/*
 * Selects which candidate spot placeCallout tries first around the hole.
 */
package io.github.telsaza.spotlight

/**
 * Preference for where the callout card is placed relative to the cutout.
 */
enum class CalloutPreference {
    CenterEnd,
    Beside,
    Center,
}
