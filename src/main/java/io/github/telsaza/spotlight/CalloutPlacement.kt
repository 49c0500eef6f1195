package io.github.telsaza.spotlight

import androidx.compose.runtime.Immutable
import androidx.compose.ui.geometry.Offset

// Top-left of the rendered card plus the optional tail the card's
// arrow should anchor on.
@Immutable
public data class CalloutPlacement(
    val topLeft: Offset,
    val tail: CalloutTail?,
)
