package de.vallador.shared.theme

/**
 * Accepts only "#rrggbb" (alpha set to 255) or "#aarrggbb"; any other length, a missing '#', or
 * non-hex digits returns null.
 */
fun CoreColor.Companion.parseColor(colorHEX: String): CoreColor? {
    return try {
        // Check for leading '#'
        if (!colorHEX.startsWith("#")) {
            throw IllegalArgumentException("Unknown color")
        }

        // Remove the leading '#'
        val colorValue = colorHEX.substring(1).toLong(16)

        // Extract color components based on the length
        val alpha: Long
        val red: Long
        val green: Long
        val blue: Long

        // The length includes the '#', hence 7 and 9.
        when (colorHEX.length) {
            7 -> {
                // Format: #"rrggbb"
                alpha = 0xFF
                red = (colorValue shr 16) and 0xFF
                green = (colorValue shr 8) and 0xFF
                blue = (colorValue shr 0) and 0xFF
            }
            9 -> {
                // Format: #"aarrggbb"
                alpha = (colorValue shr 24) and 0xFF
                red = (colorValue shr 16) and 0xFF
                green = (colorValue shr 8) and 0xFF
                blue = (colorValue shr 0) and 0xFF
            }
            else -> {
                // Invalid length
                throw IllegalArgumentException("Unknown color")
            }
        }

        // Create a CoreColor instance
        CoreColor(
            red.toInt(),
            green.toInt(),
            blue.toInt(),
            alpha.toInt()
        )
    } catch (_: Exception) {
        // Handle any parsing exceptions
        null
    }
}
