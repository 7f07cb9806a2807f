package di

/**
 * Normal works on the signed-in user's data; Demo works on local demo data with no server.
 */
sealed interface AppMode {
    data object Normal : AppMode
    data object Demo : AppMode
}
