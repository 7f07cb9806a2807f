/*
 * One myEventLocal row; timeAdded is stored as text, not as a number.
 */
package com.evdevio.database

public data class MyEventLocal(
  public val eventId: String,
  public val accountId: String,
  public val eventName: String,
  public val timeAdded: String,
)
