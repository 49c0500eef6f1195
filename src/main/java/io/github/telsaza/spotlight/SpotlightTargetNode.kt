/*
 * Reports a target's window rectangle, keyed by a string and owned by this node, to the
 * SpotlightState captured on attach. Every global layout pass either reports or withdraws that
 * entry; detaching or rekeying withdraws the old key's entry.
 */
package io.github.telsaza.spotlight

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.currentValueOf

/**
 * Backing node of the [spotlightTarget] modifier.
 *
 * Reads the [SpotlightState] from `LocalSpotlightState` through its
 * [CompositionLocalConsumerModifierNode] and reports the target's window bounds to it.
 */
internal class SpotlightTargetNode(
    private var key: String,
) : Modifier.Node(), GlobalPositionAwareModifierNode, CompositionLocalConsumerModifierNode {

    /** Captured on attach, cleared on detach. */
    private var state: SpotlightState? = null

    override fun onAttach() {
        // Captured once; the node keeps this state until detach.
        state = currentValueOf(LocalSpotlightState)
    }

    override fun onDetach() {
        state?.withdraw(key, this)
        state = null
    }

    /** Retargets an attached node to a new key, withdrawing the rect the old key reported. */
    fun retarget(newKey: String) {
        // Same key: the reported rect stays in place.
        if (newKey == key) return
        state?.withdraw(key, this)
        key = newKey
    }

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        val state = state ?: return
        // Skips passes where the layout is no longer attached.
        if (!coordinates.isAttached) return

        val rect = coordinates.boundsInWindow()
        // A target with zero width or height, for example 0 by 40, withdraws its entry instead of
        // reporting an empty rect.
        if (rect.width > 0f && rect.height > 0f) {
            state.report(key, this, rect)
        } else {
            state.withdraw(key, this)
        }
    }
}
