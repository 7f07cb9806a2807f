/*
 * Keeps accounts and year data in the local database, and the active account id in Settings.
 * Account lists are stored as JSON text and the community flag as 1L or 0L. toAccount reverses
 * both, so every account read goes through it. listenForAccount turns the account query into a
 * Flow that emits again as the row changes.
 */
package data.account

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneNotNull
import com.evdevio.database.AccountLocal
import com.evdevio.database.AccountQueries
import com.evdevio.database.YearDataQueries
import com.russhwolf.settings.Settings
import data.account.model.Account
import data.account.model.YearData
import data.account.model.mapToDomain
import di.MultiLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class AccountLocalSource(
    private val accountQueries: AccountQueries,
    private val yearDataQueries: YearDataQueries,
    private val logger: MultiLogger,
    private val settings: Settings,
) : AccountLocalApi {

    override fun getAccounts(): List<Account> = accountQueries.selectAll().executeAsList().map { it.toAccount() }

    override fun getAccount(accountId: String): Account? =
        accountQueries.select(accountId).executeAsOneOrNull()?.toAccount()

    override fun saveAccount(account: Account) {
        logger.i("Saving account ${account.accountId} locally")
        accountQueries.insert(
            AccountLocal(
                accountId = account.accountId,
                accountName = account.accountName,
                websiteUrl = account.websiteUrl,
                storeUrl = account.storeUrl,
                supportEmail = account.supportEmail,
                bannerImageUrl = account.bannerImageUrl,
                iconImageUrl = account.iconImageUrl,
                socialList = Json.encodeToString(account.socialList),
                eventList = Json.encodeToString(account.eventList),
                isCommunityEvent = if (account.isCommunityEvent) 1L else 0L
            )
        )
    }

    /**
     * mapToOneNotNull runs the query on Dispatchers.IO and skips results where the account row is
     * absent, so the flow waits instead of emitting null.
     */
    override fun listenForAccount(accountId: String): Flow<Account> =
        accountQueries.select(accountId).asFlow().mapToOneNotNull(Dispatchers.IO).map { it.toAccount() }

    /**
     * Null when no year data is stored for the event.
     */
    override fun getYearData(eventId: String) = yearDataQueries.select(eventId).executeAsOneOrNull()?.mapToDomain()

    override fun saveYearData(yearData: YearData) {
        yearDataQueries.insert(yearData.mapToLocal())
    }

    /**
     * The account that the event screens opened last, as they store it under "activeAccount".
     */
    override fun getActiveAccountId(): String? = settings.getStringOrNull("activeAccount")

    override fun clearActiveAccount() = settings.remove("activeAccount")

    /**
     * Any isCommunityEvent other than 1L reads as false. List JSON that does not parse makes
     * decodeFromString throw.
     */
    private fun AccountLocal.toAccount() = Account(
        accountId = accountId,
        accountName = accountName,
        websiteUrl = websiteUrl,
        storeUrl = storeUrl,
        supportEmail = supportEmail,
        bannerImageUrl = bannerImageUrl,
        iconImageUrl = iconImageUrl,
        socialList = Json.decodeFromString(socialList),
        eventList = Json.decodeFromString(eventList),
        isCommunityEvent = isCommunityEvent == 1L
    )
}
