package ui.screens.draftSchedule.editing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import di.CroppableImage
import di.DragAndDropBox
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.LocalTime
import models.DisplayPerformance
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import ui.screens.FestivalDay
import ui.screens.draftSchedule.AddPerformanceType
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.home.HomeViewModel

@Composable
fun AddEditPerformanceScreenContent(
    editChangesUiState: DraftEditedChanges,
    scaffoldState: ScaffoldState,
    homeViewModel: HomeViewModel,
    viewModel: DraftViewModel,
    festivalDay: FestivalDay,
    addPerformanceType: AddPerformanceType,
    themeColor: Color,
    isCropOpen: (Boolean) -> Unit
) {
    val scope = rememberCoroutineScope()
    // Only edit mode carries a performance. In add mode this is null, so isDeleted stays false and
    // the remembered state below keys on null.
    val displayPerformance: DisplayPerformance? = (addPerformanceType as? AddPerformanceType.Edit)?.displayPerformance
    val isDeleted = displayPerformance != null &&  displayPerformance.isDeleted
    val textFieldColors = TextFieldDefaults.outlinedTextFieldColors(
        textColor = MaterialTheme.customColorsPalette.primaryTextColor,
        backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground.copy(alpha = 0.5f),
        cursorColor = MaterialTheme.customColorsPalette.secondaryTextColor,
        focusedBorderColor = themeColor,
        unfocusedBorderColor = MaterialTheme.customColorsPalette.primaryTextColor,
        trailingIconColor = MaterialTheme.customColorsPalette.primaryTextColor,
        focusedLabelColor = themeColor,
        unfocusedLabelColor = MaterialTheme.customColorsPalette.secondaryTextColor,
        placeholderColor = MaterialTheme.customColorsPalette.secondaryTextColor
    )
    // LocalTime rejects an hour outside 0..23 or a minute outside 0..59, so the draft state must
    // hold in-range values or this throws during composition.
    val startTime = LocalDateTime(editChangesUiState.startDay, LocalTime(editChangesUiState.startHour, editChangesUiState.startMinute))
    val endTime = LocalDateTime(editChangesUiState.endDay, LocalTime(editChangesUiState.endHour, editChangesUiState.endMinute))
    // Invalid when the start is not strictly before the end, or when it falls before the festival
    // day's start. For example, a 22:00 start with a 21:30 end on the same day is flagged.
    val isInvalidStartDateRange = startTime >= endTime || startTime < festivalDay.startTime
    // The end time is checked separately by the draft state, against the festival day's start.
    val isInvalidEndTime = editChangesUiState.isEndTimeFrameInvalid(festivalDay.startTime)
    // Scroll and clock state start fresh for each edited performance
    val scrollState = key(displayPerformance) { rememberScrollState() }
    // null means no time selector is open. Switching to another performance closes any open
    // selector.
    val isShowClock = remember(displayPerformance) { mutableStateOf<TimeSelectorType?>(null) }
    BoxWithConstraints {
        // The BoxWithConstraints scope is passed down so the content can use the measured
        // constraints.
        addEditPerformanceScreenBoxContent(
            isShowClock = isShowClock,
            editChangesUiState = editChangesUiState,
            festivalDay = festivalDay,
            homeViewModel = homeViewModel,
            viewModel = viewModel,
            scrollState = scrollState,
            isDeleted = isDeleted,
            textFieldColors = textFieldColors,
            themeColor = themeColor,
            isCropOpen = isCropOpen,
            scope = scope,
            scaffoldState = scaffoldState,
            isInvalidStartDateRange = isInvalidStartDateRange,
            isInvalidEndTime = isInvalidEndTime,
            boxScope = this
        )
    }
}

@Composable
fun EditableImage(
    isShowImageDeleteIcon: Boolean,
    imageTypeName: StringResource,
    imageType: ImageType,
    imageSize: ImageSize? = ImageSize.Small,
    themeColor: Color,
    noImageMessage: StringResource,
    withImageMessage: StringResource,
    croppableImage: CroppableImage,
    contentScale: ContentScale? = ContentScale.FillWidth,
    isCropOpen: (Boolean) -> Unit,
    onImageError: (StringResource) -> Unit,
    onImageUpdated: (ImageType) -> Unit,
) {
    val context = LocalPlatformContext.current
    // Keyed on the callback so DragAndDropBox gets the same lambda instance across recompositions
    // until onImageError itself changes.
    val onImageErrorLocal = remember(onImageError) {
        { type: ArtistImageLoadingErrorType ->
            when (type) {
                is ArtistImageLoadingErrorType.IncorrectFormat -> onImageError(Res.string.incorrect_image_format_hint)
                is ArtistImageLoadingErrorType.IncorrectContent -> onImageError(Res.string.incorrect_image_content_hint)
            }
            // Makes the lambda's result Unit whatever the when expression evaluates to.
            Unit
        }
    }
    // Same stability reason as the error handler: a new lambda is made only when onImageUpdated
    // changes.
    val onImageUpdatedLocal = remember(onImageUpdated) {
        { newImage: ImageType ->
            onImageUpdated(newImage)
        }
    }
    DragAndDropBox(
        isShowImageDeleteIcon = isShowImageDeleteIcon,
        noImageMessage = noImageMessage,
        withImageMessage = withImageMessage,
        imageTypeName = imageTypeName,
        imageType = imageType,
        imageSize = imageSize,
        themeColor = themeColor,
        croppableImage = croppableImage,
        isCropOpen = isCropOpen,
        onImageError = onImageErrorLocal,
        onImageUpdated = onImageUpdatedLocal
    ) {
        editableImageContent(
            imageType = imageType,
            context = context,
            contentScale = contentScale
        )
    }
}

@Composable
private fun editableImageContent(imageType: ImageType, context: PlatformContext, contentScale: ContentScale?) {
    when (imageType) {
        is ImageType.FilePathImage -> {
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(imageType.filePath)
                    .build(),
                contentDescription = null,
                contentScale = contentScale ?: ContentScale.FillWidth,
                modifier = Modifier.padding(horizontal = 2.dp, vertical = 2.dp).fillMaxWidth()
            )
        }
        is ImageType.ByteArrayImage -> {
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(imageType.bytes)
                    .build(),
                contentDescription = null,
                contentScale = contentScale ?: ContentScale.FillWidth,
                modifier = Modifier.padding(horizontal = 2.dp, vertical = 2.dp).fillMaxWidth()
            )
        }
        else -> {
            // Any other image type is drawn by the visualization box. It falls back to the small
            // size when imageSize gives no size for that type.
            ImageTypeVisualizationBox(imageType, context, imageSize(imageType) ?: ImageSize.Small)
        }
    }
}

@Composable
private fun addEditPerformanceScreenBoxContent(
    isShowClock: MutableState<TimeSelectorType?>,
    editChangesUiState: DraftEditedChanges,
    festivalDay: FestivalDay,
    homeViewModel: HomeViewModel,
    viewModel: DraftViewModel,
    scrollState: ScrollState,
    isDeleted: Boolean,
    textFieldColors: TextFieldColors,
    themeColor: Color,
    isCropOpen: (Boolean) -> Unit,
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    isInvalidStartDateRange: Boolean,
    isInvalidEndTime: Boolean,
    boxScope: BoxWithConstraintsScope
) {
    // Time picks from the clock are written straight into the draft state through applyTimeEdit.
    // The validity flags above are recomputed from that state on the next composition.
    boxScope.screenContent(
        clock = {
            YearMonthDayTimeClock(
                isShowClock = isShowClock,
                editEventUiState = editChangesUiState,
                festivalDay = festivalDay,
                onSelect = editChangesUiState::applyTimeEdit
            )
        },
        topBar = {
            HeadLineLazyPadding(padding = 0.dp, isDrawBehindStatusBar = true, showLineTop = false)
        },
        bottomBar = {
            BottomBar { drawLine ->
                BottomBarContent(
                    isShowDelete = editChangesUiState.id != null,
                    isDeleted = isDeleted,
                    modifier = Modifier.fillMaxWidth(),
                    showTopLine = drawLine
                ) {
                    homeViewModel.viewModelScope.launch {
                        // The delete action is only shown when id is non-null (see isShowDelete),
                        // which is what the non-null assertion relies on. The delete runs in the
                        // home view model's scope, so it isn't cancelled when this screen leaves
                        // composition.
                        viewModel.deleteEvent(editChangesUiState.id!!)
                    }
                }
            }
        },
    ) { bottomBarHeight, screenModifier ->
        AddEditPerformanceScreenContentScreenContainer(
            screenModifier = screenModifier,
            contentModifier = Modifier
                .background(MaterialTheme.customColorsPalette.backgroundColor)
                .fillMaxSize(),
            bottomBarHeight = bottomBarHeight,
            editChangesUiState = editChangesUiState,
            scrollState = scrollState,
            isDeleted = isDeleted,
            textFieldColors = textFieldColors,
            themeColor = themeColor,
            isCropOpen = isCropOpen,
            isShowClock = isShowClock,
            scope = scope,
            scaffoldState = scaffoldState,
            isInvalidStartDateRange = isInvalidStartDateRange,
            isInvalidEndTime = isInvalidEndTime
        )
    }
}
