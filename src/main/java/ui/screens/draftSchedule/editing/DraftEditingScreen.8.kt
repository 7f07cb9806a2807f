package ui.screens.draftSchedule.editing

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_social_add_another_button
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.screens.drawer.pxToDp

private fun imageErrorCallback(
    onImageError: (String) -> Unit,
    errorType: ArtistImageLoadingErrorType,
) {
    onImageError(errorType.message)
}

private fun imageUpdatedCallback(
    onImageUpdated: (ImageType) -> Unit,
    it: ImageType,
) {
    onImageUpdated(it)
}

@Composable
private fun editableImageContent(
    imageType: ImageType,
    context: PlatformContext,
    contentScale: ContentScale,
) {
    // A zero width or height would make the ratio Infinity or NaN, and aspectRatio only accepts a
    // positive ratio, so the modifier is skipped and the image keeps its natural size.
    val aspectRatioModifier =
        when (imageType) {
            is ImageType.File ->
                if (imageType.width != 0 && imageType.height != 0) {
                    // Height constraints are matched first so the heightIn cap below wins over the
                    // full width. A 1600x900 image gives a ratio of about 1.78.
                    Modifier.aspectRatio(
                        imageType.width.toFloat() / imageType.height.toFloat(),
                        matchHeightConstraintsFirst = true,
                    )
                } else {
                    Modifier
                }
            is ImageType.URL ->
                if (imageType.width != 0 && imageType.height != 0) {
                    Modifier.aspectRatio(
                        imageType.width.toFloat() / imageType.height.toFloat(),
                        matchHeightConstraintsFirst = true,
                    )
                } else {
                    Modifier
                }
            is ImageType.None -> Modifier
        }

    // The image may take up at most 60% of the window height.
    val screenHeightPx = (LocalWindowInfo.current.containerSize.height * 0.6).toInt()

    // A window 2000 px tall gives a 1200 px cap. heightIn comes before the aspect ratio so the cap
    // bounds it. Padding comes before clip so the corners are rounded inside the 4 dp inset.
    AsyncImage(
        model =
            ImageRequest.Builder(context)
                .data(imageType.imageSource)
                .crossfade(true)
                .build(),
        contentDescription = null,
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(max = pxToDp(screenHeightPx))
                .then(aspectRatioModifier)
                .zIndex(4f)
                .padding(4.dp)
                .clip(RoundedCornerShape(8.dp)),
        alignment = Alignment.Center,
        contentScale = contentScale,
    )
}

private fun updateSocialCallback(
    onUpdateSocial: (String, Int) -> Unit,
    index: Int,
    it: String,
) {
    // The callback takes the text first and the index second, the reverse of this function's
    // parameters.
    onUpdateSocial(it, index)
}

private fun deleteSocialCallback(
    onDeleteSocial: (Int) -> Unit,
    index: Int,
    it: String,
) {
    // The text is ignored; only the index identifies the entry to delete.
    onDeleteSocial(index)
}

private fun newSocialCallback(
    onNewSocial: (String) -> Unit,
    it: String,
) {
    onNewSocial(it)
}

private fun clearNewSocialCallback(
    onNewSocial: (String) -> Unit,
    it: String,
) {
    // The argument is ignored and the new entry is always reset to an empty string.
    onNewSocial("")
}

@Composable
private fun RowScope.addAnotherSocialText(isNewSocialValid: Boolean) {
    Text(
        text = stringResource(Res.string.editing_social_add_another_button),
        modifier = Modifier.fillMaxWidth(),
        color =
            if (isNewSocialValid) {
                MaterialTheme.customColorsPalette.toolbarIconColors
            } else {
                MaterialTheme.customColorsPalette.secondaryTextColor
            },
        textAlign = TextAlign.Center,
    )
}

private fun overFlowExpandedValue(overFlowExpanded: MutableState<Boolean>) =
    overFlowExpanded.value

private fun setOverFlowExpandedValue(
    overFlowExpanded: MutableState<Boolean>,
    isExpanded: Boolean,
) {
    overFlowExpanded.value = isExpanded
}

private fun KeyboardActionScope.onSocialKeyboardGo(
    social: String,
    onKeyboardGoPressed: (() -> Unit)?,
) {
    // Go does nothing unless the text parses as a valid URL.
    if (ValidUrlType.from(social) is ValidUrlType.Valid) {
        onKeyboardGoPressed?.invoke()
    }
}

private fun valueChangedCallback(
    onValueChanged: (String) -> Unit,
    it: String,
) {
    onValueChanged(it)
}

@Composable
private fun linkTextFieldLabel(label: StringResource) {
    Text(text = stringResource(label))
}

@Composable
private fun linkTextFieldPlaceholder(placeHolder: StringResource) {
    Text(text = stringResource(placeHolder))
}
