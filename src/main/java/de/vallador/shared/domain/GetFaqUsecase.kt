/*
 * Fetches FAQ data and maps each item to a FaqSection, returning an empty list when the response
 * or its items are null.
 */
package de.vallador.shared.domain

import de.vallador.shared.data.repository.FaqRepository
import de.vallador.shared.ui.login.FaqSection

class GetFaqUsecase(
    private val faqRepository: FaqRepository
) {

    suspend operator fun invoke(): List<FaqSection> {
        val response = faqRepository.fetchFaq()
        return response?.items?.map { item ->
            val title = item.fieldContent.title
            // The body is the value of the first text node in the first markdown block, or empty
            // if there is none.
            val content = item.fieldContent.markdown.content.firstOrNull()
                ?.content
                ?.firstOrNull { it.nodeType == "text" }
                ?.value ?: ""
            FaqSection(title = title, content = content)
        } ?: emptyList()
    }
}
