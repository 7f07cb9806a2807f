package data.account

import data.account.model.Account
import data.account.model.YearData
import kotlinx.coroutines.flow.Flow

/**
 * The accounts and year data kept on this device, and the account the user has active.
 */
interface AccountLocalApi {

    fun getAccounts(): List<Account>

    fun getAccount(accountId: String): Account?

    fun saveAccount(account: Account)

    fun listenForAccount(accountId: String): Flow<Account>

    fun getYearData(eventId: String): YearData?

    fun saveYearData(yearData: YearData)

    fun getActiveAccountId(): String?

    fun clearActiveAccount()
}
