/*
 * Holds the event form that serves both new and edited events, the FestivalCreationData fields it
 * shares with the new-festival form, and the check that enables save. AddOrEditEventScreenContent
 * wraps EventDataForm in the saveable scaffold. Every change builds a new FestivalCreationData and
 * goes to updateEventData, and save hands the current data to addEditEvent. Stage rows and tag
 * rows share NameAndColourRow, whose colours come from a fixed list of hex strings.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import common.randomUUID
import data.account.model.Stage
import data.account.model.TagColor
import extensions.replaceAt
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalTime
import kotlinx.datetime.TimeZone
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_end_date_label
import myapplication.shared.generated.resources.event_info_stages_header
import myapplication.shared.generated.resources.event_info_tag_header
import myapplication.shared.generated.resources.event_start_date_label
import myapplication.shared.generated.resources.event_start_time_label
import myapplication.shared.generated.resources.event_time_zone_label
import myapplication.shared.generated.resources.festival_name_label
import myapplication.shared.generated.resources.festival_website_label
import myapplication.shared.generated.resources.form_add_entry_button_text
import myapplication.shared.generated.resources.form_colour_label
import myapplication.shared.generated.resources.form_name_label
import org.jetbrains.compose.resources.stringResource
import ui.elements.OutlinedDropDown
import ui.elements.SpacerWidth
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.AddEditEventType
import ui.screens.accountoverview.FestivalCreationData
import ui.screens.accountoverview.account.AddEntryButton
import ui.screens.accountoverview.account.FormTextField
import ui.screens.accountoverview.account.ParsedTextField
import ui.screens.accountoverview.account.RemovableRow
import ui.screens.accountoverview.account.SingleOrMultiPanLayout
import ui.screens.accountoverview.account.headerFontSize
import ui.screens.signin.NonBrandedTextFieldColors
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/**
 * The form of a new event, or of the open event's dates, time zone, stages and tags.
 */
@Composable
fun AddOrEditEventScreenContent(
    uiState: AddEditEventType,
    isMultiPane: Boolean,
    accountViewModel: AccountViewModel,
    onBack: () -> Unit,
) {
    // Reads the latest edits rather than eventData, so both the form and the save use what the
    // user has entered.
    val data = uiState.updatedEventData
    // The validity check skips the festival-name rule because this form shows no name field.
    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(uiState.title),
        processingState = uiState.processingState,
        saveDataValidityCheck = { data.isValidForm(isFestival = false) },
        isClosable = true,
        onSaveClicked = { accountViewModel.addEditEvent(uiState, data) },
        onCloseClicked = onBack,
    ) {
        SingleOrMultiPanLayout(isMultiPane) {
            // Stages that have performances in the draft lineup can't be removed.
            val stagesInUse = (uiState as? AccountUiState.EditEvent)?.stagesWithArtists.orEmpty()
            // A state that is not EditEvent, such as a new event, gives an empty set, so every
            // stage can be removed.
            EventDataForm(data, isFestival = false, stagesInUse) { accountViewModel.updateEventData(uiState, it) }
        }
    }
}

/** Names are given, and the last day is not before the first. */
fun FestivalCreationData.isValidForm(isFestival: Boolean): Boolean =
    (!isFestival || festivalName.isNotBlank()) && endDate >= startDate &&
        stageList.all { it.name.isNotBlank() } && tagColorList.all { it.tag.isNotBlank() }

/**
 * The colours offered in the dropdown. New stages and new tags take them in turn by list size,
 * wrapping around: a ninth entry, added at size 8, gets index 8 % 8 = 0, the first colour again.
 */
private val colourOptions = listOf("#E53935", "#FB8C00", "#FDD835", "#43A047", "#1E88E5", "#8E24AA", "#6D4C41", "#546E7A")

/**
 * The fields of FestivalCreationData; a festival also has its name and website.
 */
@Composable
fun EventDataForm(
    data: FestivalCreationData,
    isFestival: Boolean,
    stagesInUse: Set<String>,
    onUpdate: (FestivalCreationData) -> Unit,
) {
    Column {
        // Only the festival form shows the name and website fields. An event form keeps whatever
        // values data already holds.
        if (isFestival) {
            FormTextField(data.festivalName, stringResource(Res.string.festival_name_label)) { onUpdate(data.copy(festivalName = it)) }
            FormTextField(data.festivalLocation, stringResource(Res.string.festival_website_label)) { onUpdate(data.copy(festivalLocation = it)) }
        }
        ParsedTextField(data.startDate, stringResource(Res.string.event_start_date_label), parse = LocalDate::parse) {
            // Moving the start date past the end date moves the end date with it. A start set to
            // day 12 while the end is day 10 makes both day 12.
            onUpdate(data.copy(startDate = it, endDate = maxOf(it, data.endDate)))
        }
        ParsedTextField(data.endDate, stringResource(Res.string.event_end_date_label), parse = LocalDate::parse) {
            // The end date is not clamped, so it can fall before the start. isValidForm then
            // disables save until it is fixed.
            onUpdate(data.copy(endDate = it))
        }
        ParsedTextField(data.startTime, stringResource(Res.string.event_start_time_label), parse = LocalTime::parse) {
            onUpdate(data.copy(startTime = it))
        }
        // TimeZone.of throws on an unknown id. The field is then marked and timeZoneId keeps its
        // last valid value.
        ParsedTextField(data.timeZoneId, stringResource(Res.string.event_time_zone_label), parse = { TimeZone.of(it).id }) {
            onUpdate(data.copy(timeZoneId = it))
        }
        FormHeader(stringResource(Res.string.event_info_stages_header))
        // A stage is removable only when its key is not in stagesInUse. Removing and editing both
        // work by index, and an edit keeps the stage's key.
        data.stageList.forEachIndexed { index, stage ->
            NameAndColourRow(stage.name, stage.color, canRemove = stage.key !in stagesInUse,
                onRemove = { onUpdate(data.copy(stageList = data.stageList.filterIndexed { i, _ -> i != index })) }
            ) { name, colour ->
                onUpdate(data.copy(stageList = data.stageList.toMutableList().replaceAt(index, stage.copy(name = name, color = colour))))
            }
        }
        AddEntryButton(stringResource(Res.string.form_add_entry_button_text)) {
            // A new stage gets a random id, an empty name and the next palette colour. The empty
            // name keeps save disabled until it is filled in.
            onUpdate(data.copy(stageList = data.stageList + Stage(randomUUID(), "", colourOptions[data.stageList.size % colourOptions.size])))
        }
        FormHeader(stringResource(Res.string.event_info_tag_header))
        // Tags can always be removed. An edit replaces the whole TagColor at that index with the
        // new name and colour.
        data.tagColorList.forEachIndexed { index, tag ->
            NameAndColourRow(tag.tag, tag.color, canRemove = true,
                onRemove = { onUpdate(data.copy(tagColorList = data.tagColorList.filterIndexed { i, _ -> i != index })) }
            ) { name, colour ->
                onUpdate(data.copy(tagColorList = data.tagColorList.toMutableList().replaceAt(index, TagColor(name, colour))))
            }
        }
        AddEntryButton(stringResource(Res.string.form_add_entry_button_text)) {
            // A new tag starts with an empty name, which keeps save disabled until it is given
            // one.
            onUpdate(data.copy(tagColorList = data.tagColorList + TagColor("", colourOptions[data.tagColorList.size % colourOptions.size])))
        }
    }
}

/**
 * A section title in the header font size, set off from the fields above by the default margin.
 */
@Composable
fun FormHeader(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = defaultMargin),
        color = MaterialTheme.customColorsPalette.primaryTextColor,
        fontSize = headerFontSize,
    )
}

/**
 * One row for a stage or a tag: a colour swatch, the name field and a colour dropdown. Each change
 * reports both the name and the colour, so the caller can rebuild the entry after either edit.
 */
@Composable
private fun NameAndColourRow(
    name: String,
    colour: String,
    canRemove: Boolean,
    onRemove: () -> Unit,
    onChange: (String, String) -> Unit,
) {
    RemovableRow(canRemove, onRemove) {
        // The swatch parses the stored hex string with colormath's RGB and draws it as a 24 dp
        // circle.
        Box(Modifier.size(24.dp).background(RGB(colour).toComposeColor(), CircleShape))
        SpacerWidth(halfDefaultMargin)
        FormTextField(name, stringResource(Res.string.form_name_label), Modifier.weight(1f)) { onChange(it, colour) }
        SpacerWidth(halfDefaultMargin)
        // Each option uses the hex string as both its value and its label. Picking one keeps the
        // current name and changes only the colour.
        OutlinedDropDown(
            modifier = Modifier.width(140.dp),
            label = stringResource(Res.string.form_colour_label),
            selectedValue = colour,
            colors = NonBrandedTextFieldColors(),
            onItemSelected = { onChange(name, it) },
            options = { colourOptions.map { it to it } },
        )
        SpacerWidth(defaultMargin)
    }
}
