package ui.screens.accountoverview

import ui.screens.draftSchedule.editing.ImageType

/**
 * The account details the account editor changes; a banner or icon picked on this device is an
 * ImageType.File until it is saved.
 */
data class FestivalAccountEditableData(
    val accountName: String,
    val websiteUrl: String,
    val storeUrl: String,
    val supportEmail: String,
    val banner: ImageType,
    val icon: ImageType,
    val socialLinks: List<String>,
)
