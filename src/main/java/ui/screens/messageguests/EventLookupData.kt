package ui.screens.messageguests

/**
 * The event that messages go to: its name, account, id and time zone id.
 */
data class EventLookupData(
    val name: String,
    val accountId: String,
    val eventId: String,
    val zoneId: String,
)
