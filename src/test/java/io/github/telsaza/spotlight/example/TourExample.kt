/*
 * The example: a small window with a title, two buttons and a counter, and a guided tour over
 * them. A tap on the dim moves the tour on; after the last step the window is usable as is.
 */
package io.github.telsaza.spotlight.example

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import io.github.telsaza.spotlight.Spotlight
import io.github.telsaza.spotlight.SpotlightHost
import io.github.telsaza.spotlight.SpotlightMode
import io.github.telsaza.spotlight.rememberSpotlightState
import io.github.telsaza.spotlight.spotlightTarget

/**
 * Runs TourExample in a 640 × 480 dp desktop window and exits the application when the window is
 * closed.
 */
fun main() = application {
    Window(
        onCloseRequest = ::exitApplication,
        title = "spotlight tour",
        state = rememberWindowState(width = 640.dp, height = 480.dp),
    ) {
        TourExample()
    }
}

// Each step with the text its callout shows.
private val tour = listOf(
    Spotlight("title") to "This is the window's title. Tap anywhere on the dim to go on.",
    Spotlight("counter", mode = SpotlightMode.Do) to
        "This step lets the counter work: click it a few times, then tap the dim.",
    Spotlight(setOf("open", "save")) to "Open and Save are lit together, as one step.",
    Spotlight(setOf("save"), context = setOf("files")) to "Save, lit with the whole File row it sits in.",
    Spotlight(setOf("open"), calloutYieldsTo = setOf("save")) to
        "Open again: this bubble keeps clear of Save too. Tap the dim to end the tour.",
)
/**
 * Looks up a step's text by the Spotlight itself, so the steps must not compare equal; toMap keeps
 * only the last text of equal keys.
 */
private val texts = tour.toMap()

@Composable
fun TourExample() {
    val state = rememberSpotlightState()
    // Index into tour; once it reaches tour.size, getOrNull gives null and the host shows no
    // overlay.
    var step by remember { mutableIntStateOf(0) }
    var count by remember { mutableIntStateOf(0) }
    var status by remember { mutableStateOf("Nothing opened or saved yet.") }
    // Each step starts with a focus ring around its hole.
    LaunchedEffect(step) { if (step < tour.size) state.pulse() }

    // Each tap on the dim advances the step; after the last one the scrim is gone, so no tap can
    // push the index further.
    SpotlightHost(
        state = state,
        spotlight = tour.getOrNull(step)?.first,
        onScrimTap = { step++ },
        scrimActionLabel = "Next step",
        callout = {
            Column(Modifier.widthIn(max = 260.dp).padding(16.dp), Arrangement.spacedBy(8.dp)) {
                // The callout runs only while a step from tour is shown, so getValue always finds
                // its text.
                BasicText(texts.getValue(spotlight))
                // indexOfFirst counts from 0, so 1 is added for the step number shown.
                BasicText(
                    "Step ${tour.indexOfFirst { it.first == spotlight } + 1} of ${tour.size}",
                    style = TextStyle(color = Color.Gray, fontSize = 12.sp),
                )
            }
        },
    ) {
        Column(
            Modifier.fillMaxSize().background(Color(0xFFF2F2F2)).padding(32.dp),
            Arrangement.spacedBy(24.dp),
        ) {
            BasicText("Notes", Modifier.spotlightTarget("title"), TextStyle(fontSize = 32.sp))
            // The whole row is a target of its own so step four can use it as context: the hole
            // spans the row while only "save" is the target.
            Row(Modifier.spotlightTarget("files"), Arrangement.spacedBy(16.dp), Alignment.CenterVertically) {
                BasicText("File")
                Button("Open", Modifier.spotlightTarget("open")) { status = "Opened." }
                Button("Save", Modifier.spotlightTarget("save")) { status = "Saved." }
            }
            // Step two puts this target in Do mode, so its clicks reach the counter while the rest
            // stays blocked.
            Button("Clicked $count times", Modifier.spotlightTarget("counter")) { count++ }
            BasicText(status)
        }
    }
}

/**
 * The caller's modifier comes first, so a spotlightTarget on it covers the padded, coloured pill,
 * and clickable also covers that whole area.
 */
@Composable
private fun Button(text: String, modifier: Modifier, onClick: () -> Unit) {
    BasicText(
        text,
        modifier
            .clickable(onClick = onClick)
            .background(Color(0xFF1565C0), RoundedCornerShape(8.dp))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        TextStyle(color = Color.White),
    )
}
