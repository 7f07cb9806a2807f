/*
 * Holds one stored notification message as ten non-null strings, one per table column, so rows are
 * read and written whole.
 */
package com.evdevio.database

public data class NotificationMessageLocal(
  public val id: String,
  public val name: String,
  public val accountId: String,
  public val eventId: String,
  public val selectedMessageType: String,
  public val subject: String,
  public val body: String,
  public val additionalContent: String,
  public val timeSent: String,
  public val zoneId: String,
)
