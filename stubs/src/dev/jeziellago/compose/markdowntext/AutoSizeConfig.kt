// Stand-in for compose-markdown's AutoSizeConfig (dev.jeziellago.compose.markdowntext), which no registry serves.
package dev.jeziellago.compose.markdowntext

/** Uniform text auto-sizing between [minTextSize] and [maxTextSize] sp in [granularityTextSize] sp steps. */
data class AutoSizeConfig(
    val minTextSize: Int,
    val maxTextSize: Int,
    val granularityTextSize: Int,
)
