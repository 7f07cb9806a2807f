/*
 * Shows an account's banner and icon images side by side, each with a header above it.
 * AccountImagePreviews feeds each URL, its header and its button label into ImageWithButton, which
 * picks what to draw. A non-blank URL is loaded through Coil as a rounded, fitted image. A blank
 * URL gives a 100 dp button instead. Both buttons call the same onEditClicked, so the callback
 * cannot tell which image was tapped.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade

import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_banner_image_empty_button_text
import myapplication.shared.generated.resources.account_banner_image_header
import myapplication.shared.generated.resources.account_icon_image_empty_button_text
import myapplication.shared.generated.resources.account_icon_image_header

import org.jetbrains.compose.resources.stringResource

import ui.theme.halfDefaultMargin

@Composable
fun AccountImagePreviews(
    bannerImageUrl: String,
    iconImageUrl: String,
    onEditClicked: () -> Unit,
) {
    Row (
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The banner fills its column's width at a fixed 100 dp height, while the icon below is a
        // 100 dp square, so the banner can be wider than the icon.
        ImageWithButton(
            imageModifier = Modifier
                .height(100.dp)
                .fillMaxWidth(),
            imageUrl = bannerImageUrl,
            headerText = stringResource(Res.string.account_banner_image_header),
            buttonText = stringResource(Res.string.account_banner_image_empty_button_text),
            onEditClicked = onEditClicked,
        )
        ImageWithButton(
            imageModifier = Modifier
                .size(100.dp),
            imageUrl = iconImageUrl,
            headerText = stringResource(Res.string.account_icon_image_header),
            buttonText = stringResource(Res.string.account_icon_image_empty_button_text),
            onEditClicked = onEditClicked,
        )
    }
}

/**
 * The RowScope receiver is what allows Modifier.weight in the Column, so this can only be called
 * from inside a Row.
 */
@Composable
private fun RowScope.ImageWithButton(
    imageModifier: Modifier,
    imageUrl: String,
    headerText: String,
    buttonText: String,
    onEditClicked: () -> Unit,
) {
    // Coil's ImageRequest.Builder needs the platform context, which is read here from the
    // composition local.
    val imageContext = LocalPlatformContext.current
    val headerTextSize = 24.sp
    val regularTextSize = 18.sp
    val buttonColors = ButtonDefaults.buttonColors(MaterialTheme.customColorsPalette.toolbarBackground)
    // Each of the two calls takes weight 0.5f, so the banner and icon columns split the Row's
    // width evenly.
    Column (
        modifier = Modifier
            .weight(0.5f),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = headerText,
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = headerTextSize,
            textAlign = TextAlign.Left
        )
        Spacer(modifier = Modifier.height(halfDefaultMargin))
        // isNotBlank treats an empty or whitespace-only URL as no image, so a URL of only spaces
        // shows the button rather than a failed load.
        if (imageUrl.isNotBlank()) {
            Box (
                modifier = imageModifier,
                contentAlignment = Alignment.Center
            ) {
                // The clip is on the image and not the Box, so the rounded corners follow the
                // fitted image. ContentScale.Fit keeps the aspect ratio within the Box.
                AsyncImage(
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)),
                    model = ImageRequest.Builder(imageContext)
                        .data(imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    onState = {
                        if (it is AsyncImagePainter.State.Error) {
                            // Only the Error state is logged, to standard output. Loading and
                            // success states pass without any action.
                            println("ERROR: ${it.result.throwable}")
                        }
                    },
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Fit
                )
            }
        } else {
            // The button has the same 100 dp size as the icon image it replaces.
            Button(
                onClick = onEditClicked,
                modifier = Modifier.size(100.dp),
                colors = buttonColors
            ) {
                Text(buttonText, color = MaterialTheme.customColorsPalette.primaryTextColor, fontSize = regularTextSize, textAlign = TextAlign.Center)
            }
        }
    }
}
