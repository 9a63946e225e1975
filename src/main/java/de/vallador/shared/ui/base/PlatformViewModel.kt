/*
 * Ties shared view models to the androidx lifecycle ViewModel, which calls onCleared.
 */
package de.vallador.shared.ui.base

abstract class PlatformViewModel() : androidx.lifecycle.ViewModel() {
    override fun onCleared() = super.onCleared()
}
