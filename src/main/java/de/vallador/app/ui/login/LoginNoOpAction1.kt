/*
 * Holds an empty callback that can fill any () -> Unit parameter.
 */
package de.vallador.app.ui.login

private val LoginNoOpAction1: () -> Unit = {}
