package ui.screens.settings

import cafe.adriel.voyager.core.model.ScreenModel
import com.russhwolf.settings.Settings
import common.TimeProvider
import common.states.DarkModeState
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import di.DarkModeChanger
import di.MultiLogger
import di.RingToneProvider

/**
 * The settings screen of the phone apps; only the module builds it.
 */
class SettingsViewModel(
    private val yearData: YearData,
    private val settings: Settings,
    private val logger: MultiLogger,
    private val artistRepository: ArtistRepositoryApi,
    private val ringToneProvider: RingToneProvider?,
    private val darkModeChanger: DarkModeChanger,
    private val timeProvider: TimeProvider,
    private val darkModeState: DarkModeState,
) : ScreenModel
