/*
 * Models each supported market as a sealed subtype that fixes its code name and association-domain
 * list, while the caller supplies the requested-with value. Only DE and AT carry an association
 * domain; ES, CH, IT and BE hold an empty list.
 */
package de.vallador.shared.config

sealed class Country(
    val requestedWithValue: String,
    val associationDomains: List<String>,
    val codeName: String
) {

    /**
     * As a data class, equality compares only the class and xRequestedWithValue, so ES("x") equals
     * ES("x") but not CH("x").
     */
    data class ES(val xRequestedWithValue: String) :
        Country(requestedWithValue = xRequestedWithValue, associationDomains = listOf(), codeName = "es")

    data class DE(val xRequestedWithValue: String) :
        Country(requestedWithValue = xRequestedWithValue, associationDomains = listOf("deals-de.example"), codeName = "de")

    data class AT(val xRequestedWithValue: String) :
        Country(requestedWithValue = xRequestedWithValue, associationDomains = listOf("deals-at.example"), codeName = "at")

    data class CH(val xRequestedWithValue: String) :
        Country(requestedWithValue = xRequestedWithValue, associationDomains = listOf(), codeName = "ch")

    data class IT(val xRequestedWithValue: String) :
        Country(requestedWithValue = xRequestedWithValue, associationDomains = listOf(), codeName = "it")

    data class BE(val xRequestedWithValue: String) :
        Country(requestedWithValue = xRequestedWithValue, associationDomains = listOf(), codeName = "club")

}
