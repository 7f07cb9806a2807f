/*
 * One currentVersionStateLocal row, unique per pair of eventId and contentSource; version numbers
 * arrive as Long.
 */
package com.evdevio.database

public data class CurrentVersionStateLocal(
  public val eventId: String,
  public val contentSource: String,
  public val yearDataVersion: Long,
  public val artistVersion: Long,
  public val currentArtistVersion: String,
)
