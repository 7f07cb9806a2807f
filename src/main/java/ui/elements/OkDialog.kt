/*
 * Shows an alert dialog with one confirm button. The StringResource overload resolves its
 * resources to text during composition and passes them to the String overload, which draws the
 * dialog in the app's custom palette colours.
 */
package ui.elements

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.dialog_ok
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun OkDialog(
    title: StringResource? = null,
    message: StringResource,
    okButtonText: StringResource = Res.string.dialog_ok,
    onDismiss: () -> Unit
) {
    // A null title stays null and is not resolved, so the title slot then draws nothing.
    OkDialog(
        title = title?.let { stringResource(title) },
        message = stringResource(message),
        okButtonText = stringResource(okButtonText),
        onDismiss = onDismiss
    )
}

/**
 * The default button label is looked up with stringResource, so it is read at each composition.
 */
@Composable
fun OkDialog(
    title: String? = null,
    message: String,
    okButtonText: String? = stringResource(Res.string.dialog_ok),
    onDismiss: () -> Unit
) {
    val background = MaterialTheme.customColorsPalette.dialogBackground
    // Both the outside or back dismissal and the button call onDismiss, so the caller's onDismiss
    // must stop composing this dialog for it to close.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            SimpleTextButton(
                onClick = onDismiss,
                text = okButtonText
            )
        },
        title = {
            if (title != null) Text(
                text = title,
                color = MaterialTheme.customColorsPalette.primaryTextColor
            )
        },
        text = {
            Text(
                text = message,
                color = MaterialTheme.customColorsPalette.primaryTextColor
            )
        },
        containerColor = background
    )
}
