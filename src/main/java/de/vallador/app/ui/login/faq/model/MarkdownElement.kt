package de.vallador.app.ui.login.faq.model

/**
 * data class to represents a markdown item in a FAQ content.
 *
 */
data class MarkdownElement(val content: Int,
                           // custom replacement placeholders e.g. ${ args[1] }
                           val args: List<String> = emptyList()): FaqContentElement
