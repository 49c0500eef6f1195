/*
 * Supplies the node behind spotlightTarget: create builds one node, and when a new key makes the
 * element unequal, Compose calls update, which keeps that node and hands it the key via retarget.
 */
package io.github.telsaza.spotlight

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

/**
 * The [ModifierNodeElement] behind [spotlightTarget]. A `data class` so its `equals` only
 * changes when [key] changes; the node handles a key change in [update].
 */
internal data class SpotlightTargetElement(val key: String) : ModifierNodeElement<SpotlightTargetNode>() {
    override fun create(): SpotlightTargetNode = SpotlightTargetNode(key)

    override fun update(node: SpotlightTargetNode) {
        // The node withdraws the old key's rect before switching.
        node.retarget(key)
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "spotlightTarget"
        properties["key"] = key
    }
}
