/*
 * One local row linking a performance id to an event id.
 */
package com.evdevio.database

public data class SeenPerformanceLocal(
  public val performanceId: String,
  public val eventId: String,
)
