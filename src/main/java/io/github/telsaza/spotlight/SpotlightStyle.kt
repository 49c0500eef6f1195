package io.github.telsaza.spotlight

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Appearance of the spotlight overlay.
 *
 * @property scrim Colour of the dimmed backdrop surrounding the target.
 * @property outline Solid ring colour drawn just outside the target. Defaults to transparent.
 * @property outlineWidth Stroke width of the [outline] ring.
 * @property pulse Colour of the expanding / fading focus ring.
 * @property calloutGap Gap between the highlighted frame and the callout.
 * @property tailInset Inset of the callout's top/bottom edge from the tail edge it points at.
 */
@Immutable
data class SpotlightStyle(
    val scrim: Color = Color(0x99000000),
    val outline: Color = Color.Transparent,
    val outlineWidth: Dp = 2.dp,
    val pulse: Color = Color.White,
    val calloutGap: Dp = 14.dp,
    val tailInset: Dp = 24.dp,
)
