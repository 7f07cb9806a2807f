package di

import com.attafitamim.krop.core.crop.AspectRatio

/** Whether a picked image is offered for cropping, and to which aspect ratios. */
sealed class CroppableImage {
    data class Croppable(val aspectRatios: List<AspectRatio>) : CroppableImage()
    data object NotCropable : CroppableImage()
}
