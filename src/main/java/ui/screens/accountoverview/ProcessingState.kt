package ui.screens.accountoverview

/**
 * Whether a screen's save is running; while Processing, a spinner takes the save button's place.
 */
sealed class ProcessingState {
    data object Processing : ProcessingState()
    data object NotProcessing : ProcessingState()
}

/**
 * A state that can be saving.
 */
interface Processable {
    val processingState: ProcessingState
}

/**
 * Decides whether a saveable screen's save button is enabled.
 */
fun interface DataValidityCheck {
    fun isSaveValid(): Boolean
}

/**
 * States that carry the list of the user's accounts.
 */
interface AccountLoadedList

/**
 * States that edit the account's own details.
 */
interface AccountEditing
