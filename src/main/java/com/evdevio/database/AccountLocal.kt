/*
 * One row of the accountLocal table as AccountQueries reads and writes it; isCommunityEvent is a
 * Long because its column is INTEGER.
 */
package com.evdevio.database

public data class AccountLocal(
  public val accountId: String,
  public val accountName: String,
  public val websiteUrl: String,
  public val storeUrl: String,
  public val supportEmail: String,
  public val bannerImageUrl: String,
  public val iconImageUrl: String,
  public val socialList: String,
  public val eventList: String,
  public val isCommunityEvent: Long,
)
