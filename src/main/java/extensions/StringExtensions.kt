/*
 * A negated prefix test, for conditions that read better without a leading not.
 */
package extensions

fun String.doesNotStartWith(prefix: String): Boolean = !startsWith(prefix)
