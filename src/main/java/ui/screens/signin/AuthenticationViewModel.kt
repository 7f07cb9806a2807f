/*
 * Keeps the sign-in screen's state in a StateFlow, and signIn is the only thing that moves it.
 * Blank input sets Error at once. Otherwise the state goes to Processing, and a coroutine on the
 * IO dispatcher calls the user repository and sets SignedIn or Error from its result. The screen
 * reads uiState and reacts to each state.
 */
package ui.screens.signin

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.myevents.MyEventRepositoryApi
import data.user.UserRepositoryApi
import di.MultiLogger
import di.OSPlatform
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.sign_in_blank_fields_error
import myapplication.shared.generated.resources.sign_in_failed_error
import org.jetbrains.compose.resources.StringResource

/**
 * Idle is only the starting state. Error holds a string resource, so the screen resolves the text
 * itself.
 */
sealed class AuthenticationUiState {
    data object Idle : AuthenticationUiState()
    data object Processing : AuthenticationUiState()
    data class Error(val message: StringResource) : AuthenticationUiState()
    data object SignedIn : AuthenticationUiState()
}

/**
 * Signs the organizer in with email and password.
 */
class AuthenticationViewModel(
    private val platform: OSPlatform,
    private val userRepository: UserRepositoryApi,
    private val myEvents: MyEventRepositoryApi,
    private val settings: Settings,
    private val logger: MultiLogger,
) : ScreenModel {
    private val _uiState = MutableStateFlow<AuthenticationUiState>(AuthenticationUiState.Idle)
    /**
     * It is exposed read-only, so only this model can change the state.
     */
    val uiState: StateFlow<AuthenticationUiState> = _uiState

    fun signIn(email: String, password: String) {
        // The sign-in service checks nothing itself, so empty fields are refused here.
        if (email.isBlank() || password.isBlank()) {
            _uiState.value = AuthenticationUiState.Error(Res.string.sign_in_blank_fields_error)
            return
        }
        // This is set before the launch, so the screen replaces the button with a spinner before
        // the request starts.
        _uiState.value = AuthenticationUiState.Processing
        screenModelScope.launch(Dispatchers.IO) {
            // Only the email is trimmed; the password is sent exactly as typed.
            _uiState.value = when (val result = userRepository.signIn(email.trim(), password)) {
                is ResultOf.Success -> AuthenticationUiState.SignedIn
                is ResultOf.Failure -> {
                    // The exception goes to the log, while the user sees only the generic failure
                    // message.
                    logger.e("Sign in failed", result.exception)
                    AuthenticationUiState.Error(Res.string.sign_in_failed_error)
                }
            }
        }
    }
}
