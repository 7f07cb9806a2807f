/*
 * Performs one draft-schedule write. It signals processing, builds the next CurrentVersionState,
 * calls the repository, and on success waits briefly for updateSuccess before calling onSuccess.
 * pendingUpdate is 1 only during that wait and is reset to 0 on both sides of it.
 */
package ui.screens.draftSchedule.editing

import data.account.ResultOf
import data.account.model.Account
import data.account.model.YearData
import data.artist.CurrentVersionState
import data.artist.model.Artist

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun EditArtistSubViewModel.updateDraftScheduleWork(
    onProcessing: () -> Unit,
    currentVersionState: CurrentVersionState,
    account: Account,
    yearData: YearData,
    artist: List<Artist>,
    onError: () -> Unit,
    onSuccess: () -> Unit
) {
    onProcessing()
    logger.i("updateDraftSchedule: $currentVersionState")
    pendingUpdate.value = 0
    // The version is stored twice, as an Int in artistVersion and as a String in
    // currentArtistVersion; artistVersion 7 gives 8 and "8".
    val version = (currentVersionState.artistVersion + 1)
    val nextVersion = (currentVersionState.artistVersion + 1).toString()
    val nextVersionState = currentVersionState.copy(
        currentArtistVersion = nextVersion,
        artistVersion = version
    )
    when(val resultOf = artistRepositoryApi.updateDraftSchedule(
        account = account,
        yearData = yearData,
        artistList = artist,
        newVersionStateToUpdate = nextVersionState
    )) {
        is ResultOf.Success -> {
            pendingUpdate.value = 1
            delay(200)
            // Waits up to 500 ms for updateSuccess to emit true. A timeout is only logged and
            // onSuccess still runs, so success adds between 300 and 800 ms in total.
            val successTriggered = withTimeoutOrNull<Unit>(500) {
                updateSuccess.first { it }
            } != null
            if (!successTriggered) {
                logger.e("Update did not trigger in extra 500ms, continuing.")
            }
            // Brief extra delay before finishing the update
            delay(100)
            pendingUpdate.value = 0
            onSuccess()
        }
        is ResultOf.Failure -> {
            // On failure, pendingUpdate stays 0 from the reset above and onSuccess is never
            // called.
            onError()
            logger.e("Error Updating Artist: ${artist}\n", resultOf.exception)
        }
    }
}
