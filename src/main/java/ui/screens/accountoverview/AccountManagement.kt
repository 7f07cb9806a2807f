/*
 * Sealed contract for account-screen states, exposing the accounts, the loaded account and the app
 * mode.
 */
package ui.screens.accountoverview

import data.account.model.Account
import di.AppMode

sealed interface AccountManagement {

  val accountList: List<Account>
  val loadedAccount: Account?
  val appMode: AppMode

}
