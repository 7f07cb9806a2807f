/*
 * One publishedEventLocal row, holding the published event as one text value per eventId.
 */
package com.evdevio.database

public data class PublishedEventLocal(
  public val eventId: String,
  public val accountId: String,
  public val publishedEvent: String,
)
