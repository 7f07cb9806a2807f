/*
 * One alarmLocal row: the alarm time set for a performance within an event, held as text.
 */
package com.evdevio.database

public data class AlarmLocal(
  public val performanceId: String,
  public val eventId: String,
  public val alarmTime: String,
)
