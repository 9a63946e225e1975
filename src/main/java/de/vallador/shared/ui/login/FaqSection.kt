package de.vallador.shared.ui.login

/**
 * One FAQ entry as GetFaqUsecase builds it from the remote FAQ: a title and its text.
 */
data class FaqSection(val title: String, val content: String)
