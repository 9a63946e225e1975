package de.vallador.shared.ui.base

/**
 * Supplied per platform; onCleared is the hook for releasing the scope.
 */
expect abstract class PlatformViewModel() {
    protected open fun onCleared()
}
