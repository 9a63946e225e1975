/*
 * Marker type for one-off events the FAQ view model sends out.
 */
package de.vallador.app.ui.login.faq

internal sealed interface FaqEffect
