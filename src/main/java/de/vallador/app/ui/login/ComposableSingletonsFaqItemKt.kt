package de.vallador.app.ui.login

import androidx.compose.runtime.Composable
import de.vallador.app.R
import de.vallador.app.ui.login.faq.model.MarkdownElement

@Suppress("ktlint:standard:class-naming", "ktlint:standard:property-naming")
object `ComposableSingletons$FaqItemKt` {
    /**
     * The FaqItem content list holds one string resource; both open and close actions do nothing,
     * so tapping leaves state unchanged.
     */
    internal val `lambda-1`: @Composable () -> Unit = faqItemLambda1

    internal val `lambda-2`: @Composable () -> Unit = {
        FaqItem(
            title = "What is corporate benefits?",
            content =
                listOf(
                    MarkdownElement(R.string.faq_section_1_content),
                ),
            shouldExpand = false,
            openAction = {},
            closeAction = {},
        )
    }
}
