package ui.screens.draftSchedule.editing

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_social_label
import myapplication.shared.generated.resources.editing_social_placeholder

// Social links editor: one field per existing social, plus a field and a button for adding a new one.
@Composable
fun SocialsEditor(
    textFieldColors: TextFieldColors,
    isDeleted: Boolean,
    newSocial: String,
    socialList: List<String>,
    onNewSocial: (String) -> Unit,
    addNewSocialToList: () -> Unit,
    onUpdateSocial: (String, Int) -> Unit,
    onDeleteSocial: (Int) -> Unit,
) {
    // Recomputed on every recomposition from the current text. It gates only the button below; the
    // field's own onAddClick is not checked here.
    val isNewSocialValid = ValidUrlType.from(newSocial) is ValidUrlType.Valid

    // Each field's callbacks are remembered per index and per callback, so they stay the same
    // object across recompositions and are rebuilt only when the position or the callback changes.
    // After a deletion, later fields get new indices.
    socialList.forEachIndexed { index, social ->
        LinkTextField(
            isExisting = true,
            colors = textFieldColors,
            isDeleted = isDeleted,
            social = social,
            onValueChange = remember(onUpdateSocial, index) {
                { value ->
                    onUpdateSocial(value, index)
                }
            },
            onSocialChange = remember(onDeleteSocial, index) {
                { onDeleteSocial(index) }
            },
            label = Res.string.editing_social_label,
            placeholder = Res.string.editing_social_placeholder,
        )
    }
    // Both value changes and social changes on this field only update the pending text.
    LinkTextField(
        isExisting = false,
        colors = textFieldColors,
        social = newSocial,
        isDeleted = isDeleted,
        onValueChange = remember(onNewSocial) { { value -> onNewSocial(value) } },
        label = Res.string.editing_social_label,
        placeholder = Res.string.editing_social_placeholder,
        onSocialChange = remember(onNewSocial) { { value -> onNewSocial(value) } },
        onAddClick = addNewSocialToList,
    )

    // When disabled, the button uses the toolbar colour at 25% alpha.
    Button(
        onClick = addNewSocialToList,
        modifier = Modifier.fillMaxWidth(),
        enabled = isNewSocialValid,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
            disabledBackgroundColor = MaterialTheme.customColorsPalette.toolbarBackground.copy(.25f)
        )
    ) {
        addSocialButtonContent(isNewSocialValid)
    }
}
