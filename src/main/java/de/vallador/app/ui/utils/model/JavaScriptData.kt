/*
 * Pairs a page URL with a JavaScript string as one immutable value.
 */
package de.vallador.app.ui.utils.model

data class JavaScriptData(val url: String, val jsScript: String)
