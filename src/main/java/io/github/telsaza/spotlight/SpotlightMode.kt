package io.github.telsaza.spotlight

/** What the host does with the slot it punches through the dim. */
enum class SpotlightMode { Look, Do }
