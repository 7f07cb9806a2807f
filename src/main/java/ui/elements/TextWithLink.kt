package ui.elements

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * A Composable function that displays a text with a highlighted link.
 *
 * This function allows you to display a piece of text where a specific portion of it is
 * treated as a clickable link. It dynamically identifies the 'textToAddLinkTo' within the
 * 'stringResource' and applies distinct styling for link and regular text.
 *
 * @param modifier A [Modifier] to be applied to the text element.
 * @param stringResource The [StringResource] containing the full text string.
 * @param textToAddLinkTo The [StringResource] for the specific portion of the text that should be a clickable link.
 * This text must be present within the 'stringResource'.
 * @param linkUrl The URL to be opened when the 'textToAddLinkTo' is clicked.
 * @param textColor The color to apply to the regular, non-link text.
 * @param linkColor The color to apply to the clickable link text.
 */
@Composable
fun TextWithLink(
    modifier: Modifier = Modifier,
    stringResource: StringResource,
    textToAddLinkTo: StringResource,
    linkUrl: String,
    textColor: Color = MaterialTheme.customColorsPalette.primaryTextColor,
    linkColor: Color = MaterialTheme.customColorsPalette.linkBlue
) {
    val fullText = stringResource(stringResource)
    val termsText = stringResource(textToAddLinkTo)
    // indexOf finds only the first match and returns -1 when the link text is absent, so a
    // repeated phrase is linked at its first occurrence only.
    val startIndex = fullText.indexOf(termsText)
    // The end is exclusive. For "Read the Terms now" and "Terms", start is 9 and end is 14. When
    // there is no match, this value is unused.
    val endIndex = startIndex + termsText.length

    val annotatedString = buildAnnotatedString {
        append(fullText)
        // Without a match, the full text is still shown, just with no link.
        if (startIndex >= 0) {
            addLink(
                url = LinkAnnotation.Url(
                    url = linkUrl,
                    styles = TextLinkStyles(
                        style = SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline)
                    )
                ),
                start = startIndex,
                end = endIndex
            )
        }
    }
    // textColor covers only the unlinked text, because the link span sets its own color.
    Text(
        text = annotatedString,
        modifier = modifier,
        color = textColor
    )
}
