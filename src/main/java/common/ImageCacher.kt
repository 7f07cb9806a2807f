package common

import di.ContentSource
import di.MultiLogger

/**
 * The artist image cache of a content source; the module gives one to HomeViewModel.
 */
class ImageCacher(private val contentSource: ContentSource, private val multiLogger: MultiLogger)
