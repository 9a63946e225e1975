/*
 * Holds optional platform texts; each field defaults to null, so missing JSON keys still decode.
 */
package de.vallador.shared.data.network.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlatformText(
    val startpage:String? = null,
    @SerialName("cbg3_mobile_headline") val cbg3MobileHeadline:String ?=  null,
    @SerialName("cbg3_mobile_subline1") val cbg3MobileSubline1:String ?= null,
    @SerialName("cbg3_mobile_subline2") val cbg3MobileSubline2:String ?= null
    )
