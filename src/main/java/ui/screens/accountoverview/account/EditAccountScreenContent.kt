/*
 * Draws the account-details editor: the name, website, store URL and support email fields, a list
 * of social links, and the banner and icon pickers. The composable keeps no state of its own. Each
 * edit builds a copy of accountData and passes it to onUpdateAccountDetails, so a field changes
 * only once the caller passes the new value back in. Save hands the current data to
 * onSaveAccountDetails, and both close and single-pane back call exitEditAccount.
 * EditAccountLocation changes only the title, and image errors are sent to the view model's
 * showError.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import di.CroppableImage
import extensions.replaceAt
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_banner_image_header
import myapplication.shared.generated.resources.account_details_title
import myapplication.shared.generated.resources.account_icon_image_header
import myapplication.shared.generated.resources.account_name_label
import myapplication.shared.generated.resources.account_screen_edit_account_button_text
import myapplication.shared.generated.resources.account_store_url_label
import myapplication.shared.generated.resources.account_support_email_label
import myapplication.shared.generated.resources.editing_pick_image_empty
import myapplication.shared.generated.resources.editing_pick_image_not_empty
import myapplication.shared.generated.resources.editing_social_add_another_button
import myapplication.shared.generated.resources.editing_social_label
import myapplication.shared.generated.resources.festival_website_label
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.FestivalAccountEditableData
import ui.screens.accountoverview.ProcessingState
import ui.screens.draftSchedule.editing.EditableImage
import ui.screens.draftSchedule.editing.ImageSize
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.accountoverview.event.FormHeader

/**
 * Where the account editor was opened from: the opened account, or an event of it.
 */
enum class EditAccountLocation { Account, Event }

/**
 * The account's name, links, support email, social links, banner and icon.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun EditAccountScreenContent(
    isMultiPane: Boolean,
    location: EditAccountLocation,
    accountData: FestivalAccountEditableData,
    processingState: ProcessingState,
    accountViewModel: AccountViewModel,
    onUpdateAccountDetails: (FestivalAccountEditableData) -> Unit,
    onSaveAccountDetails: (FestivalAccountEditableData) -> Unit,
    exitEditAccount: () -> Unit,
) {
    // With two panes this handler is disabled and does not take system back. With one pane, back
    // leaves the editor like the close button does.
    BackHandler(!isMultiPane) { exitEditAccount() }
    val title = when (location) {
        EditAccountLocation.Account -> Res.string.account_screen_edit_account_button_text
        EditAccountLocation.Event -> Res.string.account_details_title
    }
    // Save is enabled while the account name is not blank. The URLs, the email and the social
    // links are not checked here.
    AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = stringResource(title),
        processingState = processingState,
        saveDataValidityCheck = { accountData.accountName.isNotBlank() },
        isClosable = true,
        onSaveClicked = { onSaveAccountDetails(accountData) },
        onCloseClicked = exitEditAccount,
    ) {
        SingleOrMultiPanLayout(isMultiPane) {
            Column {
                FormTextField(accountData.accountName, stringResource(Res.string.account_name_label)) {
                    onUpdateAccountDetails(accountData.copy(accountName = it))
                }
                FormTextField(accountData.websiteUrl, stringResource(Res.string.festival_website_label)) {
                    onUpdateAccountDetails(accountData.copy(websiteUrl = it))
                }
                FormTextField(accountData.storeUrl, stringResource(Res.string.account_store_url_label)) {
                    onUpdateAccountDetails(accountData.copy(storeUrl = it))
                }
                FormTextField(accountData.supportEmail, stringResource(Res.string.account_support_email_label)) {
                    onUpdateAccountDetails(accountData.copy(supportEmail = it))
                }
                FormHeader(stringResource(Res.string.editing_social_label))
                // Social links are handled by position. Removing drops only the entry at its
                // index, so equal links stay apart: removing index 2 from [a, b, a] leaves [a, b].
                accountData.socialLinks.forEachIndexed { index, link ->
                    RemovableRow(onRemove = {
                        onUpdateAccountDetails(accountData.copy(socialLinks = accountData.socialLinks.filterIndexed { i, _ -> i != index }))
                    }) {
                        FormTextField(link, stringResource(Res.string.editing_social_label), Modifier.weight(1f)) {
                            // toMutableList makes a new list before replaceAt runs, so the list
                            // held by accountData is not changed in place.
                            onUpdateAccountDetails(accountData.copy(socialLinks = accountData.socialLinks.toMutableList().replaceAt(index, it)))
                        }
                    }
                }
                AddEntryButton(stringResource(Res.string.editing_social_add_another_button)) {
                    // Adds an empty entry, which appears as a blank field at the end of the list.
                    // Nothing in this form removes blank entries.
                    onUpdateAccountDetails(accountData.copy(socialLinks = accountData.socialLinks + ""))
                }
                // The banner and icon pickers each have weight 1, so they split the row evenly.
                Row(modifier = Modifier.fillMaxWidth()) {
                    AccountImageEditor(Res.string.account_banner_image_header, accountData.banner, accountViewModel) {
                        onUpdateAccountDetails(accountData.copy(banner = it))
                    }
                    AccountImageEditor(Res.string.account_icon_image_header, accountData.icon, accountViewModel) {
                        onUpdateAccountDetails(accountData.copy(icon = it))
                    }
                }
            }
        }
    }
}

/**
 * One image picker of the row: a header above a small EditableImage with a delete icon and no
 * cropping. Whatever ImageType the picker reports is passed to onImageUpdated, and its errors are
 * shown through the view model.
 */
@Composable
private fun RowScope.AccountImageEditor(
    name: StringResource,
    image: ImageType,
    accountViewModel: AccountViewModel,
    onImageUpdated: (ImageType) -> Unit,
) {
    Column(modifier = Modifier.weight(1f)) {
        FormHeader(stringResource(name))
        // Cropping is turned off, so the callback for opening the crop view does nothing.
        EditableImage(
            isShowImageDeleteIcon = true,
            imageTypeName = name,
            imageType = image,
            imageSize = ImageSize.Small,
            themeColor = MaterialTheme.customColorsPalette.toolbarBackground,
            noImageMessage = Res.string.editing_pick_image_empty,
            withImageMessage = Res.string.editing_pick_image_not_empty,
            croppableImage = CroppableImage.NotCropable,
            isCropOpen = {},
            onImageError = { accountViewModel.showError(it) },
            onImageUpdated = onImageUpdated,
        )
    }
}
