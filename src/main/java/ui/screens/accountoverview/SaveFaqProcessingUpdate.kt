/*
 * Publishes a processing state for FAQ editing by writing a copy of the captured state to the view
 * model's flow.
 */
package ui.screens.accountoverview

internal class SaveFaqProcessingUpdate(
    private val viewModel: AccountViewModel,
    private val uiState: AccountUiState.EditFaq,
) {
    suspend operator fun invoke(processingState: ProcessingState) {
        viewModel._accountUiStateFlow.value = uiState.copy(
            processingState = processingState
        )
    }
}
