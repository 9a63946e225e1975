/*
 * Holds an RGBA color as four 0–255 channels and offers packed forms plus contrast helpers. The
 * luminance uses the sRGB-to-linear formula with the 0.03928 threshold, and readability turns two
 * luminances into a contrast ratio. isReadable and mostReadable use that ratio to check or choose
 * a color that stands out against this one.
 */
package de.vallador.shared.theme

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

data class CoreColor(
    val red: Int,
    val green: Int,
    val blue: Int,
    val alpha: Int,
) {
    /**
     * Packs the channels as 0xRRGGBBAA, so CoreColor(255, 0, 0, 255) gives 0xFF0000FF.
     */
    val rgba = alpha.toLong() or (blue.toLong() shl 8) or (green.toLong() shl 16) or (red.toLong() shl 24)
    val argb = green.toLong() shl 8 or blue.toLong() or (red.toLong() shl 16) or (alpha.toLong() shl 24)

    constructor(colorRGBA: Int) : this(
        red = (colorRGBA shr 24) and 0xff,
        green = (colorRGBA shr 16) and 0xff,
        blue = (colorRGBA shr 8) and 0xff,
        alpha = (colorRGBA shr 0) and 0xff
    )

    fun luminance(): Double {
        val lsRed = red / 255.0
        val lsGreen = green / 255.0
        val lsBlue = blue / 255.0

        // convert RGB color space to a linear color space
        val r = if (lsRed <= 0.03928f) lsRed / 12.92 else ((lsRed + 0.055) / 1.055).pow(2.4)
        val g = if (lsGreen <= 0.03928f) lsGreen / 12.92 else ((lsGreen + 0.055) / 1.055).pow(2.4)
        val b = if (lsBlue <= 0.03928f) lsBlue / 12.92 else ((lsBlue + 0.055) / 1.055).pow(2.4)

        return 0.2126 * r + 0.7152 * g + 0.0722 * b
    }

    /**
     * The ratio runs from 1 for equal luminance up to 21: black against white gives (1.0 + 0.05) /
     * (0.0 + 0.05) = 21.
     */
    private fun readability(color: CoreColor) = (max(luminance(), color.luminance()) + 0.05) / (min(luminance(), color.luminance()) + 0.05)

    fun isReadable(color: CoreColor): Boolean = readability(color) >= 3.0

    /**
     * The fold keeps the first color with the highest ratio. Every ratio is at least 1, so the
     * null fallback to WHITE or BLACK happens only for an empty list.
     */
    fun mostReadable(colors: List<CoreColor>): CoreColor? =
        colors.fold(Pair(null as CoreColor?, 0.0)) {
            acc, color ->
                val readability = readability(color)
                if (readability > acc.second) {
                    color to readability
                } else {
                    acc
                }
        }.first ?: this.mostReadable(listOf(WHITE, BLACK))

    fun isDark(): Boolean {
        return luminance() < 0.5
    }

    companion object {
        val WHITE = CoreColor(255, 255, 255, 0)
        val BLACK = CoreColor(0, 0, 0, 0)
    }
}
