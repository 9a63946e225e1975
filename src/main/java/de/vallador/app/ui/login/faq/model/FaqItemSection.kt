package de.vallador.app.ui.login.faq.model

/**
 * A collapsible section of the FAQ screen.
 *
 */
data class FaqItemSection(
    val key: String,
    val title: Int,
    val content: List<FaqContentElement>,
    val isCollapsed: Boolean = true
)
