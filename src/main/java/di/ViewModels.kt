package di

import androidx.lifecycle.ViewModel
import com.russhwolf.settings.Settings
import data.artist.ArtistRepositoryApi
import data.myevents.MyEventRepositoryApi
import data.user.UserRepositoryApi

/**
 * The user profile of the phone apps; only the module builds it.
 */
class UserViewModel(
    private val userRepository: UserRepositoryApi,
    private val myEventRepository: MyEventRepositoryApi,
    private val settings: Settings,
    private val logger: MultiLogger,
) : ViewModel()

/**
 * The artist picker of the phone apps; only the module builds it.
 */
class ArtistSelectionViewModel(
    private val settings: Settings,
    private val logger: MultiLogger,
    private val artistRepository: ArtistRepositoryApi,
) : ViewModel()
