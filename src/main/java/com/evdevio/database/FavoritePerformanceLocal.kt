/*
 * One favoritePerformanceLocal row: a favorited performance and the event it belongs to.
 */
package com.evdevio.database

public data class FavoritePerformanceLocal(
  public val performanceId: String,
  public val eventId: String,
)
