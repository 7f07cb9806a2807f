package ui.screens.draftSchedule.editing

/** How large an editable image's preview is drawn. */
sealed class ImageSize {
    data object Small : ImageSize()
    data object Large : ImageSize()
}
