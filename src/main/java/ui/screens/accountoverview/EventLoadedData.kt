/*
 * Common read-only view over loaded event states; because it is sealed, its direct implementations
 * must live in this module and package.
 */
package ui.screens.accountoverview

import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import di.AppMode

sealed interface EventLoadedData {
    val yearData: YearData
    val eventReference: EventReference
    val loadedAccount: Account
    val accountList: List<Account>
    val appMode: AppMode
}
