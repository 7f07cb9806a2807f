/*
 * Renders an event account's details as one vertically scrolling, centred column. In order, it
 * shows an optional logo, the name, the date range, the location, social links and the website,
 * then a divider, an optional community notice, an optional about section and an optional
 * directions block. Every value comes from the parameters. The only state held here is the
 * remembered scroll position. Each optional section is gated on its own input being null, blank or
 * empty, so missing data leaves no empty heading and, in most cases, no extra spacing.
 */
package ui.screens.eventinfo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import common.getUiColor
import data.account.model.Directions
import di.browseUrl
import extensions.toMonthDayString
import io.ktor.http.encodeURLParameter
import kotlinx.datetime.LocalDate
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_about_event_header
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.profile.SocialBar
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin
import ui.theme.quarterDefaultMargin

@Composable
fun AccountInfoContent(
    modifier: Modifier = Modifier,
    logoType: LogoType,
    accountName: String,
    aboutMessage: String,
    startDate: LocalDate,
    endDate: LocalDate,
    shortLocation: String,
    isShowAd: Boolean,
    directions: Directions?,
    websiteUrl: String?,
    storeUrl: String?,
    socialList: List<String> = emptyList(),
    isDarkMode: Boolean,
    activeThemeColor: Color,
    isCommunityEvent: Boolean,
) {
    // The caller's modifier comes first and scrolling is appended to it. rememberScrollState keeps
    // the scroll offset across recompositions instead of resetting it to the top.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(defaultMargin))

        val context = LocalPlatformContext.current
        // The Banner and Icon branches differ only in how the image is sized. None draws nothing
        // and adds no spacer, so the name sits directly under the top spacer.
        when (logoType) {
            is LogoType.Banner -> {
                // The aspect ratio is 2 / 0.8 = 2.5, so a 400dp-wide column gives a 160dp-tall
                // box. ContentScale.Fit letterboxes an image of any other shape inside that box
                // rather than cropping it.
                AsyncImage(
                    ImageRequest.Builder(context)
                        .data(logoType.imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .aspectRatio(2f / 0.80f)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp)),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Fit,
                )
                Spacer(modifier = Modifier.height(defaultMargin))
            }

            is LogoType.Icon -> {
                // The icon is a fixed 75dp square. Fit keeps the image's own proportions inside
                // it.
                AsyncImage(
                    ImageRequest.Builder(context)
                        .data(logoType.imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(75.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Fit,
                )
                Spacer(modifier = Modifier.height(defaultMargin))
            }

            LogoType.None -> {}
        }

        Text(
            text = accountName,
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(quarterDefaultMargin))
        // The year is taken from endDate only. An event that crosses a year boundary therefore
        // shows just the later year after both month-day parts.
        Text(
            text = "${startDate.toMonthDayString()} - ${endDate.toMonthDayString()} ${endDate.year}",
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Light,
        )

        // isNotBlank hides a location that is empty or whitespace only, and no spacer is tied to
        // this line.
        if (shortLocation.isNotBlank()) {
            Text(
                text = shortLocation,
                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )
        }

        // The spacers sit inside the condition, so an empty social list leaves no gap at all.
        if (socialList.isNotEmpty()) {
            SpacerHeight(quarterDefaultMargin)
            SocialBar(socialList)
            SpacerHeight(quarterDefaultMargin)
        }

        // Passing the null-or-blank check smart-casts websiteUrl to a non-null String. The click
        // opens exactly the string that is displayed, with no normalisation.
        if (!websiteUrl.isNullOrBlank()) {
            Text(
                text = websiteUrl,
                modifier = Modifier.clickable { browseUrl(websiteUrl) },
                color = RGB("#0F82AF").toComposeColor(),
                fontSize = 18.sp,
            )
        }

        Spacer(modifier = Modifier.height(defaultMargin))

        // The divider is drawn as a 1dp-high strip filled with the toolbar background colour from
        // the custom palette.
        Divider(modifier = Modifier.height(1.dp).background(MaterialTheme.customColorsPalette.toolbarBackground))

        Spacer(modifier = Modifier.height(defaultMargin))

        // The notice sits between the divider and the about section as two full-width,
        // start-aligned paragraphs. No spacer follows the second paragraph, so the about header,
        // when present, comes right after it.
        if(isCommunityEvent) {
            Text(
                text = "This schedule for $accountName was added by Groove Atlas or a community member to enhance the event experience.",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 18.sp,
                textAlign = TextAlign.Start,
            )

            Spacer(modifier = Modifier.height(defaultMargin))

            Text(
                text = "It’s not officially managed by the event organizers, but it’s here to help you follow along, stay organized, and get more out of your time at the event.",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 19.sp,
                textAlign = TextAlign.Start,
            )

        }

        // The header and body appear only together, and only when aboutMessage contains
        // non-whitespace text.
        if (aboutMessage.isNotBlank()) {
            Text(
                text = stringResource(Res.string.account_about_event_header),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Start,
            )
            Spacer(modifier = Modifier.height(defaultMargin))
            Text(
                text = aboutMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                fontSize = 18.sp,
                textAlign = TextAlign.Start,
            )
        }

        // This spacer is unconditional. It separates the about section from directions, and it
        // still appears when both are absent.
        Spacer(modifier = Modifier.height(defaultMargin))

        // The lambda parameter shadows the outer directions with its non-null value. Nothing in
        // this block is drawn when directions is null.
        directions?.let { directions ->
            val address = directions.address
            // The title takes weight 1f, which pushes the map button, when shown, to the end of
            // the row.
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Directions",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Start,
                )

                // Show map button
                if (address?.isFullAddress() == true) {
                    // The address is encoded as one URL parameter, so "12 Main St, Town" becomes
                    // "12+Main+St%2C+Town" and "#", "&", "?" or "/" stay part of it. The button shows
                    // only when address is non-null and isFullAddress() is true.
                    Button(
                        onClick = {
                            val parsedAddress =
                                directions.address.singleLineAddress().encodeURLParameter(spaceToPlus = true)
                            browseUrl("https://www.google.com/maps/place/$parsedAddress")
                        },
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = getUiColor(
                                color = activeThemeColor,
                                defaultColor = MaterialTheme.customColorsPalette.toolbarBackground,
                                isSystemInDarkMode = isDarkMode,
                            ),
                        ),
                    ) {
                        // In dark mode the label uses the palette's primary text colour; otherwise
                        // it is white. The button background comes from getUiColor, which receives
                        // the theme colour, the toolbar colour as a default and the dark-mode
                        // flag.
                        Text(
                            "See On Map",
                            color = if (isDarkMode) {
                                MaterialTheme.customColorsPalette.primaryTextColor
                            } else {
                                Color.White
                            },
                        )
                    }
                }
            }

            // This repeats the button's condition, written as ?: false, which is equivalent to ==
            // true. The row is followed by a half margin when the map button is present and a full
            // margin otherwise.
            if (address?.isFullAddress() ?: false) {
                Spacer(modifier = Modifier.height(halfDefaultMargin))
            } else {
                Spacer(modifier = Modifier.height(defaultMargin))
            }
            // The address line shows whenever address is non-null, even when it is not a full
            // address and the map button is hidden. It uses the same singleLineAddress text that
            // the map link encodes.
            address?.let {
                Text(
                    text = it.singleLineAddress(),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Start,
                )
            }

            // This spacer is drawn even when directions.text is null, so an address with no text
            // still gets a gap before the trailing spacer.
            Spacer(modifier = Modifier.height(defaultMargin))
            // Only null skips this text. An empty string still produces a zero-content Text.
            directions.text?.let {
                Text(
                    text = it,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Start,
                )
            }

            // This closing spacer keeps the last directions line clear of the scroll container's
            // bottom edge.
            Spacer(modifier = Modifier.height(defaultMargin))
        }
    }
}
