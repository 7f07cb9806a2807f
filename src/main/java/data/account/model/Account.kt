/*
 * Serializable record of an account: its website, store and support contacts, banner and icon
 * images, social links and event references.
 */
package data.account.model

import kotlinx.serialization.Serializable

@Serializable
data class Account(
    val accountId: String,
    val accountName: String,
    val websiteUrl: String,
    val storeUrl: String,
    val supportEmail: String,
    val bannerImageUrl: String,
    val iconImageUrl: String,
    val socialList: List<String>,
    val eventList: List<EventReference>,
    val isCommunityEvent: Boolean,
)
