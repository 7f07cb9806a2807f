/*
 * Builds the screen for adding or replacing an event year's map image in the account area.
 * EditMapScreen reads the EditMap UI state and picks its title from the stored map. It wraps the
 * content in the saveable scaffold and routes back, close, save, error and image-change events to
 * the view model. EditMapScreenContent shows the editable image, sized by app mode, plus a
 * size-limit note in demo mode.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import di.AppMode
import di.CroppableImage
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.edit_image_name_map
import myapplication.shared.generated.resources.editing_pick_image_empty
import myapplication.shared.generated.resources.editing_pick_image_not_empty
import myapplication.shared.generated.resources.event_add_map_title
import myapplication.shared.generated.resources.event_edit_map_title
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.account.SingleOrMultiPanLayout
import ui.screens.draftSchedule.editing.EditableImage
import ui.screens.draftSchedule.editing.ImageSize
import ui.screens.draftSchedule.editing.ImageType

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EditMapScreen(
    uiState: AccountUiState.EditMap,
    isMultiPane: Boolean,
    viewModel: AccountViewModel,
) {
    // Back is intercepted here only in single-pane mode. In multi-pane mode the handler is
    // disabled, so this screen does not consume the system back event.
    BackHandler(enabled = !isMultiPane) {
        viewModel.returnToOverview(uiState)
    }

    val scaffoldState = rememberScaffoldState()
    // The title follows the saved map URL, not the pending edit. A stored map (File or URL) gives
    // the edit title, and no stored map gives the add title.
    val title = when (ImageType.from(uiState.yearData.mapUrl, null)) {
        is ImageType.File, is ImageType.URL -> stringResource(Res.string.event_edit_map_title)
        is ImageType.None -> stringResource(Res.string.event_add_map_title)
    }
    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = title,
        processingState = uiState.processingState,
        scaffoldState = scaffoldState,
        onSaveClicked = {
            viewModel.saveMap(uiState)
        },
        onCloseClicked = { viewModel.returnToOverview(uiState) },
        saveDataValidityCheck = object : DataValidityCheck {
            // `&&` binds tighter than `||`, so saving is valid in two cases: a map is stored and
            // the pending map is None, or the pending map is a File. For example, stored null with
            // pending None gives false, and stored URL with pending URL also gives false.
            override fun isSaveValid() =
                uiState.yearData.mapUrl != null && uiState.updatedMap is ImageType.None ||
                        uiState.updatedMap is ImageType.File
        }
    ) {
        SingleOrMultiPanLayout(isMultiPane = isMultiPane) {
            // The view model receives the current uiState with each image change, so updates apply
            // to this EditMap state.
            EditMapScreenContent(
                appMode = uiState.appMode,
                image = uiState.updatedMap,
                onError = { viewModel.showError(it) },
                onImageUpdated = { viewModel.updateMap(uiState, it) },
            )
        }
    }
}

@Composable
private fun EditMapScreenContent(
    appMode: AppMode,
    image: ImageType,
    onError: (StringResource) -> Unit,
    onImageUpdated: (ImageType) -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            EditableImage(
                isShowImageDeleteIcon = true,
                imageTypeName = Res.string.edit_image_name_map,
                imageType = image,
                imageSize = if (appMode is AppMode.Normal) ImageSize.Large else ImageSize.Small,
                themeColor = Color.Green,
                noImageMessage = Res.string.editing_pick_image_empty,
                withImageMessage = Res.string.editing_pick_image_not_empty,
                croppableImage = CroppableImage.NotCropable,
                contentScale = ContentScale.FillWidth,
                isCropOpen = {},
                onImageError = onError,
                onImageUpdated = onImageUpdated,
            )
            // The size-limit note appears only in demo mode, below the image, and the Column
            // centres it horizontally.
            if (appMode is AppMode.Demo) {
                Text(
                    text = "Maps are limited to 75KB in the demo\nThe limit is normally 5MB",
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
