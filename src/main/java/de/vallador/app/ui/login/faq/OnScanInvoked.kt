/*
 * Effect sent when the FAQ scan button is clicked.
 */
package de.vallador.app.ui.login.faq

internal data object OnScanInvoked : FaqEffect
