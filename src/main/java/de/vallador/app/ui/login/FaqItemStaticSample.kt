/*
 * Renders FaqItem expanded, with a fixed title, one markdown element read from a string resource,
 * and section and link callbacks that do nothing.
 */
package de.vallador.app.ui.login

import androidx.compose.runtime.Composable
import de.vallador.app.R
import de.vallador.app.ui.login.faq.model.MarkdownElement

@Composable
internal fun FaqItemStaticSample() {
        FaqItem(
            title = "What is corporate benefits?",
            content =
                listOf(
                    MarkdownElement(R.string.faq_section_1_content),
                ),
            isCollapsed = false,
            onSectionClicked = {},
            onLinkClicked = {},
        )
}
