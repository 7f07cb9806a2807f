package ui.screens.draftSchedule

/**
 * Which step the draft editor opens on: the schedule explorer, or straight into one of the
 * publishing steps. The key travels between screens as a plain string.
 */
sealed class DirectToPublishingType(val key: String) {
    data object NotPublishing : DirectToPublishingType("NotPublishing")
    data object LivePublishing : DirectToPublishingType("LivePublishing")
    data object DraftLineupPublishing : DirectToPublishingType("DraftLineupPublishing")

    companion object {
        fun from(key: String): DirectToPublishingType =
            listOf(NotPublishing, LivePublishing, DraftLineupPublishing).firstOrNull { it.key == key } ?: NotPublishing
    }
}
