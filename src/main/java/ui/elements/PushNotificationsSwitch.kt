/*
 * Renders a push-notification opt-in toggle for event joining, with a header and a switch whose
 * label depends on whether the event is a community event. The toggle's state lives in the
 * caller's MutableState, and this code writes to it only when notifications are enabled. Otherwise
 * a tap leaves the value unchanged and shows a snackbar through the caller's ScaffoldState.
 */
package ui.elements

import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import common.states.EnabledState
import di.OSPlatform
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_info_notification_joining_header_text
import myapplication.shared.generated.resources.account_info_notifications_disabled
import myapplication.shared.generated.resources.account_info_push_notification_switch_community_text
import myapplication.shared.generated.resources.account_info_push_notification_switch_text
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

@Composable
fun PushNotificationsSwitch(
    isCommunityEvent: Boolean,
    isPushNotificationsEnabled: EnabledState,
    notificationSwitch: MutableState<Boolean>,
    scaffoldState: ScaffoldState
    ){
        // The platform comes from Koin dependency injection, so a matching OSPlatform binding must
        // be registered before this composable runs.
        val osPlatform: OSPlatform = koinInject()
        val scope = rememberCoroutineScope()
        Column {
            // On desktop the Column stays empty, so callers get no header or switch there.
            if (osPlatform !is OSPlatform.Desktop) {
                Text(
                    text = stringResource(Res.string.account_info_notification_joining_header_text),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = 18.sp
                )
                // The extra 4.dp gap appears only in the community layout, so the two variants
                // differ in spacing as well as label text.
                if (isCommunityEvent) SpacerHeight(4.dp)
                SwitchRow(
                    label = if (isCommunityEvent)
                        stringResource(Res.string.account_info_push_notification_switch_community_text)
                    else
                        stringResource(Res.string.account_info_push_notification_switch_text),
                    checked = notificationSwitch.value,
                    onCheckedChange = remember(
                        isPushNotificationsEnabled,
                        notificationSwitch,
                        scope,
                        scaffoldState
                    ) {
                        { checked ->
                            if (isPushNotificationsEnabled is EnabledState.Enabled) {
                                // Only this branch changes the state; with any other EnabledState
                                // the switch keeps showing its previous value, because checked is
                                // read back from notificationSwitch.
                                notificationSwitch.value = checked
                            } else {
                                // showSnackbar suspends until the message is dismissed, so it runs
                                // in the composition-bound scope, which is cancelled when this
                                // composable leaves the screen.
                                scope.launch {
                                    scaffoldState.snackbarHostState.showSnackbar(
                                        getString(Res.string.account_info_notifications_disabled),
                                    )
                                }
                            }
                        }
                    }
                )
            }
        }
    }
