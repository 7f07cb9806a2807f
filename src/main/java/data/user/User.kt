/*
 * A user identified only by an id string.
 */
package data.user

data class User(val userId: String)
