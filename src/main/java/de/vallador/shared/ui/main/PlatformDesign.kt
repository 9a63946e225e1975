/*
 * Carries optional platform design strings, each defaulting to null, so kotlinx.serialization can
 * still decode input that leaves any of these keys out.
 */
package de.vallador.shared.ui.main

import kotlinx.serialization.Serializable

@Serializable
data class PlatformDesign(
    val nrCbg3_1: String? = null,
    val nrCbg3_2: String? = null,
    val nrCbg3_3: String? = null,
    val nrCbg3_4: String? = null,

    // header platform colors
    val headerMobileBackgroundColor: String? = null,
    val headerMobileLogoAsset: String? = null,
)
