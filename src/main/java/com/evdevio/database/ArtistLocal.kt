/*
 * One artistLocal row; artistImageUrl is the only nullable field, matching the one column without
 * NOT NULL, and INTEGER columns arrive as Long.
 */
package com.evdevio.database

public data class ArtistLocal(
  public val artistId: String,
  public val eventId: String,
  public val year: Long,
  public val artistVersion: Long,
  public val artistName: String,
  public val genreList: String,
  public val socialList: String,
  public val description: String,
  public val artistImageUrl: String?,
  public val imageWidth: Long,
  public val imageHeight: Long,
  public val performances: String,
  public val isLatestChangeNotifiable: Long,
)
