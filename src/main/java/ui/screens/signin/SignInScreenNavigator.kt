/*
 * Shows an email and password form backed by AuthenticationViewModel and redraws on each of its
 * states. An error text appears under the fields, a spinner replaces the button while processing,
 * and the screen is swapped out once signed in. The typed text lives in this composable and
 * survives recreation through rememberSaveable. It reaches the view model only when the button is
 * pressed, and all checking happens there.
 */
package ui.screens.signin

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.sign_in_button_text
import myapplication.shared.generated.resources.sign_in_email_label
import myapplication.shared.generated.resources.sign_in_password_label
import myapplication.shared.generated.resources.sign_in_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.account.AccountManagementScreen
import ui.screens.accountoverview.account.headerFontSize
import ui.theme.defaultMargin

/**
 * Sign-in with email and password; signed in, the account overview replaces it.
 */
class SignInScreenNavigator : Screen {

    @Composable
    override fun Content() {
        // It is read outside the themed block because the effect below needs it to replace this
        // screen.
        val navigator = LocalNavigator.currentOrThrow
        SignedOutThemedScreen {
            // It is resolved through Voyager's screen-model lookup, so the same instance survives
            // recompositions of this screen.
            val viewModel = getScreenModel<AuthenticationViewModel>()
            val uiState by viewModel.uiState.collectAsState()
            // The effect is keyed on the state, so it reruns on every state change, and only
            // SignedIn leads to any action.
            LaunchedEffect(uiState) {
                // replace swaps this screen out rather than pushing on top of it, so going back
                // does not return to the sign-in form.
                if (uiState is AuthenticationUiState.SignedIn) navigator.replace(AccountManagementScreen(false))
            }
            // Both fields start empty, so pressing the button straight away hits the blank-field
            // check in signIn and shows its error.
            var email by rememberSaveable { mutableStateOf("") }
            var password by rememberSaveable { mutableStateOf("") }
            val palette = MaterialTheme.customColorsPalette
            // Both fields share one fixed width so they line up in the centred column.
            val fieldModifier = Modifier.width(320.dp)
            Column(
                modifier = Modifier.fillMaxSize().background(palette.pagerBackgroundColor).padding(defaultMargin),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(Res.string.sign_in_title), color = palette.primaryTextColor, fontSize = headerFontSize)
                SpacerHeight(defaultMargin)
                TextField(
                    value = email,
                    onValueChange = { email = it },
                    modifier = fieldModifier,
                    label = { Text(stringResource(Res.string.sign_in_email_label)) },
                    singleLine = true,
                    colors = NonBrandedTextFieldColors(),
                )
                SpacerHeight(defaultMargin)
                // The password is hidden only on screen; the state and the signIn call get the
                // plain text.
                TextField(
                    value = password,
                    onValueChange = { password = it },
                    modifier = fieldModifier,
                    label = { Text(stringResource(Res.string.sign_in_password_label)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    colors = NonBrandedTextFieldColors(),
                )
                SpacerHeight(defaultMargin)
                (uiState as? AuthenticationUiState.Error)?.let {
                    Text(stringResource(it.message), color = MaterialTheme.colors.error)
                    SpacerHeight(defaultMargin)
                }
                // While Processing the button is not shown, so one attempt cannot start a second
                // signIn from this screen.
                if (uiState is AuthenticationUiState.Processing) {
                    CircularProgressIndicator(color = palette.toolbarBackground)
                } else {
                    // The raw field values are passed; trimming and blank checks are done in the
                    // view model.
                    Button(onClick = { viewModel.signIn(email, password) }) {
                        Text(stringResource(Res.string.sign_in_button_text))
                    }
                }
            }
        }
    }
}
