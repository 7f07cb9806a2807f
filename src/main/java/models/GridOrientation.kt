/*
 * The two orientations a schedule grid can take.
 */
package models

sealed class GridOrientation {
    data object Portrait : GridOrientation()
    data object Landscape : GridOrientation()
}
