package ui.screens.draftSchedule.editing

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.attafitamim.krop.core.crop.AspectRatio
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import di.CroppableImage
import extensions.moveFocusOnTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.plus
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.edit_image_name_artist
import myapplication.shared.generated.resources.editing_artist_name_hint
import myapplication.shared.generated.resources.editing_artist_name_title
import myapplication.shared.generated.resources.editing_description_hint
import myapplication.shared.generated.resources.editing_description_title
import myapplication.shared.generated.resources.editing_genre_hint
import myapplication.shared.generated.resources.editing_genre_title
import myapplication.shared.generated.resources.editing_pick_image_empty
import myapplication.shared.generated.resources.editing_pick_image_not_empty
import myapplication.shared.generated.resources.editing_stage_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.ClockDialog
import ui.elements.EditClockType
import ui.elements.OutlinedDropDown
import ui.screens.FestivalDay
import ui.screens.draftSchedule.DraftEditedChanges
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.home.HomeViewModel
import ui.theme.DefaultMargin

/**
 * Content of the performance editing screen: the clock dialog, the image picker,
 * the text fields, the stage dropdown, the schedule section and the socials editor.
 */
@Composable
internal fun BoxWithConstraintsScope.EditPerformanceContent(
    isShowClock: MutableState<EditClockType?>,
    editChangesUiState: DraftEditedChanges,
    festivalDay: FestivalDay,
    homeViewModel: HomeViewModel,
    viewModel: DraftViewModel,
    scrollState: ScrollState,
    isDeleted: Boolean,
    textFieldColors: TextFieldColors,
    themeColor: Color,
    isCropOpen: (isOpen: Boolean) -> Unit,
    scope: CoroutineScope,
    scaffoldState: ScaffoldState,
    isInvalidStartDateRange: Boolean,
    isInvalidEndTime: Boolean,
) {
    // The clock dialog exists only while isShowClock holds a type. Setting it back to null, as
    // onDismiss does, removes the dialog.
    isShowClock.value?.let { showType ->
        val initTime = when (showType) {
            is EditClockType.Start -> editChangesUiState.startHour to editChangesUiState.startMinute
            is EditClockType.End -> editChangesUiState.endHour to editChangesUiState.endMinute
        }
        // Colour of the first genre, falling back to the colour of the stage
        val festivalDayColor = festivalDay.yearData.tagColorList.firstOrNull {
            // Only the text before the first comma is matched against the tags, with no trimming.
            // "Rock,Pop" matches "Rock", and text with no comma is matched as a whole.
            it.tag == editChangesUiState.genreList.substringBefore(",")
        }?.let { RGB(it.color).toComposeColor() } ?: festivalDay.stageList.firstOrNull {
            it.key == editChangesUiState.stageKey
        }?.let { RGB(it.color).toComposeColor() }
        // The toolbar colour is used when neither a genre tag nor the selected stage yields a
        // colour.
        val primaryColor = festivalDayColor ?: MaterialTheme.customColorsPalette.toolbarBackground
        ClockDialog(
            timeFormat = festivalDay.timeFormat,
            themeColor = primaryColor,
            infoHour = initTime.first,
            infoMinutes = initTime.second,
            showMenuMode = showType,
            boxWithConstraintsScope = this,
            onDismiss = remember(isShowClock) { { isShowClock.value = null } },
            onTimeSet = remember(
                showType,
                homeViewModel,
                editChangesUiState,
                viewModel,
                festivalDay,
                isShowClock
            ) {
                { hour: Int, minute: Int ->
                    editPerformanceContentTimeChange(
                        showType,
                        homeViewModel,
                        editChangesUiState,
                        viewModel,
                        festivalDay,
                        isShowClock,
                        hour,
                        minute
                    )
                }
            }
        )
    }
    // The horizontal padding is placed before verticalScroll, so it stays fixed around the
    // scrolling area. imePadding comes after, so the keyboard inset is added to the scrolled
    // content.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .background(MaterialTheme.customColorsPalette.artistBackgroundColor)
            .padding(
                start = DefaultMargin,
                end = DefaultMargin
            )
            .verticalScroll(scrollState)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            EditableImage(
                canChangeImage = true,
                imagePreviewDescription = Res.string.edit_image_name_artist,
                imageType = editChangesUiState.imageType,
                imageSize = ImageSize.Small,
                themeColor = themeColor,
                invalidImageMessage = Res.string.editing_pick_image_empty,
                validImageMessage = Res.string.editing_pick_image_not_empty,
                croppableType = CroppableImage.Croppable(
                    listOf(
                        AspectRatio(4, 3),
                        AspectRatio(1, 1)
                    )
                ),
                onIsCropOpen = isCropOpen,
                onPick = remember(scope, scaffoldState) {
                    {
                        editPerformanceContentPick(
                            scope,
                            scaffoldState,
                            it
                        )
                    }
                },
                onImageChange = remember(viewModel) {
                    { editPerformanceContentImageChange(viewModel, it) }
                }
            )
        }
        TextField(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = DefaultMargin,
                    bottom = DefaultMargin,
                ),
            value = editChangesUiState.artistName,
            onValueChange = remember(viewModel, editChangesUiState) {
                { value ->
                    editPerformanceContentArtist(viewModel, editChangesUiState, value)
                }
            },
            enabled = !isDeleted,
            label = { Text(stringResource(Res.string.editing_artist_name_title)) },
            placeholder = { Text(stringResource(Res.string.editing_artist_name_hint)) },
            keyboardOptions = getNextTextKeyboardFields(),
            singleLine = true,
            maxLines = 2,
            colors = textFieldColors,
        )
        OutlinedDropDown(
            enabled = !isDeleted,
            modifier = Modifier.padding(bottom = 16.dp),
            label = stringResource(Res.string.editing_stage_title),
            selectedValue = festivalDay.stageList
                .firstOrNull { it.key == editChangesUiState.stageKey }
                ?.name ?: "",
            colors = textFieldColors,
            clearValue = remember(viewModel, festivalDay, editChangesUiState) {
                {
                    // Clearing stores an empty key. This also hides the schedule section, which is
                    // shown only for a non-blank key.
                    viewModel.updateStageKey(
                        festivalDay,
                        editChangesUiState,
                        ""
                    )
                }
            },
            onItemSelected = remember(viewModel, festivalDay, editChangesUiState) {
                {
                    editPerformanceContentStageSelect(
                        viewModel,
                        festivalDay,
                        editChangesUiState,
                        it
                    )
                }
            },
            options = remember(festivalDay) {
                { festivalDay.stageList.map { it.name to it.key } }
            }
        )
        // The festival dates plus one extra day after the last one
        val dateList = festivalDay.yearData.dateList.map { it.date }
        // The list must hold at least one festival date, because last() throws on an empty list.
        val lastDate = dateList.last()
        val newLastDate = lastDate.plus(1, DateTimeUnit.DAY)
        // The picker offers every festival date plus the day after the last one. For example,
        // dates D and D+1 become D, D+1 and D+2.
        val stageDateList = dateList.toMutableList().apply { add(newLastDate) }
        // The schedule is shown only once a stage is chosen, and it animates in and out as
        // stageKey becomes blank or not.
        AnimatedVisibility(visible = editChangesUiState.stageKey.isNotBlank()) {
            EditPerformanceScheduleSection(
                festivalDay = festivalDay,
                canChangeArtistSchedule = !isDeleted,
                dateList = stageDateList,
                editChangesUiState = editChangesUiState,
                mainViewModel = homeViewModel,
                resultViewModel = viewModel,
                isShowTimePicker = isShowClock,
                textFieldColors = textFieldColors,
                isInvalidStartDateRange = isInvalidStartDateRange,
                isInvalidEndTime = isInvalidEndTime,
            )
        }
        // The description is the only multi-line field, growing from 5 to 10 visible lines.
        // moveFocusOnTab handles the Tab key here, since this field has no next-field keyboard
        // options.
        TextField(
            value = editChangesUiState.description,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = DefaultMargin)
                .moveFocusOnTab(),
            enabled = !isDeleted,
            onValueChange = remember(viewModel, editChangesUiState) {
                { value ->
                    editPerformanceContentDescriptionChange(viewModel, editChangesUiState, value)
                }
            },
            label = { Text(stringResource(Res.string.editing_description_title)) },
            placeholder = { Text(stringResource(Res.string.editing_description_hint)) },
            maxLines = 10,
            minLines = 5,
            colors = textFieldColors,
        )
        TextField(
            modifier = Modifier.fillMaxWidth().padding(bottom = DefaultMargin),
            value = editChangesUiState.genreList,
            onValueChange = remember(viewModel, editChangesUiState) {
                { value -> editPerformanceContentGenreChange(viewModel, editChangesUiState, value) }
            },
            enabled = !isDeleted,
            label = { Text(stringResource(Res.string.editing_genre_title)) },
            placeholder = { Text(stringResource(Res.string.editing_genre_hint)) },
            keyboardOptions = getNextTextKeyboardFields(),
            singleLine = true,
            colors = textFieldColors,
        )
        // Editing, adding and removing socials go through the same current editChangesUiState.
        // isDeleted is passed so the editor can follow the same disabled state as the other
        // fields.
        SocialsEditor(
            newSocial = editChangesUiState.newSocial,
            currentSocialList = editChangesUiState.socialList,
            onSocialChange = remember(viewModel, editChangesUiState) {
                { editPerformanceContentNewSocial(viewModel, editChangesUiState, it) }
            },
            onSocialAdd = remember(editChangesUiState, viewModel) {
                {
                    // The first press creates an empty pending social. A later press, while one is
                    // pending, moves it into the list.
                    if (editChangesUiState.newSocial == null) {
                        viewModel.newSocial(
                            editChangesUiState,
                            ""
                        )
                    } else {
                        viewModel.addNewSocialToList(
                            editChangesUiState
                        )
                    }
                }
            },
            onSocialEdit = remember(viewModel, editChangesUiState) {
                { value: String, index: Int ->
                    editPerformanceContentSocialChange(viewModel, editChangesUiState, value, index)
                }
            },
            onSocialRemove = remember(viewModel, editChangesUiState) {
                { index: Int -> editPerformanceContentSocialRemove(viewModel, editChangesUiState, index) }
            },
            textFieldColors = textFieldColors,
            isDeleted = isDeleted
        )
        // Add some empty space after last item
        Spacer(modifier = Modifier.height(DefaultMargin))
    }
}
