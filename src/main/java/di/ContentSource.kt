package di

/**
 * Which content a repository reads and writes. [named] is the Koin qualifier of the LiveDatabase
 * single that holds it.
 */
sealed class ContentSource(val named: String) {
    data object Live : ContentSource("live")
    data object Draft : ContentSource("draft")
    data object Demo : ContentSource("demo")
}
