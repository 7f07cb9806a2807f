/*
 * Random UUID text, used as the unique part of image file names.
 */
package common

import java.util.UUID

fun randomUUID(): String = UUID.randomUUID().toString()
