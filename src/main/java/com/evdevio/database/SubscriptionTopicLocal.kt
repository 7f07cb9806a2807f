/*
 * One local row linking a subscription topic to an event id.
 */
package com.evdevio.database

public data class SubscriptionTopicLocal(
  public val topic: String,
  public val eventId: String,
)
