package de.vallador.app.ui.login.faq.model

/**
 * data class to represents a markdown item in a FAQ content.
 *
 */
data class MarkdownElement(val markdownTextResId: Int,
                           // custom replacement placeholders e.g. ${ placeholder[1] }
                           val placeholder: List<String> = emptyList()): FaqContentElement
