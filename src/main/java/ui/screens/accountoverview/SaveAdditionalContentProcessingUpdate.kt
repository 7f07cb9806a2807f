/*
 * Publishes a processing state for additional-content editing by writing a copy of the captured
 * state to the view model's flow.
 */
package ui.screens.accountoverview

internal class SaveAdditionalContentProcessingUpdate(
    private val viewModel: AccountViewModel,
    private val uiState: AccountUiState.EditAdditionalContent,
) {
    suspend operator fun invoke(processingState: ProcessingState) {
        viewModel._accountUiStateFlow.value = uiState.copy(
            processingState = processingState
        )
    }
}
