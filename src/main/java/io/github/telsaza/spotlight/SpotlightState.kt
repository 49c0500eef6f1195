/*
 * Collects per-element rect reports, grouped by key, in a snapshot map and exposes each key's
 * union through boundsOf, alongside a pulse counter. Elements call report on each measurement and
 * withdraw to drop their entry. Readers recompose because every change replaces a key's inner map.
 */
package io.github.telsaza.spotlight

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * Holds the bounds of every spotlight target currently registered with the
 * enclosing [SpotlightHost]. Create one via [rememberSpotlightState]. State is
 * Compose-observable (snapshot-backed), so readers recompose whenever a tracked
 * target moves, resizes or is added/removed.
 */
@Stable
class SpotlightState {

    // Outer map is keyed by target key; the inner map holds each live element's measured rect,
    // keyed by that element's identity. The inner map is replaced wholesale on each report (and
    // withdraw), so every change is a snapshot write that re-measurement readers observe.
    private val reports = mutableStateMapOf<String, Map<Any, Rect>>()

    // Bumped by [pulse]; snapshot-observed, so only recompositions that read it react.
    internal var pulses by mutableIntStateOf(0)
        private set

    /**
     * The on-screen bounds of [key] — the union of every live element reporting under it (repeated
     * controls form one hole) — or `null` if no element is attached.
     */
    fun boundsOf(key: String): Rect? = reports[key]?.values?.reduceOrNull { acc, rect -> acc.union(rect) }

    /** Increments [pulses] so that its observers react again. */
    fun pulse() {
        // Each call writes a new value, so readers of pulses are invalidated even when no bounds
        // changed.
        pulses++
    }

    /** Records [owner]'s measured [rect] under [key]. */
    internal fun report(key: String, owner: Any, rect: Rect) {
        // orEmpty lets the first report for a key start from an empty map. For example, owners
        // reporting (0,0,10,10) and (20,0,30,10) under one key make boundsOf return (0,0,30,10).
        val current = reports[key].orEmpty()
        // Write only on change, so settled rects cause no snapshot writes.
        if (current[owner] != rect) reports[key] = current + (owner to rect)
    }

    /** Withdraws [owner]'s rect from [key]; the entry dies with its last element. */
    internal fun withdraw(key: String, owner: Any) {
        val current = reports[key] ?: return
        // Withdrawing an unknown key or owner returns early without any snapshot write.
        if (owner !in current) return
        val next = current - owner
        // Removing the key rather than storing an empty map keeps reports free of dead keys;
        // boundsOf returns null for that key in both cases.
        if (next.isEmpty()) reports.remove(key) else reports[key] = next
    }
}
