/*
 * Defines every screen the account overview can show as one immutable value, from sign-in and
 * account lists down to the per-event editors. Each state carries all the data its screen needs,
 * so moving between screens means building a new state rather than changing an existing one.
 * Event-scoped states share the fields read from EventLoadedData, and most offer a companion
 * fromEventData that copies those fields across and resets processingState to NotProcessing.
 * Editor states pair the stored value with an "updated" field that defaults to it, so a freshly
 * built editor starts from what is saved.
 */
package ui.screens.accountoverview

import androidx.compose.runtime.Immutable
import common.randomUUID
import data.account.model.AdditionalContentType
import data.account.model.Account
import data.account.model.Address
import data.account.model.Directions
import data.account.model.EventReference
import data.account.model.Faq
import data.account.model.YearData
import data.artist.model.Artist
import di.AppMode
import kotlinx.datetime.LocalDateTime
import org.jetbrains.compose.resources.StringResource
import ui.screens.draftSchedule.editing.ImageType

/**
 * Marks the hierarchy as immutable for Compose, which lets it skip recomposing when an equal state
 * is supplied again; this holds only while every field, lists included, is left unchanged after
 * construction, so changes must go through copy or a new instance.
 */
@Immutable
sealed class AccountUiState {

    /**
     * Holds the caught exception itself, so the screen can read its type and message; equality
     * follows the exception object.
     */
    data class ErrorScreen(val exception: Exception) : AccountUiState()

    /**
     * Data objects carry no fields; two references to SignedIn are always equal, so emitting it
     * again yields an equal value.
     */
    data object SignedIn : AccountUiState()

    data object SignedOut : AccountUiState()

    /**
     * Satisfies AccountManagement with a fixed empty account list and a null loaded account, so
     * code that reads any AccountManagement state sees no accounts here without a special case.
     */
    data class NoAccountFound(
        val isShowDemoDialog: Boolean,
        override val appMode: AppMode
    ) : AccountUiState(), AccountManagement {
        override val accountList: List<Account>
            get() = emptyList()
        override val loadedAccount: Account?
            get() = null
    }

    /**
     * Unlike AddNewEvent there is no eventData to fall back on, so updatedEventData starts from a
     * default FestivalCreationData() and the new account's first event begins empty.
     */
    data class AddNewAccount(
        override val accountList: List<Account>,
        override val processingState: ProcessingState,
        override val loadedAccount: Account?,
        override val appMode: AppMode,
        val updatedEventData: FestivalCreationData = FestivalCreationData() ,
    ) : AccountUiState(), Processable, AccountManagement

    /**
     * The only list-style state whose loadedAccount is non-null, so code holding an AccountOpened
     * can read account fields directly; EditAccount.fromUiState depends on that.
     */
    @Immutable
    data class AccountOpened(
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        val isMenuOpenedOnce: Boolean
    ) : AccountUiState(), AccountManagement

    /**
     * Allows a null loadedAccount, so it can show the list before any account has been picked.
     */
    data class AccountListLoaded(
        override val accountList: List<Account>,
        override val loadedAccount: Account?,
        override val appMode: AppMode,
    ) : AccountUiState(), AccountLoadedList, AccountManagement

    /**
     * updatedEventData defaults to eventData, which works because a Kotlin default may refer to an
     * earlier parameter; eventData must stay declared before it, or the default would not compile.
     */
    data class AddNewEvent(
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val eventData: FestivalCreationData,
        override val title: StringResource,
        override val processingState: ProcessingState,
        override val updatedEventData: FestivalCreationData = eventData,
        override val appMode: AppMode
    ) : AccountUiState(), AccountLoadedList, AddEditEventType, AccountManagement

    /**
     * Adds to AddNewEvent the event reference, year data and schedule facts (draft artists, stages
     * that already have artists, the earliest and last event times, nullable when none exist)
     * along with a flag for invalid chosen dates. Unlike AddNewEvent it does not implement
     * AccountManagement, so code that handles only AccountManagement states will not match it.
     */
    data class EditEvent(
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val eventData: FestivalCreationData,
        override val title: StringResource,
        override val processingState: ProcessingState,
        override val eventReference: EventReference,
        override val yearData: YearData,
        override val updatedEventData: FestivalCreationData = eventData,
        override val appMode: AppMode,
        val existingDraftArtistList: List<Artist>,
        val stagesWithArtists: Set<String>,
        val earliestEvent: LocalDateTime?,
        val lastEvent: LocalDateTime?,
        val isChosenDatesInvalid: Boolean,
    ) : AccountUiState(), AccountLoadedList, AddEditEventType, EventLoadedData

    /**
     * The plain view of one event; isPublished is the only field not present in EventLoadedData.
     */
    data class EventLoaded(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        val isPublished: Boolean,
        override val appMode: AppMode,
    ) : AccountUiState(), AccountLoadedList, EventLoadedData {

        companion object {
            /**
             * Takes appMode as a separate argument rather than reading eventLoadedData.appMode as
             * the other factories do, so the caller decides which mode the loaded event shows in.
             */
            fun fromEventData(
                eventLoadedData: EventLoadedData,
                isPublished: Boolean,
                appMode: AppMode,
            ): EventLoaded {
                return EventLoaded(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    isPublished = isPublished,
                    appMode = appMode
                )
            }
        }
    }

    /**
     * Carries only the shared event fields and has no factory, so callers build it with the
     * constructor directly.
     */
    data class EventManagementMenu(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
    ) : AccountUiState(), EventLoadedData

    /**
     * updatedAboutText starts as yearData.about, so the text field opens with the saved text.
     */
    data class EditAbout(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val processingState: ProcessingState,
        override val appMode: AppMode,
        val updatedAboutText: String = yearData.about
    ) : AccountUiState(), EventLoadedData, Processable {
        companion object {
            /**
             * Leaves updatedAboutText unset, so it falls back to the default taken from the copied
             * yearData.
             */
            fun fromEventData(eventLoadedData: EventLoadedData): EditAbout {
                return EditAbout(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    processingState = ProcessingState.NotProcessing,
                    appMode = eventLoadedData.appMode
                )
            }
        }
    }

    /**
     * pagerPage defaults to 0, the first page. When yearData has no additional content, the editor
     * starts with one empty entry instead of an empty list: an empty additionalContentList gives
     * updatedAdditionalContent of size 1, while a list of three stays as those three.
     */
    data class EditAdditionalContent(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val processingState: ProcessingState,
        override val appMode: AppMode,
        val isShowFirstTimeDialog: Boolean,
        val pagerPage: Int = 0,
        val updatedAdditionalContent: List<AdditionalContentType> =
            yearData.additionalContentList.ifEmpty { listOf(AdditionalContentType.AdditionalContent.createEmptyEntry()) },
    ) : AccountUiState(), EventLoadedData, Processable {
        companion object {
            /**
             * Callers pass isShowFirstTimeDialog because it cannot be derived from the event data.
             */
            fun fromEventData(
                eventLoadedData: EventLoadedData,
                isShowFirstTimeDialog: Boolean,
            ): EditAdditionalContent {
                return EditAdditionalContent(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    processingState = ProcessingState.NotProcessing,
                    appMode = eventLoadedData.appMode,
                    isShowFirstTimeDialog = isShowFirstTimeDialog,
                )
            }
        }
    }

    /**
     * Same rule as the additional-content editor: an empty faqList becomes a single Faq with two
     * empty strings, so there is always one row to edit.
     */
    data class EditFaq(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val processingState: ProcessingState,
        override val appMode: AppMode,
        val updatedFaqList: List<Faq> = yearData.faqList.ifEmpty { listOf(Faq("", "")) },
    ) : AccountUiState(), EventLoadedData, Processable {
        companion object {
            fun fromEventData(eventLoadedData: EventLoadedData): AccountUiState.EditFaq {
                return AccountUiState.EditFaq(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    processingState = ProcessingState.NotProcessing,
                    appMode = eventLoadedData.appMode
                )
            }
        }
    }

    /**
     * A null yearData.directions is replaced by blank Directions holding an Address of five empty
     * strings, so the editor never has to handle null; saved directions are used unchanged.
     */
    data class EditDirections(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val processingState: ProcessingState,
        override val appMode: AppMode,
        val updatedDirections: Directions =
            yearData.directions ?: Directions("",
                Address("", "", "", "", "")
            )
    ) : AccountUiState(), EventLoadedData, Processable {
        companion object {
            fun fromEventData(eventLoadedData: EventLoadedData): AccountUiState.EditDirections {
                return AccountUiState.EditDirections(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    processingState = ProcessingState.NotProcessing,
                    appMode = eventLoadedData.appMode
                )
            }
        }
    }

    /**
     * Holds no processing state and has no factory, unlike most editors here.
     */
    data class EditSchedule(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
    ) : AccountUiState(), AccountLoadedList, EventLoadedData

    /**
     * Each construction draws a new random key, so two states built from the same event data are
     * never equal and a second publish screen still counts as a change. copy() keeps the existing
     * key unless one is passed.
     */
    data class DraftLineupPublishing(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val processingState: ProcessingState,
        val key: String = randomUUID()
    ) : AccountUiState(), AccountLoadedList, EventLoadedData, Processable {
        companion object {
            /**
             * Does not pass key, so each call gets a fresh one from the default.
             */
            fun fromEventData(eventLoadedData: EventLoadedData): DraftLineupPublishing {
                return DraftLineupPublishing(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    appMode = eventLoadedData.appMode,
                    processingState = ProcessingState.NotProcessing,
                )
            }
        }
    }

    /**
     * Same random-key rule as DraftLineupPublishing: each construction is unequal to the last,
     * while copy() keeps the key.
     */
    data class MessageGuests(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        val key: String = randomUUID()
    ) : AccountUiState(), AccountLoadedList, EventLoadedData {

        companion object {
            fun fromEventData(
                eventLoadedData: EventLoadedData,
            ): MessageGuests {
                return MessageGuests(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    appMode = eventLoadedData.appMode
                )
            }
        }
    }

    /**
     * isSeenSingleStageWarning is supplied by the caller; the rest comes from the event data.
     */
    data class PreviewDraftApp(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        val isSeenSingleStageWarning: Boolean,
    ) : AccountUiState(), AccountLoadedList, EventLoadedData {

        companion object {
            fun fromEventData(
                eventLoadedData: EventLoadedData,
                isSeenSingleStageWarning: Boolean
            ): PreviewDraftApp {
                return PreviewDraftApp(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    appMode = eventLoadedData.appMode,
                    isSeenSingleStageWarning = isSeenSingleStageWarning,
                )
            }
        }
    }

    /**
     * Has exactly the same fields as PreviewDraftApp, so the two differ only by type, and a when
     * over AccountUiState must name each one.
     */
    data class OpenLiveApp(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        val isSeenSingleStageWarning: Boolean,
    ) : AccountUiState(), AccountLoadedList, EventLoadedData {

        companion object {
            fun fromEventData(
                eventLoadedData: EventLoadedData,
                isSeenSingleStageWarning: Boolean
            ): OpenLiveApp {
                return OpenLiveApp(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    appMode = eventLoadedData.appMode,
                    isSeenSingleStageWarning = isSeenSingleStageWarning,
                )
            }
        }
    }

    /**
     * updatedMap starts from ImageType.from built from the saved yearData.mapUrl with null as the
     * second argument, so the editor opens on the current map.
     */
    data class EditMap(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val processingState: ProcessingState,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        val updatedMap: ImageType = ImageType.from(yearData.mapUrl, null)
    ) : AccountUiState(), AccountLoadedList, Processable, EventLoadedData {

        companion object {
            fun fromEventData(
                eventLoadedData: EventLoadedData,
            ): EditMap {
                return EditMap(
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    loadedAccount = eventLoadedData.loadedAccount,
                    processingState = ProcessingState.NotProcessing,
                    accountList = eventLoadedData.accountList,
                    appMode = eventLoadedData.appMode
                )
            }
        }
    }

    /**
     * Keeps the event context (yearData, eventReference) while editing account-wide details, so
     * leaving this editor can lead back to the same event.
     */
    data class EditAccountFromEvent(
        override val processingState: ProcessingState,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        val festivalAccountSpecificData: FestivalAccountEditableData,
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val appMode: AppMode,
        val updatedFestivalAccountSpecificData: FestivalAccountEditableData = festivalAccountSpecificData
    ) : AccountUiState(), AccountLoadedList, Processable, EventLoadedData, AccountEditing {
        companion object {
            /**
             * Copies the account name, URLs, support email and social links from loadedAccount,
             * and turns the banner and icon URLs into ImageType values with a null second
             * argument. updatedFestivalAccountSpecificData is left to default, so both fields
             * start as the same snapshot.
             */
            fun fromEventData(
                eventLoadedData: EventLoadedData
            ): AccountUiState.EditAccountFromEvent {
                return AccountUiState.EditAccountFromEvent(
                    processingState = ProcessingState.NotProcessing,
                    loadedAccount = eventLoadedData.loadedAccount,
                    accountList = eventLoadedData.accountList,
                    yearData = eventLoadedData.yearData,
                    eventReference = eventLoadedData.eventReference,
                    appMode = eventLoadedData.appMode,
                    festivalAccountSpecificData = FestivalAccountEditableData(
                        accountName = eventLoadedData.loadedAccount.accountName,
                        websiteUrl = eventLoadedData.loadedAccount.websiteUrl,
                        storeUrl = eventLoadedData.loadedAccount.storeUrl,
                        supportEmail = eventLoadedData.loadedAccount.supportEmail,
                        banner = ImageType.from(
                            eventLoadedData.loadedAccount.bannerImageUrl,
                            null
                        ),
                        icon = ImageType.from(
                            eventLoadedData.loadedAccount.iconImageUrl,
                            null
                        ),
                        socialLinks = eventLoadedData.loadedAccount.socialList
                    )
                )
            }
        }
    }

    /**
     * Edits the same account fields as EditAccountFromEvent but with no event context; it
     * implements AccountManagement instead of EventLoadedData.
     */
    data class EditAccount(
        override val processingState: ProcessingState,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        val festivalAccountSpecificData: FestivalAccountEditableData,
        val updatedFestivalAccountSpecificData: FestivalAccountEditableData = festivalAccountSpecificData,
    ) : AccountUiState(), AccountLoadedList, Processable, AccountEditing, AccountManagement {
        companion object {
            /**
             * Requires an AccountOpened, whose loadedAccount is non-null, so reading fields from
             * it cannot hit null. It builds the editable snapshot the same way as
             * EditAccountFromEvent.fromEventData; a field added to one should be added to the
             * other.
             */
            fun fromUiState(accountOpened: AccountOpened): EditAccount {
                return EditAccount(
                    processingState = ProcessingState.NotProcessing,
                    loadedAccount = accountOpened.loadedAccount,
                    accountList = accountOpened.accountList,
                    appMode = accountOpened.appMode,
                    festivalAccountSpecificData = FestivalAccountEditableData(
                        accountName = accountOpened.loadedAccount.accountName,
                        websiteUrl = accountOpened.loadedAccount.websiteUrl,
                        storeUrl = accountOpened.loadedAccount.storeUrl,
                        supportEmail = accountOpened.loadedAccount.supportEmail,
                        banner = ImageType.from(
                            accountOpened.loadedAccount.bannerImageUrl,
                            null
                        ),
                        icon = ImageType.from(
                            accountOpened.loadedAccount.iconImageUrl,
                            null
                        ),
                        socialLinks = accountOpened.loadedAccount.socialList
                    )
                )
            }
        }
    }

    /**
     * Carries only the shared event fields and has no factory; equality covers those fields alone.
     */
    data class SeeMessages(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
    ) : AccountUiState(), AccountLoadedList, EventLoadedData
}
