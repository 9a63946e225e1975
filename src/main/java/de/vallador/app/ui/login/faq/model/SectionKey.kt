package de.vallador.app.ui.login.faq.model

/**
 * Enum class for section keys.
 *
 * SECTION_1 = "section1"
 * SECTION_2 = "section2"
 * SECTION_3 = "section3"
 * SECTION_4 = "section4"
 * SECTION_5 = "section5"
 */
enum class SectionKey(val key: String) {
    /**
     * The string keys are used as the FaqItemSection key values.
     */
    SECTION_1("section1"),
    SECTION_2("section2"),
    SECTION_3("section3"),
    SECTION_4("section4"),
    SECTION_5("section5")
}
