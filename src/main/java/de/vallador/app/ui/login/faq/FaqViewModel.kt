/*
 * Holds the FAQ sections shown from the login screen and the one-off events they raise. The
 * section list is built in init and replaced by a new list on every toggle, link or reset, so
 * faqState collectors receive each change as a fresh value. Toggling and link handling only
 * rewrite isCollapsed on copies of the sections. The scan button in the last section does not act
 * itself; it reports the click through the effect channel for the screen to handle.
 */
package de.vallador.app.ui.login.faq

import androidx.lifecycle.ViewModel
import de.vallador.app.R
import de.vallador.app.ui.login.faq.model.ButtonElement
import de.vallador.app.ui.login.faq.model.FaqItemSection
import de.vallador.app.ui.login.faq.model.MarkdownElement
import de.vallador.app.ui.login.faq.model.SectionKey
import de.vallador.shared.platform.CFlow
import de.vallador.shared.platform.wrap
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

internal class FaqViewModel : ViewModel() {

    /**
     * If a call produces a list equal to the current one, StateFlow emits nothing. One example is
     * an unknown key passed to onItemStateChanged while every section is already collapsed.
     */
    private val _faqState: MutableStateFlow<List<FaqItemSection>> = MutableStateFlow(emptyList())
    val faqState: StateFlow<List<FaqItemSection>> = _faqState

    /**
     * With default rendezvous capacity, the button's trySend succeeds only while a collector is
     * suspended on effect. receiveAsFlow delivers each event to just one collector.
     */
    private val _effect = Channel<FaqEffect>()
    val effect: CFlow<FaqEffect> = _effect.receiveAsFlow().wrap()

    init {
        // The property initializers above run first, so _faqState exists when the initial list is
        // assigned.
        _faqState.value = getFaqItems()
    }

    /**
     * Suppose section 1 is open and section 2 is closed. Key 2 closes section 1 and opens section
     * 2; key 2 again closes it, leaving all sections closed, while forceToOpen would keep it open
     * instead. A key that matches no section collapses every section.
     */
    fun onItemStateChanged(key: String, forceToOpen: Boolean = false) {
        // collapse every other section; open or toggle the matching one
        _faqState.value = _faqState.value.map {
            if (it.key == key) {
                if (forceToOpen)
                    it.copy(isCollapsed = false)
                else
                    it.copy(isCollapsed = !it.isCollapsed)
            } else {
                it.copy(isCollapsed = true)
            }
        }
    }

    /**
     * Rebuilds the list through getFaqItems, discarding every open or closed state set since init.
     */
    fun resetFaqState() {
        _faqState.value = getFaqItems()
    }

    /**
     * Unlike onItemStateChanged, a key that matches no section changes nothing, because find
     * returns null and the also block is skipped.
     */
    fun handleLinkListener(key: String) {
        _faqState.value.find { it.key == key }
            ?.also {
                // With forceToOpen, so a link to a section that is already open keeps it open.
                onItemStateChanged(it.key, forceToOpen = true)
            }
    }

    /**
     * Titles and contents are string resource ids, with args supplied where a text takes them.
     * Every call creates new element instances, including a new button click lambda.
     */
    private fun getFaqItems(): List<FaqItemSection> {
        // no association website in this build
        val associationWebsite = ""
        // Section 4 picks its text by associationWebsite. When it is empty, the plain variant gets
        // one argument; otherwise the association variant also receives the website as a second
        // argument.
        return listOf(
            FaqItemSection(
                key = SectionKey.SECTION_1.key,
                title = R.string.faq_section_1_title,
                content = listOf(
                    MarkdownElement(content = R.string.faq_section_1_content)
                )
            ),
            FaqItemSection(
                key = SectionKey.SECTION_2.key,
                title = R.string.faq_section_2_title,
                content = listOf(
                    MarkdownElement(content = R.string.faq_section_2_content)
                )
            ),
            FaqItemSection(
                key = SectionKey.SECTION_3.key,
                title = R.string.faq_section_3_title,
                content = listOf(
                    MarkdownElement(content = R.string.faq_section_3_content)
                )
            ),
            FaqItemSection(
                key = SectionKey.SECTION_4.key,
                title = R.string.faq_section_4_title,
                content = listOf(
                    MarkdownElement(
                        content = if (associationWebsite.isEmpty())
                            R.string.faq_section_4_content
                        else
                            R.string.faq_section_4_content_association,
                        args = if (associationWebsite.isEmpty())
                            listOf("staff-offers.example")
                        else
                            listOf("staff-offers.example", associationWebsite)
                    )
                )
            ),
            FaqItemSection(
                key = SectionKey.SECTION_5.key,
                title = R.string.faq_section_5_title,
                content = listOf(
                    MarkdownElement(content = R.string.faq_section_5_content_1),
                    ButtonElement(
                        text = R.string.faq_section_5_button_text,
                        onClick = {
                            _effect.trySend(OnScanInvoked)
                        }
                    ),
                    MarkdownElement(content = R.string.faq_section_5_content_2)
                )
            )
        )
    }
}
