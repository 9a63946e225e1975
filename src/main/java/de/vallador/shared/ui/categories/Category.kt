/*
 * Tree node for one category; new nodes start collapsed with zero offers.
 */
package de.vallador.shared.ui.categories

data class Category(
    val name: String,
    val url: String,
    val nameTracking: String,
    val subcategories: List<Category>,
    val collapsed: Boolean = true,
    val offersCount: Int = 0
)
