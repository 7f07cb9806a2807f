/*
 * A desktop image field: a bordered column shows the current image, a text button picks a file
 * through the AWT file dialog, and an optional button clears the image. A picked file is checked
 * by extension, then decoded with Skia. A decoded image goes straight to onImageUpdated, or for a
 * croppable image it is held in pickedImage, which opens a crop dialog. Each way out of that
 * dialog clears the held image, reports isCropOpen(false) and hands over either the original or a
 * centred crop.
 */
package di

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.attafitamim.krop.core.crop.AspectRatio
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.editing_crop_keep
import myapplication.shared.generated.resources.editing_crop_title
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.Surface
import ui.screens.draftSchedule.editing.ArtistImageLoadingErrorType
import ui.screens.draftSchedule.editing.ImageSize
import ui.screens.draftSchedule.editing.ImageType
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

/**
 * Lowercase extensions only. This checks the name alone, and readImage separately checks the
 * content by decoding it.
 */
private val imageExtensions = setOf("png", "jpg", "jpeg", "gif", "bmp", "webp")

/**
 * The image (content) with a button that picks an image file from the computer and, with an image,
 * one that clears it. A croppable image is then offered for cropping to one of its aspect ratios
 * (centred); isCropOpen reports while that choice is open.
 */
@Composable
fun DragAndDropBox(
    isShowImageDeleteIcon: Boolean,
    noImageMessage: StringResource,
    withImageMessage: StringResource,
    imageTypeName: StringResource,
    imageType: ImageType,
    imageSize: ImageSize?,
    themeColor: Color,
    croppableImage: CroppableImage,
    isCropOpen: (Boolean) -> Unit,
    onImageError: (ArtistImageLoadingErrorType) -> Unit,
    onImageUpdated: (ImageType) -> Unit,
    content: @Composable () -> Unit,
) {
    // Resolved here because the click handler can't call stringResource. It is used both as the
    // file dialog title and as the delete icon's description.
    val title = stringResource(imageTypeName)
    // A non-null value means an image is awaiting its crop choice and the dialog below is shown.
    // remember keeps it across recompositions while this composable stays in composition.
    var pickedImage by remember { mutableStateOf<ImageType.File?>(null) }
    // Large images get at least 240dp of height, and any other size, null included, gets 120dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = if (imageSize is ImageSize.Large) 240.dp else 120.dp)
            .border(1.dp, themeColor, RoundedCornerShape(8.dp))
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The caller's content is drawn only when there is an image.
        if (imageType !is ImageType.None) content()
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = {
                val picked = pickImageFile(title) ?: return@TextButton
                when {
                    // Example: photo.JPG passes because the extension is lowercased first.
                    // photo.tiff is reported as IncorrectFormat without the file being read.
                    picked.extension.lowercase() !in imageExtensions -> onImageError(ArtistImageLoadingErrorType.IncorrectFormat)
                    else -> when (val image = readImage(picked)) {
                        // A file that can't be read or that Skia can't decode is reported as
                        // IncorrectContent.
                        null -> onImageError(ArtistImageLoadingErrorType.IncorrectContent)
                        else -> if (croppableImage is CroppableImage.Croppable) {
                            // Holding the image makes the crop dialog show on the next
                            // recomposition, and isCropOpen(true) lets the caller know.
                            pickedImage = image
                            isCropOpen(true)
                        } else {
                            // A non-croppable image is handed over as decoded, with no dialog.
                            onImageUpdated(image)
                        }
                    }
                }
            }) {
                // The label switches between the no-image and with-image messages.
                Text(stringResource(if (imageType is ImageType.None) noImageMessage else withImageMessage), color = themeColor)
            }
            // Delete is offered only when the caller allows it and there is an image. Clearing it
            // sends ImageType.None.
            if (isShowImageDeleteIcon && imageType !is ImageType.None) {
                IconButton(onClick = { onImageUpdated(ImageType.None) }) {
                    Icon(Icons.Default.Delete, contentDescription = title, tint = themeColor)
                }
            }
        }
    }
    // Copied into a local val so the non-null smart cast holds inside the dialog lambdas, which a
    // delegated var can't give.
    val image = pickedImage
    if (image != null && croppableImage is CroppableImage.Croppable) {
        // Clearing pickedImage first closes the dialog. The caller then learns the crop is closed
        // before receiving the image.
        val choose = { chosen: ImageType.File ->
            pickedImage = null
            isCropOpen(false)
            onImageUpdated(chosen)
        }
        // Dismissing the dialog, for example by clicking outside it, keeps the uncropped image
        // rather than dropping the pick.
        AlertDialog(
            onDismissRequest = { choose(image) },
            title = { Text(stringResource(Res.string.editing_crop_title)) },
            text = {
                Row {
                    // One button per offered ratio, labelled as x:y, for example 16:9.
                    croppableImage.aspectRatios.forEach { ratio ->
                        TextButton(onClick = { choose(image.croppedTo(ratio)) }) { Text("${ratio.x}:${ratio.y}", color = themeColor) }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { choose(image) }) { Text(stringResource(Res.string.editing_crop_keep), color = themeColor) }
            },
        )
    }
}

/**
 * Opens the AWT load dialog with no parent frame and waits until it closes. Returns the first
 * chosen file, or null when nothing is chosen.
 */
private fun pickImageFile(title: String): File? {
    val dialog = FileDialog(null as Frame?, title, FileDialog.LOAD)
    dialog.isVisible = true
    return dialog.files.firstOrNull()
}

/** The file as an image with its pixel size, or null when it can't be read or decoded. */
private fun readImage(file: File): ImageType.File? {
    // Reading and decoding are each wrapped, so a failure at either step gives null instead of an
    // exception.
    val bytes = runCatching { file.readBytes() }.getOrNull() ?: return null
    val image = runCatching { Image.makeFromEncoded(bytes) }.getOrNull() ?: return null
    // Keeps the original bytes and lowercase extension along with the pixel width and height that
    // Skia decoded.
    return ImageType.File(bytes, file.extension.lowercase(), image.width, image.height)
}

/** The largest centred part of the image with the aspect ratio, as a PNG. */
private fun ImageType.File.croppedTo(ratio: AspectRatio): ImageType.File {
    val image = Image.makeFromEncoded(bytes)
    // Compares the image's shape with x:y by cross-multiplying in Long so the products can't
    // overflow Int. Example: 1000x500 at 16:9 gives 9000 > 8000, so the image is wider and the
    // crop is 500*16/9 = 888 by 500. 600x800 at 1:1 is not wider, so the crop is 600x600.
    val (cropWidth, cropHeight) = if (image.width.toLong() * ratio.y > image.height.toLong() * ratio.x) {
        image.height * ratio.x / ratio.y to image.height
    } else {
        image.width to image.width * ratio.y / ratio.x
    }
    // A new raster surface sized exactly to the crop receives the pixels.
    val surface = Surface.makeRasterN32Premul(cropWidth, cropHeight)
    // The source rectangle is centred. For the 888x500 crop of a 1000x500 image it starts at x =
    // 56, y = 0, and is drawn at the same size.
    surface.canvas.drawImageRect(
        image,
        Rect.makeXYWH((image.width - cropWidth) / 2f, (image.height - cropHeight) / 2f, cropWidth.toFloat(), cropHeight.toFloat()),
        Rect.makeWH(cropWidth.toFloat(), cropHeight.toFloat()),
    )
    // If PNG encoding yields no data, the image is returned uncropped.
    val png = surface.makeImageSnapshot().encodeToData(EncodedImageFormat.PNG)?.bytes ?: return this
    // A cropped result is PNG whatever the source format, carrying the crop's pixel size.
    return ImageType.File(png, "png", cropWidth, cropHeight)
}
