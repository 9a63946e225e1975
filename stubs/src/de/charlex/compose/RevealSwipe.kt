// Stand-in for de.charlex.compose:revealswipe (RevealSwipe): a small swipe-to-reveal row in Compose foundation/material.
package de.charlex.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

enum class RevealDirection { StartToEnd, EndToStart }

/** Horizontal offset of the row's content; negative reveals the end side. */
class RevealState internal constructor() {
    internal val offset = Animatable(0f)
}

@Composable
fun rememberRevealState(): RevealState = remember { RevealState() }

/**
 * Content that can be dragged aside in the allowed [directions] to reveal up to 75 dp of the
 * background behind it; released past half of that it stays open, otherwise it closes again.
 */
@Composable
fun RevealSwipe(
    modifier: Modifier = Modifier,
    directions: Set<RevealDirection> = setOf(RevealDirection.StartToEnd, RevealDirection.EndToStart),
    onContentClick: (() -> Unit)? = null,
    onBackgroundEndClick: () -> Unit = {},
    onCollapseClick: (() -> Unit)? = null,
    onSwipeStart: (() -> Unit)? = null,
    closeOnBackgroundClick: Boolean = true,
    shape: Shape,
    backgroundCardEndColor: Color,
    backgroundCardStartColor: Color,
    state: RevealState = rememberRevealState(),
    hiddenContentEnd: @Composable RowScope.() -> Unit = {},
    content: @Composable (Shape) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val revealPx = with(LocalDensity.current) { 75.dp.toPx() }
    val min = if (RevealDirection.EndToStart in directions) -revealPx else 0f
    val max = if (RevealDirection.StartToEnd in directions) revealPx else 0f
    val collapse = { scope.launch { state.offset.animateTo(0f) }; onCollapseClick?.invoke() }
    Box(modifier) {
        Row(
            modifier = Modifier
                .matchParentSize()
                .background(if (state.offset.value > 0f) backgroundCardStartColor else backgroundCardEndColor, shape)
                .clickable {
                    // Only the end side has a click callback and hidden content in this stub; the
                    // library also takes hiddenContentStart and a start-side click callback, so a
                    // click while the start side is open only collapses the row here.
                    if (state.offset.value < 0f) onBackgroundEndClick()
                    if (closeOnBackgroundClick) collapse()
                },
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
            content = hiddenContentEnd,
        )
        Card(
            modifier = Modifier
                .offset { IntOffset(state.offset.value.roundToInt(), 0) }
                .draggable(
                    orientation = Orientation.Horizontal,
                    state = rememberDraggableState { delta ->
                        scope.launch { state.offset.snapTo((state.offset.value + delta).coerceIn(min, max)) }
                    },
                    onDragStarted = { onSwipeStart?.invoke() },
                    onDragStopped = {
                        val target = when {
                            state.offset.value <= min / 2 && min < 0f -> min
                            state.offset.value >= max / 2 && max > 0f -> max
                            else -> 0f
                        }
                        state.offset.animateTo(target)
                    },
                )
                .then(if (onContentClick != null) Modifier.clickable(onClick = onContentClick) else Modifier),
            shape = shape,
            elevation = 0.dp,
        ) {
            content(shape)
        }
    }
}
