/*
 * An icon button whose icon rocks back and forth to draw attention, until the caller reports it
 * used.
 */
package ui.elements

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An icon button that wiggles, while isWaggling, until the user has used it once.
 */
@Composable
fun WigglingFirstTimeIcon(
    isWaggling: Boolean,
    icon: ImageVector,
    tint: Color,
    onClick: () -> Unit,
    isUsedOnce: Boolean,
) {
    // The transition exists only while wiggling. When either flag stops it, the branch leaves
    // composition and the angle snaps back to 0.
    val angle = if (isWaggling && !isUsedOnce) {
        // Swings between -15 and 15 degrees, 300 ms each way, reversing, so one full
        // back-and-forth takes 600 ms.
        rememberInfiniteTransition().animateFloat(
            initialValue = -15f,
            targetValue = 15f,
            animationSpec = infiniteRepeatable(tween(300), RepeatMode.Reverse),
        ).value
    } else 0f
    IconButton(onClick = onClick) {
        // Only the icon is rotated, so the button's touch target stays still.
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.rotate(angle))
    }
}
